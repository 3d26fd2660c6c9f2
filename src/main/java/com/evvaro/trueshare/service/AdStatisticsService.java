package com.evvaro.trueshare.service;

import android.content.Context;

import com.evvaro.trueshare.service.communicate.ApiClient;
import com.evvaro.trueshare.service.communicate.ResponseCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Static wrappers for the ad statistics endpoints. Each call builds a fresh parameter map, so
 * calls share no state.
 */
public class AdStatisticsService {
    /**
     * Updates the read status of an object.
     * @param type
     * @param objectId
     * @param readStatus
     * @param responseCallback
     */
    public static void updateReadStatus(int type, int objectId, int readStatus, ResponseCallback<String> responseCallback) {
        Map<String, Object> requestParams = new HashMap<String, Object>();
        requestParams.put("type", type);
        requestParams.put("objectId", objectId);
        requestParams.put("readStatus", readStatus);

        ApiClient.get("/adsstatistic/update", requestParams, responseCallback, String.class);
    }

    /**
     * Takes no Context and uses get, the same as addLike, so a like and its cancel go through the
     * same path.
     */
    public static void cancelLike(int type, int objectId, ResponseCallback<Boolean> responseCallback){

        Map<String, Object> requestParams = new HashMap<String, Object>();
        requestParams.put("objectId", objectId);
        requestParams.put("type", type);

        ApiClient.get("/adsstatistic/delike", requestParams, responseCallback, Boolean.class);
    }

    /**
     * Sharing and reviewing use post with a Context, unlike the like calls in this class that
     * use get without one.
     */
    public static void recordShare(int type, int objectId, ResponseCallback<Boolean> responseCallback, Context context){

        Map<String, Object> requestParams = new HashMap<String, Object>();
        requestParams.put("objectId", objectId);
        requestParams.put("type", type);

        ApiClient.post("/adsstatistic/share", requestParams, responseCallback, Boolean.class, context);
    }

    /**
     * The review text goes out as given; nothing here trims it or checks it for null or empty.
     */
    public static void addReview(int type, int objectId, String review, ResponseCallback<Integer> responseCallback, Context context){

        Map<String, Object> requestParams = new HashMap<String, Object>();
        requestParams.put("objectId", objectId);
        requestParams.put("type", type);
        requestParams.put("review", review);

        ApiClient.post("/adsstatistic/addReview", requestParams, responseCallback, Integer.class, context);
    }

    public static void addLike(int type, int objectId, ResponseCallback<Boolean> responseCallback){
        Map<String, Object> requestParams = new HashMap<String, Object>();
        requestParams.put("objectId", objectId);
        requestParams.put("type", type);

        ApiClient.get("/adsstatistic/like", requestParams, responseCallback, Boolean.class);
    }

}
