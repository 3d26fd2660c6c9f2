/*
 * Holds seven int constants numbering tag kinds, from brand through free text, inside an empty
 * Parcelable shell. It writes nothing to a parcel and reads nothing back, so a round trip yields a
 * fresh instance with no state.
 */
package com.evvaro.trueshare.model.note;

import android.os.Parcel;
import android.os.Parcelable;

public class BaseTagType implements Parcelable {

	public static final int TYPE_BRAND = 1;
	public static final int TYPE_GOODS = 2;
	public static final int TYPE_CURRENCY = 3;
	public static final int TYPE_PRICE = 4;
	public static final int TYPE_COUNTRY = 5;
	public static final int TYPE_CITY = 6;
	public static final int TYPE_FREE_TEXT = 7;

	public BaseTagType() {

	}

	protected BaseTagType(Parcel in) {
	}

	/**
	 * Returns false for every input, including null, without consulting any field.
	 */
	public boolean isExactlyMatched(String input) {
		return false;
	}

	public static final Creator<BaseTagType> CREATOR = new Creator<BaseTagType>() {
		@Override
		public BaseTagType createFromParcel(Parcel in) {
			return new BaseTagType(in);
		}

		@Override
		public BaseTagType[] newArray(int size) {
			return new BaseTagType[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}
}
