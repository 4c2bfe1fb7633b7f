package play.client;

import android.os.Parcel;
import android.os.Parcelable;

import safeparcel.ParcelWriter;

import java.util.List;

/**
 * Telemetry sent to the service: the version of its layout and the events it reports. Written as a
 * safe parcel: field 1 the version, field 2 the events.
 */
public final class TelemetryData implements Parcelable {
	public final int version;
	public final List<String> events;

	public TelemetryData(int version, List<String> events) {
		this.version = version;
		this.events = events;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		int start = ParcelWriter.beginObjectHeader(dest);
		ParcelWriter.writeInt(dest, 1, version);
		ParcelWriter.writeStringList(dest, 2, events, false);
		ParcelWriter.finishObjectHeader(dest, start);
	}
}
