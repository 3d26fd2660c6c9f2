/*
 * Fetches the new-notice counters with one parameterless ApiClient.get call, parsing the reply as
 * a List<NoticeCounter> through a TypeToken, since a plain class literal cannot carry the element
 * type.
 */
package com.evvaro.trueshare.service;

import com.evvaro.trueshare.model.NoticeCounter;
import com.evvaro.trueshare.service.communicate.ApiClient;
import com.evvaro.trueshare.service.communicate.ResponseCallback;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;

/**
 * 通知相关的信息
 */

public class NoticeApi {

    public static void getNewNotices(ResponseCallback<List<NoticeCounter>> callback) {
        ApiClient.get("/cpnotice/newNotices", new HashMap<String, Object>(), callback, new TypeToken<List<NoticeCounter>>() {
        }.getType());
    }
}
