/*
 * Binds a list of image file names, with a stock count fixed at construction, to rows inflated
 * from one image item layout. A null list yields zero rows, and rows are reused through
 * convertView. Each named image is loaded from the goods static path, and the overlay's visibility
 * is set again on every bind.
 */
package com.evvaro.trueshare.activity.shop.groupbuy;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evvaro.trueshare.R;
import com.evvaro.trueshare.util.DisplayUtil;
import com.evvaro.trueshare.util.ImageLoader;

import java.util.List;

/**
 * Shows goods images as screen-width squares. The cover overlay is visible unless stock is
 * positive.
 */
public class GoodsImageAdapter extends BaseAdapter {

	private Context context;
	private List<String> images;
	private int stock;

	public GoodsImageAdapter(Context context, List<String> images, int stock) {
		this.context = context;
		this.images = images;
		this.stock = stock;
	}

	@Override
	public int getCount() {
		// A null list is treated as empty rather than failing, so the hosting view shows nothing.
		return images == null ? 0 : images.size();
	}

	@Override
	public Object getItem(int position) {
		return images == null ? null : images.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (images == null)
			return null;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.image_item, parent, false);
		}

		// Names are read by position, so the list must not shrink between getCount and getView.
		String imageName = images.get(position);
		// A null name leaves the recycled view as it was.
		if (imageName != null) {
			String url = "/static/goods/" + imageName;
			ImageView imageView = (ImageView)convertView.findViewById(R.id.one_image);
			ViewGroup.LayoutParams params = imageView.getLayoutParams();
			// Both sides take the screen width, so every image fills a full-width square whatever
			// its own aspect.
			params.height = DisplayUtil.getScreenWidth();
			params.width = DisplayUtil.getScreenWidth();
			ImageLoader.display(context, url, imageView, false);
			ImageView coverImg = (ImageView)convertView.findViewById(R.id.iv_img_cover);
			// Zero or negative stock counts as sold out: with stock 0 the cover is made VISIBLE,
			// and with stock 5 it is GONE. It is set on every bind because recycled rows keep
			// their last state.
			if (stock > 0) {
				coverImg.setVisibility(View.GONE);
			} else {
				coverImg.setVisibility(View.VISIBLE);
			}
		}

		return convertView;
	}
}
