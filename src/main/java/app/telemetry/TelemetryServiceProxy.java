package app.telemetry;

import android.os.IBinder;
import android.os.Parcel;

import play.base.BaseProxy;
import play.base.ParcelHelper;
import play.client.TelemetryData;

public final class TelemetryServiceProxy extends BaseProxy {
	TelemetryServiceProxy(IBinder iBinder) {
		// This descriptor must match the one TelemetryServiceClient queries for and returns as its
		// service descriptor.
		super(iBinder, "com.google.android.gms.common.internal.service.IClientTelemetryService");
	}

	/**
	 * Sends the telemetry data to the service.
	 *
	 * @param telemetryData Telemetry information to send.
	 */
	public final void sendRequest(final TelemetryData telemetryData) {
		Parcel parcel = obtainParcel();

		// The telemetry data is the only value written after the parcel header from
		// obtainParcel().
		ParcelHelper.writeParcelable(parcel, telemetryData);
		transact(1, parcel);
	}
}
