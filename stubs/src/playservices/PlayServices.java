package playservices;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import play.base.Features;
import play.client.ConnectionInfo;
import play.client.GmsCallbacks;
import play.client.ServiceBrokerProxy;
import play.client.TelemetryData;
import play.common.Feature;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Play services on the device, which this machine lacks: the service broker, a Binder
 * that answers a request for a service by calling back with the telemetry service's binder and the
 * features it offers, and that telemetry service, which reads back the TelemetryData that arrives
 * (the safe-parcel layout of safeparcel.ParcelWriter) and keeps it.
 */
public final class PlayServices extends Binder {
	public static final String TELEMETRY_DESCRIPTOR = "com.google.android.gms.common.internal.service.IClientTelemetryService";

	public final List<TelemetryData> received = new ArrayList<>();
	private final Feature[] offeredFeatures;
	private final Binder telemetryService = new Binder() {
		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			if (code != 1) {
				return super.onTransact(code, data, reply, flags);
			}
			data.enforceInterface(TELEMETRY_DESCRIPTOR);
			if (data.readInt() != 0) {
				received.add(readTelemetryData(data));
			}
			reply.writeNoException();
			return true;
		}
	};

	/**
	 * The telemetry service answers to the given descriptor and offers the given features.
	 */
	public PlayServices(String telemetryDescriptor, Feature... offeredFeatures) {
		attachInterface(null, ServiceBrokerProxy.DESCRIPTOR);
		telemetryService.attachInterface(null, telemetryDescriptor);
		this.offeredFeatures = offeredFeatures;
	}

	public PlayServices() {
		this(TELEMETRY_DESCRIPTOR, Features.TELEMETRY_FEATURES);
	}

	@Override
	protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		if (code != 1) {
			return super.onTransact(code, data, reply, flags);
		}
		data.enforceInterface(ServiceBrokerProxy.DESCRIPTOR);
		IBinder callbacks = data.readStrongBinder();
		// The service id, package name, extra args and required features follow: this broker has
		// the telemetry service only.
		Parcel answer = Parcel.obtain();
		Parcel answerReply = Parcel.obtain();
		answer.writeInterfaceToken(GmsCallbacks.DESCRIPTOR);
		answer.writeInt(0);
		answer.writeStrongBinder(telemetryService);
		new ConnectionInfo(new Bundle(), offeredFeatures).writeToParcel(answer, 0);
		callbacks.transact(3, answer, answerReply, 0);
		answerReply.readException();
		answer.recycle();
		answerReply.recycle();
		reply.writeNoException();
		return true;
	}

	/**
	 * Reads the object header (id 20293, then its size) and each field's header: id in the low 16
	 * bits, size in the high 16, 0xFFFF meaning that the size follows in the next int.
	 */
	private static TelemetryData readTelemetryData(Parcel data) {
		int header = data.readInt();
		int size = (header & 0xFFFF0000) == 0xFFFF0000 ? data.readInt() : header >>> 16;
		if ((header & 0xFFFF) != 20293) {
			throw new IllegalArgumentException("Not a safe parcel: " + Integer.toHexString(header));
		}
		int end = data.dataPosition() + size;
		int version = 0;
		List<String> events = null;
		while (data.dataPosition() < end) {
			int fieldHeader = data.readInt();
			int fieldSize = (fieldHeader & 0xFFFF0000) == 0xFFFF0000 ? data.readInt() : fieldHeader >>> 16;
			int next = data.dataPosition() + fieldSize;
			if ((fieldHeader & 0xFFFF) == 1) {
				version = data.readInt();
			} else if ((fieldHeader & 0xFFFF) == 2) {
				events = data.createStringArrayList();
			}
			data.setDataPosition(next);
		}
		return new TelemetryData(version, events);
	}
}
