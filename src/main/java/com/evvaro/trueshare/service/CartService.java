/*
 * Wraps the cart and auction-cart requests as static calls that each fill a parameter map and hand
 * it to ApiClient, with the reply arriving only through the passed callback. The two reads use
 * ApiClient.get, and the calls that change the cart use the five-argument ApiClient.post with a
 * Context. The class holds no fields, so nothing is shared between calls.
 */
package com.evvaro.trueshare.service;

import android.content.Context;

import com.evvaro.trueshare.model.AllCartInfo;
import com.evvaro.trueshare.service.communicate.ApiClient;
import com.evvaro.trueshare.service.communicate.ResponseCallback;

import java.util.HashMap;
import java.util.Map;

public class CartService {

    public static void getAllCartInfo(ResponseCallback<AllCartInfo> responseCallback, Context context) {

        // The trailing false is passed straight through; removeItem, reAddToCart and
        // modifyQuantity use the five-argument post instead.
        ApiClient.get(
                "/cpcart/allCartInfo",
                new HashMap<String, Object>(),
                responseCallback,
                AllCartInfo.class,
                context,
                false
        );
    }

    /**
     * Sends only the cart id, and the reply reaches the callback as a String.
     */
    public static void removeItem(String cartId, ResponseCallback<String> responseCallback, Context context) {

        Map<String, Object> requestParams = new HashMap<String, Object>();
        requestParams.put("cartId", cartId);

        ApiClient.post("/cpcart/removeItem", requestParams, responseCallback, String.class, context);

    }

    public static void addAuctionToCart(String auctionGoodsId, String quantity, ResponseCallback<com.google.gson.JsonObject> responseCallback, Context context) {


        Map<String, Object> requestParams = new HashMap<String, Object>();
        // The id goes under the key goodsId, and the request goes to the auction endpoint rather
        // than a cpcart one.
        requestParams.put("goodsId", auctionGoodsId);

        ApiClient.post("/auction/newCart", requestParams, responseCallback, com.google.gson.JsonObject.class, context);

    }

    public static void getCartCountAndTime(ResponseCallback<com.google.gson.JsonObject> responseCallback, Context context) {


        // Uses the four-argument get with an empty map, so the request carries no parameters and
        // no Context.
        ApiClient.get(
                "/cpcart/cartCountAndTime",
                new HashMap<String, Object>(),
                responseCallback,
                com.google.gson.JsonObject.class
        );
    }

    /**
     * Re add the cart item
     * @param cartId
     * @param responseCallback
     * @param context
     */
    public static void reAddToCart(String cartId, ResponseCallback<com.google.gson.JsonObject> responseCallback, Context context) {
        Map<String, Object> requestParams = new HashMap<String, Object>();
        // The id is sent as given under cartId, the same single key that removeItem uses.
        requestParams.put("cartId", cartId);

        // The reply is handed back as a raw Gson JsonObject, so the caller reads the fields it
        // needs.
        ApiClient.post("/cpcart/reAddToCart", requestParams, responseCallback, com.google.gson.JsonObject.class, context);
    }


    /**
     * The change is sent as a string under the key changeQuantity, and is not parsed or
     * range-checked here.
     */
    public static void modifyQuantity(String cartId, String changeQuantity, ResponseCallback<com.google.gson.JsonObject> responseCallback, Context context){
        Map<String, Object> requestParams = new HashMap<String, Object>();
        requestParams.put("cartId", cartId);
        requestParams.put("changeQuantity", changeQuantity);

        ApiClient.post("/cpcart/modifyNumOfCart", requestParams, responseCallback, com.google.gson.JsonObject.class, context);

    }

}
