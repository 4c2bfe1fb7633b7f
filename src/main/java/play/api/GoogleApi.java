/*
 * Runs TaskApiCalls against one client built from the API at construction, and every call is
 * posted to the main looper. A call made while disconnected is queued, and the first queued call
 * triggers connect. onConnected runs the queue in order, while onConnectionFailed fails it. Each
 * call is checked against the client's available features before its action runs, and doWrite
 * returns its Task at once.
 */
package play.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.internal.TaskApiCall;

import play.client.ClientSettings;
import play.client.GmsClient;
import play.common.Feature;
import play.common.ResultStatus;
import play.internal.ConnectionCallbacks;
import play.internal.OnConnectionFailedListener;
import play.tasks.Task;
import play.tasks.TaskCompletionSource;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Base of an API's client object: builds the API's client, connects it on the first call and runs
 * the calls once it is connected. A failed connection fails the waiting calls.
 */
public abstract class GoogleApi<O> implements ConnectionCallbacks, OnConnectionFailedListener {
	public static final class Settings {
		/**
		 * Calls run on the main looper.
		 */
		public static final Settings DEFAULT_SETTINGS = new Settings();
	}

	private final GmsClient client;
	private final Handler handler;
	/**
	 * Insertion order is kept, so queued calls run in the order they were made. Because the map is
	 * keyed by call, the same TaskApiCall queued twice keeps only its later source.
	 */
	private final Map<TaskApiCall, TaskCompletionSource<?>> waiting = new LinkedHashMap<>();

	protected GoogleApi(Context context, Api<O> api, O options, Settings settings) {
		handler = new Handler(Looper.getMainLooper());
		client = (GmsClient) api.getClientBuilder().buildClient(context, Looper.getMainLooper(),
				new ClientSettings(context.getPackageName()), options, this, this);
	}

	public <T> Task<T> doWrite(TaskApiCall call) {
		TaskCompletionSource<T> source = new TaskCompletionSource<>();
		// Posting keeps every read and write of waiting on the main looper, the same looper the
		// client was built with.
		handler.post(() -> {
			if (client.isConnected()) {
				execute(call, source);
				return;
			}
			waiting.put(call, source);
			// Only the first waiting call connects; later calls join the queue while that connect
			// is pending.
			if (waiting.size() == 1) {
				client.connect();
			}
		});
		return source.getTask();
	}

	private void execute(TaskApiCall call, TaskCompletionSource<?> source) {
		Feature missing = findMissingFeature(call.getFeatures(), client.getAvailableFeatures());
		// A missing feature fails the call only when auto-resolve is off; otherwise the action
		// runs anyway.
		if (missing != null && !call.shouldAutoResolveMissingFeatures()) {
			source.setException(new UnsupportedOperationException("Missing feature: " + missing));
			return;
		}
		try {
			call.run(client, source);
		} catch (RuntimeException e) {
			source.setException(e);
		}
	}

	private static Feature findMissingFeature(Feature[] required, Feature[] available) {
		for (Feature feature : required) {
			boolean found = false;
			// A null available list counts as none, so every required feature is then missing.
			// Required client_telemetry 1 is met by an offered client_telemetry 2, but not by
			// version 0.
			for (Feature offered : available == null ? new Feature[0] : available) {
				found |= offered.name.equals(feature.name) && offered.version >= feature.version;
			}
			if (!found) {
				return feature;
			}
		}
		return null;
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		for (Map.Entry<TaskApiCall, TaskCompletionSource<?>> entry : waiting.entrySet()) {
			execute(entry.getKey(), entry.getValue());
		}
		// Cleared after the loop, so the next call made while disconnected starts a new connect.
		waiting.clear();
	}

	/**
	 * The next call connects again.
	 */
	@Override
	public void onConnectionSuspended(int cause) {
	}

	@Override
	public void onConnectionFailed(ResultStatus status) {
		for (TaskCompletionSource<?> source : waiting.values()) {
			source.setException(new IllegalStateException("Connection failed: " + status));
		}
		waiting.clear();
	}
}
