/*
 * Binds a card showing that a member liked a page video. The liker's nickname is set from the
 * outer "member", and the nested "pageVideo" object goes to VideoCardHolder.bindViews for the
 * video card itself.
 */
package com.evvaro.trueshare.activity.note.feed;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.evvaro.trueshare.R;
import com.evvaro.trueshare.model.Member;
import com.evvaro.trueshare.util.GsonUtil;
import com.google.gson.JsonObject;

public class VideoLikeHolder extends VideoCardHolder {
    public VideoLikeHolder(Context context, View view) {
        super(context, view);
    }

    @Override
    public void bindViews(Object item, int position) {
        // Other item types leave the card unchanged.
        if (item  instanceof JsonObject )  {
            JsonObject obj = (JsonObject) item;

            JsonObject member = obj.get("member").getAsJsonObject();
            Member liker = GsonUtil.fromJson(member.toString(), Member.class);

            TextView tvLikerName = (TextView) findView(R.id.tv_liker_nickname);
            tvLikerName.setText(liker.nickname);

            JsonObject pageVideo = obj.get("pageVideo").getAsJsonObject();
            super.bindViews(pageVideo, position);




        }
    }
}
