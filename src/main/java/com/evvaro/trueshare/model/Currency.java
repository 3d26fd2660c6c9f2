/*
 * Currency tag that travels through a Parcel as a BaseTagType, carrying only id, name and symbol.
 */
package com.evvaro.trueshare.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvaro.trueshare.model.note.BaseTagType;

/**
 * 货币，作为tag使用。Rows come from the local database's currency table.
 */
public class Currency extends BaseTagType {
    public String id;
    public String name;
    public String symbol;

    public Currency() {
    }

    private Currency(Parcel in) {
        id = in.readString();
        name = in.readString();
        symbol = in.readString();
    }

    /**
     * Declared with BaseTagType as its type parameter, yet createFromParcel always builds a
     * Currency and reads the three strings in the order writeToParcel writes them; newArray
     * returns a BaseTagType array.
     */
    public static final Parcelable.Creator<BaseTagType> CREATOR = new Parcelable.Creator<BaseTagType>() {
        @Override
        public BaseTagType createFromParcel(Parcel source) {
            return new Currency(source);
        }

        @Override
        public BaseTagType[] newArray(int size) {
            return new BaseTagType[size];
        }
    };

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeString(name);
        out.writeString(symbol);
    }
}
