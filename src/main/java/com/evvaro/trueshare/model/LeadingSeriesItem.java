/*
 * Places one Goods in a series by seriesId, with a listing flag.
 */
package com.evvaro.trueshare.model;

public class LeadingSeriesItem {
    public Integer id;
    public Integer seriesId; //旗舰系列id
    public Goods goods;
    public Integer marketEnable; //上架与否
}
