/*
 * Holds a group-buy offer: start and end as Long times, pricing as boxed doubles, and the offered
 * Goods.
 */
package com.evvaro.trueshare.model;

public class GroupBuy {
    public String title;
    public Long startTime;
    public Long endTime;
    public String img;
    public String content;
    public Double price;
    public Double discount;
    public String descript;
    public Integer buyCount;
    public Integer addTime;
    public Integer groupId;

    public Integer is_index; //该团购是否抢购团购
    public Integer marketStatus; //该团购是否有效
    public Goods goods;
}
