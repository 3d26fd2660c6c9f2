package com.evvaro.trueshare.service.communicate;

import android.os.Bundle;

/**
 * Callback for API requests. ResponseCallback gives default onError and onFailure toasts.
 */
public interface ChatResponseCallback<SuccessResult> {
    void onSuccess(SuccessResult result);

    void onError(int i, String errorMsg);

    void onFailure(Bundle param);
}
