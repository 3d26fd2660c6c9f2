/*
 * Holds a named interest with an image and a checked selection flag.
 */
package com.evvaro.trueshare.model;

public class InterestTag {

    public String name;
    public int id;
    public boolean checked;
    public String image;

}
