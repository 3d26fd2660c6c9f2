/*
 * Holds one delivery address for a member and carries part of it through an Android Parcel. The
 * five Integer fields addr_id, province_id, city_id, region_id and def_addr go through writeInt,
 * so each must be non-null when writeToParcel runs or unboxing throws NullPointerException.
 */
package com.evvaro.trueshare.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 为addrId，也代表店主，店家实际上也从此获得userId(店主id)
 * Address用于显示在购物车结算界面及商品发放界面，可以存在多个
 */
public class MemberAddress implements Parcelable {
//    addr_id
//    name
//    country
//    province
//    province_id
//    region
//    region_id
//    addr
//    zip
//    tel
//    mobile
//    def_addr 1表示默认

    //对应于注册用户表中的ID
    public Integer addr_id;
    //地址表中的默认为自己用户名
    public String name;
    public String country;
    public Integer province_id;
    public String province;
    public Integer city_id;
    public String city;
    public Integer region_id;
    public String region;
    public String addr;
    public String zip;
    public String tel;
    public String mobile;
    public Member member;
    public Integer def_addr; //1表示默认

    public MemberAddress() {
    }

    /**
     * Reads ints and strings in writeToParcel's order; zip, tel and member are not in the parcel
     * and stay null, while the Integer fields always come back non-null.
     */
    private MemberAddress(Parcel in) {
        addr_id = in.readInt();
        name = in.readString();
        country = in.readString();
        province_id = in.readInt();
        city_id = in.readInt();
        region_id = in.readInt();
        // region, city and province are read in the reverse of their declaration order, matching
        // the writes below.
        region = in.readString();
        city = in.readString();
        province = in.readString();
        addr = in.readString();
        mobile = in.readString();
        def_addr = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {

        // The written sequence is addr_id, name, country, the three region ids, region, city,
        // province, addr, mobile, def_addr; keep the constructor aligned with it.
        out.writeInt(addr_id);
        out.writeString(name);
        out.writeString(country);
        out.writeInt(province_id);
        out.writeInt(city_id);
        out.writeInt(region_id);
        out.writeString(region);
        out.writeString(city);
        out.writeString(province);
        out.writeString(addr);
        out.writeString(mobile);
        out.writeInt(def_addr);
    }

    public static final Parcelable.Creator<MemberAddress> CREATOR = new Parcelable.Creator<MemberAddress>() {
        @Override
        public MemberAddress createFromParcel(Parcel in) {
            return new MemberAddress(in);
        }

        @Override
        public MemberAddress[] newArray(int size) {
            return new MemberAddress[size];
        }
    };
}
