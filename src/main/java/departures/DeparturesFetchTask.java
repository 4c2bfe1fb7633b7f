/*
 * Fetches the departures for one station from the MVG departure API on a background thread, sorts
 * them by expected departure time and keeps them for later reads. doInBackground builds the URL
 * from the station id passed to execute, reads the response through openReader and parses it with
 * Gson. onPostExecute then stores the list, records the update time and sends a broadcast so
 * receivers can call getDepartures.
 */
package departures;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import de.prilania.muenchen_abfahrtszeiten.model.Departure;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;

import com.google.gson.Gson;

public class DeparturesFetchTask extends AsyncTask<String, ArrayList<Departure>, ArrayList<Departure>>
{
    Context context;
    /**
     * Wall-clock time of the last completed fetch; stays 0 until onPostExecute first runs.
     */
    long lastUpdateMillis = 0;
    /**
     * Starts empty and is replaced by each result, so after a failed fetch it holds null.
     */
    ArrayList<Departure> departures = new ArrayList<>();

    public DeparturesFetchTask(Context context) {
        this.context = context;
    }


    /**
     * Returns null instead of throwing when the connection or its response stream cannot be
     * opened, and doInBackground treats that as a failed fetch.
     */
    private InputStreamReader openReader(String urlString) {
        try {
            HttpURLConnection urlConnection = (HttpURLConnection) new URL(urlString).openConnection();
            urlConnection.setRequestProperty("Content-Type", "charset=UTF-8");

            // create a buffered stream for giving it to the json reader further down
            InputStream is = new BufferedInputStream(urlConnection.getInputStream());

            return new InputStreamReader(is, StandardCharsets.UTF_8);
        } catch (Exception ex) {
            Log.e("RequestDeparturesTask", "Could not create query for URL " + urlString, ex);
            return null;
        }
    }

    @Override
    public ArrayList<Departure> doInBackground(String... strings) {
        // Only the first argument is used; for example "Foo Bar" becomes "foo+bar" so the space
        // survives in the query string.
        String globalId = strings[0].toLowerCase().replace(' ', '+');

        ArrayList<Departure> departures = new ArrayList<Departure>();
        String urlString = "https://www.mvg.de/api/fib/v2/departure?globalId=" + globalId;
        InputStreamReader streamReader = openReader(urlString);
        if (streamReader == null) {
            Log.e("RequestDeparturesTask", "Could not fetch any departures from API");
            // This null result reaches onPostExecute and replaces the stored list.
            return null;
        }
        Departure[] fetched = new Gson().fromJson(streamReader, Departure[].class);
        try {
            // A close error is ignored because the response has already been parsed.
            streamReader.close();
        } catch (IOException e) {
        }
        Collections.addAll(departures, fetched);

        // sort by expected departure time (planned time plus delay)
        Collections.sort(departures, (l, r) ->
        {
            // E.g. planned 1000000 ms with delay 3 gives 1180000. Long.compare avoids overflow from
            // subtracting.
            long lEffective = l.getPlannedDepartureTime() + l.getDelayInMinutes() * 60000L;
            long rEffective = r.getPlannedDepartureTime() + r.getDelayInMinutes() * 60000L;
            return Long.compare(lEffective, rEffective);
        });

        return departures;
    }

    @Override
    protected void onPostExecute(ArrayList<Departure> result) {
        lastUpdateMillis = System.currentTimeMillis();
        departures = result;
        Intent broadcast = new Intent();
        broadcast.setAction("example.app.muenchenabfahrtszeiten.DEPARTURE_LIST_UPDATED");
        // The broadcast carries no data; receivers read the list through getDepartures.
        context.sendBroadcast(broadcast);
    }

    public ArrayList<Departure> getDepartures()
    {
        return departures;
    }

}
