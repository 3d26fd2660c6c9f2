/*
 * Shows the signed-in user's likes as a single-page list that is refilled on every refresh.
 * refresh asks CommentService.getMyLikes for the likes and hands each JsonObject to the list,
 * while loadMore always reports an empty page. LikeViewHolder then fills a shared feed-row layout
 * with the liker's avatar, nickname, timestamp and the note's cover image. The holder keeps the
 * note id in the row's tag so a tap can open NoteDetailActivity. After a successful load, the
 * highest like id seen is passed to a new NoticeCounter.
 */
package com.evvaro.trueshare.activity.mymessage.mylike;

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
import com.evvaro.trueshare.activity.note.detail.NoteDetailActivity;
import com.evvaro.trueshare.model.NoticeCounter;
import com.evvaro.trueshare.service.CommentService;
import com.evvaro.trueshare.service.communicate.ResponseCallback;
import com.evvaro.trueshare.util.DisplayUtil;
import com.evvaro.trueshare.util.ImageLoader;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.List;

public class LikeListAdapter extends ListDelegate {

    private Context context;

    public LikeListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {

        // Every row is inflated from discovery_item_head whatever the viewType, so one holder
        // class serves all items.
        View view = LayoutInflater.from(context).inflate(R.layout.discovery_item_head, parent, false);
        return new LikeViewHolder(view);
    }

    @Override
    public Object getKey(Object item) {
        // No paging key is needed, because loadMore ignores its key and refresh fetches the whole
        // list, so null is returned for every item.
        return null;
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, int position, List itemList) {

        // The cast assumes the holder came from createViewHolder above; items that are not a
        // JsonObject are skipped inside bind.
        Object item = itemList.get(position);
        ((LikeViewHolder)holder).bind(item, position);
    }

    @Override
    public void loadMore(Object key, RecycleAdapter.LoadMoreCallback callback) {
        callback.onLoaded(Collections.emptyList());    // disable load more
    }

    @Override
    public void refresh(Object key, final RecycleAdapter.RefreshCallback callback) {

        CommentService.getMyLikes(new ResponseCallback<List<JsonObject>>() {

            @Override
            public void onError(int errCode, String errMsg) {
                super.onError(errCode, errMsg);
                // The error path and the failure path both end in callback.onFailure, so the list
                // hears of a failed refresh whichever way the request fails.
                callback.onFailure();
            }

            @Override
            public void onFailure(Bundle bundle) {
                super.onFailure(bundle);
                callback.onFailure();
            }

            @Override
            public void onSuccess(List<JsonObject> data) {

                // The list gets the items before the scan below, so the counter step cannot hold
                // up or change what is shown.
                callback.onSuccess(data);

                // highest like id among the loaded items
                int maxId = 0;
                // Each item is expected to carry an integer likeid; for ids 5, 12 and 9 maxId ends
                // as 12, and for an empty list it stays 0.
                for (JsonObject item : data) {

                    int curId = item.get("likeid").getAsInt();
                    if (curId > maxId) {
                        maxId = curId;
                    }
                }
                // The NoticeCounter is built and not kept, so any effect lies in its constructor;
                // it receives 2, 0 and the top id as a string, for example "12".
                new NoticeCounter(2, 0, String.valueOf(maxId));
            }
        });
    }

    @Override
    public boolean replacesItemsOnRefresh() {
        return true;
    }

    class LikeViewHolder extends BaseViewHolder implements View.OnClickListener {

        private View rootView;

        public LikeViewHolder(View view) {

            super(view);
            rootView = view;
        }

        public void bind(Object item, int position) {

            if (item instanceof JsonObject) {

                JsonObject like = (JsonObject) item;

                ImageView avatarView = findImageView(R.id.iv_avatar);
                avatarView.setOnClickListener(this);

                // Image names are joined to a fixed relative path; an avatar value a.jpg gives
                // /static/avatar/a.jpg.
                String uri = "/static/avatar/" + like.get("avatar").getAsString();
                ImageLoader.display(context, uri, avatarView, true);
                TextView tvName = findTextView(R.id.tv_name);
                tvName.setText(like.get("nickname").getAsString());
                findTextView(R.id.tv_liked).setVisibility(View.VISIBLE);
                TextView tvAddr = findTextView(R.id.tv_addr);
                tvAddr.setVisibility(View.VISIBLE);
                // The address field is reused to show the like's timestamp, so its compound
                // drawables are cleared and it is forced visible.
                tvAddr.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                tvAddr.setText(like.get("timestamp").getAsString());

                ImageView imgMain = findImageView(R.id.note_main_image);
                imgMain.setVisibility(View.VISIBLE);
                String mainImgUri = "/static/note/" + like.get("notecover").getAsString();
                ImageLoader.display(context, mainImgUri, imgMain, true);

                rootView.setOnClickListener(this);
                // The note id is stored as the root view's tag, and onClick reads it back when the
                // row is tapped.
                rootView.setTag(like.get("noteId").getAsString());
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.iv_avatar:
                // Tapping the avatar only shows a fixed toast message.
                DisplayUtil.showToast("跳转到profile页面");
                break;

            case R.id.rl_head:
            {
                Intent intent = new Intent(context, NoteDetailActivity.class);
                // The tag is cast back to the String set in bind; this case needs the inflated
                // root view to have the rl_head id, because only rootView carries the tag and
                // click listener.
                intent.putExtra("noteId", (String) v.getTag());
                context.startActivity(intent);
            }
            break;

            default:
                break;
            }
        }
    }
}
