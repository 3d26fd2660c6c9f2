package com.dou361.ijkplayer.widget;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dou361.ijkplayer.bean.VideoijkBean;
import com.dou361.ijkplayer.listener.OnShowThumbnailListener;

import java.util.List;

/**
 * Stand-in for ijkplayer's player view (a video renderer). Nothing is decoded here: the container
 * shows the cover image and, unless hidden, a centre play button; playing only changes the state
 * that isPlaying reports and tells the PlayCallback. The look-only settings are kept and ignored.
 */
public class PlayerView {

    public interface PlayCallback {
        void videoPlayed();
    }

    public List<VideoijkBean> playlist;
    public int rootViewId;

    private final Activity activity;
    private final ImageView thumbnail;
    private final TextView centerPlay;
    private PlayCallback playCallback;
    private boolean playing;
    private boolean mute;
    private int processDurationOrientation;
    private int scaleType;

    public PlayerView(Activity activity, View rootView) {
        this.activity = activity;
        thumbnail = new ImageView(activity);
        thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
        centerPlay = new TextView(activity);
        centerPlay.setText("▶");
        centerPlay.setTextSize(32);
        centerPlay.setTextColor(Color.WHITE);
        centerPlay.setGravity(Gravity.CENTER);
        centerPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPlay();
            }
        });
        if (rootView instanceof ViewGroup) {
            ViewGroup container = (ViewGroup) rootView;
            container.addView(thumbnail, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            container.addView(centerPlay, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public PlayerView setPlaySource(List<VideoijkBean> list) {
        playlist = list;
        return this;
    }

    /**
     * Nothing is played here: only the flag and the play button change, unlike ijkplayer, which
     * starts playing the selected stream.
     */
    public PlayerView startPlay() {
        if (playlist != null && !playlist.isEmpty()) {
            playing = true;
            centerPlay.setVisibility(View.GONE);
            if (playCallback != null) {
                playCallback.videoPlayed();
            }
        }
        return this;
    }

    public PlayerView pausePlay() {
        playing = false;
        return this;
    }

    public PlayerView onDestroy() {
        playing = false;
        return this;
    }

    public boolean isPlaying() {
        return playing;
    }

    public PlayerView registerPlayCallback(PlayCallback callback) {
        playCallback = callback;
        return this;
    }

    public PlayerView showThumbnail(OnShowThumbnailListener listener) {
        if (listener != null) {
            listener.onShowThumbnail(thumbnail);
        }
        return this;
    }

    public PlayerView hideCenterPlayer(boolean hide) {
        centerPlay.setVisibility(hide ? View.GONE : View.VISIBLE);
        return this;
    }

    /**
     * 1 in portrait, 0 in landscape.
     */
    public int getScreenOrientation() {
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 0 : 1;
    }

    public PlayerView toggleProcessDurationOrientation() {
        return setProcessDurationOrientation(processDurationOrientation == 1 ? 0 : 1);
    }

    public PlayerView setProcessDurationOrientation(int orientation) {
        processDurationOrientation = orientation;
        return this;
    }

    public PlayerView setScaleType(int scaleType) {
        this.scaleType = scaleType;
        return this;
    }

    public PlayerView setMute(boolean mute) {
        this.mute = mute;
        return this;
    }

    /**
     * These calls, through forbidTouch, ignore their argument and hide nothing. In ijkplayer they
     * hide the matching control, and forbidTouch blocks gestures.
     */
    public PlayerView hideSteam(boolean hide) {
        return this;
    }

    public PlayerView hideRotation(boolean hide) {
        return this;
    }

    public PlayerView hideBack(boolean hide) {
        return this;
    }

    public PlayerView hideFullscreen(boolean hide) {
        return this;
    }

    public PlayerView forbidTouch(boolean forbid) {
        return this;
    }
}
