/*
 * Turns a press on the record button into a voice recording and feeds the recorder's results back
 * into the image-processing screen. On DOWN, the handler swaps the button image, lays a peak-level
 * overlay over the activity's container and starts the VoiceRecorder. A MOVE past the checked
 * limits, or an UP, ends it. The recorder answers through onVolumeChanged, onRecordFinished and
 * onRecordCancelled, which drive the overlay from the latest start and, when there is a result,
 * hide the buttons and hand the clip to the activity.
 */
package com.evvaro.trueshare.activity.note.feed;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvaro.trueshare.R;
import com.evvaro.trueshare.activity.note.imageprocess.ImageProcessActivity;
import com.evvaro.trueshare.activity.note.imageprocess.RecordCallback;
import com.evvaro.trueshare.activity.note.imageprocess.VoiceRecorder;
import com.evvaro.trueshare.activity.note.view.RecordingPeakView;
import com.evvaro.trueshare.util.DisplayUtil;

/**
 * Hold-to-record control. Pressing starts recording, moving out of the bounds or releasing ends
 * it, and results come back through the RecordCallback methods.
 */
public class RecordTouchHandler implements View.OnTouchListener, RecordCallback {
    private ImageProcessActivity activity;
    private ImageView button;
    private TextView hintText;
    private ImageView secondaryButton;
    private RecordingPeakView overlay;

    /**
     * Created once per handler, with this handler as its RecordCallback, so every start, stop and
     * cancel below reuses the same recorder and its results return to the methods of this class.
     */
    private VoiceRecorder recorder = new VoiceRecorder(this);

    /**
     * With this constructor every view is null, so the null guards turn each method into a no-op
     * and no touch listener is registered.
     */
    public RecordTouchHandler() {
    }

    /**
     * All four views are kept for later; hintText is used in startRecording without a null check,
     * so it is expected to be non-null by the time the button is pressed.
     */
    public RecordTouchHandler(
            ImageProcessActivity activity,
            ImageView button,
            TextView hintText,
            ImageView secondaryButton) {
        this.activity = activity;
        this.button = button;
        this.hintText = hintText;
        this.secondaryButton = secondaryButton;

        // button must be non-null here. The handler becomes its own touch listener.
        this.button.setOnTouchListener(this);
    }

    /**
     * The recorder is stopped only when a button exists.
     */
    private void resetButton() {
        if (button != null) {
            button.setImageResource(R.drawable.record_normal_btn);
            if (recorder != null) {
                recorder.stop();
            }
        }
    }

    private void hideButtons() {
        if (button != null) {
            button.setVisibility(View.GONE);
        }
        if (secondaryButton != null) {
            secondaryButton.setVisibility(View.GONE);
        }
    }

    /**
     * Runs only when both button and activity are set; the overlay field is overwritten each time,
     * so the callbacks always act on the overlay of the most recent start.
     */
    public void startRecording() {
        if (button != null && activity != null) {
            button.setImageResource(R.drawable.record_tapped_btn);
            hintText.setVisibility(View.GONE);

            // A new overlay is added on every start. The callbacks only hide it with GONE.
            overlay = new RecordingPeakView(activity);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            activity.getContainer().addView(overlay, params);

            if (recorder != null) {
                recorder.start();
            }
        }
    }

    @Override
    public void onVolumeChanged(float volume) {
        if (overlay != null) {
            overlay.setPeakLevel(volume);
        }
    }

    @Override
    public void onRecordFinished(int seconds, String filePath) {
        if (overlay != null) {
            overlay.setVisibility(View.GONE);
        }

        // A null path only hides the overlay and leaves the buttons visible.
        if (filePath != null) {
            hideButtons();

            if (activity != null) {
                activity.addAudioTag(seconds, filePath);
            }
        }
    }

    @Override
    public void onRecordCancelled() {
        if (overlay != null) {
            overlay.setVisibility(View.GONE);
        }

        hideButtons();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Touch positions are relative to the button, so its own left and top edges are at 0.
        float x=0;
        float y=0;
        // Screen size in pixels, compared directly with the button-relative touch coordinates: on
        // a screen 1080 wide, a move to x = 1100 from the button's left edge counts as leaving.
        int w= DisplayUtil.getScreenWidth();
        int h= DisplayUtil.getScreenHeight();

        Log.e("","-----------------onTouch...");
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startRecording();
                break;
            case MotionEvent.ACTION_MOVE:
                // Leaving the area to the left or past the screen size stops the recording early.
                if(event.getX()<x || event.getX()>w || event.getY()>h){
                    resetButton();
                }
                break;
            case MotionEvent.ACTION_UP:
                // releasing above the button cancels the recording
                if (event.getY() < y) {
                    if(recorder!=null){
                        recorder.cancel();
                    }
                } else {
                    // A release at or below the button's top edge ends the recording through
                    // resetButton instead of cancelling it.
                    resetButton();
                }
                break;
        }
        // Consuming every event keeps MOVE and UP coming after DOWN.
        return true;
    }
}
