/*
 * Holds one daily-sale entry: goods id, sale and normal prices, availability flag and click count.
 */
package com.evvaro.trueshare.model;

public class TodaySale {
    public Integer id;
    public String image;
    public Integer goodsId;
    public String name;
    public Integer marketEnable; //1表示在售，0无库存
    public Double todayPrice;
    public Double normalPrice;

    //点击量
    public Integer clickcount;
}
