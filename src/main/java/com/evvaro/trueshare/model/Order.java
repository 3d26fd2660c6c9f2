/*
 * Holds one order with amounts, payment and shipping state, recipient details, member, address and
 * line items; it has no behavior beyond its field defaults.
 */
package com.evvaro.trueshare.model;

import java.util.List;

/**
 * paymoney需要手机自己计算,格式 0元人民币
 * 运费需要网站计算（手机/api－wap网站，如果有时，取有），ship_status待发货status=1,已拒单status=2代表已退款
 * 配货时间后台程序自动生成，不用传递
 * pimported是海关申报状态 如果是跨境, complete_time 交易完成时间
 * goods_num为订单商品数目，多个同种，累加
 */
public class Order {
    public Integer order_id;
    public Long create_time; //unitx 时间戳
    public Integer status;
    public Integer pay_status;
    public Integer ship_status;
    public String paymentsn;
    public String sn;
    /**
     * Amounts are boxed Double and start null, so unboxing them in arithmetic throws
     * NullPointerException until they are set.
     */
    public Double order_amount;
    public Double shipping_amount;
    public Double coupon_amount;

    /**
     * These counters and flags start at 0 or 0.0, unlike the other boxed fields, which start null
     * on a new Order.
     */
    public Integer goods_num = 0; //商品种类数，如1种2个，结果是1
    public Integer gainedpoint = 0;
    public Integer consumepoint = 0;
    public Integer disabled = 0;

    public Double discount = 0.0; //订单可打折的金额
    public Integer imported = 0; //是否是海外订单
    public Integer pimported = 0;
    public Integer complete_time = 0;

    public Double weight; //重量
    public Double protect_price; //保价金额
    public Double paymoney;
    public String shipping_type;
    public String shipping_area;
    public String ship_name;
    public String ship_addr;
    public String ship_zip;
    public String ship_email;
    public String ship_mobile;
    public String ship_tel;
    public String ship_day; //配送日期
    public String ship_time; //配送时间
    public Integer is_protect;  //是否保价0代表不保价
    public Integer payment_id;
    public Integer shipping_id;
    public String payment_type;
    public String payment_name;
    public Double goods_amount;
    public Member member;
    public MemberAddress address;
    public String remark;

    /**
     * Starts null, so callers need a null check before iterating the line items.
     */
    public List<OrderItem> orderItemList;

    /*
    * 格式: "规格1#规格2#.." ; 规格包括名称/类型/选择的规格, 例 "尺码,M,码>2巧3;颜色,浅黄,非必填"
    *
    * 购物商品json的格式例子：
    [
    {
    goodsId: 7,
    skuId: 8,----goodsBrand[0]中sku_list中
    skuSn: "KK",
    number: 2,----goodsBrand[0]中sku_list中
    }
    ]
    */
    public String goods;

    //////////////////////////////////////////物流
    public String logisticSn;

    /**
     * Leaves every field without an initializer unset.
     */
    public Order() {
    }

}
