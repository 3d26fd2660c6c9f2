/*
 * Wraps order, groupon, logistics and payment calls: each method puts its arguments into a
 * parameter map under the server's key names and passes it, a path and a reply type to ApiClient.
 * The two list reads and getLogisticInfo go through get without a Context; every other method goes
 * through post with the caller's Context. Replies are either model classes or raw JsonObject
 * values left for the caller to read.
 */
package com.evvaro.trueshare.service;

import android.content.Context;

import com.evvaro.trueshare.model.Logistic;
import com.evvaro.trueshare.model.MemberAddress;
import com.evvaro.trueshare.model.Order;
import com.evvaro.trueshare.service.communicate.ApiClient;
import com.evvaro.trueshare.service.communicate.ResponseCallback;
import com.evvaro.trueshare.util.GsonUtil;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 订单操作对应的api接口
 */

public class OrderApi {


    public static void getOrdersOfUser(ResponseCallback<List<JsonObject>> callback) {
        // No parameters are sent. The reply is parsed as a list of JsonObject.
        ApiClient.get("/cporder/orderlistOfUser", new HashMap<String, Object>(), callback, new TypeToken<List<JsonObject>>() {
        }.getType());
    }

    public static void joinGroupon(Integer id, ResponseCallback<String> callback, Context context) {
        Map<String, Object> data = new HashMap<>();
        // The groupon id is an Integer here, while startGroupon and createGroupBuyOrder pass it as
        // a String under the same grouponId key.
        data.put("grouponId", id);
        // Order, payment and groupon changes go through post with the caller's Context, while
        // plain reads such as getLogisticInfo use get without one.
        ApiClient.post("/cpgroupon/joinAAGroupon", data, callback, String.class, context);
    }

    public static void getLogisticInfo(String orderSN, ResponseCallback<Logistic> callback) {
        Map<String, Object> data = new HashMap<>();
        data.put("orderSN", orderSN);
        ApiClient.get("/cporder/getLogisticInfo", data, callback, Logistic.class);
    }

    public static void createOrderWithGoodsId(String goodsId, ResponseCallback<String> callback, Context context) {
        Map<String, Object> data = new HashMap<>();
        data.put("goodsId", goodsId);
        ApiClient.post("/cporder/createOrderWithGoodsId", data, callback, String.class, context);
    }

    public static void createGroupBuyOrder(String groupBuyId, String grouponId, ResponseCallback<JsonObject> callback, Context context) {
        Map<String, Object> data = new HashMap<>();
        data.put("groupBuyId", groupBuyId);
        data.put("grouponId", grouponId);
        // Both ids are always put, null included, and the reply stays a JsonObject.
        ApiClient.post("/cporder/createGroupBuyOrder", data, callback, JsonObject.class, context);
    }

    public static void createOrder(String price, List<String> coupons, ResponseCallback<String> callback, Context context) {
        Map<String, Object> data = new HashMap<>();
        data.put("price", price);
        // coupons is sent only when non-null, as one JSON array string: the list A, B becomes the
        // text ["A","B"].
        if (null != coupons) {
            data.put("coupons", GsonUtil.toJson(coupons));
        }
        // shippingFee is always sent as true; no argument controls it.
        data.put("shippingFee", true);
        ApiClient.post("/cporder/createOrder", data, callback, String.class, context);
    }

    public static void getGrouponsOfUser(ResponseCallback<List<JsonObject>> callback) {
        ApiClient.get("/cporder/grouponsOfUser", new HashMap<String, Object>(), callback, new TypeToken<List<JsonObject>>() {
        }.getType());
    }

    public static void startGroupon(String grouponId, ResponseCallback<String> callback, Context context) {
        Map<String, Object> data = new HashMap<>();
        data.put("grouponId", grouponId);
        ApiClient.post("/cporder/startGroupon", data, callback, String.class, context);
    }


    public static void modifyOrderAddress(String orderNumber, String addressId, ResponseCallback<MemberAddress> callback, Context context) {
        Map<String, Object> data = new HashMap<>();
        data.put("orderNumber", orderNumber);
        data.put("addressId", addressId);
        // The reply is parsed as the MemberAddress now attached to the order.
        ApiClient.post("/cporder/modifyOrderAddress", data, callback, MemberAddress.class, context);
    }

    public static void getPrepayId(String orderNumber, ResponseCallback<JsonObject> callback, Context context) {
        Map<String, Object> data = new HashMap<>();
        data.put("orderNumber", orderNumber);
        // The reply stays a JsonObject; this method reads none of its fields.
        ApiClient.post("/cporder/getPrepayId", data, callback, JsonObject.class, context);
    }

    public static void getAliPaySign(String orderNumber, ResponseCallback<JsonObject> callback, Context context) {
        Map<String, Object> data = new HashMap<>();
        data.put("orderNumber", orderNumber);
        // isFromApp is always true, and only this payment call sends it.
        data.put("isFromApp", true);
        ApiClient.post("/cporder/getAliPaySign", data, callback, JsonObject.class, context);
    }

    public static void getOrderDetail(String orderNumber, ResponseCallback<Order> callback, Context context) {
        Map<String, Object> data = new HashMap<>();
        data.put("orderNumber", orderNumber);
        // Unlike getLogisticInfo, this read goes through post with the Context and parses the
        // reply into an Order.
        ApiClient.post("/cporder/orderDetail", data, callback, Order.class, context);
    }
}
