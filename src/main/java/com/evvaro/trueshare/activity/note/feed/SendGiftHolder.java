/*
 * Shows a feed card listing gifts the viewer can send to friends, one row per entry of "loveGifts"
 * in a non-scrolling inner list. bindData builds a fresh SendGiftAdapter on every bind. Each row
 * shows the receiver's avatar, nickname and the gift description. Tapping the heart calls
 * MemberService.sendGift with the gift id and the receiver's member id.
 */
package com.evvaro.trueshare.activity.note.feed;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvaro.trueshare.R;
import com.evvaro.trueshare.activity.base.recyclelist.BaseViewHolder;
import com.evvaro.trueshare.activity.mine.UserActivity;
import com.evvaro.trueshare.activity.view.NoScrollListView;
import com.evvaro.trueshare.service.MemberService;
import com.evvaro.trueshare.service.communicate.ResponseCallback;
import com.evvaro.trueshare.util.ImageLoader;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * 送出的好友礼物列表显示
 */
public class SendGiftHolder extends BaseViewHolder {
    Context context;
    View itemView;
    private NoScrollListView giftList;

    public SendGiftHolder(Context context, View view) {
        super(view);
        this.context = context;
        itemView = view;
    }

    /**
     * Any value that is not a JsonObject leaves the previous adapter in place.
     */
    public void bindData(Object feedObj, int position) {
        if (!(feedObj instanceof JsonObject)) {
            return;
        }

        JsonObject itemObj = (JsonObject) feedObj;
        JsonArray gifts = itemObj.get("loveGifts").getAsJsonArray();
        giftList = (NoScrollListView) findView(R.id.inner_list);
        giftList.setAdapter(new SendGiftAdapter(gifts));

        itemView.setFocusable(true);
    }

    /**
     * Row views come from the send-coupon layout. The ids and names are captured per row in
     * getView.
     */
    class SendGiftAdapter extends BaseAdapter {
        JsonArray gifts;

        public SendGiftAdapter(JsonArray list) {
            gifts = list;
        }

        @Override
        public int getCount() {
            return gifts.size();
        }

        @Override
        public Object getItem(int position) {
            return gifts.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // A recycled row view is reused. Its text, avatar and click listeners are set again
            // below for the current gift.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.listitem_home_selection_send_coupon, viewGroup, false);
            }

            JsonObject giftItem = gifts.get(position).getAsJsonObject();
            final int giftId = giftItem.get("id").getAsInt();

            JsonObject receiver = giftItem.get("receiver").getAsJsonObject();

            // The receiver's "member_id" is sent with the gift id when the heart is tapped.
            final int memberId = receiver.get("member_id").getAsInt();
            final String uname = receiver.get("uname").getAsString();
            final String nickname = receiver.get("nickname").getAsString();

            TextView textView = (TextView) view.findViewById(R.id.tv_nickname);
            textView.setText(nickname);

            String avatar = receiver.get("avatar").getAsString();
            ImageView imageView = (ImageView) view.findViewById(R.id.iv_avatar);
            String url = "/static/avatar/" + avatar;
            ImageLoader.display(context, url, imageView, true);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, UserActivity.class);
                    intent.putExtra("nickname", nickname);
                    intent.putExtra("uname", uname);
                    context.startActivity(intent);
                }
            });

            String desc = giftItem.get("desc").getAsString();

            textView = (TextView) view.findViewById(R.id.tv_goods_desc);
            // The description is prefixed with "送给朋友 ".
            textView.setText("送给朋友 " + desc);

            final ImageView heartView = (ImageView) view.findViewById(R.id.iv_heart);
            heartView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The heart is marked sent and made unclickable before the request goes out,
                    // so one row can't send twice. The callback is empty, and nothing is written
                    // back to the JSON.
                    heartView.setImageResource(R.drawable.heart_ok);
                    heartView.setClickable(false);

                    MemberService.sendGift(giftId, memberId, new ResponseCallback<String>() {
                        @Override
                        public void onSuccess(String value) {

                        }
                    });
                }
            });

            return view;
        }
    }
}
