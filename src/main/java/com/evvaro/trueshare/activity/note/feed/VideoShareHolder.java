/*
 * Binds a card showing that a member shared a page video. The sharer's nickname comes from the
 * outer "member", and the author line shows the name of the page under "pageVideo.page". A fixed
 * suffix is written into R.id.tiezi, and VideoCardHolder then binds the nested "pageVideo".
 */
package com.evvaro.trueshare.activity.note.feed;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.evvaro.trueshare.R;
import com.evvaro.trueshare.model.Member;
import com.evvaro.trueshare.util.GsonUtil;
import com.google.gson.JsonObject;

public class VideoShareHolder extends VideoCardHolder {
    public VideoShareHolder(Context context, View view) {
        super(context, view);
    }

    @Override
    public void bindViews(Object item, int position) {
        if (item  instanceof JsonObject )  {
            JsonObject obj = (JsonObject) item;

            JsonObject member = obj.get("member").getAsJsonObject();
            Member sharerMember = GsonUtil.fromJson(member.toString(), Member.class);

            TextView tvSharerNickname = (TextView)findView(R.id.tv_share_nickname);
            tvSharerNickname.setText(sharerMember.nickname);

            JsonObject pageVideo = obj.get("pageVideo").getAsJsonObject();

            JsonObject page = pageVideo.get("page").getAsJsonObject();
            String pageName = page.get("name").getAsString();

            TextView tvAuthorName = (TextView) findView(R.id.tv_authorname);
            tvAuthorName.setText(pageName);

            TextView tiezi = (TextView)findView(R.id.tiezi);
            // Written on every bind, so this label reads the same for all shared videos.
            tiezi.setText("的视频");

            super.bindViews(pageVideo, position);


        }
    }
}
