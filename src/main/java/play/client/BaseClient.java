package play.client;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;

import play.internal.ConnectionCallbacks;
import play.internal.OnConnectionFailedListener;

/**
 * A client whose service may need an installed Play services package of a minimum version.
 */
public abstract class BaseClient extends GmsClient {
	protected BaseClient(Context context, Looper looper, int serviceId, ClientSettings clientSettings,
	                     ConnectionCallbacks connectionCallbacks, OnConnectionFailedListener connectionFailedListener) {
		super(context, looper, serviceId, clientSettings, connectionCallbacks, connectionFailedListener);
	}

	protected abstract boolean requiresGooglePlayServices();

	public abstract int getMinApkVersion();

	/**
	 * Fails with 1 when Play services is missing, 2 when it is older than getMinApkVersion().
	 */
	@Override
	public void connect() {
		if (requiresGooglePlayServices()) {
			int version;
			try {
				version = context.getPackageManager().getPackageInfo(PLAY_SERVICES_PACKAGE, 0).versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				version = -1;
			}
			if (version < getMinApkVersion()) {
				handleConnectionFailure(this, version < 0 ? 1 : 2);
				return;
			}
		}
		super.connect();
	}
}
