package com.evvaro.trueshare.provider.animation;

/**
 * The animations ViewAnimator plays.
 */
public enum AnimationType {
    /** 左右摇晃 **/
    Shake,
    /** 放大后还原 **/
    Pulse,
    /** 从放大、透明落到原位 **/
    Landing
}
