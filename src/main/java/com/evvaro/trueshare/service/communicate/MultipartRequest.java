/*
 * POST request whose body is multipart/form-data built from a list of RequestPart objects. The
 * create factories wrap the ApiCallback and optional ProgressCallback in SuccessHandler and
 * ErrorHandler listeners. getBody stamps each part with this request's boundary and flags only the
 * final part as last, so the closing boundary appears once, at the end. An IOException while
 * rendering is printed, and the bytes written up to that point are still returned as the body.
 */
package com.evvaro.trueshare.service.communicate;

import com.android.volley.Response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

public class MultipartRequest<T> extends ApiRequest<T> {
    /**
     * Fixed once per request instance; contentTypeHeader reuses it, so the header and the body's
     * separator lines always match.
     */
    private String boundary = "apiclient-evvaro-"
            + System.currentTimeMillis();
    private String contentTypeHeader = "multipart/form-data; boundary="
            + boundary;
    private List<RequestPart> parts;

    private MultipartRequest(String url, List<RequestPart> parts, Response.Listener<ApiResponse<T>> listener, Response.ErrorListener errorListener, Class<T> clazz) {
        super(Method.POST, url, "", listener, errorListener, clazz);
        this.parts = parts;
    }

    private MultipartRequest(String url, List<RequestPart> parts, Response.Listener<ApiResponse<T>> listener, Response.ErrorListener errorListener, Class<T> clazz, int timeoutMs) {
        super(Method.POST, url, "", listener, errorListener, clazz, timeoutMs);
        this.parts = parts;
    }

    public static <T> MultipartRequest<T> create(String url, List<RequestPart> parts, ApiCallback<T> callback,
                                                 Class<T> clazz, ApiClient.ProgressCallback progressCallback) {
        SuccessHandler<T> successHandler = new SuccessHandler<>(callback, progressCallback);
        ErrorHandler errorHandler = new ErrorHandler(callback, progressCallback);
        return new MultipartRequest<T>(url, parts, successHandler, errorHandler, clazz);
    }

    public static <T> MultipartRequest<T> create(String url, List<RequestPart> parts, ApiCallback<T> callback,
                                                 Class<T> clazz, ApiClient.ProgressCallback progressCallback, int timeoutMs) {
        SuccessHandler<T> successHandler = new SuccessHandler<>(callback, progressCallback);
        ErrorHandler errorHandler = new ErrorHandler(callback, progressCallback);
        return new MultipartRequest<T>(url, parts, successHandler, errorHandler, clazz, timeoutMs);
    }

    @Override
    public byte[] getBody() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // With three parts, indices 0 and 1 get lastPart false and index 2 gets true; an empty
            // list yields an empty body with no boundary at all.
            for (int i = 0; i < parts.size(); i++) {
                RequestPart part = parts.get(i);
                // Parts are mutated here, so a part object shared between two requests takes the
                // boundary and last flag of whichever body was rendered most recently.
                part.setBoundary(boundary);
                if (i == parts.size() - 1) {
                    part.setLastPart(true);
                } else {
                    part.setLastPart(false);
                }

                part.writeTo(out);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return out.toByteArray();
    }


    @Override
    public String getBodyContentType() {
        return contentTypeHeader;
    }

}
