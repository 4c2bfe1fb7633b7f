/*
 * Factory for the telemetry Api's connection client: buildClient narrows the untyped options to
 * ClientOptions and passes them, with every other argument unchanged, to a new
 * TelemetryServiceClient.
 */
package app.telemetry;

import android.content.Context;
import android.os.Looper;

import play.api.Api;
import play.client.ClientOptions;
import play.client.ClientSettings;
import play.internal.ConnectionCallbacks;
import play.internal.OnConnectionFailedListener;

/**
 * Builds the client for the telemetry service.
 */
final class TelemetryClientBuilder extends Api.AbstractClientBuilder {
	@Override
	public final Api.Client buildClient(Context context, Looper looper, ClientSettings clientSettings, Object options,
	                                    ConnectionCallbacks connectionCallbacks,
	                                    OnConnectionFailedListener connectionFailedListener) {
		// This cast throws ClassCastException when options is some other type; a null passes the
		// cast and reaches the client as null.
		ClientOptions clientOptions = (ClientOptions) options;
		return new TelemetryServiceClient(context, looper, clientSettings, clientOptions, connectionCallbacks,
				connectionFailedListener);
	}
}
