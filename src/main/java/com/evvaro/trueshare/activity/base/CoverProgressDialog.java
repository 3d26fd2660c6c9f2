/*
 * Shows one shared full-screen cover dialog with a spinning progress image and an optional
 * message. Each showLoading call is counted and each dismissLoading call counts down; the dialog
 * is cancelled and forgotten only when the count reaches zero, so nested loads share one cover.
 * Both public synchronized methods lock on the class around the shared instance.
 */
package com.evvaro.trueshare.activity.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.evvaro.trueshare.R;

public class CoverProgressDialog extends Dialog{
    public Context context = null;
    /**
     * The one shared dialog; null before the first show and after the last dismiss.
     */
    private static CoverProgressDialog instance = null;
    private int showCount = 0;

    public static synchronized void dismissLoading(){
        if (instance != null){
            instance.showCount--;
            // Extra dismisses clamp at zero, so a dismiss with the count already at 0 still closes
            // the dialog. E.g. two shows then two dismisses: 2 to 1 stays open, 1 to 0 cancels.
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
        // A cover left by an activity that closed without dismissing it is dropped, and a new one
        // is built for this call's context.
        if (instance != null && instance.context instanceof Activity
                && (((Activity) instance.context).isFinishing() || ((Activity) instance.context).isDestroyed())) {
            instance = null;
        }
        if (instance == null) {
            instance = new CoverProgressDialog(context, R.style.progressnormaldialog);
            instance.setContentView(R.layout.dialog_progress_cover);
            instance.setCanceledOnTouchOutside(false);
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(instance.getWindow().getAttributes());  
            // Stretching the window to the full screen makes the cover span the whole activity.
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;  
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;  
            instance.getWindow().setAttributes(lp);  
            // 加载进度条动画
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.circle_progress_anim);
            LinearInterpolator lir = new LinearInterpolator();
            animation.setInterpolator(lir);
            View iv = instance.findViewById(R.id.circle_progress_bar);
            iv.startAnimation(animation);
        }

        // The message is replaced on every call, also when the dialog is reused; null hides the
        // text.
        instance.setLoadingMessage(msg);
        if (!instance.isShowing()){
            instance.show();
        }
        // Counted even when the dialog was already showing, so each show needs its own dismiss.
        instance.showCount++;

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


    private CoverProgressDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

}
