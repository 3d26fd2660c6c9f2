/*
 * A list footer view with three states: hidden, a spinning loading icon, and an end marker. Public
 * calls go through setState, which acts only when the state changes and then sets the visibility
 * of the footer and its parts. setEndingTextHidden picks which end view the END state shows.
 */
package com.evvaro.trueshare.activity.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvaro.trueshare.R;

public class FooterLoadingView extends RelativeLayout{

    private LinearLayout parentLayout;
    private ImageView progressIcon;
    private RelativeLayout endContainer;
    private TextView endingText;
    /**
     * Starts as HIDE while the view itself starts GONE, so the first showLoading or showEnd is
     * always a change and makes the footer visible.
     */
    private LoadingState state = LoadingState.HIDE;
    private Animation loadingAnimation;
    private Context context;
    //为true时隐藏结束文字，只显示结束容器
    private boolean hideEndingText;

    public FooterLoadingView(Context context) {
        super(context);
        ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.view_footer_loading, this);
        this.context = context;
        parentLayout = (LinearLayout) findViewById(R.id.ly_parent);
        progressIcon = (ImageView) findViewById(R.id.circle_progress_bar);
        endContainer = (RelativeLayout) findViewById(R.id.rl_end);
        endingText = (TextView) findViewById(R.id.tv_white_ending);
        setVisibility(View.GONE);
    }

    private void startLoading(){
        parentLayout.setVisibility(View.VISIBLE);
        setVisibility(View.VISIBLE);
        progressIcon.setVisibility(View.VISIBLE);
        hideEndingViews();

        // Loaded and started only on the first LOADING; later ones make the icon visible again and
        // rely on that first animation.
        if (loadingAnimation == null){
            loadingAnimation = AnimationUtils.loadAnimation(context, R.anim.circle_progress_anim);
            LinearInterpolator lir = new LinearInterpolator();
            loadingAnimation.setInterpolator(lir);
            progressIcon.startAnimation(loadingAnimation);
        }

    }

    /**
     * Runs after the END case has made the container visible, so it may hide it again; it decides
     * the final pair.
     */
    private void updateEndingView(){

        if (hideEndingText){
            endingText.setVisibility(View.GONE);
            endContainer.setVisibility(View.VISIBLE);
        }
        else {
            endingText.setVisibility(View.VISIBLE);
            endContainer.setVisibility(View.GONE);
        }
    }

    private void hideEndingViews(){
       endingText.setVisibility(View.GONE);
        endContainer.setVisibility(View.GONE);
    }

    private void setState(LoadingState state){

        // Repeated calls with the same state are ignored, so setEndingTextHidden takes effect only
        // on the next change into END.
        if (this.state != state){
            this.state = state;
            switch (state){
                case HIDE:
                    // HIDE uses INVISIBLE, keeping the footer's space, unlike the GONE set in the
                    // constructor.
                    parentLayout.setVisibility(View.INVISIBLE);
                    setVisibility(View.INVISIBLE);
                    break;
                case LOADING:
                    startLoading();
                    break;
                case END:
                    parentLayout.setVisibility(View.VISIBLE);
                    setVisibility(View.VISIBLE);
                    // The spinner is hidden with GONE but its animation is not cleared, so
                    // returning to LOADING does not restart it.
                    progressIcon.setVisibility(View.GONE);
                    endContainer.setVisibility(View.VISIBLE);
                    updateEndingView();
                    break;
            }
        }

    }


    public void showEnd(){
        setState(LoadingState.END);
    }

    public void showLoading(){
        setState(LoadingState.LOADING);
    }

    public void setEndingTextHidden(boolean hidden){
        hideEndingText = hidden;
    }


    public enum LoadingState {
        HIDE,
        LOADING,
        END
    }
}
