/*
 * A note pairs a member, text, cover image, tags and per-image data with like and follow values,
 * and is passed between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor must keep the same field order. The fields tags, collectionId and isFollow are not
 * written, so after a round trip they come back at their defaults.
 */
package com.evvaro.trueshare.model.note;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvaro.trueshare.model.Member;
import com.evvaro.trueshare.model.TagRel;

import java.util.ArrayList;
import java.util.List;

public class Note implements Parcelable {
	public int id;
	public Member member;
	public String content;
	public String coverImg;

	public List<TagRel> tags;
	public List<NoteImage> imageInfoList;
	
	public String howlong;
	public String timestamp;
	public int numberOfLike;
	public int collectionId;
	public int isLike;
	
	public int isFollow;
	
	public Note() {
	}
	
	/**
	 * Creates the list lazily, so imageInfoList stays null until the first image is added.
	 */
	public void addImageInfo(NoteImage noteImage) {
		if (imageInfoList == null)
			imageInfoList = new ArrayList<NoteImage>();
		imageInfoList.add(noteImage);
	}

	protected Note(Parcel in) {
		id = in.readInt();
		member = in.readParcelable(Member.class.getClassLoader());
		content = in.readString();
		coverImg = in.readString();
		howlong = in.readString();
		timestamp = in.readString();
		numberOfLike = in.readInt();
		isLike = in.readInt();
		// Reads back the NoteImage list last, as it was written; a list written as null comes back
		// null.
		imageInfoList = in.createTypedArrayList(NoteImage.CREATOR);
	}

	public static final Creator<Note> CREATOR = new Creator<Note>() {
		@Override
		public Note createFromParcel(Parcel in) {
			return new Note(in);
		}

		@Override
		public Note[] newArray(int size) {
			return new Note[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeParcelable(member, flags);
		dest.writeString(content);
		dest.writeString(coverImg);
		dest.writeString(howlong);
		dest.writeString(timestamp);
		dest.writeInt(numberOfLike);
		dest.writeInt(isLike);
		dest.writeTypedList(imageInfoList);
	}
	
}
