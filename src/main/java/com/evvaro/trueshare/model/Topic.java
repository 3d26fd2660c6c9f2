/*
 * Plain topic record with public fields and no behaviour.
 */
package com.evvaro.trueshare.model;

/**
 * 话题。image is a file name under /static/topic/.
 */
public class Topic {
    public Integer id;
    public String name;
    public String image;
}
