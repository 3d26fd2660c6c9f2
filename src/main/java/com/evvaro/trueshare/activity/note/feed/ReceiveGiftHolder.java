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
import com.google.a.g;
import com.google.a.l;

/**
 * 好友主动分享
 */
public class ReceiveGiftHolder extends BaseViewHolder {

    Context context;
    View itemView;
    private NoScrollListView giftList;

    private SwipeToRefreshList refreshList;

    public ReceiveGiftHolder(Context context, View view, SwipeToRefreshList list) {
        super(view);
        this.context = context;
        itemView = view;
        refreshList = list;
    }

    public void bindData(Object feedObj, int position) {
        if (!(feedObj instanceof l)) {
            return;
        }

        l itemObj = (l) feedObj;
        g gifts = itemObj.c("loveGifts").n();
        giftList = (NoScrollListView) findView(R.id.inner_list);
        // The outer list position is captured in the adapter. Accepting any gift removes that
        // whole card from the feed.
        giftList.setAdapter(new ReceiveGiftAdapter(gifts, position));

        itemView.setFocusable(true);
    }

    class ReceiveGiftAdapter extends BaseAdapter {

        g gifts;
        int position;

        public ReceiveGiftAdapter(g list, int position) {
            gifts = list;

            this.position = position;
        }

        @Override
        public int getCount() {
            return gifts.a();
        }

        @Override
        public Object getItem(int i) {
            return gifts.b(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Rows are reused. Every listener below is set again on each call, so the captured
            // giftId, uname and nickname match the current row.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.listitem_home_selection_receive_coupon, viewGroup, false);
            }

            l giftItem = gifts.b(i).m();
            final int giftId = giftItem.c("id").g();

            l sender = giftItem.c("sender").m();

            final String uname = sender.c("uname").c();
            final String nickname = sender.c("nickname").c();

            TextView textView = (TextView) view.findViewById(R.id.tv_nickname);
            textView.setText(nickname);

            String avatar = sender.c("avatar").c();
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

            String desc = giftItem.c("desc").c();

            textView = (TextView) view.findViewById(R.id.tv_goods_desc);
            // With desc "咖啡券" this reads "我送了一张 咖啡券给你，你能送我一张吗？".
            textView.setText(String.format("我送了一张 %s给你，你能送我一张吗？", desc));

            view.findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passing true declines the gift. The card stays in the feed because nothing
                    // is done with the reply.
                    MemberService.regift(giftId, true, new ResponseCallback<String>() {
                        @Override
                        public void onResponse(String value) {
                        }
                    });
                }
            });

            view.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The toast shows before the request is sent. The card is removed only once
                    // the server replies.
                    DisplayUtil.showToastTop("有你这样的朋友真好！");
                    MemberService.regift(giftId, false, new ResponseCallback<String>() {
                        @Override
                        public void onResponse(String value) {
                            refreshList.removeItem(position);
                        }
                    });
                }
            });

            return view;
        }
    }


}
