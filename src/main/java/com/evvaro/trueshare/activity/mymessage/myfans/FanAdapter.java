/*
 * Supplies the rows, data and click handling for a list that shows either the user's followers or
 * the users they follow, chosen once by the viewType given to the constructor (0 for followers,
 * anything else for following). refresh fetches the first page and loadMore fetches the next one
 * from CommentService. Both pass the result through updateLastFollowId, so lastFollowId holds the
 * followid of the last item received, and the next loadMore sends it as the cursor. Each row is
 * bound by FanViewHolder from a JsonObject, and its follow button flips the item's isFollowed flag
 * and calls follow or unfollow.
 */
package com.evvaro.trueshare.activity.mymessage.myfans;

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
import com.evvaro.trueshare.activity.mine.UserActivity;
import com.evvaro.trueshare.service.CommentService;
import com.evvaro.trueshare.service.communicate.ResponseCallback;
import com.evvaro.trueshare.util.GsonUtil;
import com.evvaro.trueshare.util.ImageLoader;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * 粉丝列表Adapter类
 *
 */
public class FanAdapter extends ListDelegate {
    /**
     * Paging cursor: the followid of the last item of the latest non-empty page, kept as a string.
     * It stays null until a refresh or load returns at least one item, so a loadMore before that
     * sends null.
     */
    private String lastFollowId;
    private Context context;
    /**
     * Selects which pair of service calls refresh and loadMore use, and is fixed for the adapter's
     * lifetime.
     */
    private int viewType;

    /**
     * 构造函数
     * @param context 上下文
     * @param viewType 0：我的粉丝，其他：我的关注
     */
    public FanAdapter(Context context, int viewType) {
        this.context = context;
        this.viewType = viewType;
    }

    /**
     * 更新最后一个关注id
     */
    private void updateLastFollowId(List<JsonObject> itemList) {
        // An empty page leaves the cursor as it was, so a later loadMore sends the same cursor
        // again.
        if (itemList.size() > 0) {
            JsonObject lastItem = itemList.get(itemList.size() - 1);
            // Each item is expected to carry an integer followid; for a page ending with followid
            // 57 the cursor becomes "57".
            lastFollowId = String.valueOf(lastItem.get("followid").getAsInt());
        }
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
        // The viewType parameter shadows the field and is not used here; every row inflates the
        // same discovery_item_head layout.
        View itemView = LayoutInflater.from(context).inflate(R.layout.discovery_item_head, parent, false);
        return new FanViewHolder(itemView);
    }

    @Override
    public Object getKey(Object item) {
        // No item key is provided; paging here ignores itemKey and relies on lastFollowId instead.
        return null;
    }
    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, int position, List list) {
        FanViewHolder fanViewHolder = (FanViewHolder)holder;
        fanViewHolder.bind(list.get(position), position);
    }

    @Override
    public void loadMore(Object itemKey, final RecycleAdapter.LoadMoreCallback callback) {
        // Followers page through getMoreFollowed and following through getMoreFollowing, and both
        // send the current cursor.
        if (viewType == 0) {
            CommentService.getMoreFollowed(lastFollowId, new ResponseCallback<List<JsonObject>>() {
                @Override
                public void onError(int errorCode, String message) {
                    super.onError(errorCode, message);
                    // On error or failure the base handling runs first, then reset is called on
                    // the load-more callback instead of delivering items.
                    callback.reset();
                }

                @Override
                public void onFailure(Bundle errorBundle) {
                    super.onFailure(errorBundle);
                    callback.reset();
                }

                @Override
                public void onSuccess(List<JsonObject> result) {
                    // Advancing the cursor before onLoaded means any loadMore that follows already
                    // sees this page's last followid.
                    updateLastFollowId(result);
                    callback.onLoaded(result);
                }
            });
        } else {
            CommentService.getMoreFollowing(lastFollowId, new ResponseCallback<List<JsonObject>>() {
                @Override
                public void onError(int errorCode, String message) {
                    super.onError(errorCode, message);
                    callback.reset();
                }

                @Override
                public void onFailure(Bundle errorBundle) {
                    super.onFailure(errorBundle);
                    callback.reset();
                }

                @Override
                public void onSuccess(List<JsonObject> data) {
                    updateLastFollowId(data);
                    callback.onLoaded(data);
                }
            });
        }
    }

    @Override
    public void refresh(Object itemKey, final RecycleAdapter.RefreshCallback callback) {
        // Refresh starts again from the first page and its result resets the cursor, so loadMore
        // continues after the fresh list; here errors report onFailure rather than reset.
        if (viewType == 0) {
            CommentService.getMyFollowed(new ResponseCallback<List<JsonObject>>() {
                @Override
                public void onError(int errorCode, String message) {
                    super.onError(errorCode, message);
                    callback.onFailure();
                }

                @Override
                public void onFailure(Bundle errorBundle) {
                    super.onFailure(errorBundle);
                    callback.onFailure();
                }

                @Override
                public void onSuccess(List<JsonObject> result) {
                    updateLastFollowId(result);
                    callback.onSuccess(result);
                }
            });
        } else {
            CommentService.getMyFollowing(new ResponseCallback<List<JsonObject>>() {
                @Override
                public void onError(int errorCode, String message) {
                    super.onError(errorCode, message);
                    callback.onFailure();
                }

                @Override
                public void onFailure(Bundle errorBundle) {
                    super.onFailure(errorBundle);
                    callback.onFailure();
                }

                @Override
                public void onSuccess(List<JsonObject> result) {
                    updateLastFollowId(result);
                    callback.onSuccess(result);
                }
            });
        }
    }

    @Override
    public boolean replacesItemsOnRefresh() {
        // Refreshed items replace the current ones instead of being added, which matches the
        // cursor being reset from the refreshed page.
        return true;
    }

    /**
     * 粉丝列表数据的显示Holder类
     */
    class FanViewHolder extends BaseViewHolder implements View.OnClickListener {
        /**
         * Kept so bind and onClick can reach the follow button and set the row's listener and tag.
         */
        private View itemView;

        /**
         * 构造方法
         * @param itemView 数据列表中每项的视图
         */
        public FanViewHolder(final View itemView) {
            super(itemView);
            this.itemView = itemView;
        }

        public void bind(Object item, int position) {
            // Items that are not JsonObject are skipped entirely, so a recycled row keeps whatever it
            // showed before.
            if (item instanceof JsonObject) {
                // avatar, nickname, numberOfFollowed, numberOfNote and isFollowed are read without
                // defaults, so each item is expected to have them.
                JsonObject user = (JsonObject) item;

                // 显示头像
                ImageView ivAvatar = findImageView(R.id.iv_avatar);
                String imageUrl = "/static/avatar/" + user.get("avatar").getAsString();
                ImageLoader.display(context, imageUrl, ivAvatar, true);

                // 用户显示名称
                findTextView(R.id.tv_name).setText(user.get("nickname").getAsString());

                // 粉丝数和笔记数
                TextView txtAddr = findTextView(R.id.tv_addr);
                txtAddr.setVisibility(View.VISIBLE);
                // For numberOfFollowed 12 and numberOfNote 3 this shows "12个粉丝, 3条笔记".
                txtAddr.setText(user.get("numberOfFollowed").getAsString() + "个粉丝, " + user.get("numberOfNote").getAsString()+ "条笔记");

                // 是否已关注
                TextView followButton = (TextView) itemView.findViewById(R.id.tv_follow_button);
                followButton.setVisibility(View.VISIBLE);
                // Only isFollowed 0 counts as not followed; any other value shows the followed
                // label on a gray background.
                if (user.get("isFollowed").getAsInt() == 0) { // 未关注
                    followButton.setText(context.getString(R.string.follow_it));
                    followButton.setBackgroundResource(R.drawable.common_round_red_to_gray);
                } else {
                    followButton.setText(context.getString(R.string.has_follow));
                    followButton.setBackgroundResource(R.drawable.common_bg_round_gray_nostroke);
                }
                // The button carries the same JsonObject that sits in the list, so onClick can
                // read and change its isFollowed flag.
                followButton.setTag(user);
                followButton.setOnClickListener(this);

                // The row and its follow button share this holder as listener, and onClick tells
                // them apart by view id.
                itemView.setOnClickListener(this);
                itemView.setTag(item);
            }

        }

        @Override
        public void onClick(View view) {
            int id = view.getId();
            // Opens the user's profile, passing uname and nickname read with null defaults.
            if (id == R.id.rl_head) {
                JsonObject user = (JsonObject) view.getTag();

                String uname = GsonUtil.getString(user, "uname", null);
                String nickname = GsonUtil.getString(user, "nickname", null);

                // 跳转到用户详情页
                Intent intent = new Intent(context, UserActivity.class);
                intent.putExtra("nickname", nickname);
                intent.putExtra("uname", uname);
                context.startActivity(intent);
            } else if (id == R.id.tv_follow_button) {
                JsonObject user = (JsonObject) view.getTag();
                // The label, background and the item's isFollowed are flipped before the request
                // is sent, so a later rebind of this row shows the new state; the request callback
                // adds nothing on success.
                if (user.get("isFollowed").getAsInt() == 0) {  // 加关注
                    TextView followButton = (TextView)view ;
                    followButton.setText(context.getString(R.string.has_follow));
                    followButton.setBackgroundResource(R.drawable.common_bg_round_gray_nostroke);

                    user.remove("isFollowed");
                    user.addProperty("isFollowed", 1);

                    CommentService.follow(user.get("uname").getAsString(), new ResponseCallback<String>() {
                        @Override
                        public void onSuccess(String data) {

                        }
                    });
                } else {  // 取消关注
                    TextView followButton = (TextView)view ;
                    // Mirror of the follow branch: the row goes back to the unfollowed look,
                    // isFollowed becomes 0, then unfollow is called with the item's uname.
                    followButton.setText(context.getString(R.string.follow_it));
                    followButton.setBackgroundResource(R.drawable.common_round_red_to_gray);

                    user.remove("isFollowed");
                    user.addProperty("isFollowed", 0);

                    CommentService.unfollow(user.get("uname").getAsString(), new ResponseCallback<String>() {
                        @Override
                        public void onSuccess(String data) {

                        }
                    });
                }
            }
        }
    }

}
