/*
 * Hosts the departure list and a navigation drawer of nearest and favorite stations, and drives a
 * bound BackgroundService that loads the data. onStart binds to the service and registers a
 * receiver for its broadcasts once the location permission question is settled; onStop turns auto
 * update off, unregisters and unbinds. When the service connects, the saved station is selected
 * and auto update starts, and broadcasts then push new departures into DepartureFragment or
 * rebuild the drawer. The selected station is saved under STATION_KEY and shown as the action bar
 * title, which the favorites menu item reads to decide whether to add or remove it.
 */
package de.prilania.muenchen_abfahrtszeiten.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;

import de.prilania.muenchen_abfahrtszeiten.BackgroundService;
import de.prilania.muenchen_abfahrtszeiten.R;
import de.prilania.muenchen_abfahrtszeiten.model.Station;
import data.DatabaseHelper;
import departures.StationsUpdateTask;
import app.theme.ThemedActivity;
import app.transit.FavoritesStore;
import app.transit.LocationPermissions;
import drawer.EntryAdapter;
import drawer.HeaderEntry;
import drawer.ListEntry;
import drawer.StationEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MainActivity extends ThemedActivity implements DepartureFragment.DepartureListener {

	private SearchView searchView;
	private AlertDialog stationDialog;
	private DrawerLayout drawerLayout;
	private ListView drawerList;
	private ActionBarDrawerToggle drawerToggle;
	/**
	 * Drawer rows, sorted by id so the nearest-station group (100 to 199) comes before the
	 * favorites group (200 and up).
	 */
	private List<ListEntry> items;
	/**
	 * Favorite station names as last read from favoritesStore.
	 */
	private List<String> favorites;
	private IdComparator comparator;
	private EntryAdapter drawerAdapter;
	private SQLiteDatabase database;
	private FavoritesStore favoritesStore;
	private SharedPreferences preferences;
	private DepartureFragment departureFragment;

	/**
	 * Age in days of the stations table's modified value at which onResume starts a station
	 * update.
	 */
	private static long staleDays = 30;

	private ServiceConnection connection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Bound to BackgroundService, cast the IBinder and get the service instance
			BackgroundService.LocalBinder binder = (BackgroundService.LocalBinder) service;
			// selectStation can only pass a station to the service once this reference is set, so
			// the saved station is selected again here; with no saved value the default name is
			// used.
			MainActivity.this.service = binder.getService();
			bound = true;

			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			MainActivity.this.service.setPreferences(preferences);

			String stationname = preferences.getString("STATION_KEY", "Marienplatz");
			selectStation(stationname);
			// Initial loading of departures
			MainActivity.this.service.setAutoUpdate(true);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			bound = false;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		favoritesStore = new FavoritesStore(getApplicationContext());
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		DatabaseHelper helper = DatabaseHelper.getInstance(getApplicationContext());
		database = helper.getReadableDatabase();
		comparator = new IdComparator();
		items = new ArrayList<>();
		favorites = new ArrayList<>();
		drawerAdapter = new EntryAdapter(this, R.layout.drawer_list_item, items);
		setupDrawer();
		// Before the service is bound this yields only the favorites part of the drawer.
		rebuildDrawerList();

		// Started as well as bound, so the service keeps running when onStop unbinds.
		startService(new Intent(this, BackgroundService.class));

		FragmentTransaction f = getSupportFragmentManager().beginTransaction();
		if (savedInstanceState == null || departureFragment == null) {
			this.departureFragment = new DepartureFragment();
		}
		// The fragment placed here receives the later showProgress, hideProgress, showToast and
		// showDepartures calls.
		f.replace(R.id.content_fragment, departureFragment);
		f.commit();

	}

	private AlertDialog showStationPicker(final Station[] stations) {
		// Only one picker is kept; a still visible one is dismissed first.
		if (stationDialog != null && stationDialog.isShowing()) {
			stationDialog.dismiss();
			stationDialog = null;
		}
		String names[] = new String[stations.length];
		for (int i = 0; i < stations.length; i++) {
			Station s = stations[i];
			// Each row shows the name followed by the rounded distance in parentheses; the row
			// index equals the index into stations, which the click handler relies on.
			names[i] = String.format("%s (%s)", s.getName(), s.getRoundedDistanceString());
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.choose_next_station)
				.setItems(names, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						selectStation(stations[which].getName());
					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		// Returned without being shown; the caller calls show().
		stationDialog = builder.create();
		return stationDialog;
	}

	public void showMessage(String message) {
		// The progress dialog is hidden even when message is null, in which case no toast follows.
		departureFragment.hideProgress();
		if (message != null) {
			departureFragment.showToast(message);
		}
	}

	boolean bound = false;
	UpdateReceiver receiver;
	BackgroundService service;

	private void setupDrawer() {
		// Set the adapter for the list view
		drawerList = findViewById(R.id.left_drawer);
		drawerList.setAdapter(drawerAdapter);
		drawerList.setOnItemClickListener(new DrawerItemClickListener());
		drawerLayout = findViewById(R.id.drawer_layout);
		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, null, R.string.drawer_open,
				R.string.drawer_close) {
		};
		drawerToggle.syncState();
		drawerLayout.setDrawerListener(drawerToggle);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
	}

	private class IdComparator implements Comparator<ListEntry> {
		@Override
		public int compare(ListEntry object1, ListEntry object2) {
			// Orders entries by ascending id.
			return Integer.valueOf(object1.getId()).compareTo(object2.getId());
		}
	}

	private boolean needsRefresh() {
		// Test if the modified value in the database is at least staleDays days old
		Cursor mCursor = database.rawQuery(
				"SELECT strftime('%s','now'),  strftime('%s', modified), julianday('now') - julianday(modified)  FROM stations LIMIT 1",
				null);
		boolean result = true;

		// An empty stations table yields no row, so result stays true and an update runs.
		if (mCursor.moveToFirst()) {
			// Column 2 is the age of modified in days: modified 45 days ago gives 45, not below
			// 30, so a refresh is due, while 12 days gives false.
			long resultDays = mCursor.getLong(2);
			if (resultDays < staleDays) {
				result = false;
			}
		}

		mCursor.close();
		return result;
	}

	/**
	 * Called when the activity is about to become visible.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (needsRefresh()) {
			// Runs on every resume for as long as the table counts as stale.
			new StationsUpdateTask(getApplicationContext(), this).execute();
		}
		// Reapplied on each resume so a change made in settings takes effect on return.
		if (preferences.getBoolean("SCREEN_ON_KEY", false)) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

	}

	private void selectStation(String name) {
		// Store selected station in preferences
		PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
				.putString("STATION_KEY", name).apply();

		// Update action bar title
		getSupportActionBar().setTitle(name);

		// Without a service only the preference and the title change; onServiceConnected later
		// repeats the selection with the saved name.
		if (service != null) {
			// The name must match a stations title exactly; with no matching row the service is
			// not told about the station.
			Cursor mCursor = database.rawQuery("SELECT global_id FROM stations WHERE title= :1",
					new String[] { name });
			mCursor.moveToFirst();
			if (mCursor.getCount() > 0) {
				String globalId = mCursor.getString(0);
				service.selectStation(name, globalId);
			}
			mCursor.close();
		}

		// Rebuilds the menu so the favorite icon matches the new title.
		invalidateOptionsMenu();
	}

	@Override
	public void onDepartureSelected(int position) {
	}

	@Override
	public void onRefreshRequested() {
		// Ignored until the service has connected.
		if (service != null)
			service.loadDepartures();
	}

	public void showLoading() {
		departureFragment.showProgress();
	}

	@Override
	public void onStart() {
		super.onStart();

		// Request the location permission if it is missing
		if (LocationPermissions.hasLocationPermission(this)) {
			startBackgroundUpdates();
		} else {
			// The request code 12578 ties this request to the case handled in
			// onRequestPermissionsResult.
			requestPermissions(new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, 12578);
		}
	}

	private void startBackgroundUpdates() {
		Intent bIntent = new Intent(this, BackgroundService.class);
		// Bind to BackgroundService
		bindService(bIntent, connection, Context.BIND_AUTO_CREATE);
		receiver = new UpdateReceiver();
		IntentFilter filter = new IntentFilter();
		// Only these two actions reach UpdateReceiver.
		filter.addAction("example.app.muenchenabfahrtszeiten.DEPARTURE_LIST_UPDATED");
		filter.addAction("example.app.muenchenabfahrtszeiten.CLOSEST_STATIONS_FOUND_ACTION");
		// Register for updates published by BackgroundService
		registerReceiver(receiver, filter);
		// Start update
		if (service != null) {
			service.setAutoUpdate(true);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
		case 12578:
			// An interrupted request delivers no result and counts as a denial.
			if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
				Toast.makeText(this, R.string.permission_denied, Toast.LENGTH_LONG).show();
			}
			// Background updates start even after a denial, once the toast has been shown.
			startBackgroundUpdates();
			break;
		}
	}

	/**
	 * Called when activity is about to loose visibility.
	 */
	@Override
	public void onStop() {
		super.onStop();
		// Auto update is switched off before unbinding and is turned back on by the next start.
		if (service != null)
			service.setAutoUpdate(false);

		// No receiver is registered while the permission question is still open.
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
		// Unbind from the service
		if (bound) {
			unbindService(connection);
			bound = false;
		}

	}

	private void rebuildDrawerList() {
		// Rebuilt from scratch on every call: nearest stations only while bound, then favorites.
		items.clear();
		Station[] stations = null;
		if (bound) {
			stations = service.getStations();
		}
		if (stations != null && stations.length > 0) {
			HeaderEntry header = HeaderEntry.create(100, getResources().getString(R.string.nearest_stations));
			items.add(header);
			// At most three nearest stations are listed; five stations give rows 101, 102 and 103
			// plus the more entry 199.
			int max = 3;
			if (stations.length < max) {
				max = stations.length;
			}
			for (int i = 0; i < max; i++) {
				// The id is the digits "10" followed by the index, plus one: index 0 gives 100 + 1
				// = 101, index 2 gives 103.
				StationEntry station = StationEntry.create(Integer.parseInt("10" + i) + 1, stations[i].getName(), null,
						stations[i].getDistance(), getApplicationContext());
				items.add(station);
			}
			if (stations.length > 3) {
				items.add(StationEntry.create(199, getResources().getString(R.string.more_text), null, -1, getApplicationContext()));
			}
		}
		favorites.clear();
		favorites = favoritesStore.getFavorites();
		if (favorites.isEmpty()) {
			items.add(HeaderEntry.create(200, getResources().getString(R.string.no_favorites)));
		} else {
			items.add(HeaderEntry.create(200, getResources().getString(R.string.favorites_text)));
			for (int i = 0; i < favorites.size(); i++) {
				// Favorite ids follow the same pattern from 201: index 0 gives 201, index 9 gives
				// 210.
				items.add(StationEntry.create(Integer.parseInt("20" + i) + 1, favorites.get(i), null, -1, this));
			}
		}
		// Sorting places each header before its own rows, since every header id is one below its
		// group's first row.
		Collections.sort(items, comparator);
		drawerAdapter.notifyDataSetChanged();
	}

	/**
	 * Receives the service's broadcasts while registered, between startBackgroundUpdates and
	 * onStop.
	 */
	private class UpdateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("example.app.muenchenabfahrtszeiten.DEPARTURE_LIST_UPDATED")) {
				// The departures are read from the service, not from the intent.
				departureFragment.showDepartures(service.getDepartures());
			} else if (intent.getAction().equals("example.app.muenchenabfahrtszeiten.CLOSEST_STATIONS_FOUND_ACTION")) {
				rebuildDrawerList();
			}
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.menu_main, menu);

		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		final MenuItem searchItem = menu.findItem(R.id.action_search);
		searchView = (SearchView) searchItem.getActionView();
		searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		searchView.setIconifiedByDefault(false);
		searchView.setImeOptions(searchView.getImeOptions() | EditorInfo.IME_ACTION_SEARCH | EditorInfo.IME_FLAG_NO_EXTRACT_UI
				| EditorInfo.IME_FLAG_NO_FULLSCREEN);
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				// Select first entry on search
				CursorAdapter adapter = searchView.getSuggestionsAdapter();
				// Submitting picks the first suggestion row; with no suggestions only a toast is
				// shown.
				if (adapter.getCount() >= 1) {
					Cursor c = adapter.getCursor();
					c.moveToFirst();
					// The first text column of the suggestion row is used as the station name that
					// selectStation looks up by title.
					String stationName = c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1));
					selectStation(stationName);
					searchItem.collapseActionView();
					getSupportActionBar().setTitle(stationName);
				} else {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_departure_results), Toast.LENGTH_SHORT)
							.show();
				}
				// Returning true keeps SearchView from running its own search action.
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// False leaves the handling of typed text, such as updating suggestions, to
				// SearchView.
				return false;
			}
		});
		searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {

			@Override
			public boolean onSuggestionSelect(int position) {
				return false;
			}

			@Override
			public boolean onSuggestionClick(int position) {
				// position indexes the suggestion cursor directly.
				CursorAdapter adapter = searchView.getSuggestionsAdapter();
				Cursor c = adapter.getCursor();
				c.moveToPosition(position);
				String stationName = c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1));
				selectStation(stationName);
				searchItem.collapseActionView();
				drawerList.clearChoices();
				// True marks the click as handled, so SearchView does not fire its default
				// suggestion action.
				return true;
			}

		});
		return true;
	}

	/**
	 * Event Handling for Individual menu item selected Identify single menu item by it's id
	 * */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The drawer toggle gets the home button first.
		if (drawerToggle.onOptionsItemSelected(item)) {
			return true;
		}

		switch (item.getItemId()) {
		case R.id.action_settings:
			Intent settingsIntent = new Intent(this, SettingsActivity.class);
			// On return from settings onResume runs again and reapplies the screen-on preference.
			startActivityForResult(settingsIntent, 3);
			return true;
		case R.id.action_refresh:
			if (service != null)
				service.loadDepartures();
			return true;
		case R.id.action_search:
			drawerLayout.closeDrawers();
			return true;
		case R.id.action_impressum:
			Intent impressumIntent = new Intent(this, ImpressumActivity.class);
			startActivity(impressumIntent);
			return true;
		case R.id.action_favorites:

			// The action bar title is the selected station, as set by selectStation.
			String stationname = getSupportActionBar().getTitle().toString();
			if (stationname != null) {
				int found = -1;
				for (int i = 0; i < items.size(); i++) {
					ListEntry entry = items.get(i);
					// A station counts as favorite only when a drawer entry with the same title
					// reports isFavorite; the loop keeps the last match.
					if (entry.getTitle().equals(stationname) && entry.isFavorite()) {
						found = i;
					}
				}
				if (found != -1) {
					favoritesStore.removeFavorite(stationname);
				} else {
					favoritesStore.addFavorite(stationname);
				}
			}
			// Rebuilding the drawer and invalidating the menu lets onPrepareOptionsMenu show the
			// icon for the new state.
			rebuildDrawerList();
			drawerList.clearChoices();
			this.invalidateOptionsMenu();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		MenuItem menuItem = menu.findItem(R.id.action_favorites);
		boolean found = false;
		// Uses the same title test as the favorites toggle, so the icon and the toggle agree.
		for (ListEntry entry : items) {
			if (entry.getTitle().equals(getSupportActionBar().getTitle().toString()) && entry.isFavorite()) {
				found = true;
				break;
			}
		}
		if (!found) {
			menuItem.setIcon(this.getResources().getDrawable(R.drawable.ic_favorite_outline_white_24dp));
		} else {
			menuItem.setIcon(this.getResources().getDrawable(R.drawable.ic_favorite_white_24dp));
		}
		return true;
	}

	private class DrawerItemClickListener implements ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView parent, View view, int position, long id) {
			StationEntry entry = (StationEntry) parent.getAdapter().getItem(position);
			if (entry != null) {
				// 199 is the id given to the "more" entry in rebuildDrawerList. It opens the
				// full nearest-station picker instead of selecting a station.
				if (entry.getId() == 199) {
					Station[] stations = service.getStations();
					showStationPicker(stations).show();
					drawerLayout.closeDrawer(drawerList);
					// Clears the highlight, since no station has been picked yet.
					drawerList.clearChoices();
				} else {
					// Any other entry, from the nearest or favorites group, selects the station
					// named by its title.
					selectStation(entry.getTitle());
					drawerLayout.closeDrawer(drawerList);
				}
			}
		}
	}

}
