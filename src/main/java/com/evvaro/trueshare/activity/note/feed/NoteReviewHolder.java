/*
 * Binds a feed item in which a member reviewed a note, and opens that reviewer's profile when
 * their avatar is tapped. bindViews parses the top-level member, keeps its uname and nickname for
 * onClick, and shows the avatar and nickname. It then has NoteHolder.bindViews fill the note from
 * the nested note element, and sets the review text last. onClick serves the reviewer avatar
 * itself and hands every other view to NoteHolder.onClick.
 */
package com.evvaro.trueshare.activity.note.feed;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvaro.trueshare.R;
import com.evvaro.trueshare.activity.mine.UserActivity;
import com.evvaro.trueshare.model.Member;
import com.evvaro.trueshare.util.DisplayUtil;
import com.evvaro.trueshare.util.GsonUtil;
import com.evvaro.trueshare.util.ImageLoader;
import com.google.gson.JsonObject;

public class NoteReviewHolder extends NoteHolder {

    /**
     * Set on each JsonObject bind and read by onClick; they describe the reviewer, not the note's
     * author.
     */
    String reviewerNickname;
    String reviewerUname;

    public NoteReviewHolder(Context context, View itemView) {
        super(context, itemView);
    }

    @Override
    public void bindViews(Object dataObject, int position) {
        if (dataObject instanceof JsonObject) {
            JsonObject jsonObject = (JsonObject) dataObject;
            Member member = GsonUtil.fromJson(jsonObject.get("member").getAsJsonObject().toString(), Member.class);
            reviewerUname = member.uname;
            reviewerNickname = member.nickname;
            String avatar = member.avatar;

            ImageView iv_avatar = (ImageView) this.view.findViewById(R.id.iv_review_avatar);
            String strPath = "/static/avatar/" + avatar;
            ImageLoader.display(context, strPath, iv_avatar, true);
            iv_avatar.setOnClickListener(this);

            //设置评论者名字
            TextView tv_nickname = (TextView) findView(R.id.tv_review_nickname);
            tv_nickname.setText(reviewerNickname);

            //设置头像图片的长宽
            ViewGroup.LayoutParams p = ((ImageView) this.view.findViewById(R.id.iv_avatar)).getLayoutParams();
            p.width = DisplayUtil.dpToPx(30.0F);
            p.height = DisplayUtil.dpToPx(30.0F);

            //填充note内容
            super.bindViews(jsonObject.get("note").getAsJsonObject(), position);

            // A missing review, or one that is a JSON null, clears the text. This stops a
            // recycled row from showing an earlier review.
            TextView tv_content = (TextView) findView(R.id.tv_review_content);
            //设置评论内容
            if (jsonObject.has("review") && !(jsonObject.get("review").isJsonNull()))
                tv_content.setText(jsonObject.get("review").getAsString());
            else
                tv_content.setText("");
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_review_avatar) {
            // Starts UserActivity with the reviewer's nickname and uname as extras, taken from the
            // last bind.
            Intent intent = new Intent(this.context, UserActivity.class);
            intent.putExtra("nickname", reviewerNickname);
            intent.putExtra("uname", reviewerUname);
            this.context.startActivity(intent);
        } else {
            super.onClick(view);
        }
    }

}
