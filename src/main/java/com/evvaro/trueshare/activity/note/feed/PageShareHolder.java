/*
 * Binds a card showing that a member shared a page post. The sharer's nickname comes from the
 * outer "member", and the author line shows the name of the page under "pagePost.page". PageHolder
 * then binds the nested "pagePost" itself.
 */
package com.evvaro.trueshare.activity.note.feed;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.evvaro.trueshare.R;
import com.evvaro.trueshare.model.Member;
import com.evvaro.trueshare.util.GsonUtil;
import com.google.gson.JsonObject;

public class PageShareHolder extends PageHolder {
    public PageShareHolder(Context context, View view) {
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

            JsonObject pagePost = obj.get("pagePost").getAsJsonObject();

            JsonObject page = pagePost.get("page").getAsJsonObject();

            // The page name is read here as well as in PageHolder because this author label is a
            // separate view.
            String pageName = page.get("name").getAsString();

            TextView tvAuthorName = (TextView) findView(R.id.tv_authorname);
            tvAuthorName.setText(pageName);


            super.bindViews(pagePost, position);


        }
    }
}
