/*
 * Feeds the new-friends list with entries fetched in one call by refresh; loadMore returns an
 * empty list at once, so there is no paging. Each entry is a JsonObject bound by
 * FriendRequestViewHolder, which reads type (7 when absent) to choose between two kinds of entry.
 * An incoming request is shown with the owner's fields and an accept button. Any other entry is
 * shown with the accepter's fields and a disabled status button keyed by added. Accepting marks
 * the entry accepted, calls acceptFriend and follow, and opens AcceptShareActivity; clicking
 * elsewhere on the row opens the user's profile.
 */
package com.evvaro.trueshare.activity.mymessage.myfriend;

import android.content.Context;
import android.content.Intent;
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
import com.evvaro.trueshare.activity.friend.AcceptShareActivity;
import com.evvaro.trueshare.activity.mine.UserActivity;
import com.evvaro.trueshare.service.CommentService;
import com.evvaro.trueshare.service.MemberService;
import com.evvaro.trueshare.service.communicate.ResponseCallback;
import com.evvaro.trueshare.util.DisplayUtil;
import com.evvaro.trueshare.util.GsonUtil;
import com.evvaro.trueshare.util.ImageLoader;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.List;

/**
 * 我的朋友Adapter类
 *
 */
public class FriendAdapter extends ListDelegate {
    private Context context;

    /**
     * 构造函数
     * @param context 上下文
     */
    public FriendAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored: every row uses the discovery_item_head layout, the same one the
        // follower list uses.
        View itemView = LayoutInflater.from(context).inflate(R.layout.discovery_item_head, parent, false);
        return new FriendRequestViewHolder(itemView);
    }


    @Override
    public Object getKey(Object item) {
        // No key is provided, and neither loadMore nor refresh uses itemKey.
        return null;
    }
    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, int position, List list) {
        FriendRequestViewHolder requestHolder = (FriendRequestViewHolder)holder;
        requestHolder.bind(list.get(position), position);
    }

    @Override
    public void loadMore(Object itemKey, final RecycleAdapter.LoadMoreCallback callback) {
        // The full list comes from refresh, so load-more reports an empty page straight away.
        callback.onLoaded(Collections.emptyList());
    }

    @Override
    public void refresh(Object itemKey, final RecycleAdapter.RefreshCallback callback) {
        CommentService.getMyNewFriends(new ResponseCallback<List<JsonObject>>() {
            @Override
            public void onError(int errorCode, String message) {
                super.onError(errorCode, message);
                // Errors and failures run the base handling, then report failure to the list.
                callback.onFailure();
            }

            @Override
            public void onFailure(Bundle errorBundle) {
                super.onFailure(errorBundle);
                callback.onFailure();
            }

            @Override
            public void onSuccess(List<JsonObject> result) {
                // The result is passed on unchanged, and it replaces the old items because
                // replacesItemsOnRefresh returns true.
                callback.onSuccess(result);
            }
        });
    }

    @Override
    public boolean replacesItemsOnRefresh() {
        return true;
    }

    /**
     * 好友列表数据的显示Holder类
     */
    class FriendRequestViewHolder extends BaseViewHolder implements View.OnClickListener {
        /**
         * Kept to reach the action button and to set the row's tag and click listener.
         */
        private View itemView;

        /**
         * 构造方法
         * @param itemView 数据列表中每项的视图
         */
        public FriendRequestViewHolder(final View itemView) {
            super(itemView);
            this.itemView = itemView;
        }

        /**
         * Redraws the action button from the request's state; it is called from bind and again
         * from onClick after accepting, so the button changes at once.
         */
        private void updateActionButton(JsonObject request) {
            TextView actionButton = (TextView) itemView.findViewById(R.id.tv_follow_button);
            actionButton.setVisibility(View.VISIBLE);
            actionButton.getLayoutParams().width = DisplayUtil.dpToPx(96.0F);

            // A missing added or accepted counts as 0, and the button is clickable only when both
            // are 0; with added 0 and accepted 1, as onClick sets it, the button shows the
            // disabled friendAdded state.
            if (GsonUtil.getInt(request, "added", 0) == 0 && GsonUtil.getInt(request, "accepted", 0) == 0) {
                actionButton.setText(context.getString(R.string.acceptFriend));
                actionButton.setBackgroundResource(R.drawable.common_round_red_to_gray);

                // The request is tagged so onClick gets the same JsonObject the list holds, and
                // changes to it persist when the row is rebound.
                actionButton.setTag(request);
                actionButton.setEnabled(true);
                actionButton.setOnClickListener(this);
            } else {
                // A disabled view does not deliver clicks, so a listener left by an earlier
                // binding does nothing here.
                actionButton.setEnabled(false);
                actionButton.setText(context.getString(R.string.friendAdded));
                actionButton.setBackgroundResource(R.drawable.common_bg_round_gray_eb);
            }
        }

        public void bind(Object item, int position) {
            if (item instanceof JsonObject) {
                JsonObject request = (JsonObject) item;
                // A missing type counts as 7, the incoming-request case that uses the owner
                // fields.
                int type = GsonUtil.getInt(request, "type", 7);

                if (type == 7) {
                    // 显示头像
                    ImageView ivAvatar = findImageView(R.id.iv_avatar);
                    String imageUrl = "/static/avatar/" + request.get("ownerAvatar").getAsString();
                    ImageLoader.display(context, imageUrl, ivAvatar, true);

                    // 用户显示名称
                    findTextView(R.id.tv_name).setText(request.get("ownerNickname").getAsString());

                    // 好友请求说明
                    TextView txtAddr = findTextView(R.id.tv_addr);
                    // Clears any compound drawables the layout or a previous binding left on the
                    // description.
                    txtAddr.setCompoundDrawables(null, null, null, null);
                    txtAddr.setVisibility(View.VISIBLE);
                    // When contactName is present, it replaces the generic text through the
                    // contact_name string formatted with that name.
                    if (request.has("contactName") == false) {
                        txtAddr.setText(context.getString(R.string.requestAsFriend));
                    } else {
                        txtAddr.setText(context.getString(R.string.contact_name, request.get("contactName").getAsString()));
                    }

                    // 接受好友按钮
                    TextView actionButton = (TextView) itemView.findViewById(R.id.tv_follow_button);
                    actionButton.setVisibility(View.VISIBLE);
                    actionButton.getLayoutParams().width = DisplayUtil.dpToPx(96.0F);
                    updateActionButton(request);
                } else {
                    // Here added defaults to 1, unlike updateActionButton, where a missing added
                    // counts as 0.
                    int friendAdded = GsonUtil.getInt(request, "added", 1);

                    // 显示头像
                    ImageView ivAvatar = findImageView(R.id.iv_avatar);
                    String imageUrl = "/static/avatar/" + request.get("accepterAvatar").getAsString();
                    ImageLoader.display(context, imageUrl, ivAvatar, true);

                    // 用户显示名称
                    findTextView(R.id.tv_name).setText(request.get("accepterNickname").getAsString());

                    // 好友请求说明
                    TextView txtAddr = findTextView(R.id.tv_addr);
                    txtAddr.setCompoundDrawables(null, null, null, null);
                    if (request.has("contactName") == false) {
                        // Only 1 and 2 set text; any other added value leaves whatever the
                        // recycled row showed before, both here and on the button.
                        if (friendAdded == 1) {
                            txtAddr.setText(context.getString(R.string.acceptAsFriend));
                        } else if(friendAdded == 2) {
                            txtAddr.setText(context.getString(R.string.waitForAccept));
                        }
                    } else {
                        txtAddr.setText(context.getString(R.string.contact_name, request.get("contactName").getAsString()));
                    }
                    txtAddr.setVisibility(View.VISIBLE);

                    TextView actionButton = (TextView) itemView.findViewById(R.id.tv_follow_button);
                    actionButton.getLayoutParams().width = DisplayUtil.dpToPx(96.0F);
                    // These entries have no action, so the button only shows status.
                    actionButton.setEnabled(false);
                    if (friendAdded == 1) {
                        actionButton.setText(context.getString(R.string.friendAdded));
                    } else if(friendAdded == 2) {
                        actionButton.setText(context.getString(R.string.waitFriend));
                    }
                    actionButton.setBackgroundResource(R.drawable.common_bg_round_gray_eb);
                    actionButton.setVisibility(View.VISIBLE);

                }
                // Both branches tag the row with the request so the row click can build the
                // profile intent.
                itemView.setTag(request);
                itemView.setOnClickListener(this);

            }
        }

        @Override
        public void onClick(View view) {
            int id = view.getId();
            // Only the accept button, enabled in updateActionButton, takes this branch; every
            // other id is handled as a row click.
            if (id == R.id.tv_follow_button) {
                JsonObject request = (JsonObject) view.getTag();

                // Setting accepted before updateActionButton switches the button to the disabled
                // friendAdded state immediately; the server calls that follow are not awaited, and
                // their callbacks do nothing on success.
                request.addProperty("accepted", 1);

                // A missing ownerId sends 0.
                int ownerId = GsonUtil.getInt(request, "ownerId", 0);
                updateActionButton(request);
                MemberService.acceptFriend(ownerId, new ResponseCallback<String>() {
                    @Override
                    public void onSuccess(String data) {

                    }
                });

                // Accepting also follows the owner, using ownerUname or an empty string.
                CommentService.follow(GsonUtil.getString(request, "ownerUname", ""), new ResponseCallback<String>() {

                    @Override
                    public void onSuccess(String data) {

                    }
                });

                // Opens the share-acceptance screen right away with the owner's nickname and the
                // topic fields, each defaulting to an empty string.
                Intent intent = new Intent(context, AcceptShareActivity.class);
                intent.putExtra("nickname", GsonUtil.getString(request, "ownerNickname", ""));
                intent.putExtra("topicImage", GsonUtil.getString(request, "topicImage", ""));
                intent.putExtra("topicName", GsonUtil.getString(request, "topicName", ""));

                context.startActivity(intent);
            } else {
                JsonObject request = (JsonObject) view.getTag();

                // The row's user, as bind shows it: for type 7 the owner fields win, with accepter
                // fields as fallback; every other type uses the accepter fields. uname and nickname
                // fall back separately, and either may still be null.
                boolean incoming = GsonUtil.getInt(request, "type", 7) == 7;
                String uname = GsonUtil.getString(request, "ownerUname", null);
                if (uname == null || !incoming) {
                    uname = GsonUtil.getString(request, "accepterUname", null);
                }
                String nickname = GsonUtil.getString(request, "ownerNickname", null);
                if (nickname == null || !incoming) {
                    nickname = GsonUtil.getString(request, "accepterNickname", null);
                }

                // 跳转到用户详情页
                Intent intent = new Intent(context, UserActivity.class);
                intent.putExtra("nickname", nickname);
                intent.putExtra("uname", uname);
                context.startActivity(intent);
            }
        }
    }

}
