/*
 * Holds one order line; every value, ids and amounts included, is a String, so arithmetic needs
 * parsing first, as with the 5050 amounts in the sample JSON.
 */
package com.evvaro.trueshare.model;

public class OrderItem {
/*    {
        "goodsId": 929,
            "goodsName": "果冻椰子-椰果370g×2",
            "mktprice": null,
            "unitPrice": 5050,
            "goodsAmount": 5050,
            "paymoney": 5050
    }*/

    public String orderId;
    public String orderSn;
    public String goodsId;
    public String goodsName;
    public String mktprice;
    public String unitPrice;
    public String goodsAmount;
    public String paymoney;
    public String mainImage;

    public OrderItem() {
    }
}
