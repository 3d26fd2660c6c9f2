/*
 * Sends a combined search through ApiClient.get and parses the reply as one JsonObject.
 */
package com.evvaro.trueshare.service;

import com.evvaro.trueshare.service.communicate.ApiClient;
import com.evvaro.trueshare.service.communicate.ResponseCallback;
import com.evvaro.trueshare.util.GsonUtil;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchApi {

    /**
     * 根据组合条件搜索所有信息
     */
    public static void searchAll(List<Map<String, Object>> searchList, ResponseCallback<JsonObject> callback) {
        Map<String, Object> searchData = new HashMap<>();
        searchData.put("keywords", searchList);
        // The conditions are wrapped under keywords and serialized to one JSON string, which
        // becomes the single searchText parameter; a list holding the map {"k":"v"} gives
        // searchText {"keywords":[{"k":"v"}]}.
        String searchText = GsonUtil.toJson(searchData);
        Map<String, Object> data = new HashMap<>();
        data.put("searchText", searchText);
        ApiClient.get("/cpsearch/searchAll", data, callback, new TypeToken<JsonObject>() {
        }.getType());
    }
}
