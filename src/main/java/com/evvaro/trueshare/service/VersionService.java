/*
 * Asks the server whether an update exists for the given version code, sending the fixed platform
 * value "android" under the key "turminalType" and expecting a CheckResult back.
 */
package com.evvaro.trueshare.service;

import com.evvaro.trueshare.model.CheckResult;
import com.evvaro.trueshare.service.communicate.ApiClient;
import com.evvaro.trueshare.service.communicate.ResponseCallback;

import java.util.HashMap;
import java.util.Map;

public class VersionService {

	public static void checkUpdate(String versionCode, final ResponseCallback<CheckResult> callback){

		Map<String, Object> parameterMap = new HashMap<>();
		parameterMap.put("turminalType", "android");
		parameterMap.put("version", versionCode);

		ApiClient.get("/cpversion/checkUpdate", parameterMap, callback, CheckResult.class);
	}
}
