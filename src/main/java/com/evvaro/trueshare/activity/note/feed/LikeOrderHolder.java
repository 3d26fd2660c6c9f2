/*
 * Binds a card showing that a member liked an order note. The liker's nickname comes from the
 * outer "member", and GoodsOrderHolder binds the nested "orderNote", so getObjectId and the avatar
 * click refer to the note and its author.
 */
package com.evvaro.trueshare.activity.note.feed;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.evvaro.trueshare.R;
import com.evvaro.trueshare.model.Member;
import com.evvaro.trueshare.util.GsonUtil;
import com.google.gson.JsonObject;

public class LikeOrderHolder extends GoodsOrderHolder {
    public LikeOrderHolder(Context context, View view) {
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

            JsonObject orderNote = obj.get("orderNote").getAsJsonObject();
            super.bindViews(orderNote, position);




        }
    }
}
