package app.telemetry;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import play.base.Features;
import play.client.BaseClient;
import play.client.ClientOptions;
import play.client.ClientSettings;
import play.common.Feature;
import play.internal.ConnectionCallbacks;
import play.internal.OnConnectionFailedListener;

/**
 * Extends BaseClient for communicating with the Telemetry Service.
 */
public final class TelemetryServiceClient extends BaseClient {
	/**
	 * The client options used to build up this instance.
	 */
	private final ClientOptions clientOptions;


	/**
	 * Creates the service interface for the given binder, reusing a local interface if there is one.
	 *
	 * @param iBinder The binder object for communicating with the service.
	 * @return The service interface, or null if there is no binder.
	 */
	@Override
	protected final IInterface createServiceInterface(IBinder iBinder) {
		if (iBinder == null) {
			return null;
		}
		// This must equal getServiceDescriptor() and the descriptor in TelemetryServiceProxy, or
		// the lookup never finds a local interface.
		IInterface localInterface = iBinder.queryLocalInterface(
				"com.google.android.gms.common.internal.service.IClientTelemetryService");
		// A local interface of any other type is ignored, and the binder is wrapped in a new
		// proxy.
		return localInterface instanceof TelemetryServiceProxy ? (TelemetryServiceProxy) localInterface
				: new TelemetryServiceProxy(iBinder);
	}

	public TelemetryServiceClient(Context context, Looper looper, ClientSettings clientSettings,
	                              ClientOptions options, ConnectionCallbacks connectionCallbacks,
	                              OnConnectionFailedListener connectionFailedListener) {
		super(context, looper, 270, clientSettings, connectionCallbacks, connectionFailedListener);
		this.clientOptions = options;
	}

	/**
	 * @return The client options as a bundle of arguments for the service.
	 */
	@Override
	protected final Bundle getExtraArgs() {
		// clientOptions is not checked in the constructor; if it is null, this throws when the
		// connection asks for extra arguments.
		return clientOptions.toBundle();
	}

	/**
	 * @return The interface descriptor of the telemetry service.
	 */
	@Override
	protected final String getServiceDescriptor() {
		return "com.google.android.gms.common.internal.service.IClientTelemetryService";
	}

	/**
	 * @return The intent action that starts the telemetry service.
	 */
	@Override
	protected final String getStartServiceAction() {
		// This is the intent action used to bind to the service; it is separate from the interface
		// descriptor above.
		return "com.google.android.gms.common.telemetry.service.START";
	}

	@Override
	protected final boolean requiresGooglePlayServices() {
		return true;
	}

	/**
	 * Returns the minimum Google Play services APK version code required by this client.
	 *
	 * @return The minimum Google Play services APK version code.
	 */
	@Override
	public final int getMinApkVersion() {
		return 203400000;
	}

	/**
	 * @return The telemetry features this client needs.
	 */
	@Override
	public final Feature[] getRequiredFeatures() {
		return Features.TELEMETRY_FEATURES;
	}
}
