/*
 * An image tag describing a product: brand, goods, country, city, currency and a price kept as a
 * string, with tag type 1. Its parcel form is the ImageTag base fields, then brand, goods,
 * currency, price, country and city. The reading constructor repeats that order exactly.
 */
package com.evvaro.trueshare.model.note.tag;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvaro.trueshare.model.Brand;
import com.evvaro.trueshare.model.Currency;
import com.evvaro.trueshare.model.Goods;
import com.evvaro.trueshare.model.Region;

public class GoodsTag extends ImageTag{
	public Brand brandInfo;
	public Goods goodsInfo;
	public Region country;
	public Currency currency;
	public String price;
	public Region city;
	
	public GoodsTag() {
		super();
	}

	protected GoodsTag(Parcel in) {
		super(in);
		// Each nested object is read with its own class's loader; a null written by
		// writeParcelable comes back null.
		brandInfo = in.readParcelable(Brand.class.getClassLoader());
		goodsInfo = in.readParcelable(Goods.class.getClassLoader());
		currency = in.readParcelable(Currency.class.getClassLoader());
		price = in.readString();
		// country is read after price, not beside brand as declared, because that is where
		// writeToParcel puts it.
		country = in.readParcelable(Region.class.getClassLoader());
		city = in.readParcelable(Region.class.getClassLoader());
	}

	public static final Creator<GoodsTag> CREATOR = new Creator<GoodsTag>() {
		@Override
		public GoodsTag createFromParcel(Parcel in) {
			return new GoodsTag(in);
		}

		@Override
		public GoodsTag[] newArray(int size) {
			return new GoodsTag[size];
		}
	};

	@Override
	public int getTagType() {
		return 1;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		
		dest.writeParcelable(brandInfo, flags);
		dest.writeParcelable(goodsInfo, flags);
		dest.writeParcelable(currency, flags);
		dest.writeString(price);
		dest.writeParcelable(country, flags);
		dest.writeParcelable(city, flags);
	}

	@Override
	public int describeContents() {
		return 0;
	}
}
