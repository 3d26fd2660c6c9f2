/*
 * Binds one video feed entry: the page avatar and name, a description, an embedded muted video
 * player, an optional action button and the like state from ActionViewHolder. bindViews destroys
 * any earlier player, then builds a new PlayerView sized to the video's aspect ratio. It autoplays
 * only if this entry has not played yet and Wi-Fi is connected. A "hasPlayed" flag written into
 * the shared feed JSON, either here or from the player's videoPlayed callback, stops autoplay on
 * later binds. The list's pause callback pauses playback, and the action button sends relatedUrl
 * to LinkRouter.
 */
package com.evvaro.trueshare.activity.note.feed;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvaro.trueshare.R;
import com.evvaro.trueshare.activity.base.ActionViewHolder;
import com.evvaro.trueshare.provider.view.list.loadmore.holder.ItemActionListener;
import com.evvaro.trueshare.util.ImageLoader;
import com.evvaro.trueshare.util.DisplayUtil;
import android.text.TextUtils;
import com.dou361.ijkplayer.bean.VideoijkBean;
import com.dou361.ijkplayer.listener.OnShowThumbnailListener;
import com.dou361.ijkplayer.widget.PlayerView;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 媒体类型的出来，比如视频
 */

public class VideoCardHolder extends ActionViewHolder implements View.OnClickListener,
        ItemActionListener, PlayerView.PlayCallback {

    /**
     * The live feed JSON, not a copy. Adding "hasPlayed" to it persists across rebinds of the same
     * entry.
     */
    JsonObject feedItem;

    PlayerView player;

    String relatedUrl;
    int feedId;
    int pageId;

    View itemView;

    public VideoCardHolder(Context context, View view) {
        super(context, view);
        itemView = view;
    }

    @Override
    public void bindViews(Object feedObj, int position) {
        if (!(feedObj instanceof JsonObject)) {
            return;
        }

        // A recycled holder may still own the player of an earlier entry. It is stopped and
        // destroyed before the new one is created.
        if (player != null) {
            player.pausePlay();
            player.onDestroy();
        }

        feedItem = (JsonObject) feedObj;
        super.bindViews(feedItem, position);

        feedId = feedItem.get("id").getAsInt();

        JsonObject page = feedItem.get("page").getAsJsonObject();
        pageId = page.get("id").getAsInt();

        String pageAvatar = page.get("avatar").getAsString();
        ImageView ivAvatar = (ImageView) itemView.findViewById(R.id.iv_avatar);
        String url = "/static/pageavatar/" + pageAvatar;
        ImageLoader.display(context, url, ivAvatar, true);
        ivAvatar.setOnClickListener(this);

        String pageName = page.get("name").getAsString();
        TextView textView = (TextView) findView(R.id.tv_nickname);
        textView.setText(pageName);

        String desc = feedItem.get("desc").getAsString();
        textView = (TextView) findView(R.id.tv_goods_desc);
        textView.setText(desc);

        // video config
        if (feedItem.has("videoUrl")) {
            final String videoUrl = feedItem.get("videoUrl").getAsString();
            final String coverUrl = feedItem.get("coverImg").getAsString();
            // Defaults to square when width or height is missing or null. For example, 1280 by 720
            // gives 0.5625, and a container 1064 wide (screen 1080 less 16) gets height 598.
            float aspectRatio = 1;
            if (feedItem.has("width") && feedItem.has("height") &&
                    !feedItem.get("width").isJsonNull() && !feedItem.get("height").isJsonNull()) {

                aspectRatio = feedItem.get("height").getAsFloat() / feedItem.get("width").getAsFloat();
            }

            ViewGroup.LayoutParams lp = findView(R.id.video_container).getLayoutParams();
            lp.width = DisplayUtil.getScreenWidth() - 16;
            lp.height = (int) (lp.width * aspectRatio);

            List<VideoijkBean> list = new ArrayList<VideoijkBean>();
            VideoijkBean source = new VideoijkBean();
            source.setStream("标清");
            source.setUrl(videoUrl);
            list.add(source);

            // The cast needs the holder to be built with an Activity context, or it throws.
            player = new PlayerView((Activity) context, itemView.findViewById(R.id.video_container)) {
                @Override
                public PlayerView setPlaySource(List<VideoijkBean> list) {
                    return super.setPlaySource(list);
                }

                /**
                 * 横竖屏切换
                 */
                @Override
                public PlayerView toggleProcessDurationOrientation() {
                    // When getScreenOrientation() is 1, the stream selector is hidden and
                    // orientation 0 is set. Otherwise the selector is shown and orientation 1 is
                    // set.
                    hideSteam(getScreenOrientation() == 1);
                    return setProcessDurationOrientation(getScreenOrientation() == 1 ? 0 : 1);
                }
            }.setProcessDurationOrientation(0)
                    .setScaleType(1)
                    .hideSteam(true)
                    .hideRotation(true)
                    .hideBack(true)
                    .hideFullscreen(true)
                    .forbidTouch(true)
                    .showThumbnail(new OnShowThumbnailListener() {
                        @Override
                        public void onShowThumbnail(ImageView ivThumbnail) {
                            ImageLoader.display(context, coverUrl, ivThumbnail, true);
                        }
                    })
                    .setMute(true);


            // Autoplay happens at most once per feed entry and only on Wi-Fi. Otherwise the source
            // is stored without starting, and the centre play button is shown so the user can
            // start it.
            if (!feedItem.has("hasPlayed") && isWifiConnected()) {
                player.hideCenterPlayer(true);
                player.setPlaySource(list);
                player.startPlay();
                feedItem.addProperty("hasPlayed", true);
            } else {
                // Assigned directly rather than through setPlaySource, so nothing loads until
                // playback is started.
                player.playlist = list;
                player.hideCenterPlayer(false);
            }
            player.registerPlayCallback(this);
            player.rootViewId = R.id.content_container;

        }

        String goodsBrief = feedItem.get("brief").getAsString();
        textView = (TextView) findView(R.id.tv_goods_title);
        textView.setText(goodsBrief);

        textView = (TextView) findView(R.id.buy_button);
        // A missing or null "actionName" falls back to "了解详情".
        if (feedItem.has("actionName") && !feedItem.get("actionName").isJsonNull()) {
            textView.setText(feedItem.get("actionName").getAsString());
        } else {
            textView.setText("了解详情");
        }

        relatedUrl = feedItem.get("relatedUrl").getAsString();
        // An empty relatedUrl hides the button with INVISIBLE, so the layout keeps its space. The
        // click listener is attached only when the URL is non-empty.
        if (TextUtils.isEmpty(relatedUrl)) {
            textView.setVisibility(View.INVISIBLE);
        } else {
            textView.setVisibility(View.VISIBLE);
            findView(R.id.buy_button).setOnClickListener(this);
        }

        // updateLikeState and updateLikeCount come from ActionViewHolder, which handles the like
        // display.
        updateLikeState(feedItem.get("isLike").getAsInt());
        updateLikeCount(feedItem.get("likeCount").getAsInt());

        itemView.setFocusable(true);
    }

    @Override
    public void onItemPause(View vhView, int position) {

        // Only a playing video is paused. onItemActive below does nothing, so a paused video stays
        // paused until the user resumes it.
        if (player != null) {
            if (player.isPlaying()) {
                player.pausePlay();
            }
        }
    }

    @Override
    public void onItemActive(View vhView, int position) {
    }

    @Override
    public int getObjectType() {
        // Object type 23 and the feed id identify this card, and are read through
        // ActionViewHolder's overridable hooks.
        return 23;
    }

    @Override
    public int getObjectId() {
        return feedId;
    }

    /**
     * 是否已连接 WiFi
     */
    public boolean isWifiConnected() {

        // Reports the connected state of the Wi-Fi network only. Other networks count as not
        // connected.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        return networkInfo.isConnected();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.buy_button) {
            // Only the action button is handled here. Every other click falls through to
            // ActionViewHolder.onClick.
            LinkRouter.route(context, relatedUrl, pageId);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void videoPlayed() {
        // A manual start marks the entry as played too, so a later rebind won't autoplay it.
        if (!feedItem.has("hasPlayed")) {
            feedItem.addProperty("hasPlayed", true);
        }
    }
}
