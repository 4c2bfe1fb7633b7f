/*
 * Downloads the full station list from the MVG location endpoint and rewrites the local stations
 * table with it, showing progress and the outcome on MainActivity. onPreExecute shows the loading
 * state on the UI thread, doInBackground runs loadStations, and onPostExecute passes its error
 * text, or null on success, to showMessage. The writable database is opened in the constructor,
 * before the task runs.
 */
package departures;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import de.prilania.muenchen_abfahrtszeiten.ui.MainActivity;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import data.DatabaseHelper;

public class StationsUpdateTask extends AsyncTask<Void, Void, String>
{
    MainActivity activity;
    DatabaseHelper dbHelper;
    SQLiteDatabase database;

    public StationsUpdateTask(Context context, MainActivity activity) {
        this.activity = activity;
        dbHelper = DatabaseHelper.getInstance(context);
        database = dbHelper.getWritableDatabase();
    }

    /**
     * Replaces the whole stations table in one transaction. Returns an error text for HTTP status
     * above 300 or a failed download, otherwise null.
     */
    public String loadStations() {
        Log.d("UpdateStationsTask", "Updating stations from heroku");
        // Every path ends the transaction in the finally block, and it is committed only when
        // setTransactionSuccessful was reached, so an early return or exception rolls back the
        // delete and any inserts.
        database.beginTransaction();
        BufferedReader reader = null;
        try {
            URL url = new URL("https://www.mvg.de/api/fahrinfo/location/queryWeb?q=");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestProperty("Content-Type", "charset=UTF-8");

            // getResponseCode sends the request; statuses up to 300 are read as a body.
            int status = conn.getResponseCode();

            if (status > 300) {
                String message = "Error getting stations from heroku. Error " + status;
                Log.e("UpdateStationsTask", message);
                return message;
            }

            // create a buffered stream for giving it to the json reader further down
            InputStream is = new BufferedInputStream(conn.getInputStream());

            InputStreamReader streamReader = new InputStreamReader(is, StandardCharsets.UTF_8);
            reader = new BufferedReader(streamReader);


            // The old rows are deleted inside the transaction, so a failed parse rolls back to the
            // previous table contents.
            database.execSQL("DELETE FROM stations");
            // Expects a top-level object whose locations array holds objects with name, latitude,
            // longitude and id; a missing field or a different shape throws and lands in the catch
            // block.
            for (JsonValue rawStation : Json.parse(streamReader)
                    .asObject()
                    .get("locations")
                    .asArray()) {
                JsonObject station = (JsonObject) rawStation;
                String stationName = station.get("name").asString();
                double latitude = station.get("latitude").asDouble();
                double longitude = station.get("longitude").asDouble();
                String globalId = station.get("id").asString();
                // The four placeholders are bound in array order; created and modified both get
                // the current date from SQLite.
                database.execSQL("INSERT INTO stations (title,latitude,longitude,created,modified,global_id) VALUES(:1, :2, :3, date('now'), date('now'), :4)",
                        new Object[]{stationName, latitude, longitude, globalId});
            }
            database.setTransactionSuccessful();
            reader.close();
        } catch (Exception ex) {
            // This message becomes the result that onPostExecute shows.
            String message = "Error getting stations from heroku. " + ex.getMessage();
            Log.e("UpdateStationsTask", message);
            return message;
        }
        finally {
            database.endTransaction();
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
        return null;
    }
    @Override
    protected String doInBackground(Void... voids) {
        return loadStations();
    }

    @Override
    protected void onPostExecute(String result)
    {
        // result is null unless the update failed.
        activity.showMessage(result);
    }

    @Override
    protected void onPreExecute()
    {
        activity.showLoading();
    }
}
