/*
 * Robolectric tests that check the app's rules through its public entry points. Most tests seed
 * the stations table through the stations helper, commit preferences, call into the service or
 * activity that Host hands out, and wait with Host.idleUntil before asserting.
 */
package de.prilania.muenchen_abfahrtszeiten;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.transit.FavoritesStore;
import app.transit.LineIconRenderer;
import app.transit.LineType;
import data.DatabaseHelper;
import de.prilania.muenchen_abfahrtszeiten.database.StationSuggestionProvider;
import de.prilania.muenchen_abfahrtszeiten.model.Station;
import de.prilania.muenchen_abfahrtszeiten.ui.MainActivity;
import de.prilania.muenchen_abfahrtszeiten.ui.SettingsActivity;
import drawer.ListEntry;
import host.Host;

/**
 * The rules the app rests on: favorites, suggestion ranking, nearby stations, the drawer's entries,
 * line icons and the theme choice.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);

	/**
	 * Inserts each row as title, global id, latitude and longitude into the stations table of the
	 * DatabaseHelper singleton. Rows may repeat a title, as the suggestion test does.
	 */
	private static SQLiteDatabase stations(Object[]... rows) {
		SQLiteDatabase db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
		for (Object[] row : rows) {
			db.execSQL("INSERT INTO stations (title, global_id, latitude, longitude) VALUES (?, ?, ?, ?)", row);
		}
		return db;
	}

	@Test
	public void favoritesStaySortedIgnoringCaseAndRemoveOnlyTheEqualEntry() {
		FavoritesStore store = new FavoritesStore(app);
		for (String favorite : new String[] { "tram", "Bus", "Marienplatz", "bus" }) store.addFavorite(favorite);
		// A fresh FavoritesStore reads back what the first one stored. "Bus" and "bus" are both
		// kept, and the order ignores case, with "bus" ahead of "Bus" although it was added later.
		assertEquals(Arrays.asList("bus", "Bus", "Marienplatz", "tram"), new FavoritesStore(app).getFavorites());
		// No entry is exactly "BUS", so this removes nothing; the next call removes "Bus" alone
		// and leaves "bus".
		store.removeFavorite("BUS");
		store.removeFavorite("Bus");
		assertEquals(Arrays.asList("bus", "Marienplatz", "tram"), new FavoritesStore(app).getFavorites());
	}

	@Test
	public void suggestionsRankExactThenPrefixThenSubstringWithOneRowPerTitle() throws Exception {
		Host.prepare(true, null);
		Host.idleUntil(() -> true);
		// Rows go in opposite to the expected ranking, with "Karlsplatz" twice under different
		// ids. The order and the single Karlsplatz row must therefore come from the provider, and
		// Nordfriedhof, which lacks "Karl", drops out.
		stations(new Object[] { "Nordfriedhof", "a", 0, 0 }, new Object[] { "Am Karlsplatz", "b", 0, 0 },
				new Object[] { "Karlsplatz", "c", 0, 0 }, new Object[] { "Karl", "d", 0, 0 }, new Object[] { "Karlsplatz", "e", 0, 0 });
		Cursor cursor = app.getContentResolver().query(Uri.withAppendedPath(StationSuggestionProvider.CONTENT_URI, "Karl"), null, null, null, null);
		List<String> titles = new ArrayList<>();
		while (cursor.moveToNext()) titles.add(cursor.getString(2));
		assertEquals(Arrays.asList("Karl", "Karlsplatz", "Am Karlsplatz"), titles);
	}

	@Test
	public void nearbyStationsLieWithinTheSetDistanceNearestFirst() throws Exception {
		Host.prepare(true, null);
		// All stations share the search longitude, so distances run due north at about 111 km per
		// degree. That gives about 11 m for Hier, 334 m for Nah and 556 m for Fern.
		stations(new Object[] { "Fern", "a", 48.1440, 11.5655 }, new Object[] { "Nah", "b", 48.1420, 11.5655 },
				new Object[] { "Hier", "c", 48.1391, 11.5655 });
		BackgroundService service = Host.service.get();
		for (String distance : new String[] { "500", "1000" }) {
			preferences.edit().putString("DISTANCE_LIST", distance).commit();
			service.setPreferences(preferences);
			// Emptying the result first makes the wait below end on this round's stations, not on
			// the previous round's.
			service.setStations(new Station[0]);
			service.searchNearbyStations(Host.location(48.1390, 11.5655));
			Host.idleUntil(() -> service.getStations().length > 0);
			List<String> names = new ArrayList<>();
			for (Station station : service.getStations()) names.add(station.getName());
			// 500 m keeps Hier and Nah; 1000 m also takes in Fern, nearest first in both.
			assertEquals(distance.equals("500") ? Arrays.asList("Hier", "Nah") : Arrays.asList("Hier", "Nah", "Fern"), names);
		}
	}

	@Test
	public void drawerNumbersNearestStationsMoreAndFavorites() throws Exception {
		FavoritesStore store = new FavoritesStore(app);
		// Zero-padding makes the case-insensitive sort match number order, F00 to F10.
		for (int i = 0; i < 11; i++) store.addFavorite(String.format("F%02d", i));
		Host.prepare(true, null);
		MainActivity activity = Host.start().get();
		Station[] nearby = new Station[4];
		for (int i = 0; i < 4; i++) nearby[i] = new Station("S" + i, "id" + i, 48.1, 11.5);
		Host.service.get().setStations(nearby);
		activity.sendBroadcast(new Intent("example.app.muenchenabfahrtszeiten.CLOSEST_STATIONS_FOUND_ACTION"));
		// The closest-stations broadcast makes the activity rebuild its drawer; the wait ends once
		// it holds more than 12 rows.
		Host.idleUntil(() -> Host.drawerRows(activity).size() > 12);

		ListView drawer = activity.findViewById(R.id.left_drawer);
		List<Integer> ids = new ArrayList<>(), favorites = new ArrayList<>();
		for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
			ListEntry entry = (ListEntry) drawer.getAdapter().getItem(i);
			ids.add(entry.getId());
			if (entry.isFavorite()) favorites.add(entry.getId());
		}
		// The ids are 100 to 103 for the four stations in order, then 199, then 200 for an entry
		// that is not a favorite, then the eleven favorites.
		assertEquals(Arrays.asList(100, 101, 102, 103, 199, 200, 201, 202, 203, 204, 205, 206, 207, 208, 209, 210, 2011), ids);
		assertEquals(ids.subList(6, 17), favorites);
		// The last entry is the last favorite in sorted order, F10.
		assertEquals("F10", ((ListEntry) drawer.getAdapter().getItem(16)).getTitle());
	}

	@Test
	public void lineTypesAndIconColours() {
		assertEquals(LineType.UBAHN_U7, LineType.fromName("UBAHN_U7"));
		assertEquals(LineType.TRAM_19, LineType.fromName("19"));
		// A bare number with no tram constant of its own gives TRAM_, and 150 gives BUS_.
		assertEquals(LineType.TRAM_, LineType.fromName("24"));
		assertEquals(LineType.BUS_, LineType.fromName("150"));
		for (String other : new String[] { "X30", "S8", "7", "BUS_132" }) assertEquals(LineType.OTHER, LineType.fromName(other));
		assertEquals(Color.argb(255, 0xE1, 0x70, 0x7c), LineType.textColorOf(LineType.TRAM_15));
		assertEquals(Color.WHITE, LineType.colorOf(LineType.TRAM_15));

		Bitmap u1 = icon("UBAHN_U1");
		assertEquals(LineType.colorOf(LineType.UBAHN_U1), u1.getPixel(2, 2));
		Bitmap u7 = icon("UBAHN_U7");
		// U7's icon holds two colours: U1's at (5,5) and U2's at (195,115).
		assertEquals(LineType.colorOf(LineType.UBAHN_U1), u7.getPixel(5, 5));
		assertEquals(LineType.colorOf(LineType.UBAHN_U2), u7.getPixel(195, 115));
		Bitmap s1 = icon("SBAHN_S1");
		// A pixel of 0 is fully transparent: the S1 icon leaves (2,2) empty while (100,5) carries
		// the line colour.
		assertEquals(0, s1.getPixel(2, 2));
		assertEquals(LineType.colorOf(LineType.SBAHN_S1), s1.getPixel(100, 5));
		Bitmap tram = icon("TRAM_15");
		assertEquals(0, tram.getPixel(5, 5));
		// On row 100 of the tram icon, x=16 has the line's text colour and x=30 is white.
		assertEquals(LineType.textColorOf(LineType.TRAM_15), tram.getPixel(16, 100));
		assertEquals(Color.WHITE, tram.getPixel(30, 100));
		// The label after a prefix that holds an underscore itself.
		assertTrue(icon("REGIONAL_BUS_X201").sameAs(icon("BUS_X201")));
	}

	@Test
	public void locationUpdatesFollowAutoUpdateAndEndWithTheService() throws Exception {
		Host.prepare(true, null);
		BackgroundService service = Host.service.get();
		ShadowLocationManager manager = shadowOf(app.getSystemService(LocationManager.class));
		// switched off before the client has connected
		service.setAutoUpdate(true);
		service.setAutoUpdate(false);
		// Running the looper delivers the stub client's onConnected. Auto-update was already off
		// by then, so no listener may be registered.
		Host.idleUntil(() -> true);
		assertEquals(0, manager.getLocationUpdateListeners().size());
		service.setAutoUpdate(true);
		assertEquals(1, manager.getLocationUpdateListeners().size());
		Host.service.destroy();
		assertEquals(0, manager.getLocationUpdateListeners().size());
	}

	private static Bitmap icon(String name) {
		return ((BitmapDrawable) LineIconRenderer.createLineIcon(name)).getBitmap();
	}

	@Test
	public void themeSettingChoosesTheTheme() {
		String[] values = { "", "0", "7", "1", "2" };
		// Empty, "0" and the unlisted "7" fall back to AppTheme; "1" picks AppTheme_Alternative2
		// and "2" picks AppTheme_Alternative3.
		int[] themes = { R.style.AppTheme, R.style.AppTheme, R.style.AppTheme, R.style.AppTheme_Alternative2, R.style.AppTheme_Alternative3 };
		for (int i = 0; i < values.length; i++) {
			preferences.edit().putString("pref_theme", values[i]).commit();
			// A new activity per value reads the just-committed setting; the value serves as the
			// assertion message.
			assertEquals(values[i], themes[i], Robolectric.setupActivity(SettingsActivity.class).getThemeResId());
		}
	}
}
