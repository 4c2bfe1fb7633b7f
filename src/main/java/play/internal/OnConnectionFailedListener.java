/*
 * Receives the ResultStatus when a connection attempt fails.
 */
package play.internal;

import play.common.ResultStatus;

public interface OnConnectionFailedListener {
	void onConnectionFailed(ResultStatus status);
}
