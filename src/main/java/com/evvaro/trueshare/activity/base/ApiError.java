/*
 * Volley error that adds a numeric error code; getMessage returns the stored message, or an empty
 * string when that is null or empty.
 */
package com.evvaro.trueshare.activity.base;

import android.text.TextUtils;

import com.android.volley.VolleyError;

public final class ApiError extends VolleyError {

    private static final long serialVersionUID = -5749273699708727521L;

    public int     errorCode;
    private String message;

    @Override
    public final String getMessage() {
        return !TextUtils.isEmpty(message) ? message : "";
    }

}
