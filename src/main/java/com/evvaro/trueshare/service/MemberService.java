/*
 * Builds the request parameters for the member-related server calls: gifts, friends and friend
 * candidates, login and account binding, profile, shipping addresses, contact import, device token
 * and portrait. Every method is static and keeps no state. Each one fills a fresh HashMap (or, for
 * uploads, a list of RequestPart) and hands it to ApiClient with the caller's callback and the
 * type the reply should be read as. Most calls use ApiClient.get. The friend lists, friend
 * candidates and address creation use ApiClient.post with a Context, and contact import and
 * portrait change use ApiClient.uploadMultipart. The methods return nothing, so results come only
 * through the callback.
 */
package com.evvaro.trueshare.service;

import android.content.Context;

import com.evvaro.trueshare.model.Member;
import com.evvaro.trueshare.model.MemberAddress;
import com.evvaro.trueshare.service.communicate.ApiClient;
import com.evvaro.trueshare.service.communicate.ApiCallback;
import com.evvaro.trueshare.service.communicate.FormField;
import com.evvaro.trueshare.service.communicate.ImageUploadPart;
import com.evvaro.trueshare.service.communicate.RequestPart;
import com.evvaro.trueshare.service.communicate.ResponseCallback;
import com.evvaro.trueshare.util.GsonUtil;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MemberService {

	//赠送礼品
	public static void sendGift(int giftId, int friendId, final ResponseCallback<String> callback){

		Map<String, Object> parameterMap = new HashMap<>();
		parameterMap.put("giftId", giftId);
        // The friend goes out under the server key receiverId, not friendId as in the friend
        // methods below.
        parameterMap.put("receiverId", friendId);

		ApiClient.get("/member/sendGift", parameterMap, callback, String.class);
	}
	
	public static void addIgnoredCandidate(int candidateId, final ResponseCallback<String> callback){

		Map<String, Object> parameterMap = new HashMap<>();
		parameterMap.put("candidateId", candidateId);

		ApiClient.get("/member/addIgnoredCandidate", parameterMap, callback, String.class);
	}
	
	public static void regift(int giftId, boolean isIgnored, final ResponseCallback<String> callback){

		Map<String, Object> parameterMap = new HashMap<>();
		parameterMap.put("giftId", giftId);
		// The boolean is sent under the key ignored, alongside the giftId of the gift being passed
		// on.
		parameterMap.put("ignored", isIgnored);

		ApiClient.get("/member/regift", parameterMap, callback, String.class);
	}

	//添加朋友
	public static void addFriend(Integer friendId, Integer topicId,final ResponseCallback<String> callback){

		Map<String, Object> parameterMap = new HashMap<>();
		parameterMap.put("friendId", friendId);

		// topicId is optional: when it is null no topicId key is put, so the request carries only
		// friendId.
		if(topicId != null){
			parameterMap.put("topicId", topicId);
		}

		ApiClient.get("/member/addFriend2", parameterMap, callback, String.class);
	}

	//接受好友申请
	public static void acceptFriend(Integer friendId, final ResponseCallback<String> callback){

		Map<String, Object> parameterMap = new HashMap<>();
		parameterMap.put("friendId", friendId);

		ApiClient.get("/member/acceptFriend", parameterMap, callback, String.class);
	}

	//删除好友
	public static void removeFriend(Integer friendId, final ResponseCallback<String> callback){

		Map<String, Object> parameterMap = new HashMap<>();
		parameterMap.put("friendId", friendId);

		ApiClient.get("/member/removeFriend", parameterMap, callback, String.class);
	}

	//好友列表
	public static void getFriends(String uname, Integer lastRowId, ResponseCallback<List<com.google.gson.JsonObject>> callback, Context sourceContext){
		Map<String, Object> parameterMap = new HashMap<>();

		// Both filters are optional, and each key is put only when its argument is non-null, so
		// getFriends(null, null, ...) posts an empty map.
		if(uname != null)
		{
			parameterMap.put("uname", uname);
		}

		if(lastRowId != null)
		{
			parameterMap.put("lastRowId", lastRowId);
		}

		// A Class object cannot express List<JsonObject> because of type erasure, so an anonymous
		// TypeToken subclass captures the full generic type for ApiClient to read the reply as a
		// list of JSON objects.
		Type resultType = new TypeToken<List<com.google.gson.JsonObject>>(){}.getType();

		ApiClient.post("/member/friends", parameterMap, callback, resultType, sourceContext);
	}
	
	public static void getFriendCandidatesPage(String lastUname, ResponseCallback<List<com.google.gson.JsonObject>> callback, Context sourceContext){
		Map<String, Object> parameterMap = new HashMap<>();
		// Unlike the optional keys in getFriends, lastUname is put even when it is null, so the
		// map then holds a null value. getFriendCandidates below posts to the same path with no
		// key at all.
		parameterMap.put("lastUname", lastUname);
		
		Type resultType = new TypeToken<List<com.google.gson.JsonObject>>(){}.getType();
		
		ApiClient.post("/member/friendCandidates", parameterMap, callback, resultType, sourceContext);
	}

	//手机登录
	public static void loginByPhone(String phoneZone, String phone, String smsCode, ApiCallback<Member> callback, Context sourceContext){
		Map<String, Object> parameterMap = new HashMap<>();
		// Phone and Weixin login share /member/login.json and differ only in the keys sent: this
		// one sends zone, phone and code, and the Weixin one sends token and authtype.
		parameterMap.put("zone", phoneZone);
		parameterMap.put("phone", phone);
		parameterMap.put("code", smsCode);
		parameterMap.put("platform", "android");

		ApiClient.get("/member/login.json", parameterMap, callback, Member.class, sourceContext, true);
	}
	
	//微信登录
	public static void loginByWeixin(String weixinJsonString, ApiCallback<Member> callback, Context sourceContext){
		Map<String, Object> parameterMap = new HashMap<>();
		// The whole Weixin JSON string is sent unchanged as the single token value; nothing is
		// parsed here.
		parameterMap.put("token", weixinJsonString);
		parameterMap.put("platform", "android");
		parameterMap.put("authtype", "weixin");

		ApiClient.get("/member/login.json", parameterMap, callback, Member.class, sourceContext, true);
	}

	//更新成员简介
	public static void modifyProfile(String profileTpye, String profileText ,final ResponseCallback<String> callback){

		Map<String, Object> parameterMap = new HashMap<>();
		// The column key carries the profile type and value carries the text, so this one method
		// updates whichever profile field the type names.
		parameterMap.put("value", profileText);
		parameterMap.put("column", profileTpye);

		ApiClient.get("/member/modifyprofile", parameterMap, callback, String.class);
	}
	
	public static void createAddress(String receiverName, String mobile, String provinceId, String cityId, String regionId, String province, String city, String region, String detailAddress, final ResponseCallback<String> callback, Context sourceContext){

		Map<String, Object> parameterMap = new HashMap<>();
		parameterMap.put("receiverName", receiverName);
		parameterMap.put("mobile", mobile);
		parameterMap.put("provinceId", provinceId);
		parameterMap.put("cityId", cityId);
		parameterMap.put("regionId", regionId);
		parameterMap.put("province", province);
		parameterMap.put("city", city);
		parameterMap.put("region", region);
		parameterMap.put("detailAddress", detailAddress);
		// Creation is posted with a Context, while modifyAddress below sends the same fields by
		// GET without one.
		ApiClient.post("/member/createAddress", parameterMap, callback, String.class, sourceContext);
	}
	
	public static void modifyAddress(String addressId, String receiverName, String mobile, String provinceId, String cityId, String regionId, String province, String city, String region, String detailAddress, String defAddr, ResponseCallback<String> callback){

		Map<String, Object> parameterMap = new HashMap<>();
		// These are the same nine address fields as createAddress, plus addressId to select the
		// record and defAddr, which is passed through as a string.
		parameterMap.put("addressId", addressId);
		parameterMap.put("receiverName", receiverName);
		parameterMap.put("mobile", mobile);
		parameterMap.put("provinceId", provinceId);
		parameterMap.put("cityId", cityId);
		parameterMap.put("regionId", regionId);
		parameterMap.put("province", province);
		parameterMap.put("city", city);
		parameterMap.put("region", region);
		parameterMap.put("detailAddress", detailAddress);
		parameterMap.put("defAddr", defAddr);

		ApiClient.get("/member/modifyAddress", parameterMap, callback, String.class);
	}
	
	public static void deleteAddress(String addressId, final ResponseCallback<String> callback){

		Map<String, Object> parameterMap = new HashMap<>();
		parameterMap.put("addressId", addressId);

		ApiClient.get("/member/deleteAddress", parameterMap, callback, String.class);
	}
	
	public static void getDefaultAddress(final ResponseCallback<MemberAddress> callback){
		
		Map<String, Object> parameterMap = new HashMap<>();
		
		// An empty map is still passed, so the request carries no parameters.
		ApiClient.get("/member/defAddressInfo", parameterMap, callback, MemberAddress.class);
	}
	
	public static void importContacts(List<String[]> contacts, ResponseCallback<String> callback, Context sourceContext){
		
		// The whole list is serialized by GsonUtil.toJson into one string and sent as the single
		// multipart form field contacts, not as one field per entry.
		FormField contactsPart = new FormField("contacts", GsonUtil.toJson(contacts));
		
		List<RequestPart> requestParts = new ArrayList<>();
		requestParts.add(contactsPart);
		
		ApiClient.uploadMultipart("/member/importContacts", requestParts, callback, String.class, sourceContext);
	}
	
	public static void getChatProfiles(Integer uid, ResponseCallback<com.google.gson.JsonObject> callback){
		
		Map<String, Object> parameterMap = new HashMap<>();
		// The target member's id goes out under the key yourId.
		parameterMap.put("yourId", uid);
		
		ApiClient.get("/member/chatProfiles", parameterMap, callback, com.google.gson.JsonObject.class);
	}

	public static void getAddressList(final ResponseCallback<List<MemberAddress>> callback){
		Map<String, Object> parameterMap = new HashMap<>();

		Type resultType = new TypeToken<List<MemberAddress>>(){}.getType();

		ApiClient.get("/member/addressList", parameterMap, callback, resultType);
	}
	
	public static void getProfile(String uname, final ResponseCallback<com.google.gson.JsonObject> callback){
		
		Map<String, Object> parameterMap  = new HashMap<>();
		// userName is sent only when uname is non-null; with null the request has no parameters.
		if(uname != null){
			parameterMap.put("userName", uname);
		}
		
		ApiClient.get("/member/profile", parameterMap, callback, com.google.gson.JsonObject.class);
	}
	
	public static void getDisplayInfo(String uname, final ResponseCallback<com.google.gson.JsonObject> callback){

		Map<String, Object> parameterMap  = new HashMap<>();
		// As in getProfile, the userName key is added only for a non-null uname.
		if(uname != null){
			parameterMap.put("userName", uname);
		}

		ApiClient.get("/member/displayInfo", parameterMap, callback, com.google.gson.JsonObject.class);
	}
	
	public static void getFriendCandidates(final ResponseCallback<List<com.google.gson.JsonObject>> callback, Context sourceContext){
		
		// This posts to the same path as getFriendCandidatesPage but with an empty map, so no
		// lastUname key is sent.
		Map<String, Object> parameterMap  = new HashMap<>();
		Type resultType = new TypeToken<List<com.google.gson.JsonObject>>(){}.getType();
		
		ApiClient.post("/member/friendCandidates", parameterMap, callback, resultType, sourceContext);
	}
	
	public static void bindMobileAccount(String phoneZone, String phone, String smsCode, ApiCallback<com.google.gson.JsonObject> callback, Context sourceContext){
		Map<String, Object> parameterMap = new HashMap<>();
		parameterMap.put("zone", phoneZone);
		parameterMap.put("phone", phone);
		parameterMap.put("code", smsCode);
		parameterMap.put("platform", "android");
		// This mirrors loginByPhone's zone, phone and code keys but targets /member/bindAccount,
		// with bindType=mobile naming the account kind.
		parameterMap.put("bindType", "mobile");

		ApiClient.get("/member/bindAccount", parameterMap, callback, com.google.gson.JsonObject.class, sourceContext, true);
	}
	
	public static void bindWeixinAccount(String weixinJsonString, ApiCallback<com.google.gson.JsonObject> callback, Context sourceContext){
		Map<String, Object> parameterMap = new HashMap<>();
		parameterMap.put("token", weixinJsonString);
		parameterMap.put("platform", "android");
		// bindType=weixin sets this apart from the mobile binding on the same path; the Weixin
		// string goes out as token, as in loginByWeixin.
		parameterMap.put("bindType", "weixin");

		ApiClient.get("/member/bindAccount", parameterMap, callback, com.google.gson.JsonObject.class, sourceContext, true);
	}
	
	public static void setDefaultAddress(String addressId, final ResponseCallback<String> callback){
		
		Map<String, Object> parameterMap  = new HashMap<>();
		parameterMap.put("addressId", addressId);
		
		ApiClient.get("/member/setAddressToDefault", parameterMap, callback, String.class);
	}
	
	public static void updateDeviceToken(String token, final ResponseCallback<String> callback){
		
		Map<String, Object> parameterMap  = new HashMap<>();
		parameterMap.put("deviceToken", token);
		// type is fixed to android, like the platform keys of the login and bind calls.
		parameterMap.put("type", "android");
		
		ApiClient.get("/member/updateDeviceToken", parameterMap, callback, String.class);
	}
	
	public static void modifyPortrait(String absoluteFilePath, final ResponseCallback<String> callback){
		List<RequestPart> requestPartList = new ArrayList<>();
		// fileName is the text after the last slash: for /storage/x/p.jpg it is p.jpg. With no
		// slash, lastIndexOf gives -1, the substring starts at 0, and the whole path is used.
		String fileName = absoluteFilePath.substring(absoluteFilePath.lastIndexOf("/") + 1);
		// The image part is named portraitName, the same name the file name is sent under in the
		// query string below.
		ImageUploadPart imageUploadPart = new ImageUploadPart("portraitName", absoluteFilePath);
		requestPartList.add(imageUploadPart);
		
		// The file name is concatenated straight into the path as the portraitName query
		// parameter, so it travels both in the URL and through the uploaded part.
		ApiClient.uploadMultipart("/member/modifyPortrait?portraitName=" + fileName, requestPartList, callback, String.class, 20000);
	}

}
