/*
 * Extends Goods with a coudanId and its own Parcel format: coudanId is written first, followed by
 * the same eleven fields in the same order as Goods, so a parcel made here must be read back with
 * CoudanGoods.CREATOR; Goods.CREATOR would take coudanId as id and shift every later field.
 */
package com.evvaro.trueshare.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CoudanGoods extends Goods {
    public String coudanId;

    public CoudanGoods() {
    }

    /**
     * Sets the inherited public fields directly after the implicit Goods() call, because the Goods
     * parcel constructor is private; displayName is not read and stays null.
     */
    private CoudanGoods(Parcel in) {
        coudanId = in.readString();

        id = in.readString();
        name = in.readString();
        brandId = in.readString();
        mainImage = in.readString();

        intro = in.readString();
        brief = in.readString();

        price = in.readString();
        mktprice = in.readString();

        discount = in.readString();
        allImages = in.readString();

        store = in.readInt();



    }

    public static final Parcelable.Creator<CoudanGoods> CREATOR = new Parcelable.Creator<CoudanGoods>() {
        @Override
        public CoudanGoods createFromParcel(Parcel source) {
            return new CoudanGoods(source);
        }

        @Override
        public CoudanGoods[] newArray(int size) {
            return new CoudanGoods[size];
        }
    };

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(coudanId);

        out.writeString(id);

        out.writeString(name);
        out.writeString(brandId);
        out.writeString(mainImage);

        out.writeString(intro);
        out.writeString(brief);
        out.writeString(price);
        out.writeString(mktprice);

        out.writeString(discount);
        out.writeString(allImages);

        out.writeInt(store);
    }

    @Override
    public boolean isExactlyMatched(String input) {
        return this.name.equalsIgnoreCase(input);
    }
}
