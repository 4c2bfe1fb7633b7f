package host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import data.DatabaseHelper;
import de.prilania.muenchen_abfahrtszeiten.BackgroundService;
import de.prilania.muenchen_abfahrtszeiten.R;
import de.prilania.muenchen_abfahrtszeiten.database.StationSuggestionProvider;
import de.prilania.muenchen_abfahrtszeiten.model.Departure;
import de.prilania.muenchen_abfahrtszeiten.ui.MainActivity;
import drawer.ListEntry;
import drawer.StationEntry;
import mvg.DeparturesServer;

/**
 * The part of Android that runs the app, here where Robolectric is the system: it starts the
 * departures stand-in (stubs/), grants or denies the location permission, gives the device its
 * location, creates BackgroundService and hands its binder to whoever binds it, creates the
 * suggestion provider, and takes MainActivity through its start.
 */
public final class Host {
	public static ServiceController<BackgroundService> service;

	private Host() {
	}

	/**
	 * A newly installed app in a new process: Android's part before the activity starts. A null
	 * location gives none.
	 */
	public static void prepare(boolean grantLocation, Location location) throws Exception {
		DeparturesServer.start();
		if (service != null) {
			// The app's refresh thread outlives its service; the process it ran in is gone.
			ReflectionHelpers.setField(service.get(), "running", false);
		}
		// A new install: no station data yet.
		ReflectionHelpers.setStaticField(DatabaseHelper.class, "instance", null);
		Application app = RuntimeEnvironment.getApplication();
		app.deleteDatabase("stations.db");
		if (grantLocation) {
			shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		}
		if (location != null) {
			reportLocation(location);
		}
		service = Robolectric.buildService(BackgroundService.class).create();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BackgroundService.class),
				service.get().onBind(null));
		Robolectric.setupContentProvider(StationSuggestionProvider.class,
				"de.prilania.muenchen_abfahrtszeiten.database.StationSuggestionProvider");
	}

	public static Location location(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		return location;
	}

	/**
	 * The device's location provider reports a location.
	 */
	public static void reportLocation(Location location) {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf((LocationManager) app.getSystemService(LocationManager.class)).simulateLocation(location);
	}

	/**
	 * Takes MainActivity through create, start, resume and visible, answers its startService and,
	 * when asked for the location permission, denies it. Then waits for the departures.
	 */
	public static ActivityController<MainActivity> start() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// The window manager's part: the window is shown (a SearchView asks for suggestions only then).
		ReflectionHelpers.callInstanceMethod(controller.get().getWindow().getDecorView().getViewRootImpl(),
				"dispatchAppVisibility", ReflectionHelpers.ClassParameter.from(boolean.class, true));
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		if (started != null) {
			service.withIntent(started).startCommand(0, 1);
		}
		if (shadowOf(controller.get()).getLastRequestedPermission() != null) {
			controller.get().onRequestPermissionsResult(12578, new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
					new int[] { PackageManager.PERMISSION_DENIED });
		}
		awaitDepartures();
		return controller;
	}

	/**
	 * Runs the main looper until the service's newest fetch has finished and the screen shows it.
	 */
	public static void awaitDepartures() {
		idleUntil(() -> {
			AsyncTask<?, ?, ?> task = ReflectionHelpers.getField(service.get(), "departureTask");
			return task != null && task.getStatus() == AsyncTask.Status.FINISHED;
		});
		idleUntil(() -> true);
	}

	/**
	 * The first start downloads the station list; the app is then closed and opened again, as a
	 * user does who opened it before.
	 */
	public static ActivityController<MainActivity> startInstalled() {
		ActivityController<MainActivity> first = start();
		idleUntil(() -> stationCount() > 0 && !ShadowDialog.getLatestDialog().isShowing());
		first.pause().stop().destroy();
		return start();
	}

	public static int stationCount() {
		return (int) android.database.DatabaseUtils.queryNumEntries(
				DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase(), "stations");
	}

	/**
	 * Runs the main looper until done, for ten seconds at most.
	 */
	public static void idleUntil(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		} while (System.currentTimeMillis() < end);
	}

	/**
	 * The departure rows as the list shows them: line, destination, platform, minutes.
	 */
	public static List<String> departureRows(MainActivity activity) {
		List<String> rows = new ArrayList<>();
		ListView list = activity.findViewById(android.R.id.list);
		if (list == null || list.getAdapter() == null) {
			return rows;
		}
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			Departure departure = (Departure) list.getAdapter().getItem(i);
			rows.add(String.format("%-5s %-28s %-7s %s", departure.getLabel(), text(row, R.id.destination),
					text(row, R.id.platform), text(row, R.id.minutes)));
		}
		return rows;
	}

	public static String emptyText(MainActivity activity) {
		TextView empty = activity.findViewById(android.R.id.empty);
		return empty == null ? "" : empty.getText().toString();
	}

	/**
	 * The drawer's entries: headers in brackets, stations with their distance.
	 */
	public static List<String> drawerRows(MainActivity activity) {
		List<String> rows = new ArrayList<>();
		ListView drawer = activity.findViewById(R.id.left_drawer);
		for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
			ListEntry entry = (ListEntry) drawer.getAdapter().getItem(i);
			rows.add(entry instanceof StationEntry ? (entry.getTitle() + " " + ((StationEntry) entry).getDistanceText()).trim()
					: "[" + entry.getTitle() + "]");
		}
		return rows;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
