/*
 * A sticker named by a string and an int resource id, with an optional float matrix, passed
 * between components as a Parcelable.
 */
package com.evvaro.trueshare.model.note.sticker;

import android.os.Parcel;
import android.os.Parcelable;

public class Sticker implements Parcelable {

	public String name;
	public int resId;
	public float[] matrix;

	public Sticker() {
	}

	/**
	 * Leaves matrix null until a value is assigned.
	 */
	public Sticker(String name, int resId) {
		this.name = name;
		this.resId = resId;
	}

	/**
	 * matrix is read back as it was written: its values, or null for a sticker not yet placed.
	 */
	private Sticker(Parcel in) {
		name = in.readString();
		resId = in.readInt();
		matrix = in.createFloatArray();
	}

	public static final Creator<Sticker> CREATOR = new Creator<Sticker>() {
		@Override
		public Sticker createFromParcel(Parcel source) {
			return new Sticker(source);
		}

		@Override
		public Sticker[] newArray(int size) {
			return new Sticker[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The field order here must match the Parcel constructor: name, then resId, then the
		// matrix array.
		dest.writeString(name);
		dest.writeInt(resId);
		dest.writeFloatArray(matrix);
	}
}
