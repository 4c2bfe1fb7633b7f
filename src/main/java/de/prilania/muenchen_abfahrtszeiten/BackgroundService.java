/*
 * Keeps the chosen station and its departures in a bound Android service, so clients that bind get
 * one shared instance through LocalBinder. A background thread, started as soon as the object is
 * built, calls loadDepartures every 30 seconds while autoUpdate is true. selectStation,
 * onStartCommand and that thread all go through loadDepartures, which replaces departureTask;
 * getDepartures reads from whichever task is newest. Location tracking is started and stopped
 * through setAutoUpdate, and onDestroy ends both the thread and the tracking.
 */
package de.prilania.muenchen_abfahrtszeiten;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;

import app.transit.LocationPermissions;
import app.transit.LocationTracker;
import departures.DeparturesFetchTask;
import data.NearbyStationsTask;
import de.prilania.muenchen_abfahrtszeiten.model.Departure;
import de.prilania.muenchen_abfahrtszeiten.model.Station;

import java.util.ArrayList;

public class BackgroundService extends Service {
    /**
     * The station name and stationId start as a matching default pair; selectStation always
     * replaces both together.
     */
    String defaultStationName = "Karlsplatz (Stachus)";
    String stationId = "de:09162:1";
    ArrayList<String> history = new ArrayList<String>();
    Station[] stations = new Station[]{};
    /**
     * Volatile because setAutoUpdate writes it from a caller's thread while RefreshThread reads it
     * on each pass.
     */
    volatile boolean autoUpdate = true;
    SharedPreferences preferences = null;
    DeparturesFetchTask departureTask = null;
    private final IBinder binder = new LocalBinder();
    public class LocalBinder extends Binder {
        public BackgroundService getService() {
            // Return this instance so clients can call public methods
            return BackgroundService.this;
        }
    }

    LocationTracker updater;
    private final long refreshIntervalMs = 30000;
    /**
     * Volatile so the false written in onDestroy is seen by RefreshThread's loop check.
     */
    volatile boolean running = true;
    /**
     * The thread starts in the constructor, so with autoUpdate true the first fetch runs at once
     * for the default station.
     */
    public BackgroundService(){
        refreshThread = new RefreshThread();
        refreshThread.start();
    }
    /**
     * Null until a task exists; after that, the result comes from the most recent task, even while
     * a newer fetch is still running.
     */
    public ArrayList<Departure> getDepartures(){
        if( departureTask != null ){
            return departureTask.getDepartures();
        }
        return null;
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        loadDepartures();
        // If the process is killed, the system restarts the service only for a new start request.
        return START_NOT_STICKY;
    }
    public void searchNearbyStations(Location location){
        // The radius stays "500" when no preferences are set or the "DISTANCE_LIST" key is absent,
        // and it is passed as a string.
        String distance = "500";
        if( preferences != null ) {
            distance = preferences.getString("DISTANCE_LIST", "500");
        }
        new NearbyStationsTask(this, location).execute(distance);
    }
    public void selectStation(String name, String id){
        defaultStationName = name;
        stationId = id;
        // Fetches at once, so the new station shows without waiting for the next 30-second pass.
        loadDepartures();
    }
    public void setAutoUpdate(boolean enable){
        // The flag is stored before the permission check, so the refresh loop follows it even when
        // location updates cannot change.
        autoUpdate = enable;
        if( !LocationPermissions.hasLocationPermission(getApplicationContext() ) ) {
            return;
        }
        if( autoUpdate ){
            // The tracker is built on the first enable; later enables only ask the existing one
            // for updates again.
            if( updater == null ){
                createUpdater();
            }else{
                updater.requestLocationUpdates();
            }
        }else{
            if( updater != null){
                updater.stopLocationUpdates();
            }
        }
    }
    public void loadDepartures(){
        // A new task is made on every call, because the task is executed once per fetch.
        departureTask = new DeparturesFetchTask(this);
        departureTask.execute(stationId);
    }
    class RefreshThread extends Thread{
        public void run(){
            // Gives this thread a Looper, which Android requires before code on the thread can
            // create a Handler bound to it.
            Looper.prepare();
            while( running ) {
                if( autoUpdate ) {
                    loadDepartures();
                }
                try {
                    // An interrupt only ends this wait early; the loop continues while running is
                    // true, until onDestroy.
                    Thread.sleep(refreshIntervalMs);
                }catch(InterruptedException e){
                }
            }
        }
    }
    RefreshThread refreshThread;
    @Override
    public void onDestroy() {
        // Ends the refresh thread and the location updates, which would otherwise hold the service.
        running = false;
        refreshThread.interrupt();
        if( updater != null ){
            updater.stopLocationUpdates();
        }
        super.onDestroy();
    }
    private void createUpdater(){
        updater = new LocationTracker(this);
    }

    public Station[] getStations(){
        return stations;
    }
    public void setStations( Station[] stations ){
        this.stations = stations;
    }
    public void setPreferences(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
