/*
 * Shared base of the image tags: ids, an x/y position and an int direction, plus getTagType for
 * each subclass's kind.
 */
package com.evvaro.trueshare.model.note.tag;

import android.os.Parcel;
import android.os.Parcelable;

abstract public class ImageTag implements Parcelable {
	public int id;
	public int imageId = 0;
	public float posX = 0;
	public float posY = 0;

	public int direction = 0;

	public abstract int getTagType();

	public ImageTag() {

	}

	/**
	 * Subclass parcel constructors call this first, so these five fields lead the parcel in write
	 * order.
	 */
	protected ImageTag(Parcel in) {
		imageId = in.readInt();
		id = in.readInt();
		posX = in.readFloat();
		posY = in.readFloat();
		direction = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(imageId);
		dest.writeInt(id);
		dest.writeFloat(posX);
		dest.writeFloat(posY);
		dest.writeInt(direction);
	}
}
