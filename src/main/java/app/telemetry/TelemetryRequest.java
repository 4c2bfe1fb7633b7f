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
			final TelemetryData data = request;
			// These casts require the client built by TelemetryClientBuilder and its completion
			// source; any other types throw ClassCastException.
			final TelemetryServiceClient serviceClient = (TelemetryServiceClient) client;
			final TaskCompletionSource taskCompletionSource = (TaskCompletionSource) completionSource;
			int none = TelemetryApiClient.NONE;
			((TelemetryServiceProxy) serviceClient.getService())
					.sendRequest(data);
			taskCompletionSource.setResult(null);
		}
}
