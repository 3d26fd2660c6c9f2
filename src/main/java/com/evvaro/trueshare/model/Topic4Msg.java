/*
 * Holds a liked-topic entry for messages, pairing topic and note ids with image resources stored
 * as ints, display text lines and the user's nickname.
 */
package com.evvaro.trueshare.model;

//代表喜欢/点赞的话题列表
public class Topic4Msg {
    public int topicId;
    public int topicImageRes;
    public String topicDesc;

    public int noteId;
    public int noteImageRes;

    public int clickcount;  //某用户在这个领域的被喜欢数
    public String itemTitle; //如XX等厉害
    public String itemDesc1; //如XX
    public String itemDesc2; //如我的辣妈神器

    //注意：type为2，v也有值，但是不必显示出来，怕增加跳转难度
    public int itemId;

    public String nickName; //用户昵称
    public int avatar; //用户图片
    public String topicName; //以#号开头的
}
