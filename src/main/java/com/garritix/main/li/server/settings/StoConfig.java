/*
 * Holds one config entry, an enabled flag and a string, parcelled as a byte (1 or 0) followed by
 * the string.
 */
package com.garritix.main.li.server.settings;

import android.os.Parcel;
import android.os.Parcelable;

public class StoConfig implements Parcelable {

	public static final Creator<StoConfig> CREATOR = new Creator<StoConfig>() {
		@Override
		public StoConfig createFromParcel(Parcel source) {
			return new StoConfig(source);
		}

		@Override
		public StoConfig[] newArray(int size) {
			return new StoConfig[size];
		}
	};
	public boolean enabled;
	public String value;

	public StoConfig() {
	}

	/**
	 * Reads fields in the same order writeToParcel writes them; changing one side breaks saved
	 * files.
	 */
	protected StoConfig(Parcel source) {
		this.enabled = source.readByte() != 0;
		this.value = source.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeByte(this.enabled ? (byte) 1 : (byte) 0);
		dest.writeString(this.value);
	}
}
