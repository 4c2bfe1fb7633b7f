/*
 * Collects APIs and listeners through Builder, and on connect builds one client per API and
 * connects each. The shared callbacks forward onConnected to the registered callbacks only once
 * every client reports connected. Suspension and failure of any single client are forwarded at
 * once. isConnected is false when there are no clients, so before connect, or with no APIs added,
 * it reports disconnected.
 */
package play.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import play.client.ClientSettings;
import play.common.ResultStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * Connects the clients of the added APIs on the main looper and tells the callbacks once all are
 * connected.
 */
public final class GoogleApiClient {
	public interface ConnectionCallbacks extends play.internal.ConnectionCallbacks {
	}

	public interface OnConnectionFailedListener extends play.internal.OnConnectionFailedListener {
	}

	private final Context context;
	private final List<Api<?>> apis;
	private final List<ConnectionCallbacks> callbacks;
	private final List<OnConnectionFailedListener> failedListeners;
	private final List<Api.Client> clients = new ArrayList<>();

	private GoogleApiClient(Builder builder) {
		context = builder.context;
		// The builder's lists are assigned, not copied, so anything added to the builder after
		// build also reaches this client.
		apis = builder.apis;
		callbacks = builder.callbacks;
		failedListeners = builder.failedListeners;
	}

	public Context getContext() {
		return context;
	}

	/**
	 * Returns at once; onConnected follows on the main looper.
	 */
	public void connect() {
		play.internal.ConnectionCallbacks clientCallbacks = new play.internal.ConnectionCallbacks() {
			@Override
			public void onConnected(Bundle connectionHint) {
				// Each client calls this as it connects. With two APIs, the first call still finds
				// one client disconnected and forwards nothing; the second call forwards.
				if (isConnected()) {
					for (ConnectionCallbacks callback : callbacks) callback.onConnected(connectionHint);
				}
			}

			@Override
			public void onConnectionSuspended(int cause) {
				for (ConnectionCallbacks callback : callbacks) callback.onConnectionSuspended(cause);
			}
		};
		play.internal.OnConnectionFailedListener clientFailed = (ResultStatus status) -> {
			for (OnConnectionFailedListener listener : failedListeners) listener.onConnectionFailed(status);
		};
		// Each connect replaces the earlier clients, so isConnected reflects only the latest set.
		clients.clear();
		for (Api<?> api : apis) {
			clients.add(api.getClientBuilder().buildClient(context, Looper.getMainLooper(),
					new ClientSettings(context.getPackageName()), null, clientCallbacks, clientFailed));
		}
		for (Api.Client client : clients) client.connect();
	}

	public boolean isConnected() {
		for (Api.Client client : clients) {
			if (!client.isConnected()) return false;
		}
		// An empty client list counts as not connected, rather than as trivially all connected.
		return !clients.isEmpty();
	}

	public static final class Builder {
		private final Context context;
		private final List<Api<?>> apis = new ArrayList<>();
		private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
		private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();

		public Builder(Context context) {
			this.context = context;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callback) {
			callbacks.add(callback);
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			failedListeners.add(listener);
			return this;
		}

		public Builder addApi(Api<?> api) {
			apis.add(api);
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(this);
		}
	}
}
