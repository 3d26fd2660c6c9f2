/*
 * Holds a filter keyword with id, name, image and type.
 */
package com.evvaro.trueshare.model;

/**
 * 列表过滤的关键字
 */
public class Tag {
    public String tagId;
    public String tagName;
    public String tagImage;
    //值为brand或是note
    public String tagType;
}
