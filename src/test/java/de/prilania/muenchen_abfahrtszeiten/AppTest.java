/*
 * Exercises the app end to end under Robolectric. Each test prepares the host, starts MainActivity
 * or another screen, idles until a condition holds, and checks the action bar, list rows, drawer,
 * dialogs, toasts, preferences or the background service's fields. The mvg.data system property
 * selects the station data the download tests read, and restoreData clears it after each test.
 */
package de.prilania.muenchen_abfahrtszeiten;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.SearchView;

import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import app.transit.FavoritesStore;
import data.DatabaseHelper;
import de.prilania.muenchen_abfahrtszeiten.model.Departure;
import de.prilania.muenchen_abfahrtszeiten.ui.ImpressumActivity;
import de.prilania.muenchen_abfahrtszeiten.ui.MainActivity;
import de.prilania.muenchen_abfahrtszeiten.ui.SettingsActivity;
import departures.DeparturesFetchTask;
import host.Host;

/**
 * The app's use, through MainActivity as the host starts it, with the departures stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
	/**
	 * These are the application's default shared preferences, where the tests read and write
	 * STATION_KEY, DISTANCE_LIST and pref_theme.
	 */
	private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	@After
	public void restoreData() {
		// Without this, a data path set by one test would carry into the next.
		System.clearProperty("mvg.data");
	}

	private static BackgroundService service() {
		// This is the service of the host's service controller. Its fields expose the current
		// station, departures, fetch task and refresh thread.
		return Host.service.get();
	}

	private static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	@Test
	public void startShowsTheStoredStationsDeparturesByEffectiveTime() throws Exception {
		Host.prepare(true, null);
		MainActivity activity = Host.startInstalled().get();
		// The stored station, Marienplatz, opens first.
		assertEquals("Marienplatz", activity.getSupportActionBar().getTitle());
		// The newest fetch is the one the service answers with.
		Host.idleUntil(() -> service().getDepartures().size() == 12);
		List<Departure> departures = service().getDepartures();
		assertEquals(12, departures.size());
		// Each pair is compared on effective time, planned plus delay in milliseconds. For
		// example, 10:00 with a delay of 5 sorts after 10:03 with none.
		for (int i = 1; i < departures.size(); i++) {
			Departure earlier = departures.get(i - 1), later = departures.get(i);
			assertTrue(earlier.getPlannedDepartureTime() + earlier.getDelayInMinutes() * 60000L
					<= later.getPlannedDepartureTime() + later.getDelayInMinutes() * 60000L);
		}
		List<String> rows = Host.departureRows(activity);
		assertEquals(12, rows.size());
		Departure first = departures.get(0);
		// This is computed the same way as DepartureAdapter. The row may show one less, because
		// the clock moves on between rendering and this line.
		long minutes = (first.getPlannedDepartureTime() + first.getDelayInMinutes() * 60000L - System.currentTimeMillis()) / 60000L;
		// The expected row reads label, destination, "Gl." with the platform, then the minutes,
		// with runs of spaces between them.
		assertTrue(rows.get(0), rows.get(0).matches(first.getLabel() + " +" + first.getDestination() + " +Gl\\. "
				+ first.getPlatform() + " +(" + minutes + "|" + (minutes - 1) + ") min"));
	}

	@Test
	public void failedFetchAndEmptyAnswerShowTheirText() throws Exception {
		Host.prepare(true, null);
		MainActivity activity = Host.startInstalled().get();
		// The unknown id makes the fetch fail, so the list is empty and the empty view shows
		// no_connection.
		service().selectStation("Nirgendwo", "de:0:0");
		Host.idleUntil(() -> Host.departureRows(activity).isEmpty());
		assertEquals(string(R.string.no_connection), Host.emptyText(activity));
		// A known station with no departures shows no_departures instead.
		service().selectStation("Theresienwiese", "de:09162:24");
		Host.idleUntil(() -> Host.emptyText(activity).equals(string(R.string.no_departures)));
		assertEquals(string(R.string.no_departures), Host.emptyText(activity));
	}

	@Test
	public void stationListIsDownloadedWhenEmptyOrThirtyDaysOld() throws Exception {
		Host.prepare(true, null);
		ActivityController<MainActivity> controller = Host.start();
		// The first start has no stations, so the download runs behind a ProgressDialog. The wait
		// ends once six stations are stored and the dialog is gone.
		Host.idleUntil(() -> Host.stationCount() == 6 && !ShadowDialog.getLatestDialog().isShowing());
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		assertEquals(6, Host.stationCount());

		for (int days : new int[] { 29, 30 }) {
			// Ages every row by the given number of days, then deletes one so the count shows
			// whether a new download ran.
			DatabaseHelper.getInstance(controller.get()).getWritableDatabase().execSQL(
					"UPDATE stations SET modified = date('now', ?)", new Object[] { "-" + days + " days" });
			DatabaseHelper.getInstance(controller.get()).getWritableDatabase().execSQL("DELETE FROM stations WHERE _id = 1");
			// Pausing and resuming runs the age check of the station list again.
			controller.pause().resume();
			Host.idleUntil(() -> Host.stationCount() == 6 && !ShadowDialog.getLatestDialog().isShowing());
			// At 29 days the list stays at 5 rows. At 30 it is downloaded again and back to 6.
			assertEquals(days < 30 ? 5 : 6, Host.stationCount());
		}
	}

	@Test
	public void stationDownloadErrorShowsItsStatus() throws Exception {
		// A file that does not exist yields the "Error 500" toast and leaves the table empty.
		System.setProperty("mvg.data", "missing.json");
		Host.prepare(true, null);
		ActivityController<MainActivity> controller = Host.start();
		Host.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Error getting stations from heroku. Error 500", ShadowToast.getTextOfLatestToast());
		assertEquals(0, Host.stationCount());

		// An answer of another shape fails the update too.
		File shape = File.createTempFile("stations", ".json");
		// The id here is a number, so parsing rejects it with "Not a string: 5".
		Files.writeString(shape.toPath(), "{\"stations\":[{\"name\":\"A\",\"id\":5,\"latitude\":1,\"longitude\":2}]}");
		System.setProperty("mvg.data", shape.getPath());
		controller.pause().resume();
		Host.idleUntil(() -> ShadowToast.getTextOfLatestToast().endsWith("5"));
		assertEquals("Error getting stations from heroku. Not a string: 5", ShadowToast.getTextOfLatestToast());
		assertEquals(0, Host.stationCount());
	}

	@Test
	public void searchSuggestsSubmitsAndSelects() throws Exception {
		Host.prepare(true, null);
		MainActivity activity = Host.startInstalled().get();
		// No station matches "xyz". Once the suggestion cursor arrives, submitting shows
		// no_departure_results.
		SearchView search = openSearch(activity, "xyz");
		Host.idleUntil(() -> search.getSuggestionsAdapter().getCursor() != null);
		search.setQuery("xyz", true);
		assertEquals(string(R.string.no_departure_results), ShadowToast.getTextOfLatestToast());

		SearchView typed = openSearch(activity, "Sendl");
		Host.idleUntil(() -> typed.getSuggestionsAdapter().getCount() > 0);
		// Submitting "Sendl" selects Sendlinger Tor, stores it under STATION_KEY and fetches
		// departures for its id.
		typed.setQuery("Sendl", true);
		assertEquals("Sendlinger Tor", activity.getSupportActionBar().getTitle());
		assertEquals("Sendlinger Tor", preferences.getString("STATION_KEY", null));
		Host.idleUntil(() -> Host.departureRows(activity).toString().contains("Petuelring"));
		assertEquals("de:09162:50", service().stationId);

		SearchView tapped = openSearch(activity, "platz");
		// "platz" matches two stations, and clicking position 1 picks Marienplatz.
		Host.idleUntil(() -> tapped.getSuggestionsAdapter().getCount() == 2);
		AutoCompleteTextView text = tapped.findViewById(activity.getResources().getIdentifier("android:id/search_src_text", null, null));
		text.getOnItemClickListener().onItemClick(null, null, 1, 0);
		assertEquals("Marienplatz", activity.getSupportActionBar().getTitle());
		Host.idleUntil(() -> Host.departureRows(activity).toString().contains("Moosach"));
	}

	/**
	 * Taps the search item of the action bar and types the text.
	 */
	private static SearchView openSearch(MainActivity activity, String text) {
		// Runs pending work first, so the menu and searchView exist before they are used.
		Host.idleUntil(() -> true);
		((Toolbar) activity.findViewById(androidx.appcompat.R.id.action_bar)).getMenu().findItem(R.id.action_search).expandActionView();
		// searchView is a private field of the activity, read by reflection.
		SearchView search = ReflectionHelpers.getField(activity, "searchView");
		// With submit false this only types the text. Callers submit with setQuery(…, true).
		search.setQuery(text, false);
		return search;
	}

	@Test
	public void drawerListsNearestStationsAndMoreOpensThePicker() throws Exception {
		// A 1000 m radius keeps three stations in the nearest list.
		preferences.edit().putString("DISTANCE_LIST", "1000").commit();
		Host.prepare(true, Host.location(48.13906, 11.56545));
		MainActivity activity = Host.startInstalled().get();
		Host.reportLocation(Host.location(48.13906, 11.56545));
		Host.idleUntil(() -> Host.drawerRows(activity).size() > 2);
		// Row 0 is the nearest header, rows 1 to 3 the stations, row 4 the "more" entry and row 5
		// the empty favorites header. Distances use a decimal comma.
		assertEquals(Arrays.asList("[" + string(R.string.nearest_stations) + "]", "Karlsplatz (Stachus) 0,0 km",
				"Hauptbahnhof 0,5 km", "Sendlinger Tor 0,6 km", string(R.string.more_text),
				"[" + string(R.string.no_favorites) + "]"), Host.drawerRows(activity));

		ListView drawer = activity.findViewById(R.id.left_drawer);
		// Position 4 is the "more" row, which opens the full picker, where item 3 is Marienplatz
		// at 0,8 km.
		drawer.performItemClick(null, 4, 4);
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Marienplatz (0,8 km)", shadowOf(picker).getItems()[3].toString());
		shadowOf(picker).clickOnItem(3);
		assertEquals("Marienplatz", activity.getSupportActionBar().getTitle());

		// Position 2 is Hauptbahnhof in the rows above.
		drawer.performItemClick(null, 2, 2);
		assertEquals("Hauptbahnhof", activity.getSupportActionBar().getTitle());
		Host.idleUntil(() -> Host.departureRows(activity).toString().contains("Feldmoching"));
	}

	@Test
	public void starAddsAndRemovesTheShownStationAsFavorite() throws Exception {
		// Seeds one favorite before the start, so the drawer opens with the favorites header and
		// Sendlinger Tor.
		new FavoritesStore(RuntimeEnvironment.getApplication()).addFavorite("Sendlinger Tor");
		Host.prepare(true, null);
		MainActivity activity = Host.startInstalled().get();
		String favorites = "[" + string(R.string.favorites_text) + "]";
		assertEquals(Arrays.asList(favorites, "Sendlinger Tor"), Host.drawerRows(activity));
		assertStar(activity, R.drawable.ic_favorite_outline_white_24dp);

		// The star adds the shown station, Marienplatz, to the favorites and fills the icon.
		activity.findViewById(R.id.action_favorites).performClick();
		assertEquals(Arrays.asList(favorites, "Marienplatz", "Sendlinger Tor"), Host.drawerRows(activity));
		assertStar(activity, R.drawable.ic_favorite_white_24dp);

		((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(null, 2, 2);
		assertEquals("Sendlinger Tor", activity.getSupportActionBar().getTitle());
		// After Sendlinger Tor is selected at position 2, the star removes it and the icon goes
		// back to the outline.
		activity.findViewById(R.id.action_favorites).performClick();
		assertEquals(Arrays.asList(favorites, "Marienplatz"), Host.drawerRows(activity));
		assertStar(activity, R.drawable.ic_favorite_outline_white_24dp);
	}

	private static void assertStar(MainActivity activity, int drawable) {
		Host.idleUntil(() -> true);
		ActionMenuItemView star = activity.findViewById(R.id.action_favorites);
		// getDrawable returns a new object on each call, so the icons are compared by their shared
		// constant state.
		assertSame(activity.getResources().getDrawable(drawable).getConstantState(),
				star.getItemData().getIcon().getConstantState());
	}

	@Test
	public void refreshItemSwipeAndTimerReloadWhileVisible() throws Exception {
		Host.prepare(true, null);
		ActivityController<MainActivity> controller = Host.startInstalled();
		// Each reload replaces departureTask, so a different object proves a reload ran.
		DeparturesFetchTask task = service().departureTask;
		shadowOf(controller.get()).clickMenuItem(R.id.action_refresh);
		assertNotSame(task, service().departureTask);

		task = service().departureTask;
		SwipeRefreshLayout swipe = controller.get().findViewById(R.id.swipe_container);
		swipe.setRefreshing(true);
		// The swipe listener is private in SwipeRefreshLayout and is read by reflection as
		// mListener.
		ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
		assertNotSame(task, service().departureTask);
		Host.idleUntil(() -> !swipe.isRefreshing());
		assertTrue(!swipe.isRefreshing());

		task = service().departureTask;
		// Interrupting the refresh thread triggers an early reload while the activity is visible.
		service().refreshThread.interrupt();
		DeparturesFetchTask before = task;
		Host.idleUntil(() -> service().departureTask != before);
		assertNotSame(before, service().departureTask);

		controller.pause().stop();
		task = service().departureTask;
		service().refreshThread.interrupt();
		// After stop, an interrupt starts no reload, and the 300 ms give one time to show up.
		Thread.sleep(300);
		assertSame(task, service().departureTask);

		Host.service.destroy();
		// Destroying the service ends the refresh thread within a second.
		service().refreshThread.join(1000);
		assertFalse(service().refreshThread.isAlive());
	}

	@Test
	public void settingsEditThemeScreenOnAndDistance() throws Exception {
		SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
		PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
		((ListPreference) fragment.findPreference("pref_theme")).setValue("1");
		((CheckBoxPreference) fragment.findPreference("SCREEN_ON_KEY")).setChecked(true);
		((ListPreference) fragment.findPreference("DISTANCE_LIST")).setValue("2000");
		// The chosen distance is stored as a string.
		assertEquals("2000", preferences.getString("DISTANCE_LIST", null));

		Host.prepare(true, null);
		MainActivity activity = Host.start().get();
		// Theme "1" maps to AppTheme_Alternative2, and the screen-on setting adds
		// FLAG_KEEP_SCREEN_ON to the window.
		assertEquals(R.style.AppTheme_Alternative2, activity.getThemeResId());
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
	}

	@Test
	public void imprintShowsTheBundledPageThemed() throws Exception {
		preferences.edit().putString("pref_theme", "2").commit();
		ImpressumActivity imprint = Robolectric.setupActivity(ImpressumActivity.class);
		WebView page = imprint.findViewById(R.id.webView);
		assertEquals("file:///android_asset/impressum.html", shadowOf(page).getLastLoadedUrl());
		// Theme "2" maps to AppTheme_Alternative3.
		assertEquals(R.style.AppTheme_Alternative3, imprint.getThemeResId());
		try (InputStream asset = imprint.getAssets().open("impressum.html")) {
			// The \A delimiter makes next() return the whole asset.
			assertTrue(new Scanner(asset).useDelimiter("\\A").next().contains("<h1>Impressum</h1>"));
		}
	}

	@Test
	public void withoutPermissionTheStartAsksAndADenialStillStartsUpdates() throws Exception {
		// prepare(false, …) leaves location permission ungranted, so the start asks for it.
		Host.prepare(false, Host.location(48.13906, 11.56545));
		MainActivity activity = Host.start().get();
		assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
		// The denial shows permission_denied. Automatic updates still run and departures load,
		// with no location updater.
		assertEquals(string(R.string.permission_denied), ShadowToast.getTextOfLatestToast());
		assertTrue(service().autoUpdate);
		assertTrue(!Host.departureRows(activity).isEmpty());
		assertNull(service().updater);

		// Leaving while the question is still open.
		Robolectric.buildActivity(MainActivity.class).setup().pause().stop();
	}
}
