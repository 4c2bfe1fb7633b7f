/*
 * Receives each new Location sent to a registered listener.
 */
package play.location;

import android.location.Location;

public interface LocationListener {
	void onLocationChanged(Location location);
}
