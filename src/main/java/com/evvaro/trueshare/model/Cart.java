package com.evvaro.trueshare.model;

/**
 * Cart line from the server. price and mktprice are kept as strings, not numbers.
 */
public class Cart {

    //商品id
    public String goodsId;

    //可能是cartId吧
    public String id;

    //价格
    public String price;

    public String mktprice;

    public int isTodaySale;

    //品牌名称
    public String name;

    //goodsNum
    public Integer num;

    //缩略图
    public String mainImage;

    //库存
    public int store;

    //创建时间
    public String createTime;

}
