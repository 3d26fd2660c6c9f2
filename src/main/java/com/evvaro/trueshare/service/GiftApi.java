/*
 * Wraps two member gift calls around ApiClient.get: one fetches the sender's gifts with no
 * parameters and parses them as a List<Gift> through a TypeToken, and the other sends one gift by
 * giftId and hands the reply to the callback as a String.
 */
package com.evvaro.trueshare.service;

import com.evvaro.trueshare.model.Gift;
import com.evvaro.trueshare.service.communicate.ApiClient;
import com.evvaro.trueshare.service.communicate.ResponseCallback;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GiftApi {

    public static void getSenderGifts(ResponseCallback<List<Gift>> callback) {
        Map<String, Object> data = new HashMap<>();
        ApiClient.get("/member/findSenderGift", data, callback, new TypeToken<List<Gift>>() {
        }.getType());
    }

    public static void sendGift(String giftId, ResponseCallback<String> callback) {
        Map<String, Object> data = new HashMap<>();
        data.put("giftId", giftId);
        ApiClient.get("/member/sendGift", data, callback, String.class);
    }
}
