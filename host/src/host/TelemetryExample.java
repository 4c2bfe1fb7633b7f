/*
 * Sends one telemetry batch through TelemetryApiClient while a Play services package is registered
 * in Robolectric's package manager. It then prints whether the task succeeded and what the bound
 * service object received. installPlayServices registers the package at a given version and routes
 * the telemetry bind intent to the given PlayServices object, so the connection reaches it within
 * the same process.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import app.telemetry.TelemetryApiClient;
import play.client.ClientOptions;
import play.client.TelemetryData;
import play.tasks.Task;
import playservices.PlayServices;

/**
 * Sends telemetry through TelemetryApiClient to the Play services stand-in (stubs/):
 * mvn -q test -Dtest=TelemetryExample
 */
@RunWith(RobolectricTestRunner.class)
public class TelemetryExample {
	@Test
	public void send() {
		// Registered before the request, so the bind it triggers finds the service object.
		PlayServices playServices = installPlayServices(203400000, new PlayServices());

		Task<Void> task = new TelemetryApiClient(RuntimeEnvironment.getApplication(), new ClientOptions("departures"))
				.sendRequest(new TelemetryData(1, Arrays.asList("departures shown", "station selected")));
		// The request completes on the main looper, so the looper is run until the task is
		// complete, for ten seconds at most.
		Host.idleUntil(task::isComplete);

		// For a failed task, the exception is appended to show why.
		System.out.println("Task successful: " + task.isSuccessful() + (task.isSuccessful() ? "" : ", " + task.getException()));
		for (TelemetryData data : playServices.received) {
			System.out.println("Telemetry service received: version " + data.version + ", events " + data.events);
		}
	}

	/**
	 * Android's part: Play services of the given version is installed, and binding its broker gives
	 * the stand-in.
	 */
	public static PlayServices installPlayServices(int version, PlayServices playServices) {
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo info = new PackageInfo();
		info.packageName = "com.google.android.gms";
		info.versionCode = version;
		// installPackage makes getPackageInfo for this package name return this info, including
		// its versionCode.
		shadowOf(app.getPackageManager()).installPackage(info);
		// Only an intent with this action and package matches; binding it returns the given
		// PlayServices object as the binder.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.google.android.gms.common.telemetry.service.START").setPackage("com.google.android.gms"),
				new ComponentName("com.google.android.gms", "playservices.PlayServices"), playServices);
		return playServices;
	}
}
