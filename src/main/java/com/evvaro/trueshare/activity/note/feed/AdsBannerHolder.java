/*
 * Shows one advertising banner from a JSON record in a feed list and handles taps on it. bind
 * copies the record's id, link and brief into fields, then sets up the image, the brief text and
 * the like icon, and registers this holder as the click listener for each tappable view. onClick
 * and openReview later read those fields, so bind must run before any tap is handled. Each bind,
 * open, like and share is reported through AdStatisticsService under the leading argument 3, with
 * its own status value: 1, -4, -1 and -3.
 */
package com.evvaro.trueshare.activity.note.feed;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvaro.trueshare.R;
import com.evvaro.trueshare.activity.base.InputWindowActivity;
import com.evvaro.trueshare.activity.base.WebViewActivity;
import com.evvaro.trueshare.activity.base.recyclelist.BaseViewHolder;
import com.evvaro.trueshare.service.AdStatisticsService;
import com.evvaro.trueshare.service.communicate.ResponseCallback;
import com.evvaro.trueshare.util.DisplayUtil;
import com.evvaro.trueshare.util.ImageLoader;
import com.google.gson.JsonObject;

public class AdsBannerHolder extends BaseViewHolder implements View.OnClickListener {

    /**
     * context starts activities and loads images. itemView is the row root given to the
     * constructor, and bind searches it for child views.
     */
    Context context;
    private ImageView likeIcon;
    View itemView;
    /**
     * bannerId, linkUrl and brief are set by bind and read by onClick and openReview. They
     * describe the last banner bound successfully; bannerId stays 0 if bind never got that far.
     */
    int bannerId;
    String linkUrl;
    String brief;

    public AdsBannerHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
        this.itemView = itemView;
    }

    /**
     * Keeps the like state in two places. The Integer tag (1 or 0) is what onClick reads to choose
     * between like and unlike; the selected flag changes the icon's drawable state.
     */
    private void setLiked(boolean isLike) {
        if (isLike) {
            likeIcon.setTag(1);
            likeIcon.setSelected(true);
        } else {
            likeIcon.setTag(0);
            likeIcon.setSelected(false);
        }
    }

    /**
     * Opens the input screen in adsbanner_review mode, keyed by the bannerId stored by the last
     * bind.
     */
    public void openReview() {
        Intent intent = new Intent(context, InputWindowActivity.class);
        intent.putExtra("type", "adsbanner_review");
        intent.putExtra("adsBannerId", bannerId);
        context.startActivity(intent);
    }

    /**
     * Any data that is not a JsonObject is ignored, and the row keeps its previous content. Every
     * key read below must be present: Gson's get returns null for a missing key, and the chained
     * getAs call then throws.
     */
    public void bind(Object data, int position) {
        if (!(data instanceof JsonObject)) {
            return;
        }

        JsonObject json = (JsonObject) data;
        bannerId = json.get("id").getAsInt();
        linkUrl = json.get("url").getAsString();
        String bannerImg = json.get("bannerImg").getAsString();

        ////设置宽度、高度
        ImageView bannerImage = (ImageView) itemView.findViewById(R.id.iv_image);
        ViewGroup.LayoutParams layoutParams = bannerImage.getLayoutParams();
        // The width is the screen width less 36 and the height is 0.6 of that. A 1080-wide screen
        // gives 1044 by 626, because the int cast truncates 626.4.
        layoutParams.width = DisplayUtil.getScreenWidth() - 24 - 12;
        layoutParams.height = (int) (layoutParams.width * 0.6);


        // ImageLoader gets a relative path: "/static/banner/" followed by the record's file name.
        String imgUrl = "/static/banner/" + bannerImg;
        ImageLoader.display(context, imgUrl, bannerImage, true);

        // The image and the brief share one onClick branch, so a tap on either opens the link.
        bannerImage.setOnClickListener(this);

        brief = json.get("brief").getAsString();
        TextView goodsDescription = (TextView) findView(R.id.tv_goods_desc);
        goodsDescription.setText(brief);
        goodsDescription.setOnClickListener(this);


        itemView.setFocusable(true);
        likeIcon = findImageView(R.id.iv_like);
        // Only an isLike value of 1 shows as liked; any other integer shows as not liked.
        setLiked(json.get("isLike").getAsInt() == 1);
        itemView.findViewById(R.id.ly_likes).setOnClickListener(this);
        itemView.findViewById(R.id.ly_review).setOnClickListener(this);
        itemView.findViewById(R.id.ly_share).setOnClickListener(this);


        // Status 1 is reported on every bind, so a row that is rebound while scrolling reports
        // again each time.
        new AsyncTask<Void, Integer, Object>() {
            @Override
            protected Object doInBackground(Void... params) {
                AdStatisticsService.updateReadStatus(3, bannerId, 1, new ResponseCallback<String>() {
                    @Override
                    public void onSuccess(String data) {

                    }
                });
                return null;
            }
        }.execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The banner image and the brief both open linkUrl in the web view with brief as its
            // title, then report status -4.
            case R.id.iv_image:
            case R.id.tv_goods_desc:
                WebViewActivity.start(context, linkUrl, brief);
                new AsyncTask<Void, Integer, Object>() {
                    @Override
                    protected Object doInBackground(Void... params) {
                        AdStatisticsService.updateReadStatus(3, bannerId, -4, new ResponseCallback<String>() {
                            @Override
                            public void onSuccess(String data) {

                            }
                        });
                        return null;
                    }
                }.execute();
                break;
            case R.id.ly_likes:
                // setLiked stored an Integer, so equals(1) compares it with a boxed 1. Tapping a
                // liked banner unlikes it, and only a new like reports status -1. The icon changes
                // at once, without waiting for the server's reply.
                if (likeIcon.getTag().equals(1)) {
                    setLiked(false);
                    AdStatisticsService.cancelLike(3, bannerId, new ResponseCallback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean data) {

                        }
                    });
                } else {
                    setLiked(true);
                    AdStatisticsService.addLike(3, bannerId, new ResponseCallback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean data) {

                        }
                    });

                    new AsyncTask<Void, Integer, Object>() {
                        @Override
                        protected Object doInBackground(Void... params) {
                            AdStatisticsService.updateReadStatus(3, bannerId, -1, new ResponseCallback<String>() {
                                @Override
                                public void onSuccess(String data) {

                                }
                            });
                            return null;
                        }
                    }.execute();
                }
                // The same pop runs for a like and an unlike. It scales the icon from 1x to 4x
                // about its centre over 500 ms.
                AnimationSet animationSet = new AnimationSet(true);
                ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 4f, 1f, 4f, Animation.RELATIVE_TO_SELF
                        , 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                scaleAnimation.setDuration(500);
                animationSet.setFillBefore(false);
                animationSet.addAnimation(scaleAnimation);
                likeIcon.setAnimation(animationSet);
                break;
            case R.id.ly_review:
                openReview();
                break;
            case R.id.ly_share:
                // The success toast appears only from recordShare's callback. Status -3 is
                // reported straight away, whatever the share result.
                AdStatisticsService.recordShare(3, bannerId, new ResponseCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean data) {
                        DisplayUtil.showToastTop("分享成功,好友们将收到你的分享");
                    }
                }, context);

                new AsyncTask<Void, Integer, Object>() {
                    @Override
                    protected Object doInBackground(Void... params) {
                        AdStatisticsService.updateReadStatus(3, bannerId, -3, new ResponseCallback<String>() {
                            @Override
                            public void onSuccess(String data) {

                            }
                        });
                        return null;
                    }
                }.execute();
                break;
        }
    }
}
