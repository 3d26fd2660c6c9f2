/*
 * Sends HTTP requests through Volley and turns each JSON reply into an ApiResponse whose result
 * has a chosen class or generic Type. A create method builds the query string, wraps the caller's
 * ApiCallback in SuccessHandler and ErrorHandler, and returns a request for the caller to queue.
 * parseNetworkResponse decodes the body on Volley's worker side, and SuccessHandler then routes
 * the result by its code. Every request carries the same "version" header, built once in the
 * static block. Retries are always turned off, both when a request is built and in setTimeout.
 */
package com.evvaro.trueshare.service.communicate;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.evvaro.trueshare.TSApplication;
import com.evvaro.trueshare.activity.account.AccountManager;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * @Description 服务器请求
 */
public class ApiRequest<T> extends JsonRequest<ApiResponse<T>> {

	/**
	 * Set when the result is a plain class; parseNetworkResponse uses it ahead of responseType.
	 */
	private Class<T> responseClass;
	private Type responseType;

	private Map<String, String> headers;// 包含版本信息
	/**
	 * Becomes "android" plus the app's versionName, once per process; if the package lookup fails
	 * it stays "android".
	 */
	private static String versionTag = "android";
    static {
        PackageManager manager = TSApplication.getContext().getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(TSApplication.getContext().getPackageName(), 0);
            versionTag = versionTag + info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
    }

	/**
	 * Uses a 10-second timeout and no generic Type.
	 */
	ApiRequest(int method, String url, String requestBody,
			Listener<ApiResponse<T>> listener, ErrorListener errorListener,
			Class<T> resClass) {
		this(method, url, requestBody, listener, errorListener, resClass, null,
				10000);
	}

	ApiRequest(int method, String url, String requestBody,
			Listener<ApiResponse<T>> listener, ErrorListener errorListener,
			Class<T> resClass, int timeoutMs) {
		this(method, url, requestBody, listener, errorListener, resClass, null,
				timeoutMs);
	}

	ApiRequest(int method, String url, String requestBody,
			Listener<ApiResponse<T>> listener, ErrorListener errorListener,
			Class<T> resClass, Type resType, int timeoutMs) {

		// The given url is a path; a fixed base address is put in front of it here, so callers
		// must not pass a full URL.
		super(method, "http://www.shop-api.example" + url, requestBody, listener, errorListener);
		this.responseClass = resClass;
		this.responseType = resType;// 泛型用type
		// -1 次重试：不重发请求
		this.setRetryPolicy(new DefaultRetryPolicy(timeoutMs,
				-1,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		// set headers
		AccountManager.getInstance().loadSession();
		// Session and user are loaded before the request is built, although only the version goes
		// into the headers.
		AccountManager.getInstance().loadUser();
		// Each request gets its own map, which getHeaders hands back as is.
		this.headers = new HashMap<>();
		headers.put("version", versionTag);
	}

	ApiRequest(int method, String url, String requestBody,
			Listener<ApiResponse<T>> listener, ErrorListener errorListener,
			Type responseType) {
		this(method, url, requestBody, listener, errorListener, null, responseType,10000);
		
	}

	/**
	 * Parses into ApiResponse of resultType. Any parse failure is printed and gives null, which
	 * reaches SuccessHandler.deliver as a normal response and becomes onFailure(null).
	 */
	private ApiResponse parseJson(String json, Type resultType) {
		Gson gson = new Gson();
		ApiResponse parsed = null;
		// Gson needs the full generic type, for example ApiResponse<User> built from resultType
		// User, so that result is not left as a map.
		Type typeResult = parameterizedType(ApiResponse.class, resultType);
		try {
			parsed = gson.fromJson(json, typeResult);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("error to parse " + json + "\n for type " + resultType.toString());
		}
		return parsed;
	}

	/**
	 * 通用创建格式
	 */
	public static <T> ApiRequest<T> create(int method, String api,
			Map<String, Object> params,
			final ApiCallback<T> callback, Class<T> resClass, final ApiClient.ProgressCallback progress) {
		
		String url = api;
		// For example, {page=2, q="a b"} gives api + "?page=2&q=a+b&". Entry order follows the
		// map, and a trailing '&' is kept.
		if (params != null && !params.isEmpty()) {
			url += "?" + buildQuery(params);
		}
		SuccessHandler<T> successHandler = new SuccessHandler<T>(callback, progress);
		ErrorHandler errorHandler = new ErrorHandler(callback, progress);
		ApiRequest<T> request = new ApiRequest<T>(method, url, null, successHandler, errorHandler, resClass);
		return request;
	}

	/**
	 * 回调类型
	 */
	public static <T> ApiRequest<T> create(int method, String api,
			Map<String, Object> params,
			final ApiCallback<T> callback, Type resType, final ApiClient.ProgressCallback progress) {
		String url = api;
		if (params != null && !params.isEmpty()) {
			url += "?" + buildQuery(params);
		}
		SuccessHandler<T> successHandler = new SuccessHandler<T>(callback, progress);
		ErrorHandler errorHandler = new ErrorHandler(callback, progress);
		// Same as the class overload, but passes resType for generic results such as lists.
		ApiRequest<T> request = new ApiRequest<T>(method, url, null, successHandler, errorHandler, resType);
		return request;
	}
	
	/**
	 * 生成URL参数
	 */
	private static String buildQuery(Map<String, Object> params) {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, Object> e : params.entrySet()) {
				// Entries with a null value are left out of the query entirely rather than sent
				// empty.
				if (e == null || e.getValue() == null) {
					continue;
				}
				String name = e.getKey();
				String value = e.getValue().toString();
				if (name != null) {
					if (value == null) {
						value = "";
					}
					sb.append(URLEncoder.encode(name, "UTF-8"));
					sb.append('=');
					sb.append(URLEncoder.encode(value, "UTF-8"));
					sb.append('&');
				}
			}

		} catch (UnsupportedEncodingException exception) {
			throw new RuntimeException("Encoding not supported: UTF-8",
					exception);
		}
		return sb.toString();
	}

	/**
	 * 回调接口封装
	 */
	static class ErrorHandler implements ErrorListener {
		private ApiCallback callback;
		private ApiClient.ProgressCallback progress;

		public ErrorHandler(final ApiCallback callback, final ApiClient.ProgressCallback progress) {
			this.callback = callback;
			this.progress = progress;
		}

		@Override
		public void onErrorResponse(VolleyError error) {
		    if(progress != null)
			    progress.dismissProgress();
			Bundle volleyError = new Bundle();
			volleyError.putLong("networkTimeMs", error.getNetworkTimeMs());
			// statusCode is only present when the server replied; timeouts and connection failures
			// carry only networkTimeMs.
			if (error.networkResponse != null) {
				volleyError.putInt("statusCode", error.networkResponse.statusCode);
			}
			System.err.println(error.toString());
			callback.onFailure(volleyError);
		}
	}

	static class SuccessHandler<T> implements Listener<ApiResponse<T>> {

		private ApiCallback<T> callback;
		private ApiClient.ProgressCallback progress;

		public SuccessHandler(final ApiCallback<T> callback, final ApiClient.ProgressCallback progress) {
			this.callback = callback;
			this.progress = progress;
		}

		/**
		 * The progress indicator is dismissed before every branch, so no outcome leaves it
		 * showing. Code 0 is success. Code 2000 reports the error first and then logs the user
		 * out, and any other code is only reported.
		 */
		public void deliver(ApiResponse<T> response) {
			if (response == null) {
			    if(progress != null)
				    progress.dismissProgress();
				callback.onFailure(null);
			} else if (response.code == 0) {
			    if(progress != null)
			        progress.dismissProgress();
			    callback.onSuccess(response.result);
			} else if(response.code == 2000){
				if(progress != null)
					progress.dismissProgress();
				callback.onError(response.code, response.message);
				AccountManager.getInstance().logout(false,null);
			} else {
			    if(progress != null)
			        progress.dismissProgress();
			    callback.onError(response.code, response.message);
			}
		}

		@Override
		public void onResponse(ApiResponse<T> response) {
			deliver(response);
		}

	}

	@Override
	public Map<String, String> getHeaders() {
		return headers;
	}

	@Override
	protected Response<ApiResponse<T>> parseNetworkResponse(
			NetworkResponse response) {
		try {
			// The charset comes from the Content-Type header, with Volley's default when none is
			// given.
			String json = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));
			// responseClass takes precedence; without either, the result is parsed as a plain
			// Object.
			if (responseClass != null) {
				return Response.success(this.<T> parseJson(json, responseClass),
						HttpHeaderParser.parseCacheHeaders(response));
			}
			if (responseType != null) {
				return Response.success(
						this.<T> parseJson(json, responseType),
						HttpHeaderParser.parseCacheHeaders(response));
			}
			return Response.success(
					this.<T> parseJson(json, Object.class),
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			Log.e("", e.toString());
			e.printStackTrace();
			// Only failures outside parseJson land here, such as decoding the bytes, and they go
			// to ErrorHandler.
			return Response.error(new VolleyError("error to parse the response"));
		}
	}


    /**
     * Returns a {@link ParameterizedType}.
     *
     * @param rawType       Raw type
     * @param typeArguments Type arguments.
     * @return Parameterized type.
     */
    static ParameterizedType parameterizedType(final Class rawType,
            final Type... typeArguments) {
        // A minimal ParameterizedType with no owner, enough for Gson to resolve ApiResponse<T> at
        // runtime.
        return new ParameterizedType() {
            @Override
            public Type getOwnerType() {
                return null;
            }

            @Override
            public Type getRawType() {
                return rawType;
            }

            @Override
            public Type[] getActualTypeArguments() {
                return typeArguments;
            }
        };
    }
    

	/**
	 * Replaces the retry policy with a new timeout, again with no retries; it has to be called
	 * before the request is sent.
	 */
	public void setTimeout(int timeoutMs) {
		this.setRetryPolicy(new DefaultRetryPolicy(timeoutMs,
				-1,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	}

}
