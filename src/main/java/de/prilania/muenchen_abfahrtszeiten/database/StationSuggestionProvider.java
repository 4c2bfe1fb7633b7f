/*
 * Offers station name suggestions for Android search from the stations table in the app database.
 * onCreate binds to BackgroundService, and only after the connection arrives does it open a
 * readable database, so query returns null until then. Each query ranks each title as an exact,
 * prefix or contains match against the last URI segment and returns one row per title, best rank
 * first. Insert, update, delete and getType do nothing.
 */
package de.prilania.muenchen_abfahrtszeiten.database;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.IBinder;

import data.DatabaseHelper;
import de.prilania.muenchen_abfahrtszeiten.BackgroundService;

public class StationSuggestionProvider extends ContentProvider {
    private static final String TAG = StationSuggestionProvider.class.getSimpleName();

    public static final Uri CONTENT_URI = Uri.parse("content://de.prilania.muenchen_abfahrtszeiten.database.StationSuggestionProvider/search_suggest_query");

    BackgroundService service;
    /**
     * Volatile because the connection callback sets it on the main thread while query may run on a
     * binder thread.
     */
    volatile boolean bound = false;
    DatabaseHelper dbHelper;
    SQLiteDatabase db;

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            BackgroundService.LocalBinder localBinder = (BackgroundService.LocalBinder) binder;
            service = localBinder.getService();
            // The database opens only after the service connects, which is why query checks bound
            // first; bound is set once db is there.
            dbHelper = DatabaseHelper.getInstance(service.getApplicationContext());
            db = dbHelper.getReadableDatabase();
            // Set last, so any caller that reads bound as true also finds db already assigned.
            bound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Queries return null after a disconnect until onServiceConnected runs again; the open
            // database is kept.
            bound = false;
        }
    };
    public StationSuggestionProvider() {
    }

    private String searchText;

    @Override
    public boolean onCreate() {
        Intent intent = new Intent(getContext(), BackgroundService.class);
        getContext().bindService(intent, connection, Context.BIND_AUTO_CREATE);
        return false;
    }

    /**
     * The three queries share the parameter :1 and differ only in rank: 1 for an exact title, 2
     * for a title starting with the text, 3 for one containing it.
     */
    String exactMatchQuery = "SELECT _id, 1 as rank, title as " + SearchManager.SUGGEST_COLUMN_TEXT_1 + " FROM stations WHERE title = :1";
    String prefixMatchQuery = "SELECT _id, 2 as rank, title as " + SearchManager.SUGGEST_COLUMN_TEXT_1 + " FROM stations WHERE title LIKE :1 || '%'";
    String containsMatchQuery = "SELECT _id, 3 as rank, title as " + SearchManager.SUGGEST_COLUMN_TEXT_1 + " FROM stations WHERE title LIKE '%' || :1 || '%'";
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if( !bound ){
            return null;
        }
        // For a URI ending in "/Marien", the search text is "Marien", bound to :1 in all three
        // subqueries.
        searchText = uri.getLastPathSegment();
        // UNION keeps one row per title and rank, and GROUP BY keeps the smallest rank.
        // "Marienplatz" matches as prefix (2) and as contains (3), so it ranks 2; results then
        // sort by rank and title.
        String query = "SELECT _id, MIN(RANK) as rank, " + SearchManager.SUGGEST_COLUMN_TEXT_1 + " FROM (" + exactMatchQuery + " UNION " + prefixMatchQuery + " UNION " + containsMatchQuery + ")  GROUP BY " + SearchManager.SUGGEST_COLUMN_TEXT_1 + " ORDER BY RANK, " + SearchManager.SUGGEST_COLUMN_TEXT_1;
        return db.rawQuery(query, new String[] {searchText});
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * The provider is read-only: insert returns no URI, and update and delete report zero rows.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        return 0;
    }

}
