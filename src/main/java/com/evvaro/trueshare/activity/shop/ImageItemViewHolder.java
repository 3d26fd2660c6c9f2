/*
 * Shows one full-width image whose file name comes from the bound item and whose height follows a
 * fixed ratio given at construction.
 */
package com.evvaro.trueshare.activity.shop;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evvaro.trueshare.R;
import com.evvaro.trueshare.activity.base.recyclelist.BaseViewHolder;
import com.evvaro.trueshare.util.DisplayUtil;
import com.evvaro.trueshare.util.ImageLoader;

/**
 * 图片项
 */
public class ImageItemViewHolder extends BaseViewHolder {
    /**
     * 图片加载的基础路径
     */
    private String imageBasePath;

    /**
     * 图片比例（高/宽）
     */
    private double aspectRatio;
    public ImageItemViewHolder(View convertView, String imageBasePath, double aspectRatio) {
        super(convertView);
        this.imageBasePath = imageBasePath;
        this.aspectRatio = aspectRatio;
    }

    /**
     * 加载图片
     * @param item 图片名
     * @param index 索引(0~n)
     */
    public void bindImage(Object item, int index) {
        // The item's toString is appended to imageBasePath to form the path. The height is screen
        // width times aspectRatio, truncated to int; for example, 1080 wide at 0.64 gives 691.
        ImageView iv_img = findImageView(R.id.one_image);
        ViewGroup.LayoutParams params = iv_img.getLayoutParams();
        params.width = DisplayUtil.getScreenWidth();
        params.height = (int)(DisplayUtil.getScreenWidth() * this.aspectRatio);
        String uri = imageBasePath + item.toString();
        ImageLoader.display(iv_img.getContext(), uri, iv_img, false);
    }
}
