/*
 * Tells a player's owner that audio has played to the end.
 */
package com.evvaro.trueshare.activity.note.imageprocess;

public interface PlaybackCallback {

    public void onPlaybackCompleted();

}
