/*
 * Carries the broker's extras and offered features across a binder. writeToParcel puts the Bundle
 * first and the typed Feature array second, and createFromParcel reads them back in that order, so
 * both sides have to change together. A null features array is written as a length marker and
 * comes back as null.
 */
package play.client;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import play.common.Feature;

/**
 * What the broker tells about the service it hands out: extras, and the features it offers.
 */
public final class ConnectionInfo implements Parcelable {
	public final Bundle extras;
	public final Feature[] features;

	public ConnectionInfo(Bundle extras, Feature[] features) {
		this.extras = extras;
		this.features = features;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeBundle(extras);
		dest.writeTypedArray(features, flags);
	}

	public static final Creator<ConnectionInfo> CREATOR = new Creator<ConnectionInfo>() {
		@Override
		public ConnectionInfo createFromParcel(Parcel source) {
			// The Bundle is read with this class's loader so its contents can be unparceled.
			return new ConnectionInfo(source.readBundle(ConnectionInfo.class.getClassLoader()), source.createTypedArray(Feature.CREATOR));
		}

		@Override
		public ConnectionInfo[] newArray(int size) {
			return new ConnectionInfo[size];
		}
	};
}
