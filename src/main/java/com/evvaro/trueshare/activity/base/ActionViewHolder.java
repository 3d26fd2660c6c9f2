/*
 * Base list-row holder that connects a row's like, comment and share controls to the item a
 * subclass names through getObjectType and getObjectId. bindViews must run first, because it
 * caches the like icon and registers this holder as the click listener on the three control areas.
 * A like tap selects and animates the icon and then reports the like. The share area opens an
 * action sheet whose choice comes back through onItemClick. The like state lives only in the
 * icon's Integer tag.
 */
package com.evvaro.trueshare.activity.base;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvaro.trueshare.R;
import com.evvaro.trueshare.activity.base.recyclelist.BaseViewHolder;
import com.evvaro.trueshare.activity.view.ActionSheetDialog;
import com.evvaro.trueshare.service.AdStatisticsService;
import com.evvaro.trueshare.service.NoteApi;
import com.evvaro.trueshare.service.communicate.ResponseCallback;
import com.evvaro.trueshare.util.DisplayUtil;

public abstract class ActionViewHolder extends BaseViewHolder implements View.OnClickListener, ActionSheetDialog.ItemClickListener  {
    /**
     * Set in bindViews. Its tag is read by onClick, so updateLikeState must have run before the
     * first tap.
     */
    private ImageView likeIcon;
    protected Context context;
    public ActionViewHolder(Context context, View view) {
        super(view);
        this.context = context;
    }

    /**
     * The type and id go along as extras so the input screen knows which item the comment belongs
     * to.
     */
    public void openInputWindow() {
        Intent intent = new Intent(context, InputWindowActivity.class);
        intent.putExtra("type", getObjectType());
        intent.putExtra("objectId", getObjectId());
        context.startActivity(intent);
    }

    /**
     * Any value other than 1 counts as not liked. The tag mirrors the selected state so onClick
     * can test it.
     */
    public void updateLikeState(int like) {
        if(like == 1) {
            likeIcon.setTag(1);
            likeIcon.setSelected(true);
        } else {
            likeIcon.setTag(0);
            likeIcon.setSelected(false);
        }
    }

    abstract public int getObjectType ();
    abstract public int getObjectId ();

    public void bindViews(Object obj, int pos) {
        likeIcon = (ImageView)findView(R.id.iv_like);
        findView(R.id.ly_likes).setOnClickListener(this);
        findView(R.id.ly_review).setOnClickListener(this);
        findView(R.id.ly_share).setOnClickListener(this);
    }

    /**
     * The success result is ignored. The icon was already set to liked before this call, and
     * nothing here resets it.
     */
    public void like() {
        AdStatisticsService.addLike(getObjectType(), getObjectId(), new ResponseCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
            }
        });
    }

    public void updateLikeCount(int count) {
        // Zero hides the statistic with INVISIBLE rather than GONE, so the row keeps its space.
        // The count text is only refreshed while it is shown.
        if(count == 0) {
            findView(R.id.ly_like_statistic).setVisibility(View.INVISIBLE);
        } else {
            findView(R.id.ly_like_statistic).setVisibility(View.VISIBLE);
            ((TextView)findView(R.id.tv_like_statistic)).setText(String.valueOf(count));
        }
    }

    @Override
    public void onItemClick(int position) {
        // Position indexes the button titles set in onClick, so 1 is the second title. Object type
        // 1 is shared through NoteApi and every other type through AdStatisticsService.
        if(position == 0) {
        } else if (position == 1) {
            if (getObjectType() == 1) {
                NoteApi.shareNote(String.valueOf(getObjectId()), new ResponseCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean result) {
                        DisplayUtil.showToastTop("分享成功,好友们将收到你的分享");
                    }
                }, context);
            } else {
                AdStatisticsService.recordShare(getObjectType(), getObjectId(), new ResponseCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean result) {
                        DisplayUtil.showToastTop("分享成功,好友们将收到你的分享");
                    }
                }, context);
                // For these items the share is also sent as a read-status update with the value
                // -3, started from a background task.
                new AsyncTask<Void, Integer, Object>() {
                    @Override
                    protected Object doInBackground(Void... params) {
                        AdStatisticsService.updateReadStatus(getObjectType(), getObjectId(),
                                -3, new ResponseCallback<String>() {
                                    @Override
                                    public void onSuccess(String result) {

                                    }
                                });
                        return null;
                    }
                }.execute();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ly_likes:
                // Only an unliked icon (tag 0) reacts. Once liked, further taps do nothing,
                // because no path here sets the tag back to 0.
                if(likeIcon.getTag().equals(0)) {
                    updateLikeState(1);
                    AnimationSet animationSet = new AnimationSet(true);
                    // Scales from 1x to 2x around the icon's centre (pivot 0.5, 0.5 relative to
                    // itself) over 500 ms.
                    ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 2.0f, 1.0f, 2.0f,
                            Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f);
                    scaleAnimation.setDuration(500);
                    animationSet.setFillBefore(false);
                    animationSet.addAnimation(scaleAnimation);
                    likeIcon.setAnimation(animationSet);
                    like();
                }
                break;
            case R.id.ly_review:
                openInputWindow();
                break;
            case R.id.ly_share:
                ActionSheetDialog actionSheetDialog = new ActionSheetDialog(context);
                actionSheetDialog.setCancelTitle(context.getString(R.string.cancel));
                actionSheetDialog.setButtonTitles("分享到微信","应用内分享");
                // The chosen button comes back to this holder's onItemClick. A touch outside the
                // sheet cancels it.
                actionSheetDialog.setOnItemClickListener(this);
                actionSheetDialog.setCancelOnTouchOutside(true);
                actionSheetDialog.showSheet();
                break;
            default:
                break;
        }
    }
}
