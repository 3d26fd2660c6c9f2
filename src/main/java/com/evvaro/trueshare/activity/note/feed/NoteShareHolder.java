/*
 * Binds a feed item in which a member shared a note. It shows the sharer's nickname and the note
 * author's nickname, then lets NoteHolder.bindViews fill the card from the nested note element;
 * items that are not a JsonObject bind nothing.
 */
package com.evvaro.trueshare.activity.note.feed;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.evvaro.trueshare.R;
import com.evvaro.trueshare.model.Member;
import com.evvaro.trueshare.util.GsonUtil;
import com.google.gson.JsonObject;

public class NoteShareHolder extends NoteHolder implements View.OnClickListener {

    public NoteShareHolder(Context context, View itemView) {
        super(context, itemView);
    }

    @Override
    public void bindViews(Object dataObject, int position) {
        if (dataObject instanceof JsonObject) {
            JsonObject jsonObject = (JsonObject) dataObject;
            Member member = GsonUtil.fromJson(jsonObject.get("member").getAsJsonObject().toString(), Member.class);

            //设置分享者名字
            TextView tv_nickname = (TextView) findView(R.id.tv_share_nickname);
            tv_nickname.setText(member.nickname);

            //填充note内容
            JsonObject jsonNote = jsonObject.get("note").getAsJsonObject();
            // The author is note.member, a different member from the top-level sharer.
            JsonObject jsonNoteMember = jsonNote.get("member").getAsJsonObject();
            TextView tv_authorname = (TextView) findView(R.id.tv_authorname);
            tv_authorname.setText(jsonNoteMember.get("nickname").getAsString());

            super.bindViews(jsonNote, position);
        }
    }

}
