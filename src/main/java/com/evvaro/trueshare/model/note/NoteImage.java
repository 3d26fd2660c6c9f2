/*
 * One image of a note: its path, name, an int filter and four overlay lists holding goods, text
 * and audio tags plus stickers. The add methods create each tag list on first use. containsAnyTag
 * and removeTag look only at the three tag lists, never at stickers. The parcel code writes and
 * reads the fields in one fixed order.
 */
package com.evvaro.trueshare.model.note;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvaro.trueshare.model.note.sticker.Sticker;
import com.evvaro.trueshare.model.note.tag.AudioTag;
import com.evvaro.trueshare.model.note.tag.GoodsTag;
import com.evvaro.trueshare.model.note.tag.ImageTag;
import com.evvaro.trueshare.model.note.tag.TextTag;

import java.util.ArrayList;
import java.util.List;

public class NoteImage implements Parcelable {
	public int id;
	public String imgPath;
	public List<GoodsTag> goodsTagList;
	public List<Sticker> stickerList;
	public List<TextTag> textTagList;
	public List<AudioTag> audioTagList;
	public String imageName;
	public int filter = 0;
	
	public NoteImage() {
	}
	
	public void addTextTag(TextTag textTag) {
		if (textTagList == null) {
			textTagList = new ArrayList<TextTag>();
		}
		textTagList.add(textTag);
	}
	
	public void addGoodsTag(GoodsTag goodsTag) {
		if (goodsTagList == null) {
			goodsTagList = new ArrayList<GoodsTag>();
		}
		goodsTagList.add(goodsTag);
	}
	
	public void addAudioTag(AudioTag audioTag) {
		if (audioTagList == null) {
			audioTagList = new ArrayList<AudioTag>();
		}
		audioTagList.add(audioTag);
	}
	
	/**
	 * True when at least one goods, text or audio tag exists; null and empty lists both count as
	 * none, and stickers are ignored.
	 */
	public boolean containsAnyTag() {
		return (goodsTagList != null && !goodsTagList.isEmpty()) || (textTagList != null && !textTagList.isEmpty()) || (audioTagList != null && !audioTagList.isEmpty());
	}
	
	/**
	 * Picks the list by the tag's runtime class and removes by equals, which these tag classes do
	 * not override, so only that same instance is removed. A null tag, or a list that is still
	 * null, leaves everything unchanged.
	 */
	public void removeTag(ImageTag imageTag) {
		if (imageTag instanceof GoodsTag) {
			if (goodsTagList != null) {
				goodsTagList.remove(imageTag);
			}
		} else if (imageTag instanceof TextTag) {
			if (textTagList != null) {
				textTagList.remove(imageTag);
			}
		} else if (imageTag instanceof AudioTag) {
			if (audioTagList != null) {
				audioTagList.remove(imageTag);
			}
		}
	}

	protected NoteImage(Parcel in) {
		id = in.readInt();
		imgPath = in.readString();
		imageName = in.readString();
		filter = in.readInt();
		// Each list is read in the order writeToParcel wrote it; a list written as null comes back
		// null rather than empty.
		goodsTagList = in.createTypedArrayList(GoodsTag.CREATOR);
		stickerList = in.createTypedArrayList(Sticker.CREATOR);
		textTagList = in.createTypedArrayList(TextTag.CREATOR);
		audioTagList = in.createTypedArrayList(AudioTag.CREATOR);
	}

	public static final Creator<NoteImage> CREATOR = new Creator<NoteImage>() {
		@Override
		public NoteImage createFromParcel(Parcel in) {
			return new NoteImage(in);
		}

		@Override
		public NoteImage[] newArray(int size) {
			return new NoteImage[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(imgPath);
		dest.writeString(imageName);
		dest.writeInt(filter);
		dest.writeTypedList(goodsTagList);
		dest.writeTypedList(stickerList);
		dest.writeTypedList(textTagList);
		dest.writeTypedList(audioTagList);
	}
}
