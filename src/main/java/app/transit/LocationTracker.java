/*
 * Tracks device location for a BackgroundService through the fused location API: the constructor
 * starts connecting, onConnected reports the last known location and starts updates, and each new
 * location goes to searchNearbyStations and is kept in lastLocation; updatesStopped carries a stop
 * made before connecting through to onConnected.
 */
package app.transit;

import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.location.LocationRequest;

import de.prilania.muenchen_abfahrtszeiten.BackgroundService;

import play.api.GoogleApiClient;
import play.common.ResultStatus;
import play.location.LocationListener;
import play.location.LocationServices;

public class LocationTracker implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener, LocationListener {

	GoogleApiClient         apiClient       = null;
	Location                lastLocation    = null;
	boolean                 updatesStopped  = false;

	BackgroundService       service;

	public LocationTracker(BackgroundService service) {
		this.service = service;

        apiClient = new GoogleApiClient.Builder(service)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
		apiClient.connect();
	}


	private LocationRequest createLocationRequest() {
		LocationRequest locationRequest = new LocationRequest();
		// update intervals of one minute
		locationRequest.setInterval(60000L);
		// With the fastest interval equal to the interval, updates are delivered at most once a
		// minute even when other requests produce fixes more often.
		locationRequest.setFastestInterval(60000L);
		locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
		return locationRequest;
	}


	@Override
	public void onConnectionFailed(ResultStatus connectionResult) {

	}

	@Override
	public void onConnectionSuspended(int cause) {
		// Only the registration is dropped; updatesStopped keeps its value, so if onConnected runs
		// again updates restart unless a stop was requested.
		if (apiClient != null)
			LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
	}


	public void requestLocationUpdates() {
		// Calls made before the connection is established take effect in onConnected.
		updatesStopped = false;
		if (apiClient == null || !apiClient.isConnected()) return;

		// Removing first means a repeated call replaces the registration instead of adding this
		// listener a second time.
		LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
		// Without permission, updates stay removed and nothing new is requested.
		if (!LocationPermissions.hasLocationPermission(service.getApplicationContext())) return;
		LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, createLocationRequest(), this);
	}


	@Override
	public void onConnected(Bundle bundle) {
		// Without permission neither the last location nor updates are fetched; a later
		// requestLocationUpdates checks the permission again.
		if (!LocationPermissions.hasLocationPermission(service.getApplicationContext())) return;

		Location location = LocationServices.FusedLocationApi.getLastLocation(apiClient);
		if (location != null) {
			service.searchNearbyStations(location);
			lastLocation = location;
		}
		if (!updatesStopped) requestLocationUpdates();
	}


	public void stopLocationUpdates() {
		// A stop before the connection is established keeps onConnected from starting updates.
		updatesStopped = true;
		if ((apiClient != null) && apiClient.isConnected()) {
			LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
		}
	}


	@Override
	public void onLocationChanged(Location location) {
		if (location != null) {
			service.searchNearbyStations(location);
			lastLocation = location;
		}
	}
}
