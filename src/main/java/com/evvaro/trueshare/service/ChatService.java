/*
 * Fetches and sends chat messages through ApiClient.get with a Context and a trailing false,
 * delivering results to an ApiCallback.
 */
package com.evvaro.trueshare.service;

import android.content.Context;

import com.evvaro.trueshare.model.ConversationMsg;
import com.evvaro.trueshare.service.communicate.ApiClient;
import com.evvaro.trueshare.service.communicate.ApiCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Chat calls take an ApiCallback instead of the ResponseCallback used by the other
 * services.
 */
public class ChatService {

    public static void getChatMessages(Integer lastRow, ApiCallback<List<ConversationMsg>> responseCallback, Context context) {


        Map<String, Object> requestParams = new HashMap<String, Object>();
        // When lastRow is null, the request carries no lastRowId; a value such as 40 is sent as
        // lastRowId=40.
        if (lastRow != null) {
            requestParams.put("lastRowId", lastRow);
        }

        // The TypeToken subclass keeps the List<ConversationMsg> element type, which a plain Class
        // object loses to erasure.
        ApiClient.get(
                "/cpchat/chatMsgOfUser",
                requestParams,
                responseCallback,
                new com.google.gson.reflect.TypeToken<List<ConversationMsg>>() {}.getType(),
                context,
                false
        );
    }

    public static void sendChatMessage(String msg, int receiverId, ApiCallback<Integer> responseCallback, Context context) {

        Map<String, Object> requestParams = new HashMap<String, Object>();
        requestParams.put("msg", msg);
        requestParams.put("receiverId", receiverId);

        // Sending a message still goes through get, with msg and receiverId as query parameters.
        ApiClient.get("/cpchat/addChatMsg", requestParams, responseCallback, Integer.class, context, false);


    }
}
