/*
 * Holds a user's note collection and passes all six fields through an Android Parcel in
 * declaration order.
 */
package com.evvaro.trueshare.model;

import android.os.Parcel;
import android.os.Parcelable;

public class NoteCollection implements Parcelable {
    public int id;
    public int memberId;
    public String name;
    public String description;
    public int imageRes;
    public boolean toPublic;

    public NoteCollection() {
    }

    /**
     * Reads id, memberId, name, description and imageRes, then a byte where non-zero means
     * toPublic is true; the sequence must match writeToParcel exactly.
     */
    protected NoteCollection(Parcel in) {
        id = in.readInt();
        memberId = in.readInt();
        name = in.readString();
        description = in.readString();
        imageRes = in.readInt();
        toPublic = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(id);
        out.writeInt(memberId);
        out.writeString(name);
        out.writeString(description);
        out.writeInt(imageRes);
        // Writes 1 for true and 0 for false, so a public collection yields byte 1.
        out.writeByte((byte) (toPublic ? 1 : 0));
    }

    /**
     * newArray returns a null-filled array of the given size.
     */
    public static final Creator<NoteCollection> CREATOR = new Creator<NoteCollection>() {
        @Override
        public NoteCollection createFromParcel(Parcel in) {
            return new NoteCollection(in);
        }

        @Override
        public NoteCollection[] newArray(int size) {
            return new NoteCollection[size];
        }
    };
}
