package com.evvaro.trueshare.activity.mymessage;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvaro.trueshare.R;
import com.evvaro.trueshare.activity.base.recyclelist.BaseViewHolder;
import com.evvaro.trueshare.activity.base.recyclelist.ListDelegate;
import com.evvaro.trueshare.activity.base.recyclelist.RecycleAdapter;
import com.evvaro.trueshare.activity.mymessage.chat.ChatActivity;
import com.evvaro.trueshare.activity.mymessage.mycomment.MyCommentActivity;
import com.evvaro.trueshare.activity.mymessage.myfans.MyFansActivity;
import com.evvaro.trueshare.activity.mymessage.myfriend.MyFriendActivity;
import com.evvaro.trueshare.activity.mymessage.mylike.MyLikeActivity;
import com.evvaro.trueshare.activity.mymessage.mynotice.MyNoticeActivity;
import com.evvaro.trueshare.activity.view.BadgeView;
import com.evvaro.trueshare.model.NoticeCounter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Delegate for the message tab list. It holds one row whose item is the whole list of notice
 * counters, and each sub-row of that row opens its own screen.
 */
public class MessageListAdapter extends ListDelegate {

    private Context context;

    public MessageListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
        View rowView = LayoutInflater.from(context).inflate(R.layout.msg_basic_rows, null);
        return new MessageRowHolder(rowView);
    }

    @Override
    public Object getKey(Object item) {
        // Every item shares this one key, which is what refresh and loadMore receive.
        return "notice";
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, int position, List items) {
        MessageRowHolder rowHolder = (MessageRowHolder)holder;
        rowHolder.bind(items.get(position), position);
    }

    @Override
    public void loadMore(Object key, RecycleAdapter.LoadMoreCallback callback) {
        // There is never a second page, so loadMore always answers with an empty list.
        callback.onLoaded(Collections.emptyList());
    }

    @Override
    public void refresh(Object key, final RecycleAdapter.RefreshCallback callback) {
        // Counts come from NoticeCountLoader, and a failure goes straight on to the list's
        // callback.
        new NoticeCountLoader().loadCounts(new NoticeCountLoader.NoticeCountListener() {
            @Override
            public void onFailure() {
                callback.onFailure();
            }

            @Override
            public void onCountsLoaded(List<NoticeCounter> counters) {
                // the whole counter list is the single row of this list
                List models = new ArrayList();
                models.add(counters);
                callback.onSuccess(models);
            }
        });
    }

    @Override
    public boolean replacesItemsOnRefresh() {
        return true;
    }

    /**
     * Holder for the single row. It wires six clickable sub-rows and keeps their badges so onClick
     * can clear them.
     */
    class MessageRowHolder extends BaseViewHolder implements View.OnClickListener{
        BadgeView noticeBadge;
        BadgeView commentBadge;
        BadgeView likeBadge;
        BadgeView fansBadge;
        BadgeView friendsBadge;
        BadgeView chatBadge;
        private View rowView;

        public MessageRowHolder(View itemView) {
            super(itemView);
            rowView = itemView;
        }

        /**
         * Returns the count of the first counter with the given type. Returns 0 when counts is
         * null or no counter matches, and since the loader drops zero counts, a missing type means
         * nothing unread.
         */
        private int countOfType(int type, List<NoticeCounter> counts){
            int count = 0;
            if(counts != null) {
                for (NoticeCounter counter : counts) {
                    if(counter.dataType == type){
                        count = counter.count;
                        break;
                    }
                }
            }
            return count;
        }

        public void bind(Object item, int position) {
            // Listeners are set on every bind because the holder may be rebound after each
            // refresh.
            rowView.findViewById(R.id.row_friends).setOnClickListener(this);
            rowView.findViewById(R.id.row_fans).setOnClickListener(this);
            rowView.findViewById(R.id.row_comment).setOnClickListener(this);
            rowView.findViewById(R.id.row_like).setOnClickListener(this);
            rowView.findViewById(R.id.row_notice).setOnClickListener(this);
            rowView.findViewById(R.id.row_chat).setOnClickListener(this);

            // The item is the counter list that refresh wrapped as the single model.
            List<NoticeCounter> counts = (List<NoticeCounter>)item;

            // the numbers are NoticeCounter data types
            friendsBadge = (BadgeView) rowView.findViewById(R.id.badge_friends);
            friendsBadge.setBadgeCount(countOfType(7, counts));

            fansBadge = (BadgeView) rowView.findViewById(R.id.badge_fans);
            fansBadge.setBadgeCount(countOfType(1, counts));

            commentBadge = (BadgeView) rowView.findViewById(R.id.badge_comment);
            commentBadge.setBadgeCount(countOfType(3, counts));

            likeBadge = (BadgeView) rowView.findViewById(R.id.badge_like);
            likeBadge.setBadgeCount(countOfType(2, counts));

            noticeBadge = (BadgeView) rowView.findViewById(R.id.badge_notice);
            noticeBadge.setBadgeCount(countOfType(6, counts));

            chatBadge = (BadgeView) rowView.findViewById(R.id.badge_chat);
            chatBadge.setBadgeCount(countOfType(5, counts));

        }

        /**
         * Each sub-row opens its screen and clears its own badge at once on the client. The next
         * refresh sets the badge again from the server's counts.
         */
        @Override
        public void onClick(View row) {
            int id = row.getId();
            Intent intent;
            switch (id){
                case R.id.row_friends:
                    intent = new Intent(context, MyFriendActivity.class);
                    context.startActivity(intent);
                    friendsBadge.setBadgeCount(0);
                    break;
                case R.id.row_fans:
                    intent = new Intent(context, MyFansActivity.class);
                    context.startActivity(intent);
                    fansBadge.setBadgeCount(0);
                    break;
                case R.id.row_comment:
                    intent = new Intent(context, MyCommentActivity.class);
                    context.startActivity(intent);
                    commentBadge.setBadgeCount(0);
                    break;
                case R.id.row_like:
                    intent = new Intent(context, MyLikeActivity.class);
                    context.startActivity(intent);
                    likeBadge.setBadgeCount(0);
                    break;
                case R.id.row_notice:
                    intent = new Intent(context, MyNoticeActivity.class);
                    context.startActivity(intent);
                    noticeBadge.setBadgeCount(0);
                    break;
                case R.id.row_chat:
                    intent = new Intent(context, ChatActivity.class);
                    context.startActivity(intent);
                    chatBadge.setBadgeCount(0);
                    break;
            }

        }
    }
}
