/*
 * Binds one JSON feed entry that wraps an ads banner: the posting member, an action text, an
 * optional review, the banner image and brief, like and review counts, and the viewer's like
 * state. bindData stores the banner id, URL, brief and member names in fields, and the single
 * onClick handler reads them back. So a click always acts on the entry bound most recently. Every
 * bind and most clicks send a read-status report for the banner through AdStatisticsService, with
 * a different status code per action. Like, unlike and share go through separate service calls.
 * All service callbacks are ignored except the share toast.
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
import com.evvaro.trueshare.activity.mine.UserActivity;
import com.evvaro.trueshare.model.Member;
import com.evvaro.trueshare.service.AdStatisticsService;
import com.evvaro.trueshare.service.communicate.ResponseCallback;
import com.evvaro.trueshare.util.DisplayUtil;
import com.evvaro.trueshare.util.GsonUtil;
import com.evvaro.trueshare.util.ImageLoader;
import com.google.gson.JsonObject;

/**
 * 资讯/广告的展示配置
 */

public class ActivityCardHolder extends BaseViewHolder implements View.OnClickListener {

    /**
     * Its tag holds the like state as an Integer, 1 or 0. The like click reads that tag instead of
     * asking the server.
     */
    private ImageView likeIcon;
    View itemView;
    Context context;
    int adsBannerId;
    String bannerUrl;
    String bannerBrief;
    String uname;
    String nickname;

    public ActivityCardHolder(Context context, View view) {
        super(view);
        this.context = context;
        itemView = view;
    }

    /**
     * Keeps the tag and the selected drawable state in step. The like toggle in onClick relies on
     * the tag having been set here.
     */
    private void setLikeState(boolean hasLiked) {
        if (hasLiked) {
            likeIcon.setTag(1);
            likeIcon.setSelected(true);
        } else {
            likeIcon.setTag(0);
            likeIcon.setSelected(false);
        }
    }

    /**
     * Opens the shared input screen in banner-review mode for the bound banner id.
     */
    public void openReview() {
        Intent intent = new Intent(context, InputWindowActivity.class);
        intent.putExtra("type", "adsbanner_review");
        intent.putExtra("adsBannerId", adsBannerId);
        context.startActivity(intent);
    }

    /**
     * Any value that is not a JsonObject leaves the views as they were. Missing JSON keys are not
     * guarded, so the feed must carry every key read below.
     */
    public void bindData(Object feedObj, int position) {
        if (!(feedObj instanceof JsonObject)) {
            return;
        }

        JsonObject feed = (JsonObject) feedObj;

        Member memberBean = GsonUtil.fromJson(feed.get("member").getAsJsonObject().toString(), Member.class);

        uname = memberBean.uname;
        nickname = memberBean.nickname;
        String avatar = memberBean.avatar;

        ImageView ivAvatar = (ImageView) itemView.findViewById(R.id.iv_avatar);
        // The image path is relative. ImageLoader.display receives it as is.
        String url = "/static/avatar/" + avatar;
        ImageLoader.display(context, url, ivAvatar, true);
        ivAvatar.setOnClickListener(this);
        TextView textView = (TextView) findView(R.id.tv_nickname);
        textView.setText(nickname);

        String desc = feed.get("actionDesc").getAsString();
        textView = (TextView) findView(R.id.tv_action_desc);
        textView.setText(desc);

        textView = (TextView) findView(R.id.tv_goods_desc);
        //不同的广告位有不同的显示方式
        if (feed.get("dataType").getAsInt() == 13) {
            textView.setText(feed.get("review").getAsString());
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }

        JsonObject bannerItem = feed.get("adsBanner").getAsJsonObject();
        adsBannerId = bannerItem.get("id").getAsInt();

        bannerUrl = bannerItem.get("url").getAsString();

        String bannerImg = bannerItem.get("bannerImg").getAsString();
        ImageView imageView = (ImageView) itemView.findViewById(R.id.iv_image);
        ViewGroup.LayoutParams lp = imageView.getLayoutParams();

        // The width is the screen width less 36, with height at 60% of it. For example, a screen
        // width of 1080 gives 1044 by 626.
        lp.width = DisplayUtil.getScreenWidth() - 24 - 12;
        lp.height = (int) (lp.width * 0.6);
        url = "/static/banner/" + bannerImg;
        ImageLoader.display(context, url, imageView, true);
        imageView.setOnClickListener(this);

        bannerBrief = bannerItem.get("brief").getAsString();
        textView = (TextView) findView(R.id.tv_goods_title);
        textView.setText(bannerBrief);
        textView.setOnClickListener(this);

        int likeCount = feed.get("likeCount").getAsInt();
        int reviewCount = feed.get("reviewCount").getAsInt();

        TextView tvAmount = (TextView) findView(R.id.tv_goods_amount);
        String amountDesc = "";
        // Examples: 0 likes and 0 reviews give an empty line. 3 likes and 0 reviews give "3人赞了". 0
        // likes and 2 reviews give "2人评论了". 3 and 2 give "3人赞了, 2人评论了".
        if (likeCount == 0) {
            if (reviewCount > 0)
                amountDesc = String.format("%d人评论了", reviewCount);
        } else {
            if (reviewCount == 0)
                amountDesc = String.format("%d人赞了", likeCount);
            else
                amountDesc = String.format("%d人赞了, %d人评论了", likeCount, reviewCount);
        }

        tvAmount.setText(amountDesc);

        itemView.setFocusable(true);

        likeIcon = findImageView(R.id.iv_like);
        // Only an "isLike" value of exactly 1 counts as liked. Any other number shows as not
        // liked.
        setLikeState(feed.get("isLike").getAsInt() == 1);

        itemView.findViewById(R.id.ly_likes).setOnClickListener(this);
        itemView.findViewById(R.id.ly_review).setOnClickListener(this);
        itemView.findViewById(R.id.ly_share).setOnClickListener(this);

        // Runs on every bind. Rebinding a scrolled-back card reports the banner as read again,
        // with status 1.
        AsyncTask readTask = new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {

                AdStatisticsService.updateReadStatus(3, adsBannerId, 1, new ResponseCallback<String>() {
                    @Override
                    public void onSuccess(String value) {

                    }
                });

                return null;
            }
        };
        readTask.execute();
    }

    @Override
    public void onClick(View v) {
        // All click targets in bindData point here, so the view id decides the action.
        switch (v.getId()) {
            case R.id.iv_avatar:
                Intent intent = new Intent(context, UserActivity.class);
                intent.putExtra("nickname", nickname);
                intent.putExtra("uname", uname);
                context.startActivity(intent);
                break;
            case R.id.tv_goods_title:
            case R.id.iv_image:
                // The banner image and its title both open the banner URL in the web view. The
                // open is then reported with status -4.
                WebViewActivity.start(context, bannerUrl, bannerBrief);
                AsyncTask openTask = new AsyncTask() {
                    @Override
                    protected Object doInBackground(Object[] params) {

                        AdStatisticsService.updateReadStatus(3, adsBannerId, -4, new ResponseCallback<String>() {
                            @Override
                            public void onSuccess(String value) {

                            }
                        });

                        return null;
                    }
                };
                openTask.execute();
                break;
            case R.id.ly_likes:
                // The toggle is optimistic. The icon flips before the server answers, and a failed
                // call does not roll it back. Only a new like, not an unlike, also sends the -1
                // read status.
                if (likeIcon.getTag().equals(1)) {
                    setLikeState(false);
                    AdStatisticsService.cancelLike(3, adsBannerId, new ResponseCallback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean value) {

                        }
                    });
                } else {
                    setLikeState(true);
                    AdStatisticsService.addLike(3, adsBannerId, new ResponseCallback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean value) {

                        }
                    });

                    AsyncTask likeTask = new AsyncTask() {
                        @Override
                        protected Object doInBackground(Object[] params) {

                            AdStatisticsService.updateReadStatus(3, adsBannerId, -1, new ResponseCallback<String>() {
                                @Override
                                public void onSuccess(String value) {

                                }
                            });

                            return null;
                        }
                    };
                    likeTask.execute();
                }
                // Either toggle plays a 500 ms scale from 1x to 4x about the icon's centre.
                AnimationSet animationSet = new AnimationSet(true);
                ScaleAnimation scaleAnim = new ScaleAnimation(1.0f, 4.0f, 1.0f, 4.0f,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                scaleAnim.setDuration(500);
                animationSet.setFillBefore(false);
                animationSet.addAnimation(scaleAnim);
                likeIcon.setAnimation(animationSet);

                break;
            case R.id.ly_review:
                openReview();
                break;
            case R.id.ly_share:
                // The toast appears only in the success callback. The -3 share read status below
                // is sent at once, whatever the share call returns.
                AdStatisticsService.recordShare(3, adsBannerId, new ResponseCallback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean value) {
                            DisplayUtil.showToastTop("分享成功,好友们将收到你的分享");
                        }
                    }, context);
                AsyncTask shareTask = new AsyncTask() {
                    @Override
                    protected Object doInBackground(Object[] params) {

                        AdStatisticsService.updateReadStatus(3, adsBannerId, -3, new ResponseCallback<String>() {
                            @Override
                            public void onSuccess(String value) {

                            }
                        });

                        return null;
                    }
                };
                shareTask.execute();
                break;
        }
    }
}
