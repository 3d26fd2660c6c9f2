package com.evvaro.trueshare.activity.note.imageprocess;

import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import com.evvaro.trueshare.TSApplication;

/**
 * Plays one path with a MediaPlayer created on first play. The player is released after completion
 * or stop.
 */
public class AudioPlayer {
    private String path;
    private MediaPlayer player;
    private PlaybackCallback callback;

    public AudioPlayer(PlaybackCallback callback, String path) {
        super();
        this.callback = callback;
        this.path = path;
    }

    /**
     * After pause this resumes the same player. After stop or completion a new player is prepared
     * from the start. Errors are logged, nothing plays and the player is released.
     */
    public void play() {
        try {
            if (player == null) {
                player = new MediaPlayer();

                // 音频可能是本地的tmp文件，或上传并存到服务器中后的URL
                if (path.startsWith("http:")) {
                    // Only the "http:" prefix goes through a Uri. Every other path, including
                    // https, is passed as a file path.
                    player.setDataSource(TSApplication.getContext(), Uri.parse(path));
                } else {
                    player.setDataSource(path);
                }
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        if (callback != null) {
                            callback.onPlaybackCompleted();
                            player.release();
                            player = null;
                        }
                    }
                });
                // prepare() is synchronous; for a URL it blocks the calling thread until the audio
                // is ready.
                player.prepare();
            }
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("", String.valueOf(e.getLocalizedMessage()));
            // A player that failed is dropped, so the next play prepares a new one.
            if (player != null) {
                player.release();
                player = null;
            }
        }
    }

    public void pause() {
        if (player != null) {
            player.pause();
        }
    }

    public void stop() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

}
