/*
 * Task action run against a connected TelemetryServiceClient: accept casts the untyped client and
 * completion source, sends the stored TelemetryData through the service proxy, then completes the
 * task.
 */
package app.telemetry;

import play.client.TelemetryData;
import play.internal.TaskAction;
import play.tasks.TaskCompletionSource;

/**
 * Remote call that sends telemetry data through the telemetry service.
 */
public final class TelemetryRequest implements TaskAction {
		public final TelemetryData request;

		public TelemetryRequest(TelemetryData telemetryData) {
			request = telemetryData;
		}

		@Override
		public final void accept(Object client, Object completionSource) {
			final TelemetryServiceClient serviceClient = (TelemetryServiceClient) client;
			final TaskCompletionSource taskCompletionSource = (TaskCompletionSource) completionSource;
			((TelemetryServiceProxy) serviceClient.getService())
					.sendRequest(request);
			// Reached only if sendRequest returns normally; an exception from the proxy skips
			// setting the result.
			taskCompletionSource.setResult(null);
		}
}
