/*
 * Renders each image of a note as a square whose side is the screen width, with its tags overlaid
 * at positions stored as fractions of that side. getView inflates a fresh row for every position,
 * loads the image, then passes each goods, text and audio tag to addTagView. addTagView picks the
 * view class by tag type, measures it, turns posX and posY into pixel margins and clamps them to
 * the square. The context must be an Activity, because it is cast to one for measuring.
 */
package com.evvaro.trueshare.activity.note.detail;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.evvaro.trueshare.R;
import com.evvaro.trueshare.activity.note.view.ImageTagView;
import com.evvaro.trueshare.activity.note.view.TagView;
import com.evvaro.trueshare.model.note.NoteImage;
import com.evvaro.trueshare.model.note.tag.AudioTag;
import com.evvaro.trueshare.model.note.tag.GoodsTag;
import com.evvaro.trueshare.model.note.tag.ImageTag;
import com.evvaro.trueshare.model.note.tag.TextTag;
import com.evvaro.trueshare.util.DisplayUtil;
import com.evvaro.trueshare.util.ImageLoader;

import java.util.Iterator;
import java.util.List;

/**
 * 晒单内容-详情图片适配器
 * 
 * 
 */

public class NoteImageAdapter extends BaseAdapter {
	private Context context;
	private List<NoteImage> images;

	public NoteImageAdapter(Context context, List<NoteImage> noteImages) {
		super();
		this.context = context;
		this.images = noteImages;
	}

	@Override
	public int getCount() {
		return this.images == null ? 0 : this.images.size();
	}

	@Override
	public Object getItem(int position) {
		return this.images == null ? null : this.images.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")  @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (this.images == null) {
			return null;
		}

		// Built for every position, so a row never keeps the image and tags of another position.
		View root = LayoutInflater.from(this.context).inflate(R.layout.taged_image, parent, false);

		ImageView oneImage = (ImageView) root.findViewById(R.id.one_image);
		// Setting the height to the screen width gives the box the same scale that addTagView uses
		// for both coordinates.
		oneImage.getLayoutParams().height = DisplayUtil.getScreenWidth();
		
		NoteImage image = this.images.get(position);
		if (image != null) {
		    String thumb = "/static/note/" + image.imgPath;

		    ImageLoader.display(this.context, thumb, oneImage, true);
		        
		    if (image.goodsTagList != null) {
		        Iterator<GoodsTag> tags = image.goodsTagList.iterator();
		        while (tags.hasNext()) {
		    	    // The cast requires the root of taged_image to be a RelativeLayout, since the
		    	    // tags are positioned with RelativeLayout margins.
		    	    this.addTagView(tags.next(), (RelativeLayout) root);
		        }		    
		    }

		    if (image.textTagList != null) {
		        Iterator<TextTag> tags = image.textTagList.iterator();
		        while (tags.hasNext()) {
		    	    this.addTagView(tags.next(), (RelativeLayout) root);
		        }
		    }

		    if (image.audioTagList != null) {
		        Iterator<AudioTag> tags = image.audioTagList.iterator();
		        while (tags.hasNext()) {
		    	    this.addTagView(tags.next(),(RelativeLayout) root);
		        }
		    }
		}
		
		return root;
	}

	/**
	 * add tag view to viewgroup
	 * @param tag image tag
	 * @param rl  viewgroup
	 */
	private void addTagView(ImageTag tag, RelativeLayout rl) {
		View tagView = null;

		// Types 1 and 2 (goods, text) use ImageTagView; every other type (audio) uses TagView.
		if (tag.getTagType() == 1 || tag.getTagType() == 2) {
			tagView = new ImageTagView(context, tag, false);
		} else {
		    tagView = new TagView(context, tag, false);
		}
		
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		int screenWidth = DisplayUtil.getScreenWidth();
		int[] measure = DisplayUtil.measureView((Activity)context, tagView);
		// Both coordinates are scaled by the screen width because the image box is that wide and
		// that tall. For example, on a 1080 px screen with posX 0.5 and posY 0.25, the point is
		// (540, 270).
		float mX = screenWidth * tag.posX;
		float mY = screenWidth * tag.posY;
		//真实的图片定位在左边还是右边，计算位置
		if(tag.direction==1){
			mX=mX-measure[0];
		}
		// This centres the tag vertically on the point; a 60 px tall tag at y 270 gets a top of
		// 240.
		mY=mY-measure[1]/2;//y的定位是不受方向的影响的		
		
		// For example, posX 0.95 on 1080 px gives 1026, and a 200 px tag would end at 1226, so x
		// is pulled back to 880.
		if(mX+measure[0]>screenWidth){  //真实标定位置大于了屏幕范围做个处理
			mX=screenWidth-measure[0];
		}
		//垂直方向上
		if(mY+measure[1]>screenWidth){
			mY=screenWidth-measure[1];
		}
		System.out.println("x: " + mX + ", y: " + mY);
		
		// Fractional pixels are truncated toward zero when they become margins.
		lp.leftMargin = (int) mX;
		lp.topMargin = (int) mY;
		
		rl.addView(tagView, lp);
	}
}
