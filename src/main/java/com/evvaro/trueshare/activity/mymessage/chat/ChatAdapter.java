/*
 * Supplies the chat list. The first refresh fetches both members' profiles, then the first page of
 * messages, and loadMore asks for further pages by message id. Each row is typed by whether its
 * sender id equals myId, which chooses a right- or left-aligned layout and the matching nickname
 * and avatar. After the first page is delivered, the adapter scrolls to the end and, once per
 * adapter, schedules ChatActivity.sendPresetMessage 400 ms later. ChatActivity reads myId and
 * yourId directly when it builds outgoing messages.
 */
package com.evvaro.trueshare.activity.mymessage.chat;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvaro.trueshare.R;
import com.evvaro.trueshare.activity.base.recyclelist.BaseViewHolder;
import com.evvaro.trueshare.activity.base.recyclelist.ListDelegate;
import com.evvaro.trueshare.activity.base.recyclelist.RecycleAdapter;
import com.evvaro.trueshare.activity.base.recyclelist.SwipeToRefreshList;
import com.evvaro.trueshare.model.ConversationMsg;
import com.evvaro.trueshare.service.ChatService;
import com.evvaro.trueshare.service.MemberService;
import com.evvaro.trueshare.service.communicate.ResponseCallback;
import com.evvaro.trueshare.util.GsonUtil;
import com.evvaro.trueshare.util.ImageLoader;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.List;

public class ChatAdapter extends ListDelegate<ConversationMsg, Integer> {
    /**
     * Both ids are 0 until the profile response arrives, which the first refresh waits for.
     * getItemType and bindData compare sender ids against myId.
     */
    int myId, yourId;
    private String myNickname, myAvatar, yourNickname, yourAvatar;

    /**
     * Id of the last message in the first page, set in loadFirstPage.
     */
    private Integer lastMessageId;
    /**
     * Guards the preset send so that a repeated first-page load cannot schedule it twice.
     */
    private boolean presetSendScheduled = false;

    private ChatActivity activity;
    private SwipeToRefreshList refreshList;

    public ChatAdapter(ChatActivity  activity, SwipeToRefreshList refreshList) {
        this.activity = activity;
        this.refreshList = refreshList;
    }

    /**
     * Missing profile fields fall back to 0 or an empty string. On success the same callback is
     * handed on to loadFirstPage, so the refresh completes only after both requests. Either
     * failure path ends the refresh through onFailure.
     */
    private void loadUserInfo(final RecycleAdapter.RefreshCallback callback) {
        MemberService.getChatProfiles(1, new ResponseCallback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject jsonObject) {
                myId = GsonUtil.getInt(jsonObject, "my_id", 0);
                myNickname = GsonUtil.getString(jsonObject, "my_nickname", "");
                myAvatar = GsonUtil.getString(jsonObject, "my_avatar", "");

                yourId = GsonUtil.getInt(jsonObject, "your_id", 0);
                yourNickname = GsonUtil.getString(jsonObject, "your_nickname", "");
                yourAvatar = GsonUtil.getString(jsonObject, "your_avatar", "");
                loadFirstPage(callback);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                callback.onFailure();
            }

            @Override
            public void onFailure(Bundle errBundle) {
                callback.onFailure();
            }
        });
    }

    @Override
    public int getItemType(int index, List<ConversationMsg> items) {
        ConversationMsg message = items.get(index);
        // Type 0 means a message from this user and type 1 any other sender; createViewHolder
        // relies on the same numbering.
        if (message.sender.member_id == myId) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int itemType) {
        // Type 0 uses the right-hand layout and every other type the left-hand one; both are bound
        // by ChatViewHolder.
        if (itemType == 0)  {
            View view = LayoutInflater.from(activity).inflate(R.layout.listitem_chat_right_text, null);
            return new ChatViewHolder(view);
        } else {
            View view = LayoutInflater.from(activity).inflate(R.layout.listitem_chat_left_text, null);
            return new ChatViewHolder(view);
        }
    }

    @Override
    public Integer getKey(ConversationMsg item) {
        // Paging key. A message added by ChatActivity has no id until its send succeeds.
        return item.id;
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder viewHolder, int index, List<ConversationMsg> items) {
        if (viewHolder instanceof ChatViewHolder) {
            ConversationMsg message = items.get(index);
            ((ChatViewHolder) viewHolder).bindData(message, index);
        }
    }

    @Override
    public void loadMore(Integer lastId, final RecycleAdapter.LoadMoreCallback callback) {
        // Passes the key of the last loaded item to fetch the following page. Either kind of
        // failure calls reset on the callback rather than onLoaded.
        ChatService.getChatMessages(lastId, new ResponseCallback<List<ConversationMsg>>() {
            @Override
            public void onSuccess(List<ConversationMsg> messages) {
                callback.onLoaded(messages);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                callback.reset();
            }

            @Override
            public void onFailure(Bundle errBundle) {
                callback.reset();
            }
        }, activity);
    }

    @Override
    public void refresh(Integer lastId, RecycleAdapter.RefreshCallback callback) {
        // Only the first refresh, made while no key exists yet, queries the server, after the
        // profiles. Any later refresh reports an empty list, so older history can only arrive
        // through loadMore.
        if (lastId != null) {
            callback.onSuccess(Collections.<ConversationMsg>emptyList());
        } else {
            loadUserInfo(callback);
        }
    }

    private void loadFirstPage(final RecycleAdapter.RefreshCallback callback) {
        ChatService.getChatMessages(null, new ResponseCallback<List<ConversationMsg>>() {
            @Override
            public void onSuccess(List<ConversationMsg> messages) {
                // The rows are handed to the list before the scroll, so scrollToLast runs after
                // the new page is delivered.
                callback.onSuccess(messages);

                if (messages != null && !messages.isEmpty()) {
                    refreshList.scrollToLast();
                    // Takes the final element of the page; for example, a page with ids 5, 6 and 7
                    // stores 7.
                    ConversationMsg lastMsg = messages.get(messages.size()-1);
                    lastMessageId = lastMsg.id;
                }

                // Scheduled even when the page is empty, and only once per adapter. The 400 ms
                // delay is posted on the list view, after the rows have been delivered.
                if (!presetSendScheduled) {
                    presetSendScheduled = true;
                    refreshList.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            activity.sendPresetMessage();
                        }
                    }, 400);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                callback.onFailure();
            }

            @Override
            public void onFailure(Bundle errBundle) {
                callback.onFailure();
            }
        }, activity);
    }

    @Override
    public boolean isReversed() {
        return true;
    }


    class ChatViewHolder extends BaseViewHolder {
        private ImageView avatarView;
        private TextView sendTimeView;
        private TextView nicknameView;
        private TextView contentView;

        public ChatViewHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_userhead);
            sendTimeView = (TextView) itemView.findViewById(R.id.tv_sendtime);
            nicknameView = (TextView) itemView.findViewById(R.id.tv_username);
            contentView = (TextView) itemView.findViewById(R.id.tv_chatcontent);
        }

        /**
         * Shows the profile fields that loadUserInfo stored. Avatar file names are joined to a
         * fixed path, so "a.png" becomes "/static/avatar/a.png".
         */
        public void bindData(Object data, int position) {
            ConversationMsg message = (ConversationMsg) data;
            contentView.setText(message.msg);
            sendTimeView.setText(message.sendTime);

            // Uses the same test as getItemType, so the name and avatar match the side of the
            // layout.
            if (message.sender.member_id == myId) {
                nicknameView.setText(myNickname);
                String url = "/static/avatar/" + myAvatar;
                ImageLoader.display(activity, url, avatarView, true);
            } else {
                nicknameView.setText(yourNickname);
                String url = "/static/avatar/" + yourAvatar;
                ImageLoader.display(activity, url, avatarView, true);
            }
        }
    }
}
