/*
 * Drives the telemetry client against a PlayServices object installed per test. The tests check
 * that sent data arrives, that each failure of binding, version, service or feature ends the task
 * with its own status or exception, and that an InitCallback takes only one answer.
 */
package app.telemetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import host.Host;
import host.TelemetryExample;
import play.base.Features;
import play.client.ClientOptions;
import play.client.ClientSettings;
import play.client.InitCallback;
import play.client.TelemetryData;
import play.common.Feature;
import play.tasks.Task;
import playservices.PlayServices;

/**
 * TelemetryApiClient.sendRequest through the Play services client core to the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class TelemetryTest {
	/**
	 * This is the version each passing test installs. One less makes the connection fail with
	 * status 2.
	 */
	private static final int VERSION = 203400000;

	/**
	 * Each call builds a new client with API "test", sends version 3 with events a and b, and runs
	 * the host until the task is complete.
	 */
	private static Task<Void> send() {
		Task<Void> task = new TelemetryApiClient(RuntimeEnvironment.getApplication(), new ClientOptions("test"))
				.sendRequest(new TelemetryData(3, Arrays.asList("a", "b")));
		Host.idleUntil(task::isComplete);
		return task;
	}

	private static void assertFails(String status) {
		Task<Void> task = send();
		assertTrue(task.isComplete() && !task.isSuccessful());
		// The failure message embeds ResultStatus.toString, so status "8" expects "Connection
		// failed: ResultStatus{statusCode=8}".
		assertEquals("Connection failed: ResultStatus{statusCode=" + status + "}", task.getException().getMessage());
	}

	@Test
	public void sentDataReachesTheTelemetryService() {
		PlayServices playServices = TelemetryExample.installPlayServices(VERSION, new PlayServices());
		Task<Void> task = send();
		assertTrue(task.isSuccessful());
		assertEquals(1, playServices.received.size());
		assertEquals(3, playServices.received.get(0).version);
		assertEquals(Arrays.asList("a", "b"), playServices.received.get(0).events);
	}

	@Test
	public void missingOrOldPlayServicesUnbindableBrokerOrWrongServiceFailTheTask() {
		// With nothing installed yet, the status is 1.
		assertFails("1");
		TelemetryExample.installPlayServices(VERSION - 1, new PlayServices());
		assertFails("2");
		PlayServices wrongService = TelemetryExample.installPlayServices(VERSION, new PlayServices("other.IService", Features.TELEMETRY_FEATURES));
		// 8 is the status ClientTask reports when tryConnectService fails, which here follows from
		// the service's other descriptor.
		assertFails("8");
		assertEquals(0, wrongService.received.size());
		TelemetryExample.installPlayServices(VERSION, new PlayServices());
		// An unbindable start action makes bindService return false, and connect turns that into
		// status 16.
		shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.common.telemetry.service.START");
		assertFails("16");
	}

	@Test
	public void missingOrOlderTelemetryFeatureFailsTheCall() {
		// An empty offer and the feature at version 0 both end the call before any data reaches
		// the service.
		for (Feature[] offered : new Feature[][] { {}, { new Feature(Features.TELEMETRY_FEATURE.name, 0) } }) {
			PlayServices playServices = TelemetryExample.installPlayServices(VERSION, new PlayServices(PlayServices.TELEMETRY_DESCRIPTOR, offered));
			Task<Void> task = send();
			assertTrue(task.getException() instanceof UnsupportedOperationException);
			assertEquals(0, playServices.received.size());
		}
	}

	@Test
	public void postInitCompletesOnlyOncePerRequest() {
		InitCallback callback = new InitCallback(new TelemetryServiceClient(RuntimeEnvironment.getApplication(),
				Looper.getMainLooper(), new ClientSettings("test"), new ClientOptions("test"), null, null), 270);
		// Status 8 is the first answer, so the second call on the same callback throws.
		callback.onPostInitComplete(8, null, null);
		NullPointerException second = assertThrows(NullPointerException.class, () -> callback.onPostInitComplete(0, null, null));
		assertEquals("onPostInitComplete can be called only once per call to getRemoteService", second.getMessage());
	}
}
