/*
 * Writes an optional Parcelable after a presence flag, so a reader can tell a null from a value.
 */
package play.base;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelHelper {
	private ParcelHelper() {
	}

	/**
	 * Writes 0 for null, else 1 and the value.
	 */
	public static void writeParcelable(Parcel parcel, Parcelable value) {
		if (value == null) {
			parcel.writeInt(0);
		} else {
			parcel.writeInt(1);
			value.writeToParcel(parcel, 0);
		}
	}
}
