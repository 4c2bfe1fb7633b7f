/*
 * A named, versioned feature that crosses binders as a String followed by a long.
 */
package play.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A feature of a Play services service, at a version.
 */
public final class Feature implements Parcelable {
	public final String name;
	public final long version;

	public Feature(String name, long version) {
		this.name = name;
		this.version = version;
	}

	@Override
	public String toString() {
		// Prints the name and version joined by one space.
		return name + " " + version;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeLong(version);
	}

	public static final Creator<Feature> CREATOR = new Creator<Feature>() {
		@Override
		public Feature createFromParcel(Parcel source) {
			// Reads in the order writeToParcel wrote: the name, then the version.
			return new Feature(source.readString(), source.readLong());
		}

		@Override
		public Feature[] newArray(int size) {
			return new Feature[size];
		}
	};
}
