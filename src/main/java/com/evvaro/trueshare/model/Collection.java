/*
 * Names a collection with an image and its owning Member, keyed by id.
 */
package com.evvaro.trueshare.model;

public class Collection {
    public Integer id;
    public Member member;
    public String name;
    public String image;

}
