/*
 * Binds a card for a page post from a Gson JsonObject: the page's avatar and name, the post text,
 * its first image sized to its aspect ratio, a brief title, an action button and the like state
 * and count. bindViews keeps the post id, the page id and relatedUrl in fields. A click on the
 * goods area hands relatedUrl to LinkRouter.route, and other clicks go to ActionViewHolder.
 * PageLikeHolder, PageReviewHolder and PageShareHolder bind their nested "pagePost" through this
 * class.
 */
package com.evvaro.trueshare.activity.note.feed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.util.lang.text.ObjectUtils;
import com.evvaro.trueshare.R;
import com.evvaro.trueshare.activity.base.ActionViewHolder;
import com.evvaro.trueshare.provider.view.list.loadmore.holder.ItemActionListener;
import com.evvaro.trueshare.util.DisplayUtil;
import com.evvaro.trueshare.util.ImageLoader;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class PageHolder extends ActionViewHolder implements View.OnClickListener, ItemActionListener {

    View view;
    int id;
    int pageId;
    /**
     * Link followed from the goods area by onClick; it may be empty.
     */
    String relatedUrl;

    public PageHolder(Context context, View view) {
        super(context, view);
        this.view = view;
    }

    public void onItemActive(View v, int pos) {
    }

    @Override
    public void bindViews(Object item, int position) {



        // Non-JsonObject items are skipped entirely, including the base bind.
        if (item  instanceof JsonObject )  {
            JsonObject obj = (JsonObject) item;

            super.bindViews(obj, position);


            // Post id, returned by getObjectId; pageId is kept apart for LinkRouter.route.
            id = obj.get("id").getAsInt();


            JsonObject page = obj.get("page").getAsJsonObject();
            pageId = page.get("id").getAsInt();
            String avatar = page.get("avatar").getAsString();


            ImageView avatarView = (ImageView) view.findViewById(R.id.iv_avatar);
            String avatarUrl = "/static/pageavatar/" + avatar;
            ImageLoader.display(context, avatarUrl, avatarView, true);
            avatarView.setOnClickListener(this);


            String pageName = page.get("name").getAsString();


            TextView tvName = (TextView)findView(R.id.tv_nickname);
            tvName.setText(pageName);


            String postContent = obj.get("content").getAsString();

            TextView tvContent = (TextView)findView(R.id.tv_page_content);
            tvContent.setText(postContent);


            /////////////  imagesList

            JsonArray imagesList = obj.get("imageList").getAsJsonArray();
            // Only the first image is shown. An empty list hides the image view.
            if (imagesList != null && imagesList.size() > 0) {
                JsonObject firstImage = imagesList.get(0).getAsJsonObject();
                float imgWidth = firstImage.get("width").getAsFloat();
                float imgHeight = firstImage.get("height").getAsFloat();
                String imageName = firstImage.get("imageName").getAsString();

                ImageView ivImage = (ImageView) findView(R.id.iv_image);
                ivImage.setVisibility(View.VISIBLE);
                String imgUrl = "/static/pagepost/" + imageName;


                ViewGroup.LayoutParams params =  ivImage.getLayoutParams();
                params.width = DisplayUtil.getScreenWidth() - 16;

                // The height follows the image's aspect ratio: an 800 × 600 image on a 1080-wide
                // screen gets width 1064 and height (int)(600 / 800 × 1064) = 798. A width of 0
                // does not throw in float division; the cast then gives Integer.MAX_VALUE, or 0
                // when the height is also 0.
                params.height = (int)( imgHeight/imgWidth * params.width ) ;
                ImageLoader.display(context, imgUrl, ivImage, true);


            } else {
                // GONE removes the image's space, and the other branch sets it visible again, so
                // each bind sets the state for its own item.
                findView(R.id.iv_image).setVisibility(View.GONE);
            }
            //////////////////////// imagesList




            String goodsTitle = obj.get("brief").getAsString();
            TextView tvGoodsTitle = (TextView)findView(R.id.tv_goods_title);
            tvGoodsTitle.setText(goodsTitle);


            TextView actionNameView = (TextView) findView(R.id.buy_button);

            // The server's label is used when present; otherwise the default "了解详情" is shown.
            if (obj.has("actionName")) {
                actionNameView.setText(obj.get("actionName").getAsString());

            }else {
                actionNameView.setText("了解详情");
            }



            relatedUrl = obj.get("relatedUrl").getAsString();
            if (ObjectUtils.isEmpty(relatedUrl)) {

                // INVISIBLE keeps the button's space in the layout. No click listener is added
                // here; a listener left from an earlier bind reaches only LinkRouter.route, which
                // ignores an empty link.
                actionNameView.setVisibility(View.INVISIBLE);

            }else {
                actionNameView.setVisibility(View.VISIBLE);
                findView(R.id.goods_container).setOnClickListener(this);

            }

            updateLikeState(obj.get("isLike").getAsInt());
            updateLikeCount(obj.get("likeCount").getAsInt());


            view.setFocusable(true);
        }

    }




    @Override
    public void onItemPause(View v, int pos) {

    }


    @Override
    public int getObjectType() {
        // Fixed type code 19 for page posts.
        return 19;
    }

    @Override
    public int getObjectId() {
        return this.id;
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.goods_container: {
                // pageId is passed along with the link.
                LinkRouter.route(context, relatedUrl, pageId);
                break;
            }

            default:
                super.onClick(v);
        }


    }
}
