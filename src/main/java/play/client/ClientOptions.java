package play.client;

import android.os.Bundle;

/**
 * Options of the telemetry client: the API whose telemetry is sent. They reach the service as
 * extra args.
 */
public final class ClientOptions {
	private final String api;

	public ClientOptions(String api) {
		this.api = api;
	}

	public Bundle toBundle() {
		Bundle bundle = new Bundle();
		bundle.putString("api", api);
		return bundle;
	}
}
