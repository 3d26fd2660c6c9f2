/*
 * Holds a user profile and passes part of it through an Android Parcel: the fourteen String fields
 * plus the isNewCreated flag. Numeric fields such as member_id, gender, point and the region ids,
 * and memberLevel, are not written, so they come back null after unparceling.
 */
package com.evvaro.trueshare.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 代表店主，店家实际上也从此获得userId(店主beanId)
 */
public class Member implements Parcelable{
    public Integer member_id;
    /** 用户名**/
    public String uname;
    public String email;
    public String name;
    public Integer gender;
    public Integer birthday;
    public String province;
    public String city;
    public String region;
    public Integer province_id;
    public Integer city_id;
    public Integer region_id;

    public String address;
    public String zip;
    public String mobile;
    public String tel;
    public String nickname;
    public String avatar;
    public Double advance;
    public Integer point;
    public Integer mp;
    public String remark;
    public String registerip;
    public Integer lastlogin;
    public Integer logincount;
    public Integer is_cheked;

    public MemberLevel memberLevel;
    public Integer agentid; //parentid等于0则为总代，大于0则为子代
    public Integer parentid;
    public Integer is_agent; //是否成为代言人。代表是否paied, 可取值: 1和0

    public boolean isNewCreated;

    public Member() {
    }

    /**
     * Reads the fourteen strings in writeToParcel's order, then one byte where any non-zero value
     * means true.
     */
    protected Member(Parcel in) {
        uname = in.readString();
        email = in.readString();
        name = in.readString();
        province = in.readString();
        city = in.readString();
        region = in.readString();
        address = in.readString();
        zip = in.readString();
        mobile = in.readString();
        tel = in.readString();
        nickname = in.readString();
        avatar = in.readString();
        remark = in.readString();
        registerip = in.readString();
        isNewCreated = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // This sequence is the wire format; a field added here must be read at the same place in
        // the protected constructor, or every later string lands in the wrong field.
        out.writeString(uname);
        out.writeString(email);
        out.writeString(name);
        out.writeString(province);
        out.writeString(city);
        out.writeString(region);
        out.writeString(address);
        out.writeString(zip);
        out.writeString(mobile);
        out.writeString(tel);
        out.writeString(nickname);
        out.writeString(avatar);
        out.writeString(remark);
        out.writeString(registerip);
        // The flag travels as a byte: 1 for true, 0 for false.
        out.writeByte((byte) (isNewCreated ? 1 : 0));
    }

    /**
     * Rebuilds Member through the protected constructor; newArray allocates a null-filled array of
     * the requested size.
     */
    public static final Creator<Member> CREATOR = new Creator<Member>() {
        @Override
        public Member createFromParcel(Parcel in) {
            return new Member(in);
        }

        @Override
        public Member[] newArray(int size) {
            return new Member[size];
        }
    };
}
