/*
 * A region tag that matches input by case-insensitive local_name and passes its six String fields
 * through an Android Parcel.
 */
package com.evvaro.trueshare.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvaro.trueshare.model.note.BaseTagType;

/**
 * 作为tag，代表美国/俄罗斯等
 */
public class Region extends BaseTagType implements Parcelable {

    public String region_id;
    public String p_region_id;
    public String region_path;
    public String region_grade;

    public String local_name; //打开通道的国家名字
    public String logo;

    public Region() {
    }

    /**
     * Reads region_id, p_region_id, region_path, region_grade, local_name and logo in
     * writeToParcel's order; a new field must go in at the same spot in both.
     */
    protected Region(Parcel in) {
        region_id = in.readString();
        p_region_id = in.readString();
        region_path = in.readString();
        region_grade = in.readString();
        local_name = in.readString();
        logo = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean isExactlyMatched(String input) {
        // Compares local_name, not region_id; a null local_name throws NullPointerException, and a
        // null input returns false.
        return this.local_name.equalsIgnoreCase(input);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(region_id);
        out.writeString(p_region_id);
        out.writeString(region_path);
        out.writeString(region_grade);
        out.writeString(local_name);
        out.writeString(logo);
    }

    /**
     * Rebuilds Region from a Parcel through the protected constructor.
     */
    public static final Creator<Region> CREATOR = new Creator<Region>() {
        @Override
        public Region createFromParcel(Parcel in) {
            return new Region(in);
        }

        @Override
        public Region[] newArray(int size) {
            return new Region[size];
        }
    };
}
