/*
 * Binds a review entry. The outer JSON object supplies the reviewer (member) and the review text,
 * and its orderNote object goes to GoodsOrderHolder to draw the goods card. A tap on the reviewer
 * avatar opens the reviewer's profile, and every other click goes to the parent. Items that are
 * not a JsonObject are skipped, leaving the view as it was.
 */
package com.evvaro.trueshare.activity.note.feed;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvaro.trueshare.R;
import com.evvaro.trueshare.activity.mine.UserActivity;
import com.evvaro.trueshare.model.Member;
import com.evvaro.trueshare.util.GsonUtil;
import com.evvaro.trueshare.util.ImageLoader;
import com.google.gson.JsonObject;

/**
 * Goods card with a reviewer line above it. The outer member is the reviewer, and orderNote is the
 * card that was reviewed.
 */
public class OrderReviewHolder extends GoodsOrderHolder {

    /**
     * These are kept apart from the inherited uname and nickname, because super.bindViews
     * overwrites those with the order author's.
     */
    String reviewerUname;
    String reviewerNickname;

    public OrderReviewHolder(Context context, View view) {
        super(context, view);
    }

    @Override
    public void bindViews(Object item, int position) {
        if (item  instanceof JsonObject )  {
            JsonObject obj = (JsonObject) item;

            // member and orderNote must both be present as JSON objects; a missing key yields null
            // and the call throws.
            JsonObject member = obj.get("member").getAsJsonObject();
            Member reviewer = GsonUtil.fromJson(member.toString(), Member.class);
            // Read later by onClick, so they always belong to the most recently bound item.
            this.reviewerUname = reviewer.uname;
            this.reviewerNickname = reviewer.nickname;

            String avatar = reviewer.avatar;

            ImageView avatarView = (ImageView) view.findViewById(R.id.iv_review_avatar);
            String avatarUrl = "/static/avatar/" + avatar;
            ImageLoader.display(context, avatarUrl, avatarView, true);
            // The holder is the listener for both avatars, and onClick tells them apart by view
            // id.
            avatarView.setOnClickListener(this);

            TextView tvName = (TextView)findView(R.id.tv_review_nickname);
            tvName.setText(this.reviewerNickname);


            JsonObject orderNote = obj.get("orderNote").getAsJsonObject();
            // The parent binds the card from the inner object with the same position.
            super.bindViews(orderNote, position);
            /////////////////////////////// review

            TextView tvReview =  (TextView)findView(R.id.tv_review_content);

            // A missing key gives null and getAsString throws on a JSON null, so both cases are
            // checked. Otherwise the text is cleared so a reused view never keeps an earlier
            // review.
            if (obj.has("review") && !obj.get("review").isJsonNull()) {
                String review = obj.get("review").getAsString();

                tvReview.setText(review);

            }else {
                tvReview.setText("");
            }


        }
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()){
            // The reviewer avatar opens the reviewer's profile. The author avatar is still handled
            // by GoodsOrderHolder.
            case R.id.iv_review_avatar: {
                // The profile screen receives the reviewer's nickname and uname as extras.
                Intent intent = new Intent(context, UserActivity.class);
                intent.putExtra("nickname", reviewerNickname);
                intent.putExtra("uname", reviewerUname);
                context.startActivity(intent);
                break;
            }
            default:
                // Every id not matched above falls through to the parent.
                super.onClick(v);
        }

    }
}
