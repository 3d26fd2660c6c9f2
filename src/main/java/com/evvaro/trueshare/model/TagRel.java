package com.evvaro.trueshare.model;

/**
 * Links one tag to one note by id, with the tag's name and type.
 */
public class TagRel {
//    {
//        "id": "5",
//            "noteId": "2",
//            "tagName": "儿穿",
//            "tagId": "2",
//            "tagType": "brand"
//    }

    public String id;
    public String noteId;
    public String tagId;
    public String tagName;
    public String tagType;
}
