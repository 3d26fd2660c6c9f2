/*
 * Gson-mapped reply envelope: status from rCode, text from msg, typed payload from result.
 */
package com.evvaro.trueshare.service.communicate;

import com.google.gson.annotations.SerializedName;

/**
 * Wrapper of an API's response.
 */
public class ApiResponse<T> {
    @SerializedName("rCode")
    public int code;

    @SerializedName("msg")
    public String message;

    @SerializedName("result")
    public T result;
}
