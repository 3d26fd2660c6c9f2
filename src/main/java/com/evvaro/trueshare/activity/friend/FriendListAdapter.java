/*
 * Feeds a recycler list of friend candidates. refresh fetches the first set and loadMore fetches a
 * further page for a key, and each result goes back through the callback that RecycleAdapter
 * supplies. Items are Gson JsonObjects: one with "member_id" is an app member, and one without is
 * a phone contact. FriendViewHolder draws each row from its JsonObject and handles taps on the row
 * and its button. The same object is stored as the view tag, so a tap acts on, and can change, the
 * item that was bound.
 */
package com.evvaro.trueshare.activity.friend;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.telephony.PhoneNumberUtils;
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
import com.evvaro.trueshare.service.MemberService;
import com.evvaro.trueshare.service.communicate.ResponseCallback;
import com.evvaro.trueshare.util.GsonUtil;
import com.evvaro.trueshare.util.ImageLoader;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.List;

public class FriendListAdapter extends ListDelegate {
    private Context context;

    public FriendListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
        // Every row inflates the same layout whatever viewType is, so one holder type serves
        // members and contacts alike.
        View view = LayoutInflater.from(context).inflate(R.layout.discovery_item_head, parent, false);
        return new FriendViewHolder(view);
    }

    @Override
    public Object getKey(Object item) {
        // An item's key is its "uname" string; Gson's get returns null for a missing member, so an
        // item without "uname" throws here.
        return ((JsonObject) item).get("uname").getAsString();
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, int position, List items) {
        FriendViewHolder viewHolder = (FriendViewHolder) holder;
        viewHolder.bind(items.get(position), position);
    }

    @Override
    public void loadMore(Object key, final RecycleAdapter.LoadMoreCallback loadMoreCallback) {
        // The key is cast to String and handed to the paged query; onLoaded is called only on
        // success, and reset is the only signal sent on an error or a failure.
        MemberService.getFriendCandidatesPage((String) key, new ResponseCallback<List<JsonObject>>() {

            @Override
            public void onError(int code, String message) {
                super.onError(code, message);
                loadMoreCallback.reset();
            }

            @Override
            public void onFailure(Bundle errBundle) {
                super.onFailure(errBundle);
                loadMoreCallback.reset();
            }

            @Override
            public void onSuccess(List<JsonObject> result) {
                loadMoreCallback.onLoaded(result);
            }
        }, context);
    }

    @Override
    public void refresh(Object key, final RecycleAdapter.RefreshCallback refreshCallback) {
        // The key is not used: a refresh always asks for the first set of candidates, and success
        // or failure is reported through refreshCallback.
        MemberService.getFriendCandidates(new ResponseCallback<List<JsonObject>>() {
            @Override
            public void onError(int code, String message) {
                super.onError(code, message);
                refreshCallback.onFailure();
            }

            @Override
            public void onFailure(Bundle errBundle) {
                super.onFailure(errBundle);
                refreshCallback.onFailure();
            }

            @Override
            public void onSuccess(List<JsonObject> result) {
                refreshCallback.onSuccess(result);
            }
        }, context);
    }

    @Override
    public boolean replacesItemsOnRefresh() {
        return true;
    }

    class FriendViewHolder extends BaseViewHolder implements View.OnClickListener {
        /**
         * Kept so bind can look up the follow button and attach the row-wide click listener and
         * tag.
         */
        private View itemView;

        public FriendViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
        }

        /**
         * Three button states: a contact gets the blue invite button, a member already invited
         * gets a disabled gray wait button, and any other member gets the red add-friend button.
         */
        private void updateFollowButton(TextView followButton, JsonObject jsonObject, boolean isMember) {
            followButton.setVisibility(View.VISIBLE);
            if (isMember) {
                // A missing "invited" counts as false, so a member the server never marked is
                // shown as addable.
                if (jsonObject.get("invited") != null && jsonObject.get("invited").getAsBoolean()) {
                    followButton.setEnabled(false);
                    followButton.setText(R.string.waitBtnTitle);
                    followButton.setBackgroundResource(R.drawable.common_bg_round_gray_eb);
                } else {
                    followButton.setText(context.getString(R.string.addfriBtnTitle));
                    followButton.setEnabled(true);
                    followButton.setBackgroundResource(R.drawable.common_round_red_to_gray);
                }
            } else {
                followButton.setText(context.getString(R.string.invite_friend));
                followButton.setEnabled(true);
                followButton.setBackgroundResource(R.drawable.common_round_blue_to_gray);
            }
        }

        /**
         * A number that fails isGlobalPhoneNumber is dropped with no message; otherwise an SMS app
         * opens with the number and the text prefilled through the "sms_body" extra.
         */
        private void sendInviteSms(String phoneNumber, String message) {
            if (PhoneNumberUtils.isGlobalPhoneNumber(phoneNumber)) {
                Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phoneNumber));
                sendIntent.putExtra("sms_body", message);
                context.startActivity(sendIntent);
            }
        }

        /**
         * Data that is not a JsonObject leaves the row as it was last bound.
         */
        public void bind(Object data, int position) {
            if (data instanceof JsonObject) {
                JsonObject jsonObject = (JsonObject) data;
                boolean isMember = jsonObject.get("member_id") != null;
                if (isMember) {
                    ImageView avatarImgView = findImageView(R.id.iv_avatar);
                    // Member rows need "avatar" and "nickname"; the avatar file name is joined to
                    // the static path and loaded by ImageLoader.
                    String path = "/static/avatar/" + jsonObject.get("avatar").getAsString();
                    ImageLoader.display(context, path, avatarImgView, true);

                    findTextView(R.id.tv_name).setText(jsonObject.get("nickname").getAsString());
                    TextView addrTextView = findTextView(R.id.tv_addr);
                    // Clears any icon the recycled view may still carry from an earlier row.
                    addrTextView.setCompoundDrawables(null, null, null, null);
                    // The second line prefers the contact name, then common friends: name "Ann"
                    // shows the contact prefix with Ann; no name and count 3 shows three common
                    // friends; no name and count 0 or missing hides the line.
                    if (jsonObject.get("name") != null) {
                        addrTextView.setVisibility(View.VISIBLE);
                        addrTextView.setText(context.getString(R.string.contactPrefix, jsonObject.get("name").getAsString()));
                    } else {
                        int count = GsonUtil.getInt(jsonObject, "count", 0);
                        if (count > 0) {
                            addrTextView.setVisibility(View.VISIBLE);
                            addrTextView.setText(context.getString(R.string.commonFriends, count));
                        } else {
                            addrTextView.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // Contact rows need "name" and show a fixed default avatar instead of a loaded
                    // one.
                    ImageView imageView = findImageView(R.id.iv_avatar);
                    imageView.setImageResource(R.drawable.default_avatar);

                    TextView textView = findTextView(R.id.tv_name);
                    textView.setText(jsonObject.get("name").getAsString());
                    textView.setText(context.getString(R.string.contactPrefix, jsonObject.get("name").getAsString()));
                    TextView addrTextView = findTextView(R.id.tv_addr);
                    addrTextView.setVisibility(View.GONE);
                }
                TextView followButton = (TextView) itemView.findViewById(R.id.tv_follow_button);
                updateFollowButton(followButton, jsonObject, isMember);
                // Both the button and the row carry the item as tag and share this holder as
                // listener, so onClick tells them apart by view id.
                followButton.setTag(jsonObject);
                followButton.setOnClickListener(this);
                itemView.setTag(jsonObject);
                itemView.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.tv_follow_button) {
                JsonObject jsonObject = (JsonObject) v.getTag();
                if (jsonObject.get("member_id") != null) {
                    Intent intent = new Intent(context, InviteShareActivity.class);
                    String alias = GsonUtil.getString(jsonObject, "name", null);
                    // The contact name wins over the nickname: {"name":"Ann","nickname":"A1"}
                    // sends "Ann", and with neither key present an empty name is sent.
                    final String name = alias != null ? alias : GsonUtil.getString(jsonObject, "nickname", "");
                    int id = GsonUtil.getInt(jsonObject, "member_id", 0);
                    intent.putExtra("nickname", name);
                    intent.putExtra("memberId", id);
                    context.startActivity(intent);
                    // The tag is the list's own item object, so setting "invited" here keeps the
                    // wait state when the row is bound again later.
                    jsonObject.add("invited", new JsonPrimitive(true));
                    updateFollowButton((TextView) v, jsonObject, true);
                } else {
                    // For contacts "uname" holds the phone number used as the SMS target.
                    sendInviteSms(jsonObject.get("uname").getAsString(), context.getString(R.string.invite_msg));
                }
            } else {
                JsonObject jsonObject = (JsonObject) v.getTag();
                // Tapping a contact row does nothing; only member rows open a profile, keyed by
                // "uname".
                if (jsonObject.get("member_id") != null) {
                    String uname = GsonUtil.getString(jsonObject, "uname", null);
                    String alias = GsonUtil.getString(jsonObject, "name", null);
                    String displayName = alias != null ? alias : GsonUtil.getString(jsonObject, "nickname", null);

                    Intent intent = new Intent(context, UserActivity.class);
                    intent.putExtra("nickname", displayName);
                    intent.putExtra("uname", uname);
                    context.startActivity(intent);
                }
            }
        }
    }
}
