/*
 * Backs a list view with one square image per URL, as wide as the screen, and loads each image
 * from the goods or the group-buy static folder depending on goodsMode. In goods mode, a stock of
 * zero or less lays a cover over every image.
 */
package com.evvaro.trueshare.activity.shop;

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

public class GoodsImageAdapter extends BaseAdapter {

	private List<String> images;
	private Context context;
	/**
	 * True reads images from the goods folder and shows the stock cover; false reads them from the
	 * group-buy folder with no cover.
	 */
	private boolean goodsMode = true;
	private int stock;

	public GoodsImageAdapter(Context context, List<String> imageList, int stock, boolean goodsMode) {
		this.context = context;
		this.images = imageList;
		this.goodsMode = goodsMode;
		this.stock = stock;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view asks for no rows.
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (images == null) {
			return null;
		}
		View view;
		// A recycled row view is reused; a fresh one is inflated only when none is passed in.
		if (convertView == null) {

			view = LayoutInflater.from(context).inflate(R.layout.image_item, parent, false);

		} else {
			view = convertView;
		}

		String url =  this.images.get(position);
		String path = null;
		if (goodsMode) {
			if (url != null) {
				path = "/static/goods/"+url;
			}
		} else if (url != null) {
			path = "/static/groupbuy/"+url;
		}
		// A null URL leaves the row as it was, so a recycled row keeps its previous image.
		if (url != null) {
			ImageView imageView = (ImageView)view.findViewById(R.id.one_image);
			// 根据屏幕宽度设置imageview的宽高
			ViewGroup.LayoutParams lp = imageView.getLayoutParams();
			// Width and height both take the screen width, which makes each image a square as wide
			// as the screen.
			lp.height = DisplayUtil.getScreenWidth();
			lp.width = DisplayUtil.getScreenWidth();
			ImageLoader.display(context, path, imageView, false);
			// 设置商品图片精品是否下架
			if (goodsMode) {
				ImageView imgCover = (ImageView)view.findViewById(R.id.iv_img_cover);
				if(stock > 0){
					imgCover.setVisibility(View.GONE);
				}else{
					imgCover.setVisibility(View.VISIBLE);
				}

			}
		}
		return view;
	}

}
