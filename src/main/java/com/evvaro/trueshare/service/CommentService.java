package com.evvaro.trueshare.service;

import android.content.Context;

import com.evvaro.trueshare.model.Comment;
import com.evvaro.trueshare.model.CommentExt;
import com.evvaro.trueshare.model.Member;
import com.evvaro.trueshare.model.Message;
import com.evvaro.trueshare.service.communicate.ApiClient;
import com.evvaro.trueshare.service.communicate.ResponseCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Provides the methods interacting with the backend for the comments and essential-interactions.
 *
 */
public class CommentService {


    /**
     * Like a post.
     * @param noteId the id of the note to like.
     */
    public static void likeNote(String noteId, ResponseCallback<Boolean> responseCallback){

        // Unlike AdStatisticsService.addLike, this sends only noteId, with no type.
        Map<String, Object> requestParams = new HashMap<String, Object>();
        requestParams.put("noteId", noteId);

        ApiClient.get("/cpcomment/like", requestParams, responseCallback, Boolean.class);
        
    }

    public static void cancelLikeNote(String noteId, ResponseCallback<Boolean> responseCallback){
        Map<String, Object> requestParams = new HashMap<String, Object>();
        requestParams.put("noteId", noteId);

        ApiClient.get("/cpcomment/delike", requestParams, responseCallback, Boolean.class);
    }


    /**
     * Get the list of members that like the note.
     * @param noteId the note id.
     * @param responseCallback the call back method if success (fail)
     */
    public static void getLikesOfNote(String noteId, ResponseCallback<List<Member>> responseCallback ){

        Map<String, Object> requestParams = new HashMap<String, Object>();
        requestParams.put("noteId", noteId);

        // The anonymous subclass is created on each call to supply the generic list type for
        // parsing.
        ApiClient.get("/cpcomment/likeOfNote", requestParams, responseCallback, new com.google.gson.reflect.TypeToken<List<Member>>() {
        }.getType());
    }

    public static void getMyLikes(ResponseCallback<List<com.google.gson.JsonObject>> responseCallback){
        ApiClient.get("/cpcomment/mylikes", new HashMap<String, Object>(), responseCallback, new com.google.gson.reflect.TypeToken<List<com.google.gson.JsonObject>>(){}.getType());
    }

    /**
     * Add a comment to a note.
     * @param comment the comment to add, which only include the structure we used for posting comments.
     * @param responseCallback
     * @param context
     */
    public static void addComment(Comment comment, ResponseCallback<Comment> responseCallback, Context context){

        // Only these four fields of the Comment are sent, and comment must be non-null because
        // its fields are read directly.
        Map<String, Object> requestParams = new HashMap<String, Object>();
        requestParams.put("noteId", comment.noteid);
        requestParams.put("comment", comment.comment);
        requestParams.put("type", comment.type);
        requestParams.put("replyTo", comment.replyTo);

        ApiClient.post("/cpcomment/addcomment", requestParams, responseCallback, Comment.class, context);
    }


    /**
     * Get the comments of a note.
     * @param noteId the note id
     * @param lastRow the row id of the last loaded comment
     * @param responseCallback
     */
    public static void getCommentsOfNote(String noteId, String lastRow, ResponseCallback<List<Comment>> responseCallback){

        // lastRowId is always put, even when lastRow is null, because HashMap accepts a null
        // value. This differs from ChatService, which leaves the key out.
        Map<String, Object> requestParams = new HashMap<String, Object>();
        requestParams.put("noteId", noteId);
        requestParams.put("lastRowId", lastRow);
        // Uses the four-argument get, which takes no Context, while addComment passes one.
        ApiClient.get("/cpcomment/commentOfNote", requestParams, responseCallback, new com.google.gson.reflect.TypeToken<List<Comment>>(){}.getType());
    }

    /**
     * Get the comments of the current member.
     * @param responseCallback
     */
    public static void getMyCommented(ResponseCallback<List<CommentExt>> responseCallback){

        ApiClient.get("/cpcomment/mycommented", new HashMap<String, Object>(), responseCallback,
                        new com.google.gson.reflect.TypeToken<List<CommentExt>>(){}.getType());
    }

    public static void getMyNewFriends(ResponseCallback<List<com.google.gson.JsonObject>> responseCallback){
        Map<String, Object> requestParams = new HashMap<String,Object>();
        // includeWaiting is sent as the string "true", not a boolean.
        requestParams.put("includeWaiting", "true");
        ApiClient.get("/cpcomment/mynewfriends", requestParams, responseCallback,
                new com.google.gson.reflect.TypeToken<List<com.google.gson.JsonObject>>(){}.getType());
    }

    public static void getMyNotices(ResponseCallback<List<Message>> responseCallback){
        ApiClient.get("/cpcomment/mynotices", new HashMap<String, Object>(), responseCallback,
                new com.google.gson.reflect.TypeToken<List<Message>>(){}.getType());
    }

    /**
     * who is passed through as a string, the same as in unfollow.
     */
    public static void follow(String who, ResponseCallback<String> responseCallback){
        Map<String, Object> requestParams = new HashMap<String,Object>();
        requestParams.put("who", who);
        ApiClient.get("/cpfollow/follow", requestParams, responseCallback, String.class);
    }

    public static void unfollow(String who, ResponseCallback<String> responseCallback){
        Map<String, Object> requestParams = new HashMap<String,Object>();
        requestParams.put("who", who);
        // The endpoint for unfollow is defollow.
        ApiClient.get("/cpfollow/defollow", requestParams, responseCallback,
                String.class);
    }

    public static void getMyFollowed(ResponseCallback<List<com.google.gson.JsonObject>> responseCallback){
        ApiClient.get("/cpfollow/myfollowed", new HashMap<String, Object>(), responseCallback,
                new com.google.gson.reflect.TypeToken<List<com.google.gson.JsonObject>>(){}.getType());
    }

    public static void getMyFollowing(ResponseCallback<List<com.google.gson.JsonObject>> responseCallback){
        ApiClient.get("/cpfollow/myfollowing", new HashMap<String, Object>(), responseCallback,
                new com.google.gson.reflect.TypeToken<List<com.google.gson.JsonObject>>(){}.getType());
    }

    /**
     * These follow the same cursor pattern as getMyFollowed and getMyFollowing: the first page is
     * fetched without a cursor, and later pages pass the last row id as a string.
     */
    public static void getMoreFollowed(String lastRowId, ResponseCallback<List<com.google.gson.JsonObject>> responseCallback){
        Map<String, Object> requestParams = new HashMap<String,Object>();
        requestParams.put("lastRowId", lastRowId);

        ApiClient.get("/cpfollow/myMoreFollowed", requestParams, responseCallback,
                new com.google.gson.reflect.TypeToken<List<com.google.gson.JsonObject>>(){}.getType());
    }

    public static void getMoreFollowing(String lastRowId, ResponseCallback<List<com.google.gson.JsonObject>> responseCallback){
        Map<String, Object> requestParams = new HashMap<String,Object>();
        requestParams.put("lastRowId", lastRowId);

        ApiClient.get("/cpfollow/myMoreFollowing", requestParams, responseCallback,
                new com.google.gson.reflect.TypeToken<List<com.google.gson.JsonObject>>(){}.getType());
    }

}
