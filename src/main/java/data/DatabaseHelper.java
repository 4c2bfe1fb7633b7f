/*
 * Gives the app a single SQLiteOpenHelper for stations.db at version 1, whose onCreate builds the
 * stations table on first open.
 */
package data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Holds the stations table: filled by StationsUpdateTask, read by MainActivity, NearbyStationsTask
 * and StationSuggestionProvider.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	private static DatabaseHelper instance;

	private DatabaseHelper(Context context) {
		super(context, "stations.db", null, 1);
	}

	/**
	 * Synchronized, so the UI thread and background work such as NearbyStationsTask share one
	 * instance. The application context is kept so that no activity is held.
	 */
	public static synchronized DatabaseHelper getInstance(Context context) {
		if (instance == null) {
			instance = new DatabaseHelper(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE stations (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, latitude REAL, "
				+ "longitude REAL, created TEXT, modified TEXT, global_id TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
