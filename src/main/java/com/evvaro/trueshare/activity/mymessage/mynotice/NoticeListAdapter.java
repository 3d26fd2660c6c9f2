/*
 * Shows the user's notices as a single-page list that is refilled on every refresh. refresh passes
 * the Message list from CommentService.getMyNotices straight to the list, and loadMore always
 * reports an empty page. NoticeViewHolder only fills rows for messages of type 6, picking an icon
 * folder by subtype and showing the time and title. bind stores the message in the holder, and
 * onClick reads that field to pick a target screen and its extras, again by subtype. A tap
 * therefore acts on whichever message was bound to that holder most recently.
 */
package com.evvaro.trueshare.activity.mymessage.mynotice;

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
import com.evvaro.trueshare.activity.base.WebViewActivity;
import com.evvaro.trueshare.activity.base.recyclelist.BaseViewHolder;
import com.evvaro.trueshare.activity.base.recyclelist.ListDelegate;
import com.evvaro.trueshare.activity.base.recyclelist.RecycleAdapter;
import com.evvaro.trueshare.activity.mine.UserActivity;
import com.evvaro.trueshare.activity.note.detail.NoteDetailActivity;
import com.evvaro.trueshare.activity.shop.GoodsDetailActivity;
import com.evvaro.trueshare.activity.shop.MyCouponsActivity;
import com.evvaro.trueshare.activity.shop.SaleEventDetailActivity;
import com.evvaro.trueshare.activity.shop.groupbuy.GrouponDetailActivity;
import com.evvaro.trueshare.model.Message;
import com.evvaro.trueshare.service.CommentService;
import com.evvaro.trueshare.service.communicate.ResponseCallback;
import com.evvaro.trueshare.util.IntConverter;
import com.evvaro.trueshare.util.ImageLoader;

import java.util.Collections;
import java.util.List;

/**
 * 我的通知就是系统消息，包括领取优惠券，普通消息，活动消息，拼团成功，拼团失败等
 */
public class NoticeListAdapter extends ListDelegate {

    private Context context;

    public NoticeListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {

        // Every row is inflated from discovery_item_head_my_notice whatever the viewType, so one
        // holder class serves all notices.
        View view = LayoutInflater.from(context).inflate(R.layout.discovery_item_head_my_notice, parent, false);
        return new NoticeViewHolder(view);
    }

    @Override
    public Object getKey(Object item) {
        // No paging key is needed, because loadMore ignores its key and refresh loads everything
        // at once, so null is returned for every item.
        return null;
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, int position, List itemList) {

        // The cast assumes the holder came from createViewHolder above; items that are not a
        // Message are skipped inside bind.
        Object item = itemList.get(position);
        ((NoticeViewHolder) holder).bind(item, position);
    }

    @Override
    public void loadMore(Object key, RecycleAdapter.LoadMoreCallback callback) {
        callback.onLoaded(Collections.emptyList());    // disable load more
    }

    @Override
    public void refresh(Object key, final RecycleAdapter.RefreshCallback callback) {

        CommentService.getMyNotices(new ResponseCallback<List<Message>>() {

            @Override
            public void onError(int errCode, String errMsg) {
                        super.onError(errCode, errMsg);
                        // The error path and the failure path both end in callback.onFailure, so a
                        // failed request always reaches the list whichever way it fails.
                        callback.onFailure();
                        }

            @Override
            public void onFailure(Bundle bundle) {
                        super.onFailure(bundle);
                        callback.onFailure();
                        }

            @Override
            public void onSuccess(List<Message> data) {

                // The data is passed on as is, with no filtering, so rows of other types still
                // take a list position but bind fills nothing for them.
                callback.onSuccess(data);
                }
        });
    }

    @Override
    public boolean replacesItemsOnRefresh() {
        return true;
    }

    class NoticeViewHolder extends BaseViewHolder implements View.OnClickListener {

        private View rootView;
        /**
         * Set on each bind and read by onClick, so a click always refers to the last Message bound
         * to this holder.
         */
        private Message message;

        public NoticeViewHolder(View view) {

            super(view);
            rootView = view;
        }

        public void bind(Object item, int position) {

            if (item instanceof Message) {

                // The field is assigned before the type check, so it holds the message even when
                // the row is not filled.
                message = (Message)item;

                if(message.type == 6){
                    int subtype = message.subtype;
                    ImageView iconView = findImageView(R.id.iv_avatar);
                    // the subtype decides which image folder the icon comes from
                    if(message.bodyMap.get("img") != null) {
                        // The icon is only changed when an img value exists; even the coupon
                        // drawable depends on it being present.
                        String imgName = message.bodyMap.get("img").toString();
                        // The folder comes from the subtype: 0, 5, 6 and 16 use avatar, 3, 4 and 7
                        // use note, 1 and 2 groupbuy, 8 saleevent, 12 leadingseries and 13 topic,
                        // while other subtypes leave the icon untouched. For subtype 3 with img
                        // x.jpg the path is /static/note/x.jpg.
                        if (subtype == 0) {
                            ImageLoader.display(context, "/static/avatar/" + imgName, iconView, false);
                        }
                        else if (subtype == 3 || subtype == 4 || subtype == 7) {
                            ImageLoader.display(context, "/static/note/" + imgName, iconView, false);
                        }
                        else if (subtype == 1 || subtype == 2) {
                            ImageLoader.display(context, "/static/groupbuy/" + imgName, iconView, false);
                        }
                        else if (subtype == 8) {
                            ImageLoader.display(context, "/static/saleevent/" + imgName, iconView, false);
                        }
                        else if (subtype == 14
                                || subtype == 15) {
                            // Coupon subtypes 14 and 15 use a bundled drawable and ignore the iconView
                            // name.
                            iconView.setImageResource(R.drawable.mycoupon);
                        }
                        else if (subtype == 6
                                || subtype == 5) {
                            ImageLoader.display(context, "/static/avatar/" + message.bodyMap.get("img").toString(), iconView, false);
                        }
                        else if (subtype == 12) {
                            ImageLoader.display(context, "/static/leadingseries/" + imgName, iconView, false);
                        }
                        else if (subtype == 13) {
                            ImageLoader.display(context, "/static/topic/" + imgName, iconView, false);
                        }
                        else if (subtype == 16) {
                            ImageLoader.display(context, "/static/avatar/" + message.bodyMap.get("img").toString(), iconView, false);
                        }
                    }

                    // The time is optional; without it the timestamp view keeps whatever text it
                    // already had.
                    if(message.bodyMap.get("time") != null){
                        TextView timeView = findTextView(R.id.tv_timestamp);
                        timeView.setText(message.bodyMap.get("time").toString());
                    }

                    TextView tvTitle = findTextView(R.id.notice_content);
                    // The title is read without a null check, so every type 6 message is expected
                    // to carry one.
                    tvTitle.setText(message.bodyMap.get("title").toString());
                    // The click listener is only attached for type 6 messages, which are the ones
                    // onClick knows how to route.
                    rootView.setOnClickListener(this);
                }
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

            case R.id.rl_head:
            {
                // Navigation follows the subtype: 3, 4 and 7 open a note, 14 and 15 the coupon
                // list, 0, 1 and 2 a group buy, 8 a sale event, 5 and 6 a user profile, 13 a topic
                // page and 16 a goods page; any other subtype does nothing.
                int subtype = message.subtype;
                ImageView iconView = findImageView(R.id.iv_avatar);

                if(subtype == 3
                        || subtype == 4
                        || subtype == 7) {
                    Intent intent = new Intent(context, NoteDetailActivity.class);
                    // The noteId value goes through IntConverter.toInteger and is then turned into
                    // text for the extra.
                    intent.putExtra("noteId", IntConverter.toInteger(message.bodyMap.get("noteId")).toString());
                    context.startActivity(intent);
                }
                else if(subtype == 14 || subtype == 15) {
                    Intent intent = new Intent(context, MyCouponsActivity.class);
                    context.startActivity(intent);
                }
                else if(subtype == 0 || subtype == 1 || subtype == 2) {
                    Intent intent = new Intent(context, GrouponDetailActivity.class);
                    // grouponId must be stored as a Double or the cast throws; 57.0 becomes the
                    // extra "57".
                    intent.putExtra("grouponId", String.valueOf(((Double)message.bodyMap.get("grouponId")).intValue()));
                    context.startActivity(intent);
                }
                else if(subtype == 8) {
                    Intent intent = new Intent(context, SaleEventDetailActivity.class);
                    // saleEventId is converted through IntConverter.toInteger and passed as a
                    // decimal string under sale_event_id.
                    intent.putExtra("sale_event_id", String.valueOf(IntConverter.toInteger(message.bodyMap.get("saleEventId")).intValue()));
                    context.startActivity(intent);
                }
                else if(subtype == 6
                        || subtype == 5) {
                    Intent intent = new Intent(context, UserActivity.class);
                    // For subtype 6 the profile user is friendUname, and its nickname is looked up
                    // from whichever side of the request, accepter or requester, has the same
                    // uname.
                    if (message.subtype == 6) {
                        Object friendUname = message.bodyMap.get("friendUname"); // 这个是自己查看的那个用户的名称
                        if(friendUname == null){
                            return;
                        }
                        String friendNickname = "";
                        Object accepterUname = message.bodyMap.get("accepterUname");
                        // The comparison uses the accepter's string form, so it only matches when
                        // friendUname is itself a String; with friendUname bob, accepter amy and
                        // requester bob, the requester's nickname is chosen.
                        if(accepterUname != null && friendUname.equals(accepterUname.toString())){
                            Object accepterNickname = message.bodyMap.get("accepterNickname");
                            if(accepterNickname != null){
                                friendNickname = accepterNickname.toString();
                            }
                        }
                        else {
                            Object requesterUname = message.bodyMap.get("requesterUname");
                            if(requesterUname != null && friendUname.equals(requesterUname.toString())){
                                Object requesterNickname = message.bodyMap.get("requesterNickname");
                                if(requesterNickname != null){
                                    friendNickname = requesterNickname.toString();
                                }
                            }
                        }
                        // When neither side matches, or the matching nickname is missing, the
                        // nickname extra is the empty string.
                        intent.putExtra("uname", friendUname.toString());
                        intent.putExtra("nickname", friendNickname);
                    }
                    else{
                        // Subtype 5 reads starUname and starNickname with no null check, so both
                        // must be present.
                        intent.putExtra("uname", message.bodyMap.get("starUname").toString());
                        intent.putExtra("nickname", message.bodyMap.get("starNickname").toString());
                    }
                    context.startActivity(intent);
                }
                else if(subtype == 13) {
                    String topicId = message.bodyMap.get("topicId").toString();
                    String title = message.bodyMap.get("title").toString();
                    // The topic page is opened as a relative web path built from the converted
                    // topicId, with the notice title passed as the page title.
                    WebViewActivity.start(context, "cptopic/topicDetailHtml?topicId=" + IntConverter.toInteger(topicId), title);
                }
                else if (subtype == 16) {
                    // goodsId is read as text and converted to an int before it is passed on as a
                    // decimal string.
                    int goodsId = IntConverter.toInteger(message.bodyMap.get("goodsId").toString());
                    Intent intent = new Intent(context, GoodsDetailActivity.class);
                    intent.putExtra("goodsId", String.valueOf(goodsId));
                    // A fixed goods name is passed instead of one taken from the message.
                    intent.putExtra("goodsName", "好友推荐的宝贝");
                    context.startActivity(intent);
                }
            }
            break;

            default:
                break;
            }
        }
    }
}
