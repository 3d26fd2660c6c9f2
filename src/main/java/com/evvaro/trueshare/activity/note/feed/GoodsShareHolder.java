/*
 * Binds a card showing that one member shared another member's order note. The sharer's nickname
 * comes from the outer "member" and the note author's nickname from "orderNote.member". The nested
 * "orderNote" then goes to GoodsOrderHolder.bindViews for the rest of the card.
 */
package com.evvaro.trueshare.activity.note.feed;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.evvaro.trueshare.R;
import com.evvaro.trueshare.model.Member;
import com.evvaro.trueshare.util.GsonUtil;
import com.google.gson.JsonObject;

public class GoodsShareHolder extends GoodsOrderHolder implements View.OnClickListener {
    public GoodsShareHolder(Context context, View view) {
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

            JsonObject orderNote = obj.get("orderNote").getAsJsonObject();

            JsonObject orderNoteMember = orderNote.get("member").getAsJsonObject();

            TextView tv_authorname = (TextView) findView(R.id.tv_authorname);
            tv_authorname.setText(orderNoteMember.get("nickname").getAsString());


            // Because the inner note is passed, orderId, the avatar and its profile link all
            // belong to the note author, not to the sharer.
            super.bindViews(orderNote, position);


        }
    }
}
