/*
 * Builds the note requests for the server: each static method packs its arguments into a parameter
 * map, or for posting into an ordered list of multipart parts, and passes it with a path, a
 * callback and a reply type to ApiClient. Most reads go through get, while deleting and sharing go
 * through post with the caller's Context. Home and user feeds page by ids: getHomeData sends the
 * first ids already shown, getMoreHomeData the last ones, and getNotesOfUser a lastRowId.
 */
package com.evvaro.trueshare.service;

import android.content.Context;

import com.evvaro.trueshare.model.Topic;
import com.evvaro.trueshare.model.note.Note;
import com.evvaro.trueshare.model.note.NoteImage;
import com.evvaro.trueshare.model.note.tag.AudioTag;
import com.evvaro.trueshare.service.communicate.ApiClient;
import com.evvaro.trueshare.service.communicate.AudioUploadPart;
import com.evvaro.trueshare.service.communicate.ApiCallback;
import com.evvaro.trueshare.service.communicate.FormField;
import com.evvaro.trueshare.service.communicate.ImageUploadPart;
import com.evvaro.trueshare.service.communicate.ResponseCallback;
import com.evvaro.trueshare.util.DisplayUtil;
import com.evvaro.trueshare.util.GsonUtil;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 笔记相关接口.
 */

public class NoteApi {

    public static void postNote(Note note, ResponseCallback<String> callback, Context context) {
        /*发布笔记到服务器,包括笔记信息、图片和语音*/
        List voList = new ArrayList<>();
        // The list mixes FormField, ImageUploadPart and AudioUploadPart, and its order is the
        // upload order, so the serialized noteInfo field always comes first, before any file part.
        voList.add(new FormField("noteInfo", GsonUtil.toJson(note)));
        // With a null image list only the noteInfo field is sent.
        if (note.imageInfoList != null) {
            int imgIndex = 0;
            for (NoteImage noteImage : note.imageInfoList) {
                // For two images where the first has two audio tags and the second has none, the
                // parts are noteInfo, image-0, image-0-audio-0, image-0-audio-1, image-1.
                String imgId = "image-" + imgIndex;
                voList.add(new ImageUploadPart(imgId, noteImage.imgPath));
                // An image's audio parts come right after that image and use its id as a prefix,
                // numbered by position in its audio list: "image-0-audio-0", "image-0-audio-1".
                if (null != noteImage.audioTagList) {
                    // audioIndex restarts at 0 for each image, so an audio id is unique only
                    // together with its image prefix.
                    int audioIndex = 0;
                    for (AudioTag audioTag : noteImage.audioTagList) {
                        voList.add(new AudioUploadPart(imgId + "-audio-" + audioIndex++, audioTag.audioFullPath));
                    }
                }
                // imgIndex advances once per image, whether or not that image has audio.
                imgIndex++;
            }
        }
        // The toast is shown before the upload starts, so it appears even when the request later
        // fails.
        DisplayUtil.showToast("笔记发布中...");
        // The multipart upload gets a 30000 timeout argument, larger than the 20000 given to the
        // load-more home feed.
        ApiClient.uploadMultipart("/cpnote/post", voList, callback, String.class, 30000, context);
    }

    /**
     * @param callback 回调方法
     *                 查询俱乐部所需的数量
     */
    public static void getNumOfNeedForClub(ResponseCallback<JsonObject> callback) {
        // Sends an empty parameter map; the reply is kept as a raw JsonObject rather than a model
        // class.
        ApiClient.get("/cpnote/getNumOfNeedForClub", new HashMap<String, Object>(), callback, JsonObject.class);
    }


    public static void getRelatedGoods(String noteId, ResponseCallback<List<JsonObject>> callback) {
        Map<String, Object> data = new HashMap<>();
        data.put("noteId", noteId);
        ApiClient.get("/cpnote/relatedGoods", data, callback, new TypeToken<List<JsonObject>>() {
        }.getType());
    }

    public static void getNoteInfo(String noteId, ResponseCallback<Note> callback, Context context) {
        Map<String, Object> data = new HashMap<>();
        data.put("noteId", noteId);
        // The Context and the trailing true select a different ApiClient.get overload from the
        // plain reads.
        ApiClient.get("/cpnote/noteInfo", data, callback, Note.class, context, true);
    }

    /**
     * 根据指定关键字获取TextTag列表
     */
    public static void findTextTags(String keyword, ApiCallback<List<String>> callback) {
        Map<String, Object> data = new HashMap<>();
        data.put("key", keyword);
        // This takes an ApiCallback, not a ResponseCallback, and the keyword is sent under key,
        // not keyword.
        ApiClient.get("/cpnote/findTextTags", data, callback, new TypeToken<List<String>>() {
        }.getType());
    }


    public static void getNotesOfUser(String username, Object lastId, ResponseCallback<List<Note>> callback) {
        Map<String, Object> data = new HashMap<>();
        data.put("username", username);
        // lastId is an Object and goes into the map unchanged, null included, under the key
        // lastRowId.
        data.put("lastRowId", lastId);
        ApiClient.get("/cpnote/noteOfUser", data, callback, new TypeToken<List<Note>>() {
        }.getType());
    }

    public static void getHomeData(String firstInfoId, String firstAdvId, ResponseCallback<List<JsonObject>> callback) {
        Map<String, Object> data = new HashMap<>();
        data.put("firstInfoId", firstInfoId);
        data.put("firstAdvId", firstAdvId);
        // Sends the ids of the first home item and advert already shown; getMoreHomeData sends the
        // last ones instead.
        ApiClient.get("/cpnote/freshHomeData6", data, callback, new TypeToken<List<JsonObject>>() {
        }.getType());
    }

    public static void getShareTopics(ResponseCallback<List<Topic>> callback) {
        ApiClient.get("/cptopic/sharetopics", new HashMap<String, Object>(), callback, new TypeToken<List<Topic>>() {
        }.getType());
    }

    public static void deleteNote(String noteId, ResponseCallback<String> callback, Context context) {
        Map<String, Object> data = new HashMap<>();
        data.put("noteId", noteId);
        // Deletion goes through post with the Context, like shareNote, and the reply is parsed as
        // a String.
        ApiClient.post("/cpnote/deleteNote", data, callback, String.class, context);
    }


    public static void getMoreHomeData(String lastInfoId, String lastAdvId, ResponseCallback<List<JsonObject>> callback) {
        Map<String, Object> data = new HashMap<>();
        data.put("lastInfoId", lastInfoId);
        data.put("lastAdvId", lastAdvId);
        // The load-more home request uses post with a 20000 ms timeout, unlike the fresh variant,
        // which uses get.
        ApiClient.post("/cpnote/moreHomeData6", data, callback, new TypeToken<List<JsonObject>>() {
        }.getType(), 20000);
    }

    public static void shareNote(String noteId, ResponseCallback<Boolean> callback, Context context) {
        Map<String, Object> data = new HashMap<>();
        data.put("noteId", noteId);
        // The reply is parsed as a Boolean rather than the String most write calls here return.
        ApiClient.post("/cpnote/shareNote", data, callback, Boolean.class, context);
    }
}
