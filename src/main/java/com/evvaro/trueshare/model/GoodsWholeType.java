/*
 * Holds one top-level goods category with a sort position and an enabled flag.
 */
package com.evvaro.trueshare.model;

/**
 * 大类别，是商城首页右大类的枚举项，如服妆、家居、母婴等
 */
public class GoodsWholeType {
    public int type_id;
    public String name;
    public int sorted;
    public int enabled; //0表示不用，1表示正常

}
