package com.dou361.ijkplayer.listener;

import android.widget.ImageView;

/**
 * Stand-in for ijkplayer's hook that fills the player's cover image.
 */
public interface OnShowThumbnailListener {
    void onShowThumbnail(ImageView ivThumbnail);
}
