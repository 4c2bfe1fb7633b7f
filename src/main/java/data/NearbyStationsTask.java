/*
 * Scans every stored station on a worker thread and keeps those within a maximum distance of one
 * location, sorted nearest first. Then, on the main thread, it stores them in BackgroundService
 * and broadcasts that the closest stations were found.
 */
package data;

import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.os.AsyncTask;

import de.prilania.muenchen_abfahrtszeiten.BackgroundService;
import de.prilania.muenchen_abfahrtszeiten.model.Station;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Finds the stations within the given distance (metres, as a string) of the location, nearest
 * first, hands them to the service and tells MainActivity.
 */
public class NearbyStationsTask extends AsyncTask<String, Void, Station[]> {
	private final BackgroundService service;
	private final Location location;

	public NearbyStationsTask(BackgroundService service, Location location) {
		this.service = service;
		this.location = location;
	}

	@Override
	protected Station[] doInBackground(String... distance) {
		// Only the first argument is read, in metres; execute("500") keeps stations up to 500 m
		// away, and a non-numeric string throws NumberFormatException.
		float maxDistance = Float.parseFloat(distance[0]);
		List<Station> stations = new ArrayList<>();
		Cursor cursor = DatabaseHelper.getInstance(service).getReadableDatabase()
				.rawQuery("SELECT title, global_id, latitude, longitude FROM stations", null);
		while (cursor.moveToNext()) {
			Station station = new Station(cursor.getString(0), cursor.getString(1), cursor.getDouble(2), cursor.getDouble(3));
			station.updateDistanceLocation(location);
			// The bound is inclusive, so a station exactly at the limit is kept.
			if (station.getDistance() <= maxDistance) {
				stations.add(station);
			}
		}
		cursor.close();
		Collections.sort(stations, (l, r) -> Float.compare(l.getDistance(), r.getDistance()));
		return stations.toArray(new Station[0]);
	}

	@Override
	protected void onPostExecute(Station[] stations) {
		// The stations are stored before the broadcast, so receivers that read the service see the
		// new list.
		service.setStations(stations);
		service.sendBroadcast(new Intent("example.app.muenchenabfahrtszeiten.CLOSEST_STATIONS_FOUND_ACTION"));
	}
}
