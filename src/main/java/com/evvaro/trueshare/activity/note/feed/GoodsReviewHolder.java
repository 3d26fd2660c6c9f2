/*
 * Shows one feed entry in which a member acted on advertised goods, and handles taps on it. bind
 * parses the member into a Member and fills in the avatar, nickname and action text. Only when
 * adsGoodsList holds exactly one item does it fill the goods panel and store adsGoodsId, goodsId
 * and goodsName. onClick reads these fields along with uname and nickname, so bind must run first.
 * Likes, reviews, shares and statistics all use adsGoodsId, reported through AdStatisticsService
 * under the leading argument 11 with a status value per action: 1 on bind, -4 on opening the
 * goods, -1 on like and -3 on share.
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
import com.evvaro.trueshare.activity.base.recyclelist.BaseViewHolder;
import com.evvaro.trueshare.activity.mine.UserActivity;
import com.evvaro.trueshare.activity.shop.GoodsDetailActivity;
import com.evvaro.trueshare.model.Member;
import com.evvaro.trueshare.service.AdStatisticsService;
import com.evvaro.trueshare.service.communicate.ResponseCallback;
import com.evvaro.trueshare.util.DisplayUtil;
import com.evvaro.trueshare.util.GsonUtil;
import com.evvaro.trueshare.util.ImageLoader;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class GoodsReviewHolder extends BaseViewHolder implements View.OnClickListener {

    Context context;
    private ImageView likeIcon;
    View itemView;
    /**
     * adsGoodsId comes from the id of the single adsGoodsList entry and keys every statistic,
     * like, review and share. goodsId comes from that entry's nested goods object and is sent only
     * to the goods detail screen.
     */
    int adsGoodsId;
    int goodsId;
    String goodsName;
    /**
     * uname and nickname come from the member in the last bind and are passed to UserActivity when
     * the avatar is tapped.
     */
    String uname;
    String nickname;


    public GoodsReviewHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
        this.itemView = itemView;
    }

    /**
     * The Integer tag, 1 or 0, is what onClick reads to toggle the like; the selected flag changes
     * how the icon looks.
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
     * Opens the input screen in goods_review mode, keyed by adsGoodsId.
     */
    public void openReview() {
        Intent intent = new Intent(context, InputWindowActivity.class);
        intent.putExtra("type", "goods_review");
        intent.putExtra("adsGoodsId", adsGoodsId);
        context.startActivity(intent);
    }

    /**
     * Data that is not a JsonObject leaves the row unchanged. Every key read here must exist, or
     * the chained getAs call on Gson's null result throws.
     */
    public void bind(Object data, int position) {
        if (!(data instanceof JsonObject)) {
            return;
        }

        JsonObject json = (JsonObject) data;
        // The member object is turned back into JSON text and parsed into a Member by GsonUtil.
        // Its avatar file name is appended to "/static/avatar/" below.
        Member member = GsonUtil.fromJson(json.get("member").getAsJsonObject().toString(), Member.class);
        uname = member.uname;
        nickname = member.nickname;
        String avatar = member.avatar;
        String actionDesc = json.get("actionDesc").getAsString();
        ImageView avatarImageView = (ImageView) itemView.findViewById(R.id.iv_avatar);
        String imgUrl = "/static/avatar/" + avatar;
        ImageLoader.display(context, imgUrl, avatarImageView, true);
        avatarImageView.setOnClickListener(this);

        TextView nicknameView = (TextView) findView(R.id.tv_nickname);
        nicknameView.setText(nickname);

        TextView actionDescTextView = (TextView) findView(R.id.tv_action_desc);
        actionDescTextView.setText(actionDesc);


        //adsGoods
        JsonArray adsGoodsArray = json.get("adsGoodsList").getAsJsonArray();
        // With zero or several goods, the goods views are hidden and emptied, no read is
        // reported, and adsGoodsId, goodsId and goodsName keep their values from the previous
        // bind of this holder (0 or null on a fresh holder) for the like, review and share
        // handlers.
        if (adsGoodsArray.size() != 1) {
            //多个商品时不显示商品信息
            findView(R.id.goods_container).setVisibility(View.GONE);
            ((TextView) findView(R.id.tv_goods_desc)).setText("");
            ((TextView) findView(R.id.tv_goods_amount)).setText("");
        } else {
            findView(R.id.goods_container).setVisibility(View.VISIBLE);
            // Only the single item is read. Its own id becomes adsGoodsId, and its nested goods
            // object supplies goodsId, the image, the name and the brief.
            JsonObject adsGoods = adsGoodsArray.get(0).getAsJsonObject();
            adsGoodsId = adsGoods.get("id").getAsInt();

            JsonObject goods = adsGoods.get("goods").getAsJsonObject();
            goodsId = goods.get("id").getAsInt();
            String mainImage = goods.get("mainImage").getAsString();
            goodsName = goods.get("name").getAsString();
            TextView goodsBriefView = (TextView) findView(R.id.tv_goods_desc);
            // When dataType is 6, the panel shows the record's review text instead of the goods
            // brief.
            if (json.get("dataType").getAsInt() == 6) {
                goodsBriefView.setText(json.get("review").getAsString());
            } else {
                goodsBriefView.setText(goods.get("brief").getAsString());
            }

            imgUrl = "/static/goods/" + mainImage;
            ImageView goodsImageView = (ImageView) findView(R.id.iv_image);
            ViewGroup.LayoutParams layoutParams = goodsImageView.getLayoutParams();
            layoutParams.width = DisplayUtil.getScreenWidth();

            ////设置宽度、高度
            layoutParams.width = DisplayUtil.getScreenWidth() - 24 - 12;
            // The image width is the screen width less 36 and its height is 0.75 of that, so a
            // 1080-wide screen gives 1044 by 783.
            layoutParams.height = (int) (layoutParams.width * 0.75);

            ImageLoader.display(context, imgUrl, goodsImageView, true);
            TextView goodsTitleView = (TextView) findView(R.id.tv_goods_title);
            goodsTitleView.setText(goodsName);
            // Tapping the title goes to the same onClick switch, but no case there matches this
            // view's id.
            goodsTitleView.setOnClickListener(this);

            int likeCount = json.get("likeCount").getAsInt();
            int reviewCount = json.get("reviewCount").getAsInt();

            String likeDesc = "";
            TextView likeTextView = (TextView) findView(R.id.tv_goods_amount);
            // Builds the summary from the two counts. If both are zero, it stays empty. 0 likes
            // and 2 reviews gives "2人评论了"; 3 likes and 0 reviews gives "3人赞了"; 3 and 2 gives both
            // parts joined by a comma.
            if (likeCount == 0) {
                if (reviewCount > 0) {
                    likeDesc = String.format("%d人评论了", reviewCount);
                }
            } else {
                if (reviewCount == 0) {
                    likeDesc = String.format("%d人赞了", likeCount);
                } else {
                    likeDesc = String.format("%d人赞了, %d人评论了", likeCount, reviewCount);
                }
            }
            likeTextView.setText(likeDesc);


            // The goods container and the buy button get listeners only in this single-goods
            // branch.
            findView(R.id.goods_container).setOnClickListener(this);
            findView(R.id.buy_button).setOnClickListener(this);
        }

        // The like, review and share controls are set up for every record, whatever its goods
        // count.
        itemView.setFocusable(true);
        likeIcon = findImageView(R.id.iv_like);
        // Only an isLike value of 1 shows as liked.
        setLiked(json.get("isLike").getAsInt() == 1);
        itemView.findViewById(R.id.ly_likes).setOnClickListener(this);
        itemView.findViewById(R.id.ly_review).setOnClickListener(this);
        itemView.findViewById(R.id.ly_share).setOnClickListener(this);

        // A bind with exactly one goods item reports status 1 for it off the main thread.
        if (adsGoodsArray.size() == 1) {
            new AsyncTask<Void, Integer, Object>() {
                @Override
                protected Object doInBackground(Void... params) {
                    AdStatisticsService.updateReadStatus(11, adsGoodsId, 1, new ResponseCallback<String>() {
                        @Override
                        public void onSuccess(String data) {

                        }
                    });
                    return null;
                }
            }.execute();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The container and the buy button both open goods detail, with goodsId sent as a
            // String and with goodsName. They then report status -4 for adsGoodsId.
            case R.id.goods_container:
            case R.id.buy_button:
                Intent intent = new Intent(context, GoodsDetailActivity.class);
                intent.putExtra("goodsId", String.valueOf(goodsId));
                intent.putExtra("goodsName", goodsName);
                context.startActivity(intent);
                new AsyncTask<Void, Integer, Object>() {
                    @Override
                    protected Object doInBackground(Void... params) {
                        AdStatisticsService.updateReadStatus(11, adsGoodsId, -4, new ResponseCallback<String>() {
                            @Override
                            public void onSuccess(String data) {

                            }
                        });
                        return null;
                    }
                }.execute();
                break;
            case R.id.ly_likes:
                // Compares the stored Integer tag with a boxed 1 to decide the toggle. Only a new
                // like reports -1, and the icon changes before the server replies.
                if (likeIcon.getTag().equals(1)) {
                    setLiked(false);
                    AdStatisticsService.cancelLike(11, adsGoodsId, new ResponseCallback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean data) {

                        }
                    });
                } else {
                    setLiked(true);
                    AdStatisticsService.addLike(11, adsGoodsId, new ResponseCallback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean data) {

                        }
                    });

                    new AsyncTask<Void, Integer, Object>() {
                        @Override
                        protected Object doInBackground(Void... params) {
                            AdStatisticsService.updateReadStatus(11, adsGoodsId, -1, new ResponseCallback<String>() {
                                @Override
                                public void onSuccess(String data) {

                                }
                            });
                            return null;
                        }
                    }.execute();
                }
                // Plays the same 1x to 4x scale about the icon's centre, over 500 ms, for a like
                // and an unlike.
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
                // The toast is shown only from recordShare's success callback. Status -3 is
                // reported at once, whatever the share result.
                AdStatisticsService.recordShare(11, adsGoodsId, new ResponseCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean data) {
                        DisplayUtil.showToastTop("分享成功,好友们将收到你的分享");
                    }
                }, context);

                new AsyncTask<Void, Integer, Object>() {
                    @Override
                    protected Object doInBackground(Void... params) {
                        AdStatisticsService.updateReadStatus(11, adsGoodsId, -3, new ResponseCallback<String>() {
                            @Override
                            public void onSuccess(String data) {

                            }
                        });
                        return null;
                    }
                }.execute();
                break;
            case R.id.iv_avatar:
                // Reuses the intent variable declared in the first case of this switch and assigns
                // it fresh here. It opens the member's profile with the nickname and uname from
                // the last bind.
                intent = new Intent(context, UserActivity.class);
                intent.putExtra("nickname", nickname);
                intent.putExtra("uname", uname);
                context.startActivity(intent);
                break;
        }
    }
}
