package play.base;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Calls a service's binder: each call is a parcel that starts with the interface token.
 */
public class BaseProxy implements IInterface {
	private final IBinder remote;
	private final String descriptor;

	protected BaseProxy(IBinder remote, String descriptor) {
		this.remote = remote;
		this.descriptor = descriptor;
	}

	@Override
	public IBinder asBinder() {
		return remote;
	}

	protected Parcel obtainParcel() {
		Parcel parcel = Parcel.obtain();
		parcel.writeInterfaceToken(descriptor);
		return parcel;
	}

	/**
	 * Sends the parcel and recycles it; a failed call throws.
	 */
	protected void transact(int code, Parcel data) {
		Parcel reply = Parcel.obtain();
		try {
			remote.transact(code, data, reply, 0);
			reply.readException();
		} catch (RemoteException e) {
			throw new IllegalStateException(e);
		} finally {
			data.recycle();
			reply.recycle();
		}
	}
}
