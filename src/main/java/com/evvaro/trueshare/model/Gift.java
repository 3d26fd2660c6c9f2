/*
 * Holds a received gift record as a tag type and moves it through an Android Parcel, where the
 * position of each read, not the field name, decides which value a field gets back.
 */
package com.evvaro.trueshare.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvaro.trueshare.model.note.BaseTagType;

public class Gift extends BaseTagType implements Parcelable {
//    {
//        "id": 收到礼物的id,
//            "sendTime": "礼物发放时间",
//            "senderId": 送礼人id,
//            "receiverId": 受礼人（自己）的id,
//            "giftType": "礼物类型, 2表示7天无忧退货",
//            "desc": "礼物描述",
//            "srcType": "来源类型，0为盒粉管理员，1 为分享赠送， 2 为用户下单, 3 为1v1课程 分享赠送",
//            "objValue": "按照源类型不同，表示赠送的1 分享者id 2 订单id ",
//            "status": "99表示使用了"
//    }

    public int id;
    public int giftType; //2表示7天无忧退货
    public String desc;
    public String srcType; //来源类型，0为盒粉管理员，1 为分享赠送， 2 为用户下单, 3 为1v1课程 分享赠送
    public int senderId;
    public String sendTime;
    public int receiverId;
    public String objValue;//按照源类型不同，表示赠送的， 1 分享者id， 2 订单id
    public int status; //99表示使用了


    public Gift() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: id, giftType, srcType, senderId, sendTime,
     * receiverId, objValue, status, and desc last even though desc is declared second; a new field
     * has to go in at the same position in both methods.
     */
    protected Gift(Parcel in) {
        this.id = in.readInt();
        this.giftType = in.readInt();
        this.srcType = in.readString();
        this.senderId = in.readInt();
        this.sendTime = in.readString();
        this.receiverId = in.readInt();
        this.objValue = in.readString();
        this.status = in.readInt();
        this.desc = in.readString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the content flags are zero.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(id);
        out.writeInt(giftType);
        out.writeString(srcType);
        out.writeInt(senderId);
        out.writeString(sendTime);
        out.writeInt(receiverId);
        out.writeString(objValue);
        out.writeInt(status);
        out.writeString(desc);
    }

    /**
     * Rebuilds gifts through the protected Parcel constructor; newArray only allocates a
     * null-filled array of the requested size.
     */
    public static final Parcelable.Creator<Gift> CREATOR = new Parcelable.Creator<Gift>() {
        @Override
        public Gift createFromParcel(Parcel in) {
            return new Gift(in);
        }

        @Override
        public Gift[] newArray(int size) {
            return new Gift[size];
        }
    };
}
