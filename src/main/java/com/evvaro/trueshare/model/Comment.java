/*
 * Holds one comment-like record on a note, where the type field separates comments from likes and
 * upvotes, plus a debug toString.
 */
package com.evvaro.trueshare.model;

public class Comment {
    public Integer id;
    public Integer noteid;
    public Member member; //如果类型是：点赞，则member不代表评论者，而是点赞者；否则，代表喜欢的人。
    public String comment;
    public String timestamp;
    public Integer type; //默认为0，代表评论；type=1，代表"喜欢"；type=2，代表"点赞"（某一评论下方所有赞仅显示一条）
    public Integer replyTo; //user id; -1代表不是回复
    public String userDesc; //dummpy user

    @Override
    public String toString() {
        // Null boxed fields print as the text null; member prints through Member's inherited
        // Object toString, because Member overrides none.
        return "Comment{" +
                "id=" + id +
                ", noteid=" + noteid +
                ", member=" + member +
                ", comment='" + comment + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", type=" + type +
                ", replyTo=" + replyTo +
                ", userDesc='" + userDesc + '\'' +
                '}';
    }
}
