/*
 * Groups a filtered image with its text tags, sticker views and audio tags in package-private
 * fields, with no methods.
 */
package com.evvaro.trueshare.model.note;

import com.evvaro.trueshare.model.note.tag.AudioTag;
import com.evvaro.trueshare.model.note.tag.TextTag;
import com.evvaro.trueshare.provider.widget.sticker.StickerView;

import java.util.List;

public class PostImage {
	PlainImage filteredImageModel;
	List<TextTag> textTagArray;
	List<StickerView> stickerImageViewArray;
	List<AudioTag> audioTagArray;
}
