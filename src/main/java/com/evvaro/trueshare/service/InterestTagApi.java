/*
 * Wraps two interest-tag calls around ApiClient.get, each building a parameter map and naming the
 * type the reply is parsed into: a TypeToken for the tag list and String.class for the pairing
 * result.
 */
package com.evvaro.trueshare.service;

import com.evvaro.trueshare.model.InterestTag;
import com.evvaro.trueshare.service.communicate.ApiClient;
import com.evvaro.trueshare.service.communicate.ResponseCallback;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 标签数据对应的接口.
 */

public class InterestTagApi {

    public static void getAllInterestTags(ResponseCallback<List<InterestTag>> callback) {
        Map<String, Object> data = new HashMap<>();
        ApiClient.get("/cpme/allInterestTag", data, callback, new TypeToken<List<InterestTag>>() {
        }.getType());
    }

    public static void addInterestTagPair(String selectedTagStr, ResponseCallback<String> callback) {
        Map<String, Object> data = new HashMap<>();
        // The selection travels as one pre-built string under interestTagIdList, so the caller
        // must join the ids first; this method neither splits nor checks it.
        data.put("interestTagIdList", selectedTagStr);
        ApiClient.get("/cpme/addInterestTagPair", data, callback, String.class);
    }
}
