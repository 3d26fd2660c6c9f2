/*
 * Describes a sellable product that can serve as a tag, matched by case-insensitive name, and
 * flattens to a Parcel as ten strings followed by the integer stock count.
 */
package com.evvaro.trueshare.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvaro.trueshare.model.note.BaseTagType;

public class Goods extends BaseTagType {
    public String id;
    public String name;
    public String displayName;
    public String brandId;
    public String mainImage;
    public String intro;
    public String brief;
    public String price;
    public String mktprice;
    public String discount;
    public String allImages;
    public int store; //商品库存

    @Override
    public boolean isExactlyMatched(String input) {
        // A null name throws NullPointerException; a null input returns false.
        return this.name.equalsIgnoreCase(input);
    }

    public Goods() { }


    /**
     * Private, so subclasses such as CoudanGoods cannot call it and fill these fields themselves;
     * displayName is not read and stays null after unparceling.
     */
    private Goods(Parcel in) {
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

    /**
     * Brand reads its goodsList with this creator, so the field order here also shapes Brand's
     * parcel.
     */
    public static final Parcelable.Creator<Goods> CREATOR = new Parcelable.Creator<Goods>() {
        @Override
        public Goods createFromParcel(Parcel source) {
            return new Goods(source);
        }

        @Override
        public Goods[] newArray(int size) {
            return new Goods[size];
        }
    };

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Must match the private constructor one to one: id, name, brandId, mainImage, intro,
        // brief, price, mktprice, discount, allImages, then store.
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
}
