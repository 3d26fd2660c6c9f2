/*
 * A brand that can serve as a tag, matched against input by case-insensitive name, and carried
 * between components as a Parcel through a private constructor that reads fields in the same order
 * writeToParcel writes them.
 */
package com.evvaro.trueshare.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvaro.trueshare.model.note.BaseTagType;

import java.util.List;

public class Brand extends BaseTagType {
    public String id;
    public String name;
    public String displayName;
    public String logo;
    public String keywords;
    public List<Goods> goodsList;

    @Override
    public boolean isExactlyMatched(String input) {
        // Throws NullPointerException when name is null; a null input just returns false.
        return this.name.equalsIgnoreCase(input);
    }

    public Brand() {
    }

    /**
     * Reads id, name, logo and keywords, then the goods list through Goods.CREATOR; displayName is
     * not in the parcel, so it comes back null.
     */
    private Brand(Parcel in) {
        id = in.readString();
        name = in.readString();
        logo = in.readString();
        keywords = in.readString();
        goodsList = in.createTypedArrayList(Goods.CREATOR);
    }

    public static final Parcelable.Creator<BaseTagType> CREATOR = new Parcelable.Creator<BaseTagType>() {
        @Override
        public BaseTagType createFromParcel(Parcel source) {
            return new Brand(source);
        }

        @Override
        public BaseTagType[] newArray(int size) {
            return new BaseTagType[size];
        }
    };

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeString(this.name);
        out.writeString(this.logo);

        out.writeString(this.keywords);

        out.writeTypedList(goodsList);
    }
}
