/*
 * Counts new comments, likes, fans and notices for badge display.
 */
package com.evvaro.trueshare.model;

public class MessageBadge {
    public int numberOfNewComments;
    public int numberOfNewLike;
    public int numberOfNewFans;
    public int numberOfNewNotice;
}
