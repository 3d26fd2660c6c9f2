/*
 * Coupon data that can be passed between Android components as a Parcel. writeToParcel and the
 * Parcel constructor must keep the same field order (four strings, an int, then selected as one
 * byte), since the reader takes values by position.
 */
package com.evvaro.trueshare.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 优惠券。selected is client state only, set while the user picks coupons.
 */
public class Coupon implements Parcelable {
    public String couponId;
    public String couponName;
    public String timeLimit;
    public String value;
    public int bottomLimitation;
    public boolean selected;

    public Coupon() {
    }

    protected Coupon(Parcel in) {
        couponId = in.readString();
        couponName = in.readString();
        timeLimit = in.readString();
        value = in.readString();
        bottomLimitation = in.readInt();
        // Any non-zero byte reads as true, matching the 1 or 0 written in writeToParcel.
        selected = in.readByte() != 0;
    }

    public static final Creator<Coupon> CREATOR = new Creator<Coupon>() {
        @Override
        public Coupon createFromParcel(Parcel in) {
            return new Coupon(in);
        }

        @Override
        public Coupon[] newArray(int size) {
            return new Coupon[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(couponId);
        dest.writeString(couponName);
        dest.writeString(timeLimit);
        dest.writeString(value);
        dest.writeInt(bottomLimitation);
        dest.writeByte((byte) (selected ? 1 : 0));
    }
}
