/*
 * Places one Goods in a sale event by saleEventId, with a listing flag.
 */
package com.evvaro.trueshare.model;

/**
 * 特卖系列商品
 */
public class SaleEventItem {

    public Integer id;
    public Integer saleEventId; //特卖系列id
    public Goods goods;
    public Integer marketEnable; //上架与否
}
