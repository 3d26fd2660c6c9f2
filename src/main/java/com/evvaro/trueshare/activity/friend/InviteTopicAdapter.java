/*
 * Fills the invite screen's list with topics the user can share, two to a row, each with a square
 * cover sized from the screen width. A refresh fetches all topics at once through NoteApi and
 * replaces the list, and loadMore reports nothing further. Tapping a topic's cover or name adds
 * the invited member to that topic through MemberService and closes the invite screen.
 */
package com.evvaro.trueshare.activity.friend;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvaro.trueshare.R;
import com.evvaro.trueshare.util.ImageLoader;
import com.evvaro.trueshare.util.DisplayUtil;
import com.evvaro.trueshare.activity.base.recyclelist.BaseViewHolder;
import com.evvaro.trueshare.activity.base.recyclelist.ListDelegate;
import com.evvaro.trueshare.activity.base.recyclelist.RecycleAdapter;
import com.evvaro.trueshare.model.Topic;
import com.evvaro.trueshare.service.NoteApi;
import com.evvaro.trueshare.service.MemberService;
import com.evvaro.trueshare.service.communicate.ResponseCallback;

import java.util.Collections;
import java.util.List;

public class InviteTopicAdapter extends ListDelegate {

    private InviteShareActivity inviteActivity;
    private int memberId;


    public InviteTopicAdapter(InviteShareActivity inviteActivity, int memberId) {
        this.inviteActivity = inviteActivity;
        this.memberId = memberId;
    }


    @Override
    public int getSpanCount() {
        return 2;
    }

    @Override
    public int getItemSpan(int position) {
        // Each topic takes one of the two spans, so two topics fill a row.
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(inviteActivity).inflate(R.layout.topic_4_share, parent, false);
        return new TopicViewHolder(view);
    }

    @Override
    public Object getKey(Object item) {
        // No item is given a key.
        return null;
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, int position, List items) {
        ((TopicViewHolder)holder).bind(items.get(position), position);
    }


    class TopicViewHolder extends BaseViewHolder implements View.OnClickListener {
        private View itemView;
        private Topic topic;

        public TopicViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
        }

        public void bind(Object item, int position) {

            // refresh supplies only Topic items, which this cast relies on; the field keeps the
            // topic for onClick.
            topic = (Topic) item;

            // Takes the screen width minus three 8dp gaps (left, middle, right) and halves it with
            // integer division; if 8dp is 24px on a 1080px screen, the result is (1080 - 72) / 2 =
            // 504px.
            int itemWidth = (DisplayUtil.getScreenWidth()
                    - DisplayUtil.dpToPx(8.0F) * 3)
                    / 2;

            ImageView image = (ImageView)itemView.findViewById(R.id.iv_topic_cover);
            String  coverImg = "/static/topic/" + topic.image;
            ImageLoader.display(inviteActivity, coverImg, image, false);
            image.setOnClickListener(this);
            // The cover is square, with each edge equal to the item width.
            image.getLayoutParams().width = itemWidth;
            image.getLayoutParams().height = itemWidth;


            TextView descView = (TextView)itemView.findViewById(R.id.tv_topic_desc);
            descView.setText(topic.name);
            descView.setOnClickListener(this);


            // The card is as wide as its cover, and its height follows its content.
            itemView.getLayoutParams().width = itemWidth;
            itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_topic_cover:
                case R.id.tv_topic_desc:
                    //将该朋友添加到topic
                    MemberService.addFriend(memberId, topic.id, new ResponseCallback<String>() {
                        @Override
                        public void onSuccess(String data) {
                        }
                    });

                    //关闭该activity
                    inviteActivity.finish();
                    break;
            }
        }
    }



    @Override
    public void loadMore(Object lastItem, RecycleAdapter.LoadMoreCallback callback) {
        // Returns an empty list at once, because refresh delivers the whole set and there is never
        // a next page.
        callback.onLoaded(Collections.emptyList());
    }

    @Override
    public boolean replacesItemsOnRefresh() {
        // Each refresh replaces the current items instead of adding to them.
        return true;
    }

    @Override
    public void refresh(Object referenceItem, final RecycleAdapter.RefreshCallback callback) {
        NoteApi.getShareTopics(new ResponseCallback<List<Topic>>() {
            @Override
            public void onSuccess(List<Topic> data) {
                callback.onSuccess(data);
            }

            @Override
            public void onFailure(Bundle data) {
                // Both failures and errors let the base callback run first and then tell the list
                // the refresh failed.
                super.onFailure(data);
                callback.onFailure();
            }

            @Override
            public void onError(int errorCode, String info) {
                super.onError(errorCode, info);
                callback.onFailure();
            }
        });

    }
}
