package com.evvaro.trueshare.activity.note.feed;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.evvaro.trueshare.R;
import com.evvaro.trueshare.model.Member;
import com.evvaro.trueshare.util.GsonUtil;
import com.google.a.l;

/**
 * Share card. It shows the sharer's nickname and the nickname of the note's own member, then
 * renders the note through NoteHolder.
 */
public class NoteShareHolder extends NoteHolder implements View.OnClickListener {

    public NoteShareHolder(Context context, View itemView) {
        super(context, itemView);
    }

    @Override
    public void bindViews(Object dataObject, int position) {
        if (dataObject instanceof l) {
            l jsonObject = (l) dataObject;
            Member member = GsonUtil.fromJson(jsonObject.c("member").m().toString(), Member.class);

            //设置分享者名字
            TextView tv_nickname = (TextView) findView(R.id.tv_share_nickname);
            tv_nickname.setText(member.nickname);

            //填充note内容
            l jsonNote = jsonObject.c("note").m();
            // The note must contain a member. It is read here because the parent receives only the
            // note element.
            l jsonNoteMember = jsonNote.c("member").m();
            TextView tv_authorname = (TextView) findView(R.id.tv_authorname);
            tv_authorname.setText(jsonNoteMember.c("nickname").c());

            super.bindViews(jsonNote, position);
        }
    }

}
