/*
 * Names an API and holds the builder that creates its client; GoogleApi and GoogleApiClient call
 * getClientBuilder to build and connect clients.
 */
package play.api;

import android.content.Context;
import android.os.Looper;

import play.client.ClientSettings;
import play.internal.ConnectionCallbacks;
import play.internal.OnConnectionFailedListener;

/**
 * A Play services API: its name, the builder of its client and the key of that client.
 */
public final class Api<O> {
	private final String name;
	private final AbstractClientBuilder clientBuilder;
	private final ClientKey<?> clientKey;

	public Api(String name, AbstractClientBuilder clientBuilder, ClientKey<?> clientKey) {
		this.name = name;
		this.clientBuilder = clientBuilder;
		this.clientKey = clientKey;
	}

	public AbstractClientBuilder getClientBuilder() {
		return clientBuilder;
	}

	@Override
	public String toString() {
		return name;
	}

	public interface Client {
		void connect();

		boolean isConnected();
	}

	public static final class ClientKey<C extends Client> {
	}

	public abstract static class AbstractClientBuilder {
		/**
		 * Creates a client that reports connection results to the given callbacks. options may be
		 * null, as GoogleApiClient passes it.
		 */
		public abstract Client buildClient(Context context, Looper looper, ClientSettings clientSettings, Object options,
		                                   ConnectionCallbacks connectionCallbacks,
		                                   OnConnectionFailedListener connectionFailedListener);
	}
}
