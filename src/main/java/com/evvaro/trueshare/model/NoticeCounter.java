/*
 * Holds an unread counter for one message type together with the last seen id, and passes these
 * three fields through a Parcel.
 */
package com.evvaro.trueshare.model;

import android.os.Parcel;
import android.os.Parcelable;

//代表未读消息计数
public class NoticeCounter implements Parcelable {
    public int dataType; // 1,2,3分别对应Message.type
    public int count;
    public String lastId;

    public NoticeCounter() {
    }

    public NoticeCounter(int dataType, int count, String lastId) {
        this.dataType = dataType;
        this.count = count;
        this.lastId = lastId;
    }

    /**
     * Reads dataType, count and lastId in the same order writeToParcel writes them; a null lastId
     * round-trips as null.
     */
    protected NoticeCounter(Parcel in) {
        dataType = in.readInt();
        count = in.readInt();
        lastId = in.readString();
    }

    public static final Creator<NoticeCounter> CREATOR = new Creator<NoticeCounter>() {
        @Override
        public NoticeCounter createFromParcel(Parcel in) {
            return new NoticeCounter(in);
        }

        @Override
        public NoticeCounter[] newArray(int size) {
            return new NoticeCounter[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int i) {
        out.writeInt(this.dataType);
        out.writeInt(this.count);
        out.writeString(this.lastId);
    }
}
