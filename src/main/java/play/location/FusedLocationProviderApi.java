package play.location;

import android.location.Location;

import com.google.android.gms.location.LocationRequest;

import play.api.GoogleApiClient;

/**
 * The device's fused location provider, reached through a connected GoogleApiClient.
 */
public interface FusedLocationProviderApi {
	Location getLastLocation(GoogleApiClient client);

	void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener);

	void removeLocationUpdates(GoogleApiClient client, LocationListener listener);
}
