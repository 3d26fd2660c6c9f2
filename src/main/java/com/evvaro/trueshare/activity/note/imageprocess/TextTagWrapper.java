/*
 * Wraps a plain text tag as a BaseTagType so it can share the adapter and result path with other
 * tag kinds. A Parcel holds the base fields first, then the text. CREATOR reads them back in that
 * order through the private Parcel constructor.
 */
package com.evvaro.trueshare.activity.note.imageprocess;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvaro.trueshare.model.note.BaseTagType;

/**
 * 把文本标签包装为Parcelable的BaseTagType对象
 */
public class TextTagWrapper extends BaseTagType {

    /**
     * Declared as Creator<BaseTagType>, so unparceling through this field yields the base type;
     * callers cast to TextTagWrapper.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static final Parcelable.Creator<BaseTagType> CREATOR = new Creator() {
        public BaseTagType readFromParcel(Parcel source) {
            return new TextTagWrapper(source);
        }

        public BaseTagType[] newTagArray(int size) {
            return new BaseTagType[size];
        }

        @Override
        public Object createFromParcel(Parcel source) {
            return readFromParcel(source);
        }

        @Override
        public Object[] newArray(int size) {
            return newTagArray(size);
        }
    };

    private String text;

    public TextTagWrapper() {

    }

    public TextTagWrapper(String text) {
        this.text = text;
    }

    private TextTagWrapper(Parcel source) {
        // The base fields must be read first, matching the order in writeToParcel, or the text
        // would be read from the wrong position.
        super(source);

        this.text = source.readString();
    }

    public String getText() {
        return text;
    }

    @Override
    public boolean isExactlyMatched(String input) {
        // Matches ignoring case, so "Tea" matches "tea". A null text gives false; a null input
        // throws NullPointerException.
        return input.equalsIgnoreCase(text);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base fields are written before text; the Parcel constructor depends on this order.
        super.writeToParcel(dest, flags);
        dest.writeString(text);
    }

}
