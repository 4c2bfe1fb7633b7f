package app.telemetry;

import android.content.Context;

import com.google.android.gms.common.api.internal.TaskApiCall;

import play.api.Api;
import play.api.GoogleApi;
import play.base.Features;
import play.client.ClientOptions;
import play.client.TelemetryApi;
import play.client.TelemetryData;
import play.tasks.Task;

/**
 * Extends GoogleApi and implements TelemetryApi for communicating with the Telemetry Service. Client for the
 * Google Play Services Telemetry API.
 */
final public class TelemetryApiClient extends GoogleApi implements TelemetryApi {
	public static final int NONE = 0;
	private static final Api.ClientKey CLIENT_KEY = new Api.ClientKey<>();
	private static final Api.AbstractClientBuilder CLIENT_BUILDER = new TelemetryClientBuilder();
	/**
	 * Instance of the Api constructed for communicating with the TelemetryServices.
	 */
	private static final Api API;

	static {
		// Static initializers run in textual order, so this has to come after CLIENT_BUILDER and
		// CLIENT_KEY; moved above them, the Api would receive nulls.
		API = new Api<ClientOptions>("ClientTelemetry.API", CLIENT_BUILDER, CLIENT_KEY);
	}

	@Override
	public final Task<Void> sendRequest(final TelemetryData request) {
		TaskApiCall.Builder builder = TaskApiCall.builder();
		builder.setFeatures(Features.TELEMETRY_FEATURE);
		// If the device lacks the telemetry feature, the call fails instead of trying to install
		// it.
		builder.setAutoResolveMissingFeatures(false);
		builder.run(new TelemetryRequest(request));

		return doWrite(builder.build());
	}

	public TelemetryApiClient(Context context, ClientOptions options) {
		super(context, API, options, GoogleApi.Settings.DEFAULT_SETTINGS);
	}
}
