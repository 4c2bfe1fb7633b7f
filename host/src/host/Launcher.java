/*
 * Runs the app once under Robolectric, driven by command-line properties. It stores a chosen
 * station in the default preferences, then prepares the host with the location and the permission
 * choice. It then starts the app as a returning user and prints the title, the departure rows or
 * the empty text, the latest toast and the drawer rows. Last, it draws the window into a PNG.
 * Host.prepare must run before Host.startInstalled, because it creates the service whose binder
 * the activity binds.
 */
package host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.preference.PreferenceManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

import de.prilania.muenchen_abfahrtszeiten.ui.MainActivity;

/**
 * Starts the app: mvn -q test -Dtest=Launcher [-Dstation=NAME] [-Dlocation=LAT,LON] [-Ddeny=true].
 * Prints what the screen shows and saves it to target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h700dp-xhdpi")
public class Launcher {
	@Test
	public void start() throws Exception {
		String station = System.getProperty("station");
		// commit writes synchronously, so the station is stored before prepare and start run.
		if (station != null) {
			PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
					.putString("STATION_KEY", station).commit();
		}
		// Without -Dlocation the fixed default is used; for example -Dlocation=48.2,11.6 gives
		// latitude 48.2 and longitude 11.6.
		String[] at = System.getProperty("location", "48.1380,11.5700").split(",");
		Location here = Host.location(Double.parseDouble(at[0]), Double.parseDouble(at[1]));
		// Boolean.getBoolean reads the system property and is true only for "true", ignoring case;
		// deny withholds the location grant in prepare.
		boolean deny = Boolean.getBoolean("deny");
		Host.prepare(!deny, here);
		ActivityController<MainActivity> controller = Host.startInstalled();
		MainActivity activity = controller.get();
		// The device reports where it is.
		Host.reportLocation(here);
		// With the permission denied, no nearby stations are awaited, so the wait ends after one
		// pass of the looper. Otherwise it waits, for ten seconds at most, for more than one
		// drawer row.
		Host.idleUntil(() -> deny || Host.drawerRows(activity).size() > 1);

		System.out.println("Title: " + activity.getSupportActionBar().getTitle());
		System.out.println("Departures:");
		for (String row : Host.departureRows(activity)) System.out.println("  " + row);
		if (Host.departureRows(activity).isEmpty()) System.out.println("  " + Host.emptyText(activity));
		if (ShadowToast.getTextOfLatestToast() != null) System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
		System.out.println("Drawer:");
		for (String row : Host.drawerRows(activity)) System.out.println("  " + row);

		View window = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size, which follows from the screen
		// qualifiers on the class; 400dp at xhdpi is 800 pixels.
		Bitmap screenshot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(screenshot));
		try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
			// The quality value has no effect for PNG, which is lossless.
			screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/screenshot.png");
	}
}
