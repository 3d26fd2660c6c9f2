/*
 * Three outcomes of a request: onSuccess with the typed result, onError with a code and message,
 * onFailure with a Bundle.
 */
package com.evvaro.trueshare.service.communicate;

import android.os.Bundle;

/**
 * Callback for API requests. ResponseCallback gives default onError and onFailure toasts.
 */
public interface ApiCallback<SuccessResult> {
    void onSuccess(SuccessResult result);

    void onError(int errorCode, String errorMsg);

    void onFailure(Bundle param);
}
