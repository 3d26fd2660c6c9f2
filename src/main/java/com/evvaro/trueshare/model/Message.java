package com.evvaro.trueshare.model;

import java.util.Map;

public class Message {
    //type：1表示喜欢，2表示评论，3表示关注;
    //subtype跟消息对应的model其实是对应的：
    //如果是1，则subtype是note id,可能是点赞，可能是被抓拍
    //如果是2，则subtype是note id, 可能是普通评论，可能是抓拍评论，可能是评论的点赞
    //如果是3，则subtype是member id
    //如果是7，则小图宫点赞消息，右侧显示小图
    //如果是8，则小图宫点赞，前图左图(样片图)，跳转黑板
    //如果是9，则点赞小图，显示样片图右图
    //如果是12，则点赞，右侧显示小图（跟7区别在于右侧的点赞不在喵点主页，而是在原拍图3 id= 156 ），跳转右图点赞下，
    // 样片图不用显示，需要增加一个评论id字段，点击跳转拍图的赞
    //如果是13，则点赞  样片图不用显示，需要增加一个评论id字段，点击跳转拍图的赞
    //如果是14，则评论，右侧显示小图  跳转小图的评论
    //如果是15，则评论 显示样片图  跳转小图的评论
    public int id;
    public int type; //1表示喜欢，2表示评论，3表示关注
    /**
     * bodyMap values are untyped Objects. Callers cast them according to type and subtype.
     */
    public Map<String, Object> bodyMap;
    public boolean readStatus; //true表示已读，false表示未读
    public String createTime;
    public String receiver; //做本地缓存传递信息，string类型为member id
    public int subtype;
}
