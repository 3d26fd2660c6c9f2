/*
 * Feeds a three-column member home page to the shared recycle list. The page holds one profile
 * row, a grid of the member's notes, a header row, and then a grid of friends. refresh chains
 * three requests, for the profile, the notes and the friends, and delivers one combined list.
 * loadMore fetches the next page of notes and then the next page of friends. The interceptor then
 * places each kind in its own section. noteList, friendList and userInfo are shared state. The
 * paging cursors come from the two lists, getItemSpan reads noteList's size, and the profile
 * holder reads and edits userInfo when follow and friend buttons are clicked.
 */
package com.evvaro.trueshare.activity.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvaro.trueshare.R;
import com.evvaro.trueshare.activity.base.recyclelist.BaseViewHolder;
import com.evvaro.trueshare.activity.base.recyclelist.ListDelegate;
import com.evvaro.trueshare.activity.base.recyclelist.RecycleAdapter;
import com.evvaro.trueshare.activity.base.recyclelist.RecycleAdapter.ListInterceptor;
import com.evvaro.trueshare.activity.base.recyclelist.RecycleAdapter.LoadMoreCallback;
import com.evvaro.trueshare.activity.base.recyclelist.RecycleAdapter.RefreshCallback;
import com.evvaro.trueshare.activity.friend.AcceptShareActivity;
import com.evvaro.trueshare.activity.note.detail.NoteDetailActivity;
import com.evvaro.trueshare.activity.view.ActionSheetDialog;
import com.evvaro.trueshare.model.note.Note;
import com.evvaro.trueshare.service.CommentService;
import com.evvaro.trueshare.service.MemberService;
import com.evvaro.trueshare.service.NoteApi;
import com.evvaro.trueshare.service.communicate.ResponseCallback;
import com.evvaro.trueshare.util.DisplayUtil;
import com.evvaro.trueshare.util.GsonUtil;
import com.evvaro.trueshare.util.ImageLoader;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class UserHomeAdapter extends ListDelegate {

    /**
     * Holds the notes shown, in order. A successful refresh replaces its contents, and each
     * loadMore page that arrives is appended to it.
     */
    private List<Note> noteList = new ArrayList<>();
    /**
     * Holds the friends fetched so far. The "relationId" of its last entry is the friends cursor
     * for loadMore.
     */
    private final List<JsonObject> friendList = new
            ArrayList<>();
    private Context context;
    /**
     * Both buttons stay null until a profile row has been bound.
     */
    private TextView followButton;
    private TextView friendButton;
    /**
     * Holds the profile from the last successful getProfile. It is the same object placed at list
     * position 0, so edits made by the follow and friend handlers change the data that row binds
     * from.
     */
    private JsonObject userInfo;
    private String uname;

    /**
     * uname selects the member whose profile, notes and friends are requested. Nothing in the
     * adapter changes it after construction.
     */
    public UserHomeAdapter(Context context, String uname) {
        this.context = context;
        this.uname = uname;
    }

    /**
     * This is the second step of refresh. The same RefreshCallback is passed on to loadFriends, so
     * exactly one onSuccess or onFailure ends the chain.
     */
    private void loadNotes(final RefreshCallback callback){
        NoteApi.getNotesOfUser(this.uname, -1, new ResponseCallback<List<Note>>() {
            @Override
            public void onSuccess(List<Note> notes) {
                // Friends are loaded only after notes, because the list built there needs both
                // userInfo and the notes.
                loadFriends(notes, callback);
            }

            @Override
            public void onError(int codeError, String error) {
                super.onError(codeError, error);
                callback.onFailure();
            }

            @Override
            public void onFailure(Bundle errorResponse) {
                super.onFailure(errorResponse);
                callback.onFailure();
            }
        });
    }

    /**
     * This is the third step of refresh. The notes from loadNotes are held in this call and stored
     * only when the friends request succeeds.
     */
    private void loadFriends(final List<Note> notes, final RefreshCallback callback){
        // When the UserActivity is stopped or finishing, no request is made and the refresh fails.
        if (context instanceof UserActivity && ((UserActivity)context).isStoppedOrFinishing()) {
            callback.onFailure();
        } else {
            // The stopped check above runs once, before the request. The response is handled
            // whether or not the activity has stopped since then.
            MemberService.getFriends(uname, -1, new ResponseCallback<List<JsonObject>>() {
                @Override
                public void onSuccess(List<JsonObject> friends) {
                    // friendList is rebuilt from the first friends page, so the next loadMore
                    // cursor starts from these friends.
                    friendList.clear();
                    friendList.addAll(friends);
                    // The old notes are replaced only once the whole refresh succeeds, so a
                    // failed refresh keeps them with the list it leaves shown.
                    noteList.clear();
                    noteList.addAll(notes);

                    // For example, 4 notes and 2 friends give 8 items: the profile at 0, notes at
                    // 1 to 4, the header at 5, and friends at 6 and 7.
                    List<Object> data = new ArrayList<>();
                    // The display order is the profile, then the notes, then the "friend_header"
                    // marker, then the friends. getItemSpan, getItemType and onLoadMoreData all
                    // depend on this order.
                    data.add(userInfo);
                    data.addAll(noteList);
                    data.add("friend_header");
                    data.addAll(friends);
                    callback.onSuccess(data);
                }

                @Override
                public void onError(int codeError, String error) {
                    super.onError(codeError, error);
                    callback.onFailure();
                }

                @Override
                public void onFailure(Bundle errorResponse) {
                    super.onFailure(errorResponse);
                    callback.onFailure();
                }
            }, context);
        }
    }

    @Override
    public int getSpanCount() {
        // There are three columns. Notes and friends each take one column, so they tile three to a
        // row.
        return 3;
    }

    @Override
    public int getItemSpan(int i) {
        // Row 0 is the profile and row noteList.size() + 1 is the friend header, and both take all
        // three columns. With 4 notes the header sits at index 5. This holds only while noteList
        // matches the notes in the displayed list.
        return i == 0 || i == noteList.size() + 1 ? 3 : 1;
    }

    @Override
    public int getItemType(int i, List list) {
        // Position 0 is always the profile row, whatever it holds. Anything that is neither a Note
        // nor the header marker is treated as a friend.
        if (i == 0) {
            return 0;
        } else if (list.get(i) instanceof Note) {
            return 1;
        } else if ("friend_header".equals(list.get(i))) {
            return 2;
        }
        return 3;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
        // Types 0 to 3 match getItemType: profile, note, header and friend.
        if (viewType == 0) {
            View view = LayoutInflater.from(context).inflate(R.layout.activity_user_basic, parent, false);
            return new UserInfoViewHolder(context, view);
        } else if (viewType == 1) {
            View view = LayoutInflater.from(context).inflate(R.layout.mynote_item, parent, false);
            return new NoteViewHolder(context, view);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(context).inflate(R.layout.activity_mine_friend_title, parent, false);
            return new FriendTitleViewHolder(context, view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.activity_mine_friends, parent, false);
            // Any type other than 0, 1 or 2 gets a friend row.
            return new FriendViewHolder(context, view);
        }
    }

    @Override
    public Object getKey(Object value) {
        if (value instanceof Note) {
            // Notes are keyed by their id as a string, and all other items share one key.
            return String.valueOf(((Note) value).id);
        }
        // loadMore ignores the key it is given, so none of these keys serves as a paging cursor.
        return "";
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, int pos, List data) {
        // The friend header (type 2) has nothing to bind.
        if (holder.getItemViewType() == 0) {
            ((UserInfoViewHolder)holder).bind(data.get(pos), pos);
        } else if (holder.getItemViewType() == 1) {
            ((NoteViewHolder)holder).bind(data.get(pos), pos);
        } else if (holder.getItemViewType() == 3) {
            ((FriendViewHolder)holder).bind(data.get(pos), pos);
        }
    }

    @Override
    public void loadMore(Object key, final LoadMoreCallback callback) {
        // The paging cursors are the id of the last loaded note and the relationId of the last
        // loaded friend, or 0 when that list is empty. The first page in loadNotes and loadFriends
        // passes -1 instead.
        final int lastId = noteList.isEmpty() ? 0 : noteList.get(noteList.size() - 1).id;
        // GsonUtil.getInt supplies 0 when the last friend has no "relationId", the same cursor an
        // empty list gives.
        final int relationId = friendList.isEmpty() ? 0 :
                GsonUtil.getInt(friendList.get(friendList.size() - 1), "relationId", 0);
        NoteApi.getNotesOfUser(uname, lastId, new ResponseCallback<List<Note>>() {
            @Override
            public void onSuccess(final List<Note> newNotes) {
                // The notes page is fetched first, then the friends page. The result handed on
                // lists the new notes before the new friends, and onLoadMoreData splits them again
                // by type.
                noteList.addAll(newNotes);
                // newNotes are added to noteList before the friends request, so the header index
                // in getItemSpan already counts them when they are inserted. For example, 20 notes
                // plus 5 new ones put the header at 26.
                MemberService.getFriends(uname, relationId, new ResponseCallback<List<JsonObject>>() {
                    @Override
                    public void onSuccess(List<JsonObject> newFriends) {
                        List<Object> data = new ArrayList<>();
                        // friendList grows only when the friends page succeeds, so a failed page
                        // leaves the friends cursor where it was.
                        friendList.addAll(newFriends);
                        data.addAll(newNotes);
                        data.addAll(newFriends);
                        callback.onLoaded(data);
                    }

                    @Override
                    public void onError(int codeError, String error) {
                        super.onError(codeError, error);
                        onFriendsFailed();
                    }

                    @Override
                    public void onFailure(Bundle errorResponse) {
                        super.onFailure(errorResponse);
                        onFriendsFailed();
                    }

                    // The new notes are already in noteList, so they are still handed on.
                    private void onFriendsFailed() {
                        // With no new notes and the friends page failed, there is nothing to
                        // insert, so the load ends with reset. For example, 3 new notes are still
                        // delivered as a list of 3 items.
                        if (newNotes.isEmpty()) callback.reset();
                        else callback.onLoaded(new ArrayList<Object>(newNotes));
                    }
                }, context);
            }

            @Override
            public void onError(int codeError, String error) {
                super.onError(codeError, error);
                // A failed notes page ends with reset before any friends request is made, and
                // noteList is left unchanged.
                callback.reset();
            }

            @Override
            public void onFailure(Bundle errorResponse) {
                super.onFailure(errorResponse);
                callback.reset();
            }
        });
    }

    @Override
    public void refresh(Object key, final RefreshCallback callback) {
        // userInfo is replaced as soon as the profile arrives, even if the notes or friends step
        // fails later.
        MemberService.getProfile(uname, new ResponseCallback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject profile) {
                // Refresh runs the profile, then the notes, then the friends. A failure at any
                // step ends the chain with callback.onFailure().
                userInfo = profile;
                loadNotes(callback);
            }

            @Override
            public void onError(int codeError, String error) {
                super.onError(codeError, error);
                callback.onFailure();
            }

            @Override
            public void onFailure(Bundle errorResponse) {
                super.onFailure(errorResponse);
                callback.onFailure();
            }
        });
    }

    @Override
    public boolean replacesItemsOnRefresh() {
        return true;
    }

    @Override
    public int getPageSize() {
        // Returns 20 to the shared list. The requests made here send no page size of their own.
        return 20;
    }

    @Override
    public ListInterceptor getInterceptor() {
        // A new interceptor is built on every call. It holds no state and works only on the list
        // and adapter passed in.
        return new ListInterceptor() {
            @Override
            public void onRefreshData(List list, List newList, RecycleAdapter adapter) {
                // A refresh replaces the whole list and redraws every row.
                list.clear();
                list.addAll(newList);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onLoadMoreData(List list, List newList, RecycleAdapter adapter) {
                List<Note> newNotes = new ArrayList<>();
                List<JsonObject> newFriends = new ArrayList<>();
                for (Object o : newList) {
                    // Every item that is not a Note is cast to JsonObject, so newList must hold
                    // only those two types.
                    if (o instanceof Note) newNotes.add((Note) o);
                    else newFriends.add((JsonObject) o);
                }
                // new notes go right before the friend section header
                if (!newNotes.isEmpty()) {
                    // Relies on the header marker being in the list, which every successful
                    // refresh adds. Without it the new notes are not inserted.
                    for (int i = 0; i < list.size(); i++) {
                        if ("friend_header".equals(list.get(i))) {
                            // Inserting at the header index pushes the header and every friend
                            // down. For example, a header at 21 with 3 new notes moves to 24,
                            // which matches noteList.size() + 1 because noteList has already
                            // grown.
                            list.addAll(i, newNotes);
                            adapter.notifyItemRangeInserted(i, newNotes.size());
                            break;
                        }
                    }
                }
                if (!newFriends.isEmpty()) {
                    // Friends form the last section, so new ones are appended at the end.
                    int start = list.size();
                    // The insert notice starts at the old end of the list, so rows already shown
                    // are not redrawn.
                    list.addAll(newFriends);
                    adapter.notifyItemRangeInserted(start, newFriends.size());
                }
            }

        };
    }

    // user profile header
    class UserInfoViewHolder extends BaseViewHolder implements View.OnClickListener, ActionSheetDialog.ItemClickListener {
        /**
         * Follow and friend state live in userInfo, which the adapter owns. These fields keep
         * values copied on the last friend-button click.
         */
        private int friendState = 0;
        /**
         * This is the "memberId" from userInfo, or 0 when the key is absent. It is sent by
         * addFriend, acceptFriend and removeFriend.
         */
        private int memberId = 0;
        private String targetUname = "";
        private View itemView;
        private Context context;
        private int menuMode = 0;

        public UserInfoViewHolder(Context context, View itemView) {
            super(itemView);
            this.context = context;
            this.itemView = itemView;
        }

        public void bind(Object obj, int pos) {
            // Only a JsonObject is bound. Because getItemType forces type 0 at position 0, any
            // other item there leaves the row as it was.
            if (obj instanceof JsonObject) {
                JsonObject info = (JsonObject) obj;
                //头像
                ImageView avatar = (ImageView) itemView.findViewById(R.id.avatar_icon);
                // A JSON null avatar skips loading, so no new image is set on the view.
                if (!info.get("avatar").isJsonNull()) {
                    String url = "/static/avatar/" + info.get("avatar").getAsString();
                    ImageLoader.display(context, url, avatar);
                }

                //昵称
                TextView nickname = (TextView) itemView.findViewById(R.id.nickname);
                // The nickname, level, counts, "isFollowed" and "isFriend" are read without
                // defaults, so the profile is expected to carry all of them.
                nickname.setText(info.get("nickname").getAsString());
                //等级
                TextView level = (TextView) itemView.findViewById(R.id.level);
                // The level and the three counts are read with getAsString, so numeric JSON values
                // are shown as their text.
                level.setText(info.get("level").getAsString());
                //місто
                TextView location = (TextView) itemView.findViewById(R.id.location);
                if (!info.get("location").isJsonNull()) {
                    location.setText(info.get("location").getAsString());
                    location.setVisibility(View.VISIBLE);
                } else {
                    location.setVisibility(View.GONE);
                }
                //笔记数量
                TextView note = (TextView) itemView.findViewById(R.id.number_of_note);
                note.setText(info.get("numberOfNote").getAsString());
                //粉丝数量
                TextView fan = (TextView) itemView.findViewById(R.id.number_of_fans);
                fan.setText(info.get("numberOfFans").getAsString());
                //关注数量
                TextView followed = (TextView) itemView.findViewById(R.id.number_of_followed);
                followed.setText(info.get("numberOfFollowing").getAsString());
                //关注按钮
                followButton = (TextView) itemView.findViewById(R.id.follow_button);
                // followButton and friendButton are adapter fields, so the click handlers act on
                // the buttons of the most recently bound profile row.
                setFollowButton(info.get("isFollowed").getAsInt() == 1);
                followButton.setOnClickListener(this);
                //好友按钮
                friendButton = (TextView) itemView.findViewById(R.id.friend_button);
                setFriendButton(info.get("isFriend").getAsInt());
                friendButton.setOnClickListener(this);
            }
        }

        /**
         * For isFriend, state 1 shows waitBtnTitle, 2 shows friBtnTitle, 3 shows acceptFriend2,
         * and any other value shows addfriBtnTitle.
         */
        private void setFriendButton(int state) {
            // States 1 and 2 share one text color and background. State 3 shares the other pair
            // with the default.
            switch (state) {
                case 1:
                    friendButton.setText(R.string.waitBtnTitle);
                    friendButton.setTextColor(context.getResources().getColor(R.color.white));
                    friendButton.setBackgroundResource(R.drawable.common_bg_round_gray_eb);
                    break;
                case 2:
                    friendButton.setText(R.string.friBtnTitle);
                    friendButton.setTextColor(context.getResources().getColor(R.color.white));
                    friendButton.setBackgroundResource(R.drawable.common_bg_round_gray_eb);
                    break;
                case 3:
                    friendButton.setText(R.string.acceptFriend2);
                    friendButton.setTextColor(context.getResources().getColor(R.color.cpb_white));
                    friendButton.setBackgroundResource(R.drawable.common_round_red_to_gray);
                    break;
                default:
                    friendButton.setText(R.string.addfriBtnTitle);
                    friendButton.setTextColor(context.getResources().getColor(R.color.cpb_white));
                    friendButton.setBackgroundResource(R.drawable.common_round_red_to_gray);
            }
        }

        // 关注
        private void onFollowClicked(View v) {
            // data is userInfo itself, not a copy, so the toggle shows up in the profile item held
            // in the list.
            JsonObject data = userInfo;
            // The button and userInfo change before the request is sent, and the response handlers
            // here do not touch them.
            if (data.get("isFollowed").getAsInt() == 0) {
                ((TextView) v).setText(context.getString(R.string.has_follow));
                data.remove("isFollowed");
                data.addProperty("isFollowed", 1);
                setFollowButton(true);
                // The request uses the "uname" stored in userInfo, not the uname field of the
                // adapter.
                CommentService.follow(data.get("uname").getAsString(), new ResponseCallback<String>() {
                    @Override
                    public void onSuccess(String obj) {
                    }
                });
            } else {
                ((TextView) v).setText(context.getString(R.string.follow_it));
                data.remove("isFollowed");
                data.addProperty("isFollowed", 0);
                setFollowButton(false);
                CommentService.unfollow(data.get("uname").getAsString(), new ResponseCallback<String>() {
                    @Override
                    public void onSuccess(String obj) {
                    }
                });
            }
        }

        /**
         * Sets both the label and the selected flag, so the button's look always matches the state
         * passed in.
         */
        private void setFollowButton(boolean state) {
            if (state) {
                followButton.setText(R.string.has_follow);
                followButton.setSelected(true);
            } else {
                followButton.setText(R.string.follow_it);
                followButton.setSelected(false);
            }
        }

        // 好友
        private void onFriendClicked(View v) {
            // data is final so that the acceptFriend callback can read isFollowed again when its
            // response arrives.
            final JsonObject data = userInfo;
            // memberId and targetUname are saved here because onItemClick uses them for the action
            // sheet opened below.
            friendState = data.get("isFriend").getAsInt();
            memberId = GsonUtil.getInt(data, "memberId", 0);
            targetUname = data.get("uname").getAsString();
            // State 0 sends a request, shows the pending state 1, and also follows the user if not
            // yet followed. A click in state 1 does nothing.
            if (friendState == 0) {
                // For example, a member who is neither a friend nor followed ends with isFriend 1
                // and isFollowed 1, after a follow request and then an addFriend request.
                friendState = 1;
                data.addProperty("isFriend", friendState);
                setFriendButton(friendState);
                if (data.get("isFollowed").getAsInt() == 0) {
                    onFollowClicked(followButton);
                }

                // null is passed as the second argument of addFriend, and its response changes
                // nothing.
                MemberService.addFriend(memberId, null, new ResponseCallback<String>() {
                    @Override
                    public void onSuccess(String obj) {
                    }
                });
            } else if (friendState == 3) {
                // 接受
                friendState = 2;
                // Accepting shows state 2 at once, before any request is sent.
                data.addProperty("isFriend", friendState);
                setFriendButton(friendState);

                // AcceptShareActivity opens only when a friendRequest entry is present. It gets
                // that entry's ownerNickname, topicImage and topicName, each defaulting to empty.
                if (data.get("friendRequest") != null) {
                    JsonObject request = data.get("friendRequest").getAsJsonObject();
                    String nickname = GsonUtil.getString(request, "ownerNickname", "");
                    String topicImage = GsonUtil.getString(request, "topicImage", "");
                    String topicName = GsonUtil.getString(request, "topicName", "");
                    Intent intent = new Intent(context, AcceptShareActivity.class);
                    intent.putExtra("nickname", nickname);
                    intent.putExtra("topicImage", topicImage);
                    intent.putExtra("topicName", topicName);
                    context.startActivity(intent);
                }
                // The accept request is skipped when memberId is 0, but the follow below still
                // runs.
                if (memberId != 0) {
                    MemberService.acceptFriend(memberId, new ResponseCallback<String>() {
                        @Override
                        public void onSuccess(String obj) {
                            // The follow call below normally sets isFollowed to 1 before this
                            // response arrives, so this check usually finds it already set.
                            if (data.get("isFollowed").getAsInt() == 0) {
                                onFollowClicked(followButton);
                            }
                        }
                    });
                }

                // This follows the member if not already followed, so accepting always ends with
                // isFollowed 1 in userInfo.
                if (data.get("isFollowed").getAsInt() == 0) {
                    onFollowClicked(followButton);
                }
            } else if (friendState == 2) {
                // State 2 opens an action sheet. menuMode records which buttons it shows: 1 means
                // only "删除好友" (when not following), and 0 means "取消关注" then "删除好友".
                if (data.get("isFollowed").getAsInt() == 0) {
                    // The sheet's buttons and menuMode are set before showSheet, so onItemClick
                    // reads the mode that matches the sheet on screen.
                    ActionSheetDialog deleteFriend = new ActionSheetDialog(context);
                    deleteFriend.setCancelTitle(context.getString(R.string.cancel));
                    // The button titles are literal strings. onItemClick matches them by position,
                    // so reordering the titles changes which action runs.
                    deleteFriend.setButtonTitles("删除好友");
                    deleteFriend.setOnItemClickListener(this);
                    deleteFriend.setCancelOnTouchOutside(true);
                    menuMode = 1;
                    deleteFriend.showSheet();
                } else {
                    ActionSheetDialog deleteFriend = new ActionSheetDialog(context);
                    deleteFriend.setCancelTitle(context.getString(R.string.cancel));
                    deleteFriend.setButtonTitles("取消关注", "删除好友");
                    deleteFriend.setOnItemClickListener(this);
                    deleteFriend.setCancelOnTouchOutside(true);
                    menuMode = 0;
                    deleteFriend.showSheet();
                }
            }
        }

        @Override
        public void onItemClick(int position) {
            // position follows the order of the titles passed to setButtonTitles in
            // onFriendClicked.
            if (menuMode == 0) {
                // Position 0 of the two-button sheet only unfollows, so the friend state stays 2.
                if (position == 0) {
                    followButton.setText(context.getString(R.string.follow_it));
                    userInfo.remove("isFollowed");
                    userInfo.addProperty("isFollowed", 0);
                    setFollowButton(false);
                    // This uses the targetUname saved by onFriendClicked rather than reading
                    // userInfo again.
                    CommentService.unfollow(targetUname, new ResponseCallback<String>() {
                        @Override
                        public void onSuccess(String obj) {
                        }
                    });
                } else if (position == 1) {
                    // Removing a friend here also resets the follow state shown, while the only
                    // request sent is removeFriend.
                    friendState = 0;
                    userInfo.addProperty("isFriend", friendState);
                    setFriendButton(friendState);
                    followButton.setText(context.getString(R.string.follow_it));
                    userInfo.remove("isFollowed");
                    userInfo.addProperty("isFollowed", 0);
                    setFollowButton(false);
                    // memberId also comes from the last call to onFriendClicked.
                    MemberService.removeFriend(memberId, new ResponseCallback<String>() {
                        @Override
                        public void onSuccess(String obj) {
                        }
                    });
                }
            } else {
                // In the one-button sheet, position 0 removes the friend. isFollowed was already 0
                // when this sheet opened, so it is not touched.
                if (position == 0) {
                    friendState = 0;
                    userInfo.addProperty("isFriend", friendState);
                    setFriendButton(friendState);
                    MemberService.removeFriend(memberId, new ResponseCallback<String>() {
                        @Override
                        public void onSuccess(String obj) {
                        }
                    });
                }
            }
        }

        @Override
        public void onClick(View v) {
            // One listener serves both buttons, and the view id picks the handler.
            if (v.getId() == R.id.follow_button) {
                onFollowClicked(v);
            } else if (v.getId() == R.id.friend_button) {
                onFriendClicked(v);
            }
        }
    }

    // friend section header
    class FriendTitleViewHolder extends BaseViewHolder {
        private View itemView;
        private Context context;

        public FriendTitleViewHolder(Context context, View itemView) {
            super(itemView);
            this.context = context;
            this.itemView = itemView;
        }
    }

    //body
    class FriendViewHolder extends BaseViewHolder implements View.OnClickListener {

        /**
         * Holds the friend bound last. onClick reads its "uname", "name" and "nickname" again when
         * the avatar is tapped.
         */
        private JsonObject friend;
        private Context context;
        private View itemView;

        public FriendViewHolder(Context context, View itemView) {
            super(itemView);
            this.context = context;
            this.itemView = itemView;
        }

        public void bind(Object obj, int pos) {
            if (obj instanceof JsonObject) {
                friend = (JsonObject) obj;
                String avatar = GsonUtil.getString(friend, "avatar", null);

                // dpToPx turns the 8 dp spacing into pixels for this screen before the width is
                // worked out.
                int spacing = DisplayUtil.dpToPx(8.0f);
                // Three avatars fit per row. With spacing 8 and a 1080-wide screen, each side is
                // (1080 - 16) / 3 = 354.
                int width = (DisplayUtil.getScreenWidth() - spacing * 2) / 3;

                ImageView imageView = (ImageView) itemView.findViewById(R.id.iv_avatar);
                GsonUtil.getInt((JsonObject) obj, "member_id", 0);
                String avatarUrl = "/static/avatar/" + avatar;
                ImageLoader.display(context, avatarUrl, imageView, false);
                // Width and height are set on the view's existing layout params, so the avatar is
                // a square of the computed side.
                imageView.getLayoutParams().width = width;
                imageView.getLayoutParams().height = width;
                imageView.setOnClickListener(this);

                TextView nicknameView = (TextView) itemView.findViewById(R.id.tv_nickname);
                nicknameView.setVisibility(View.VISIBLE);
                String nickname = GsonUtil.getString(friend, "nickname", "");
                nicknameView.setText(nickname);
            }
        }

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.iv_avatar) {
                // A missing "uname" gives null, which is passed on to UserActivity as it is.
                String uname = GsonUtil.getString(friend, "uname", null);
                String name = GsonUtil.getString(friend, "name", null);
                // The name passed on prefers "name" and falls back to "nickname".
                String nickname = name == null ? GsonUtil.getString(friend, "nickname", null) : name;
                Intent intent = new Intent(context, UserActivity.class);
                intent.putExtra("nickname", nickname);
                intent.putExtra("uname", uname);
                context.startActivity(intent);
            }
        }
    }

    // body
    class NoteViewHolder extends BaseViewHolder implements View.OnClickListener {
        private Note note;
        private Context context;
        private View itemView;

        public NoteViewHolder(Context context, View itemView) {
            super(itemView);
            this.context = context;
            this.itemView = itemView;
        }

        public void bind(Object obj, int pos) {
            if (obj instanceof Note) {
                note = (Note) obj;
                ImageView imageView = (ImageView) itemView.findViewById(R.id.note_main_image);
                // The cover is loaded from the note's coverImg under the "/static/note/" path, as
                // NoteItemHolder also does.
                String url = "/static/note/" + note.coverImg;
                ImageLoader.display(context, url, imageView, false);

                int spacing = DisplayUtil.dpToPx(12.0f);
                // With spacing 12 and a 1080-wide screen, each cover is a (1080 - 24) / 3 = 352
                // square.
                int width = (DisplayUtil.getScreenWidth() - spacing * 2) / 3;
                // New params are created on every bind, so the margins are set again for each
                // position.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);

                // Columns 0 and 1 get a right margin of spacing, and column 2 gets none so the row
                // ends flush.
                if (pos % 3 == 0) {
                    // pos is the item's position in the whole list. For example, the first note,
                    // at position 1, gets the pos % 3 == 1 margins.
                    params.setMargins(0, spacing, spacing, 0);
                } else if (pos % 3 == 1) {
                    params.setMargins(0, spacing, spacing, 0);
                } else if (pos % 3 == 2) {
                    params.setMargins(0, spacing, 0, 0);
                }
                imageView.setLayoutParams(params);
                imageView.setOnClickListener(this);
            } else {
                note = null;
            }
        }

        @Override
        public void onClick(View view) {
            // The id is sent as a string, matching the "noteId" extra that NoteItemHolder sends.
            if (view.getId() == R.id.note_main_image) {
                Intent intent = new Intent(context, NoteDetailActivity.class);
                intent.putExtra("noteId", String.valueOf(note.id));
                context.startActivity(intent);
            }
        }
    }

    /**
     * Binds the same profile fields as UserInfoViewHolder.bind, without the follow and friend
     * buttons, from a JsonObject with the same keys.
     */
    class MemberInfoHolder extends BaseViewHolder {
        private Context context;
        private View itemView;

        public MemberInfoHolder(Context context, View itemView) {
            super(itemView);

            this.context = context;
            this.itemView = itemView;
        }

        public void bind(Object item, int position) {
            // Items that are not JsonObjects are ignored and leave the row unchanged.
            if (!(item instanceof JsonObject)) {
                return;
            }

            JsonObject userInfo = (JsonObject) item;

            //Member avatar
            ImageView avatarView = (ImageView) itemView.findViewById(R.id.avatar_icon);

            // A JSON null avatar skips loading. The other keys are read without defaults, as in
            // UserInfoViewHolder.
            if (!userInfo.get("avatar").isJsonNull()) {
                String imagePath = "/static/avatar/" + userInfo.get("avatar").getAsString();
                ImageLoader.display(context, imagePath, avatarView);
            }

            //Member nickname and level
            TextView nicknameView = (TextView) itemView.findViewById(R.id.nickname);
            nicknameView.setText(userInfo.get("nickname").getAsString());

            TextView levelView = (TextView) itemView.findViewById(R.id.level);
            levelView.setText(userInfo.get("level").getAsString());

            //Location
            TextView locationView = (TextView) itemView.findViewById(R.id.location);

            if (!userInfo.get("location").isJsonNull()) {
                locationView.setText(userInfo.get("location").getAsString());
                locationView.setVisibility(View.VISIBLE);
            } else {
                locationView.setVisibility(View.GONE);
            }

            //Notes, Fans, Followers
            TextView numberOfNotes = (TextView) itemView.findViewById(R.id.number_of_note);
            numberOfNotes.setText(userInfo.get("numberOfNote").getAsString());

            TextView numberOfFans = (TextView) itemView.findViewById(R.id.number_of_fans);
            numberOfFans.setText(userInfo.get("numberOfFans").getAsString());

            TextView numberOfFollowed = (TextView) itemView.findViewById(R.id.number_of_followed);
            numberOfFollowed.setText(userInfo.get("numberOfFollowing").getAsString());
        }
    }

    /**
     * Lays out a note cover the same way NoteViewHolder does: three squares per row with 12 dp
     * spacing. A tap opens NoteDetailActivity.
     */
    class NoteGridHolder extends BaseViewHolder implements View.OnClickListener {
        private Note note;
        private Context context;
        private View itemView;

        public NoteGridHolder(Context context, View itemView) {
            super(itemView);

            this.context = context;
            this.itemView = itemView;
        }

        public void bind(Object item, int position) {
            if (item instanceof Note) {
                note = (Note) item;

                ImageView image = (ImageView) itemView.findViewById(R.id.note_main_image);
                String imageUrl = "/static/note/" + note.coverImg;
                ImageLoader.display(context, imageUrl, image, false);

                int padding = DisplayUtil.dpToPx(12.0F);
                // On a 1080-pixel-wide screen where 12 dp is 12 pixels, each side is (1080 - 24) /
                // 3 = 352.
                int itemWidth = (DisplayUtil.getScreenWidth() - padding * 2) / 3;

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, itemWidth);

                if (position % 3 == 0) {
                    params.setMargins(0, padding, padding, 0);
                } else if (position % 3 == 1) {
                    params.setMargins(0, padding, padding, 0);
                } else if (position % 3 == 2) {
                    params.setMargins(0, padding, 0, 0);
                }

                image.setLayoutParams(params);
                image.setOnClickListener(this);
            } else {
                note = null;
            }
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.note_main_image) {
                // open detail page
                Intent i = new Intent(context, NoteDetailActivity.class);
                i.putExtra("noteId", String.valueOf(note.id));
                context.startActivity(i);
            }
        }
    }
}
