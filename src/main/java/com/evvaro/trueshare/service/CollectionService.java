/*
 * Issues requests for collections, notes within collections, and the wish list. Each static call
 * fills a parameter map and passes it to ApiClient along with the expected reply type. The
 * collection calls and getWishList use the four-argument get without a Context, while adding and
 * removing wish items uses post with one. List replies are decoded through a TypeToken into
 * List<JsonObject>. Paging pairs getRefreshCollections, which sends no parameters, with
 * getMoreCollections, which sends a lastRowId.
 */
package com.evvaro.trueshare.service;

import android.content.Context;

import com.evvaro.trueshare.service.communicate.ApiClient;
import com.evvaro.trueshare.service.communicate.ResponseCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Service for the operations related to collection.
 */
public class CollectionService {
    /**
     * Sends an empty map, so the request has no paging cursor.
     */
    public static void getRefreshCollections(ResponseCallback<List<com.google.gson.JsonObject>> responseCallback) {
        ApiClient.get(
                "/collection/findRefreshCollection",
                new HashMap<String, Object>(),
                responseCallback,
                new com.google.gson.reflect.TypeToken<List<com.google.gson.JsonObject>>() {}.getType()
        );
    }

    public static void getMoreCollections(int lastRowId, ResponseCallback<List<com.google.gson.JsonObject>> responseCallback){
        Map<String, Object> requestParams = new HashMap<String,Object>();
        // Because lastRowId is an int here, it is always sent; unlike the chat call, there is no
        // null case that leaves it out.
        requestParams.put("lastRowId", lastRowId);

        ApiClient.get(
                "/collection/findMoreCollection",
                requestParams,
                responseCallback,
                new com.google.gson.reflect.TypeToken<List<com.google.gson.JsonObject>>() {}.getType()
        );

    }


    public static void createCollection(String collectionName, String description, boolean toPublic, ResponseCallback<String> responseCallback){
        Map<String, Object> requestParams = new HashMap<String,Object>();
        requestParams.put("collectionName", collectionName);
        requestParams.put("description", description);
        // toPublic is put in as a boxed Boolean, and ApiClient decides how it is written.
        requestParams.put("toPublic", toPublic);

        ApiClient.get(
                "/collection/createCollection",
                requestParams,
                responseCallback,
                String.class
        );
    }

    public static void updateCollection(int collectionId, String collectionName, String desc, boolean toPublic, ResponseCallback<String> responseCallback){
        Map<String, Object> requestParams = new HashMap<String,Object>();
        // Sends the same three fields as createCollection plus collectionId, and stores desc under
        // the key description so both calls use one field name.
        requestParams.put("collectionId", collectionId);
        requestParams.put("collectionName", collectionName);
        requestParams.put("description", desc);
        requestParams.put("toPublic", toPublic);

        ApiClient.get(
                "/collection/updateCollection",
                requestParams,
                responseCallback,
                String.class
        );
    }

    /**
     *
     * @param collectionId the id of the collection that stores the notes to delete.
     * @param noteId the id of the note to delete
     * @param responseCallback
     */
    public static void deleteNoteFromCollection(String collectionId, String noteId, ResponseCallback<String> responseCallback){
        Map<String, Object> requestParams = new HashMap<String,Object>();
        // Both ids stay strings and are sent as given, without parsing.
        requestParams.put("noteId", noteId);
        requestParams.put("collectionId", collectionId);

        ApiClient.get(
                "/collection/deleteNoteFromCollection",
                requestParams,
                responseCallback,
                String.class
        );
    }

    /**
     *
     * @param collectionId the id of the collection that will store the noteId.
     * @param noteId the id of the note to add.
     * @param responseCallback
     */
    public static void addNoteToCollection(String noteId, String collectionId, ResponseCallback<com.google.gson.JsonObject> responseCallback){
        // The parameters come in the order noteId then collectionId, the reverse of
        // deleteNoteFromCollection, so callers must check positions.
        Map<String, Object> requestParams = new HashMap<String,Object>();
        requestParams.put("noteId", noteId);
        requestParams.put("collectionId", collectionId);

        // Unlike the other collection calls, this one reads the reply as a JsonObject rather than
        // a String.
        ApiClient.get(
                "/collection/addNoteToCollection",
                requestParams,
                responseCallback,
                com.google.gson.JsonObject.class
        );

    }


    public static void deleteCollection(int collectionId, ResponseCallback<String> responseCallback){
        Map<String, Object> requestParams = new HashMap<String,Object>();
        // collectionId is an int here but a String in the note calls.
        requestParams.put("collectionId", collectionId);

        ApiClient.get(
                "/collection/deleteCollection",
                requestParams,
                responseCallback,
                String.class
        );
    }

    /**
     * The wish-list add and remove calls carry a Context and use post, unlike the collection
     * calls above.
     */
    public static void addWishItem(int goodsId, ResponseCallback<String> responseCallback, Context context){
        Map<String, Object> requestParams = new HashMap<String,Object>();
        requestParams.put("goodsId", goodsId);

        ApiClient.post(
                "/collection/addWishItem",
                requestParams,
                responseCallback,
                String.class,
                context
        );
    }

    public static void removeWishItem(int goodsId, ResponseCallback<String> responseCallback, Context context){
        Map<String, Object> requestParams = new HashMap<String,Object>();
        requestParams.put("goodsId", goodsId);

        // Mirrors addWishItem except for the path, which is deleteWishItem.
        ApiClient.post(
                "/collection/deleteWishItem",
                requestParams,
                responseCallback,
                String.class,
                context
        );
    }

    public static void getWishList(ResponseCallback<List<com.google.gson.JsonObject>> responseCallback){
        // Fetches the wish list with no parameters and no Context, using get rather than the post
        // used to add and remove items.
        ApiClient.get(
                "/collection/getWishList",
                new HashMap<String, Object>(),
                responseCallback,
                new com.google.gson.reflect.TypeToken<List<com.google.gson.JsonObject>>() {}.getType()
        );
    }
}
