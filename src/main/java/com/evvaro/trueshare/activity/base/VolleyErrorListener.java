/*
 * Turns failed Volley requests into user feedback. No connection, timeout and an unparseable body
 * each get their own toast. Other HTTP failures get a toast chosen by status code. ApiError
 * results are handled by error code: one code shows a dialog and some are silently ignored.
 */
package com.evvaro.trueshare.activity.base;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.evvaro.trueshare.R;
import com.evvaro.trueshare.util.DisplayUtil;

public class VolleyErrorListener implements Response.ErrorListener {
    private Context context;

    public VolleyErrorListener(Context context) {
        this.context = context;
    }

    /**
     * No-op listener: the dialog closes on the button tap and nothing else happens.
     */
    final class EmptyClickListener implements DialogInterface.OnClickListener {

        @Override
        final public void onClick(DialogInterface dialog, int which) {
        }
    }

    @Override
    public void onErrorResponse(VolleyError err) {
        if (err instanceof NoConnectionError) {
            DisplayUtil.showToast("网络连接断开，请检查网络设置");
        } else if (err instanceof TimeoutError) {
            DisplayUtil.showToast("等了好久还是无法和服务器建立消息");
        } else if (err instanceof ParseError) {
            DisplayUtil.showToast("服务器返回了一堆莫名的东西，我不知道该怎么给你看");
        } else if (!(err instanceof ApiError)) {
            // Without a response there is no status code to inspect, so the generic message is
            // shown.
            if (err.networkResponse == null) {
                DisplayUtil.showToast("你所访问的页面出了点问题");
                return;
            }
            // Only 5xx codes get a distinct message. 3xx, 4xx and any other code all show the same
            // generic text.
            DisplayUtil.showToast(err.networkResponse.statusCode >= 300 && err.networkResponse.statusCode < 400 ? "你所访问的页面出了点问题"
                    : err.networkResponse.statusCode >= 400 && err.networkResponse.statusCode < 500 ? "你所访问的页面出了点问题"
                            : err.networkResponse.statusCode >= 500 && err.networkResponse.statusCode < 600 ? "常在网上混，总有卡住的时候" : "你所访问的页面出了点问题");
        } else {
            ApiError e = (ApiError) err;
            // -100 shows the session toast and -5 shows nothing. Any other code shows the server's
            // message when there is one, and nothing otherwise.
            switch (e.errorCode) {
                case -102:
                    {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                        alertDialog.setTitle(R.string.forbid_tip_title);
                        alertDialog.setMessage(context.getString(R.string.forbid_tip_msg));
                        // Both buttons only dismiss the dialog.
                        alertDialog.setPositiveButton(R.string.forbid_overlook, null);
                        alertDialog.setNegativeButton(R.string.forbid_see_guide, new VolleyErrorListener.EmptyClickListener());
                        alertDialog.show();
                        break;
                    }
                case -100:
                    DisplayUtil.showToast(R.string.session_time_out);
                    return;
                case -5:
                    return;
                default:
                    if (!TextUtils.isEmpty(e.getMessage())) {
                        DisplayUtil.showToast(e.getMessage());
                        return;
                    }
            }
        }
    }
}
