/*
 * Binds a feed item in which a member liked a note. The top-level member element is parsed into a
 * Member bean to show the liker's nickname, and the nested note element is then bound by
 * NoteHolder.bindViews like a plain note card.
 */
package com.evvaro.trueshare.activity.note.feed;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.evvaro.trueshare.R;
import com.evvaro.trueshare.model.Member;
import com.evvaro.trueshare.util.GsonUtil;
import com.google.gson.JsonObject;

public class NoteLikeHolder extends NoteHolder {

    public NoteLikeHolder(Context context, View itemView) {
        super(context, itemView);
    }

    @Override
    public void bindViews(Object dataObject, int position) {
        if (dataObject instanceof JsonObject) {
            JsonObject jsonObject = (JsonObject) dataObject;
            Member member = GsonUtil.fromJson(jsonObject.get("member").getAsJsonObject().toString(), Member.class);
            TextView tv_nickname = (TextView) findView(R.id.tv_liker_nickname);
            tv_nickname.setText(member.nickname);

            // The parent gets the note element, not the whole item. A non-JsonObject item binds
            // nothing.
            super.bindViews(jsonObject.get("note").getAsJsonObject(), position);
        }
    }
}
