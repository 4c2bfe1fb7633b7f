/*
 * Receives the broker's answers as a local Binder. onTransact checks the interface token, reads
 * the leading status and the rest of each transaction's arguments, and hands them to one of three
 * abstract methods a subclass implements. Codes outside 1 to 3 fall through to Binder's default
 * handling.
 */
package play.client;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The binder the service broker answers through: transaction 1 is onPostInitComplete, 2
 * onAccountValidationComplete, 3 onPostInitCompleteWithConnectionInfo; each starts with the status.
 */
public abstract class GmsCallbacks extends Binder {
	public static final String DESCRIPTOR = "com.google.android.gms.common.internal.IGmsCallbacks";

	protected GmsCallbacks() {
		// With a null owner, queryLocalInterface yields no local object, so even in-process
		// callers reach these callbacks through transact.
		attachInterface(null, DESCRIPTOR);
	}

	public abstract void onPostInitComplete(int statusCode, IBinder binder, Bundle bundle);

	public abstract void onAccountValidationComplete(int statusCode, Bundle data);

	public abstract void onPostInitCompleteWithConnectionInfo(int statusCode, IBinder binder, ConnectionInfo connectionInfo);

	@Override
	protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		if (code < 1 || code > 3) {
			return super.onTransact(code, data, reply, flags);
		}
		data.enforceInterface(DESCRIPTOR);
		int statusCode = data.readInt();
		ClassLoader loader = getClass().getClassLoader();
		if (code == 1) {
			onPostInitComplete(statusCode, data.readStrongBinder(), data.readBundle(loader));
		} else if (code == 2) {
			onAccountValidationComplete(statusCode, data.readBundle(loader));
		} else {
			// The ConnectionInfo is read in place with no presence marker, so the sender has to
			// write one.
			onPostInitCompleteWithConnectionInfo(statusCode, data.readStrongBinder(), ConnectionInfo.CREATOR.createFromParcel(data));
		}
		// Returning true with an empty exception header tells the caller the transaction was
		// handled.
		reply.writeNoException();
		return true;
	}
}
