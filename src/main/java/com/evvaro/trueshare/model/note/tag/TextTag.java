/*
 * An image tag holding one text string, with tag type 2, whose parcel form is the ImageTag fields
 * followed by the text.
 */
package com.evvaro.trueshare.model.note.tag;

import android.os.Parcel;
import android.os.Parcelable;

public class TextTag extends ImageTag {
	public String text = "";

	/**
	 * Stores the given text as is, so a null argument replaces the empty default.
	 */
	public TextTag(String text) {
		this.text = text;
	}

	protected TextTag(Parcel in) {
		super(in);
		text = in.readString();
	}

	public static final Creator<TextTag> CREATOR = new Creator<TextTag>() {
		@Override
		public TextTag createFromParcel(Parcel in) {
			return new TextTag(in);
		}

		@Override
		public TextTag[] newArray(int size) {
			return new TextTag[size];
		}
	};

	@Override
	public int getTagType() {
		return 2;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		
		dest.writeString(text);				
	}

}
