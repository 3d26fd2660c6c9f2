/*
 * Adds the commented note's author and content fields to Comment; the inherited toString leaves
 * them out.
 */
package com.evvaro.trueshare.model;

public class CommentExt extends Comment{
    //全部评论中如果是type=0，则增加的扩展字段，含义：被评论笔记的作者
    public Integer commentedMemberId;

    //笔记相关
    public String commentedContent; //note title
    public String coverImage;

}
