/*
 * Holds one direct message between a sender and a receiver Member, with a read-status flag and a
 * relative path.
 */
package com.evvaro.trueshare.model;

public class ConversationMsg {
    public int id;
    public String msg;
    public String type;
    public String sendTime;
    public Member sender;
    public Member receiver;

    public String path; //相对路径
    public int readStatus; // 1为已读； 0为未读

    public ConversationMsg() {
    }

    /**
     * Sets every field except id, which stays 0 until it is assigned elsewhere.
     */
    public ConversationMsg(String msg, String type, String sendTime, Member sender, Member receiver, String path, int readStatus) {
        this.msg = msg;
        this.type = type;
        this.sendTime = sendTime;
        this.sender = sender;
        this.receiver = receiver;
        this.path = path;
        this.readStatus = readStatus;
    }

    @Override
    public String toString() {
        // Sender and receiver print through Member's inherited Object toString, so they appear as
        // a class name and hash.
        return "ConversationMsg [id=" + id + ", msg=" + msg + ", type=" + type + ", sendTime=" + sendTime + ", sender="
                + sender + ", receiver=" + receiver + ", path=" + path + ", readStatus=" + readStatus + "]";
    }

}
