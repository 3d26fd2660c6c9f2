/*
 * Plays one audio tag and animates its icon while it plays. toggle starts or pauses the
 * AudioPlayer and, on start, runs a Timer that every 500 ms posts message 101. The handler runs on
 * the thread that created this object and steps the TextView through three drawables. The
 * animTimer field works as the playing flag: toggle, pause and onPlaybackCompleted each cancel it
 * and set it to null. When playback ends, AudioPlayer calls onPlaybackCompleted, which stops the
 * animation on the third frame.
 */
package com.evvaro.trueshare.activity.note.imageprocess;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;

import com.evvaro.trueshare.R;
import com.evvaro.trueshare.model.note.tag.AudioTag;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 音频标签的显示及动画效果，以定时器切换TextView上显示的Drawable
 */
public class AudioTagAnimator implements PlaybackCallback {

    private TextView textView;
    /**
     * 0 selects the receiver icon set; any other value selects the sender set.
     */
    private int side;
    /**
     * Index of the icon now showing, always 1, 2 or 3; it is kept across pauses, so a resumed
     * animation continues where it stopped.
     */
    private int frame = 1;

    private String audioUrl;
    private AudioPlayer player;
    /**
     * Non-null exactly while the animation runs; toggle reads it to decide between pause and play.
     */
    private Timer animTimer;

    public AudioTagAnimator(AudioTag tag, TextView textView, int side) {
        this.textView = textView;
        this.side = side;

        // 音频可能是本地的tmp文件，或上传并存到服务器中后的URL
        if (tag.audioFullPath != null) {
            this.audioUrl = tag.audioFullPath;
        } else {
            // With no full local path, the stored audioPath is appended to the server prefix. The
            // result starts with "http:", so AudioPlayer loads it through a Uri and not as a file
            // path.
            audioUrl = tag.audioPath;
            audioUrl = "http://media.example/static/audio/" + audioUrl;
        }

        // The player is created once and reused, so a pause followed by another toggle resumes the
        // same MediaPlayer.
        player = new AudioPlayer(this, audioUrl);
    }

    private int getFrame1Icon() {
        return side == 0 ? R.drawable.receivervoicenodeplaying001 : R.drawable.sendervoicenodeplaying001;
    }

    private int getFrame2Icon() {
        return side == 0 ? R.drawable.receivervoicenodeplaying002 : R.drawable.sendervoicenodeplaying002;
    }

    private int getFrame3Icon() {
        return side == 0 ? R.drawable.receivervoicenodeplaying003 : R.drawable.sendervoicenodeplaying003;
    }

    /**
     * Cycles the frames 1→2→3→1. For example, with frame 3 showing, the next tick shows icon 1 and
     * sets frame to 1. The first tick after frame 1 shows icon 2.
     */
    private void showNextFrame() {
        try {
            if (frame == 1) {
                textView.setCompoundDrawablesWithIntrinsicBounds(getFrame2Icon(), 0, 0, 0);
                frame = 2;
            } else if (frame == 2) {
                textView.setCompoundDrawablesWithIntrinsicBounds(getFrame3Icon(), 0, 0, 0);
                frame = 3;
            } else {
                textView.setCompoundDrawablesWithIntrinsicBounds(getFrame1Icon(), 0, 0, 0);
                frame = 1;
            }
        } catch (Exception e1) {
            Log.e("", e1.getLocalizedMessage());
        }
    }

    /**
     * A no-argument Handler binds to the creating thread's Looper. Timer tasks run on their own
     * thread and must not touch the view, so they send message 101 here instead.
     */
    final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 101:
                    showNextFrame();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onPlaybackCompleted() {
        // Runs only if the animation is active; a completion after pause() has already cleared the
        // timer, so it changes nothing.
        if (animTimer != null) {
            try {
                // Leaves the final frame showing as the resting icon.
                textView.setCompoundDrawablesWithIntrinsicBounds(getFrame3Icon(), 0, 0, 0);

                animTimer.cancel();
                animTimer = null;
            } catch (Exception e1) {
                Log.e("", e1.getLocalizedMessage());
            }
        }
    }

    public void toggle() {
        // Playing: pause keeps the player's position, so the next toggle resumes rather than
        // restarts.
        if (animTimer != null) {
            player.pause();

            animTimer.cancel();
            animTimer = null;
        } else {
            player.play();

            animTimer = new Timer();
            // Delay 0 and period 500 ms: the first frame change happens at once, then twice a
            // second until cancelled.
            animTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Message message = new Message();
                    message.what = 101;
                    handler.sendMessage(message);
                }
            }, 0, 500);
        }
    }

    /**
     * Stops and releases the player, so the next play starts from the beginning, and stops the
     * animation.
     */
    public void pause() {
        if (player != null) {
            player.stop();
        }
        if (animTimer != null) {
            animTimer.cancel();
            animTimer = null;
        }
    }

}
