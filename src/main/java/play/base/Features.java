/*
 * Holds the telemetry feature, client_telemetry version 1, both as a single value and as the array
 * a TaskApiCall's setFeatures takes.
 */
package play.base;

import play.common.Feature;

public final class Features {
	public static final Feature TELEMETRY_FEATURE = new Feature("client_telemetry", 1);
	public static final Feature[] TELEMETRY_FEATURES = { TELEMETRY_FEATURE };

	private Features() {
	}
}
