/*
 * Sends one TelemetryData. The returned Task carries no result value.
 */
package play.client;

import play.tasks.Task;

public interface TelemetryApi {
	Task<Void> sendRequest(TelemetryData request);
}
