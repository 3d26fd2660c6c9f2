/*
 * Default error handling for ApiCallback implementations: onFailure always shows the network error
 * toast, and onError shows it for every code except 2000. The other callback methods are left to
 * subclasses.
 */
package com.evvaro.trueshare.service.communicate;

import android.os.Bundle;

import com.evvaro.trueshare.R;
import com.evvaro.trueshare.util.DisplayUtil;

/**
 * 服务器回调
 */
public abstract class ResponseCallback<SuccessResult> implements ApiCallback<SuccessResult> {
    @Override
    public void onError(int errorCode, String errorMsg) {
        if (errorCode != 2000) {
            DisplayUtil.showToast(R.string.net_connect_error_tip);
        }
    }

    @Override
    public void onFailure(Bundle param) {
        DisplayUtil.showToast(R.string.net_connect_error_tip);
    }
}
