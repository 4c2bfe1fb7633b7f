package play.client;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;

import play.base.BaseProxy;
import play.common.Feature;

/**
 * The broker in another process: transaction 1 carries the callbacks' binder, the service id, the
 * package name, the extra args and the required features.
 */
public final class ServiceBrokerProxy extends BaseProxy implements ServiceBroker {
	public static final String DESCRIPTOR = "com.google.android.gms.common.internal.IGmsServiceBroker";

	ServiceBrokerProxy(IBinder binder) {
		super(binder, DESCRIPTOR);
	}

	@Override
	public void getService(GmsCallbacks callbacks, int serviceId, String packageName, Bundle extraArgs, Feature[] requiredFeatures) {
		Parcel parcel = obtainParcel();
		parcel.writeStrongBinder(callbacks);
		parcel.writeInt(serviceId);
		parcel.writeString(packageName);
		parcel.writeBundle(extraArgs);
		parcel.writeTypedArray(requiredFeatures, 0);
		transact(1, parcel);
	}
}
