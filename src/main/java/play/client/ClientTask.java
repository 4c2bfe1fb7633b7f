package play.client;

import android.os.Bundle;

import play.common.ResultStatus;

/**
 * A step of the connection, delivered on the client's handler: status 0 connects the service,
 * any other status is a failure.
 */
public abstract class ClientTask extends CallbackProxy {
	private final int statusCode;

	protected ClientTask(GmsClient client, int statusCode, Bundle params) {
		super(client, Boolean.TRUE);
		this.statusCode = statusCode;
	}

	protected abstract boolean tryConnectService();

	protected abstract void notifyFailure(ResultStatus status);

	@Override
	protected final void onNotify(Object listener) {
		if (statusCode != 0) {
			notifyFailure(new ResultStatus(statusCode));
		} else if (!tryConnectService()) {
			// 8: the service could not be connected.
			notifyFailure(new ResultStatus(8));
		}
	}

	@Override
	protected final void onReleased() {
	}
}
