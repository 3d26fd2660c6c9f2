/*
 * Static facade over one Volley request queue: each overload builds an ApiRequest or
 * MultipartRequest and adds it to the shared queue. The singleton is created when the class loads,
 * and its constructor installs a CookieManager backed by PersistentCookieStore as the process-wide
 * default CookieHandler. Overloads taking a Context first show a loading dialog and hand a
 * matching ProgressCallback to the request factory; the rest pass null. Construction reads
 * TSApplication.getContext(), so the application context must be available before any method here
 * is first called.
 */
package com.evvaro.trueshare.service.communicate;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.evvaro.trueshare.TSApplication;
import com.evvaro.trueshare.activity.base.CoverProgressDialog;
import com.evvaro.trueshare.activity.base.NormalProgressDialog;

import java.lang.reflect.Type;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.List;
import java.util.Map;

public class ApiClient {
    /**
     * Created eagerly, so the constructor runs the first time any static member of ApiClient is
     * used.
     */
    private static ApiClient instance = new ApiClient();
    private CookieManager cookieManager;
    private RequestQueue requestQueue;

    /**
     * Returns the same manager that was set as the default CookieHandler, so changes here affect
     * every connection that uses the default handler.
     */
    public static CookieManager getCookieManager() {
        return instance.cookieManager;
    }

    private ApiClient() {
        Context context = TSApplication.getContext();
        PersistentCookieStore cookieStore = new PersistentCookieStore(context);
        cookieManager = new CookieManager(cookieStore, CookiePolicy.ACCEPT_ALL);
        // Replaces the process-wide default handler, so HttpURLConnection traffic anywhere in the
        // process reads and writes this persistent store.
        CookieHandler.setDefault(cookieManager);
        // Volley.newRequestQueue also starts the queue's dispatcher threads, so added requests run
        // without a further start call.
        requestQueue = Volley.newRequestQueue(context);
    }

    /**
     * Shows no progress dialog. The timeout is handed to the request.
     */
    public static <T> void uploadMultipart(String url, List<RequestPart> parts, ApiCallback<T> callback, Class<T> clazz, int timeoutMs) {
        MultipartRequest<T> request = MultipartRequest.create(url, parts, callback, clazz, null, timeoutMs);
        instance.requestQueue.add(request);
    }

    public static <T> void uploadMultipart(String url, List<RequestPart> parts, ApiCallback<T> callback, Class<T> clazz, int timeoutMs, Context context) {
        ProgressCallback progressCallback = new ProgressCallback(false);
        // The dialog is shown on the calling thread before the request is queued; dismissing it is
        // left to the handlers that receive progressCallback.
        progressCallback.showProgress(context); // 以Dialog的形式显示Progress显示
        MultipartRequest<T> request = MultipartRequest.create(url, parts, callback, clazz, progressCallback, timeoutMs);
        instance.requestQueue.add(request);
    }

    /**
     * No timeout is passed here, so the request keeps the default set by its base class.
     */
    public static <T> void uploadMultipart(String url, List<RequestPart> parts, ApiCallback<T> callback, Class<T> clazz, Context context) {
        ProgressCallback progressCallback = new ProgressCallback(false);
        progressCallback.showProgress(context); // 以Dialog的形式显示Progress显示
        MultipartRequest<T> request = MultipartRequest.create(url, parts, callback, clazz, progressCallback);
        instance.requestQueue.add(request);
    }

    /**
     * The Class overloads fit plain response types; the Type overloads further down also accept
     * parameterized types, which a Class object cannot express.
     */
    public static <T> void get(String url, Map<String, Object> params, ApiCallback<T> callback, Class<T> clazz) {
        ApiRequest<T> request = ApiRequest.create(Request.Method.GET, url, params, callback, clazz, null);
        instance.requestQueue.add(request);
    }

    public static <T> void post(String url, Map<String, Object> params, ApiCallback<T> callback, Class<T> clazz, Context context) {
        ProgressCallback progressCallback = new ProgressCallback(false);
        progressCallback.showProgress(context); // 以Dialog的形式显示Progress显示
        ApiRequest<T> request = ApiRequest.create(Request.Method.POST, url, params, callback, clazz, progressCallback);
        instance.requestQueue.add(request);
    }

    /**
     * useCoverDialog picks CoverProgressDialog instead of NormalProgressDialog, for both showing and
     * dismissing.
     */
    public static <T> void get(String url, Map<String, Object> params, ApiCallback<T> callback, Class<T> clazz, Context context, boolean useCoverDialog) {
        // With useCoverDialog false this behaves like the post overloads, which always use
        // NormalProgressDialog.
        ProgressCallback progressCallback = new ProgressCallback(useCoverDialog);
        progressCallback.showProgress(context); // 以Dialog的形式显示Progress显示
        ApiRequest<T> request = ApiRequest.create(Request.Method.GET, url, params, callback, clazz, progressCallback);
        instance.requestQueue.add(request);
    }

    public static <T> void get(String url, Map<String, Object> params, ApiCallback<T> callback, Type clazz) {
        ApiRequest<T> request = ApiRequest.create(Request.Method.GET, url, params, callback, clazz, null);
        instance.requestQueue.add(request);
    }

    /**
     * The timeout is set after creation. The other post overloads leave the request's default.
     */
    public static <T> void post(String url, Map<String, Object> params, ApiCallback<T> callback, Type clazz, int timeoutMs) {
        ApiRequest<T> request = ApiRequest.create(Request.Method.POST, url, params, callback, clazz, null);
        // Must run before the request is added, since the queue may start sending it right away.
        request.setTimeout(timeoutMs);
        instance.requestQueue.add(request);
    }

    public static <T> void post(String url, Map<String, Object> params, ApiCallback<T> callback, Type clazz, Context context) {
        ProgressCallback progressCallback = new ProgressCallback(false);
        progressCallback.showProgress(context); // 以Dialog的形式显示Progress显示
        ApiRequest<T> request = ApiRequest.create(Request.Method.POST, url, params, callback, clazz, progressCallback);
        instance.requestQueue.add(request);
    }

    public static <T> void get(String url, Map<String, Object> params, ApiCallback<T> callback, Type clazz, Context context, boolean useCoverDialog) {
        ProgressCallback progressCallback = new ProgressCallback(useCoverDialog);
        progressCallback.showProgress(context); // 以Dialog的形式显示Progress显示
        ApiRequest<T> request = ApiRequest.create(Request.Method.GET, url, params, callback, clazz, progressCallback);
        instance.requestQueue.add(request);
    }

    /**
     * No Context, so no dialog is shown and null is passed in place of a ProgressCallback.
     */
    public static <T> void post(String url, Map<String, Object> params, ApiCallback<T> callback, Class<T> clazz) {
        ApiRequest<T> request = ApiRequest.create(Request.Method.POST, url, params, callback, clazz, null);
        instance.requestQueue.add(request);
    }


    public static <T> void post(String url, Map<String, Object> params, ApiCallback<T> callback, Type clazz) {
        ApiRequest<T> request = ApiRequest.create(Request.Method.POST, url, params, callback, clazz, null);
        instance.requestQueue.add(request);
    }

    /**
     * Remembers which dialog class was chosen so that dismissProgress closes the same kind that
     * showProgress opened.
     */
    static class ProgressCallback {
        private final boolean useCoverDialog;

        ProgressCallback(boolean useCoverDialog) {
            this.useCoverDialog = useCoverDialog;
        }

        /**
         * dismissLoading takes no Context, so it closes whichever dialog the static helper
         * currently holds.
         */
        void dismissProgress() {
            if (useCoverDialog) {
                CoverProgressDialog.dismissLoading();
            } else {
                NormalProgressDialog.dismissLoading();
            }
        }

        void showProgress(Context context) {
            if (useCoverDialog) {
                CoverProgressDialog.showLoading(context);
            } else {
                NormalProgressDialog.showLoading(context);
            }
        }

        /**
         * Same effect as dismissProgress.
         */
        void resetProgress() {
            dismissProgress();
        }
    }
}
