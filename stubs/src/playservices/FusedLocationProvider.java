/*
 * Forwards fused-location calls to LocationManager, mapping each listener to its forwarder so that
 * removal finds it.
 */
package playservices;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.location.LocationRequest;

import play.api.Api;
import play.api.GoogleApiClient;
import play.client.ClientSettings;
import play.internal.ConnectionCallbacks;
import play.internal.OnConnectionFailedListener;
import play.location.FusedLocationProviderApi;
import play.location.LocationListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Play services' fused location provider on the device, which this machine lacks. It
 * hands on to Android's LocationManager: its passive provider gets every location the device
 * reports. Connecting needs no service, so onConnected follows on the looper at once.
 */
public final class FusedLocationProvider extends Api.AbstractClientBuilder implements FusedLocationProviderApi {
	private final Map<LocationListener, android.location.LocationListener> listeners = new HashMap<>();

	@Override
	public Api.Client buildClient(Context context, Looper looper, ClientSettings clientSettings, Object options,
	                              ConnectionCallbacks connectionCallbacks, OnConnectionFailedListener connectionFailedListener) {
		Handler handler = new Handler(looper);
		return new Api.Client() {
			private boolean connected;

			@Override
			public void connect() {
				handler.post(() -> {
					connected = true;
					connectionCallbacks.onConnected(null);
				});
			}

			@Override
			public boolean isConnected() {
				return connected;
			}
		};
	}

	@Override
	public Location getLastLocation(GoogleApiClient client) {
		return manager(client).getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
	}

	@Override
	public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
		android.location.LocationListener forward = listener::onLocationChanged;
		listeners.put(listener, forward);
		// Unlike Play services, which fetches fixes by the request's priority, this only listens
		// passively at the fastest interval.
		manager(client).requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, request.getFastestInterval(), 0,
				forward, Looper.getMainLooper());
	}

	@Override
	public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
		android.location.LocationListener forward = listeners.remove(listener);
		if (forward != null) {
			manager(client).removeUpdates(forward);
		}
	}

	private static LocationManager manager(GoogleApiClient client) {
		return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
	}
}
