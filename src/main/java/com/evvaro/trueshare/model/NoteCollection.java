package com.evvaro.trueshare.model;

/**
 * imageRes is an int, unlike the string image of Collection.
 */
public class NoteCollection {
    public int id;
    public int memberId;
    public String name;
    public String description;
    public int imageRes;
    public boolean toPublic;
}
