/*
 * Shows one shared loading dialog with a spinning progress image and an optional message, as the
 * cover dialog does but at normal size. Here the count rises only on the call that actually shows
 * the dialog, so it never exceeds 1 and a single dismissLoading closes it however many showLoading
 * calls came before. It shows only for an Activity context that is not finishing or destroyed.
 */
package com.evvaro.trueshare.activity.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.evvaro.trueshare.R;

public class NormalProgressDialog extends Dialog{
    public Context context = null;
    /**
     * Shared across all callers; null when no dialog exists.
     */
    private static NormalProgressDialog instance = null;
    private int showCount = 0;

    public static synchronized void dismissLoading(){
        if (instance != null){
            instance.showCount--;
            // A dismiss with no matching show clamps at zero and still drops the instance.
            if (instance.showCount < 0){
                instance.showCount = 0;
            }
            if (instance.showCount == 0){
                if (instance.isShowing()){
                    instance.cancel();
                }
                instance = null;
            }
        }
    }

    public static void showLoading(Context context){
        showLoading(context, null);
    }
    
    public static synchronized void showLoading(Context context, String msg){
        // A dialog left by an activity that closed without dismissing it is dropped, and a new one
        // is built for this call's context.
        if (instance != null && instance.context instanceof Activity
                && (((Activity) instance.context).isFinishing() || ((Activity) instance.context).isDestroyed())) {
            instance = null;
        }
        if (instance == null) {
            instance = new NormalProgressDialog(context, R.style.progressnormaldialog);
            instance.setContentView(R.layout.dialog_progress_normal);
            instance.setCanceledOnTouchOutside(false);
            // 加载进度条动画
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.circle_progress_anim);
            LinearInterpolator lir = new LinearInterpolator();
            animation.setInterpolator(lir);
            View iv = instance.findViewById(R.id.circle_progress_bar);
            iv.startAnimation(animation);
        }

        instance.setLoadingMessage(msg);

        // E.g. two showLoading calls: the first raises the count from 0 to 1 and shows; the second
        // only updates the message.
        if (instance.showCount == 0 && !instance.isShowing() && context instanceof Activity){
            Activity act = (Activity)context;
            // On a finishing or destroyed activity the dialog is built but not shown, leaving the
            // count at 0 so a later call can try again.
            if (!act.isFinishing() && !act.isDestroyed()){
                instance.show();
                instance.showCount++;
            }
        }

    }

    private void setLoadingMessage(String msg) {
        TextView tv = (TextView)instance.findViewById(R.id.id_tv_loadingmsg);
        if (msg == null){
            tv.setText("");
            tv.setVisibility(View.GONE);
        }
        else {
            tv.setText(msg);
            tv.setVisibility(View.VISIBLE);
        }
    }


    private NormalProgressDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

}
