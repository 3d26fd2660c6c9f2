/*
 * An image tag carrying audio: a path, a full path, an int src and a text, with tag type 3. Its
 * parcel form is the ImageTag fields followed by these four in a fixed order.
 */
package com.evvaro.trueshare.model.note.tag;

import android.os.Parcel;
import android.os.Parcelable;

public class AudioTag extends ImageTag {

	public String audioPath = "";
	public String audioFullPath;
	public int src;
	public String audioText;

	public AudioTag() {
		super();
	}

	/**
	 * Reads audioFullPath before audioPath, matching writeToParcel; a path written as null comes
	 * back null, replacing the empty default.
	 */
	protected AudioTag(Parcel in) {
		super(in);
		audioFullPath = in.readString();
		audioPath = in.readString();
		src = in.readInt();
		audioText = in.readString();
	}

	public static final Creator<AudioTag> CREATOR = new Creator<AudioTag>() {
		@Override
		public AudioTag createFromParcel(Parcel in) {
			return new AudioTag(in);
		}

		@Override
		public AudioTag[] newArray(int size) {
			return new AudioTag[size];
		}
	};

	@Override
	public int getTagType() {
		return 3;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);

		dest.writeString(audioFullPath);
		dest.writeString(audioPath);
		dest.writeInt(src);
		dest.writeString(audioText);
	}

}
