/*
 * Shows a feed card listing gifts that friends have sent to the viewer, each in a row of a
 * non-scrolling inner list. bindData builds a fresh ReceiveGiftAdapter over the card's "loveGifts"
 * array on every bind. Each row offers two buttons, and both call MemberService.regift with the
 * row's gift id. On success, only the accepting button removes the whole card from the outer
 * SwipeToRefreshList that was passed to the constructor.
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
import com.evvaro.trueshare.activity.base.recyclelist.SwipeToRefreshList;
import com.evvaro.trueshare.activity.mine.UserActivity;
import com.evvaro.trueshare.activity.view.NoScrollListView;
import com.evvaro.trueshare.service.MemberService;
import com.evvaro.trueshare.service.communicate.ResponseCallback;
import com.evvaro.trueshare.util.DisplayUtil;
import com.evvaro.trueshare.util.ImageLoader;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * 好友主动分享
 */
public class ReceiveGiftHolder extends BaseViewHolder {

    Context context;
    View itemView;
    private NoScrollListView giftList;

    /**
     * The outer feed list, kept so that an accepted gift can remove this card from it.
     */
    private SwipeToRefreshList refreshList;

    public ReceiveGiftHolder(Context context, View view, SwipeToRefreshList list) {
        super(view);
        this.context = context;
        itemView = view;
        refreshList = list;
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
        // The card's item is captured in the adapter. Accepting any gift removes that whole card
        // from the feed, wherever it stands by then.
        giftList.setAdapter(new ReceiveGiftAdapter(gifts, feedObj));

        itemView.setFocusable(true);
    }

    /**
     * Row views come from the receive-coupon layout. The gift id and sender fields are captured
     * per row in getView.
     */
    class ReceiveGiftAdapter extends BaseAdapter {

        JsonArray gifts;
        /**
         * The whole feed entry, used as the key when removing the card from the outer list.
         */
        Object item;

        public ReceiveGiftAdapter(JsonArray list, Object item) {
            gifts = list;

            this.item = item;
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
            // A recycled row view is reused as is. All of its text, image and listeners are set
            // again below, so it never keeps the previous gift's data.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.listitem_home_selection_receive_coupon, viewGroup, false);
            }

            JsonObject giftItem = gifts.get(position).getAsJsonObject();
            final int giftId = giftItem.get("id").getAsInt();

            JsonObject sender = giftItem.get("sender").getAsJsonObject();

            // These finals let the click handlers open the sender's profile for this row's gift,
            // even after the row view is recycled.
            final String uname = sender.get("uname").getAsString();
            final String nickname = sender.get("nickname").getAsString();

            TextView textView = (TextView) view.findViewById(R.id.tv_nickname);
            textView.setText(nickname);

            String avatar = sender.get("avatar").getAsString();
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
            // Puts the gift description into a fixed message asking the viewer to send one back.
            textView.setText(String.format("我送了一张 %s给你，你能送我一张吗？", desc));

            view.findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes true as the second argument to regift. The callback does nothing, so
                    // the row and the card stay on screen.
                    MemberService.regift(giftId, true, new ResponseCallback<String>() {
                        @Override
                        public void onSuccess(String value) {
                        }
                    });
                }
            });

            view.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The toast shows at once, before the server answers. The card is removed only
                    // in the success callback, and a failure leaves it in place.
                    DisplayUtil.showToastTop("有你这样的朋友真好！");
                    MemberService.regift(giftId, false, new ResponseCallback<String>() {
                        @Override
                        public void onSuccess(String value) {
                            refreshList.removeItem(refreshList.indexOf(item));
                        }
                    });
                }
            });

            return view;
        }
    }


}
