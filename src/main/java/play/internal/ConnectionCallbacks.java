/*
 * Receives connection events: connected with a hint Bundle, or suspended with a cause code.
 */
package play.internal;

import android.os.Bundle;

public interface ConnectionCallbacks {
	void onConnected(Bundle connectionHint);

	void onConnectionSuspended(int cause);
}
