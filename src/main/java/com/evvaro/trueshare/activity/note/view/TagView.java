/*
 * Draws an audio tag over an image as a dot plus a label, mirrored when the tag's direction is
 * non-zero, and plays the tag's audio on click. When the tag is draggable, touch moves shift both
 * the view and the tag's stored position, which is kept as fractions of the screen width. The
 * player is made on the first click and dropped when the window stops being visible, so the next
 * click starts a fresh one.
 */
package com.evvaro.trueshare.activity.note.view;

import android.content.Context;
import android.graphics.PointF;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvaro.trueshare.R;
import com.evvaro.trueshare.activity.note.imageprocess.AudioTagAnimator;
import com.evvaro.trueshare.model.note.tag.AudioTag;
import com.evvaro.trueshare.model.note.tag.ImageTag;
import com.evvaro.trueshare.util.DisplayUtil;

public class TagView extends RelativeLayout implements View.OnTouchListener {
    private boolean draggable = false;
    private ImageView dotImage;
    private TextView textView;
    LayoutInflater inflater;
    Context context;
    private ImageTag tag;
    private int dotWidth;
    private int direction; //0: normal layout, otherwise mirrored
    private AudioTagAnimator player;

    PointF touchOffset = new PointF();
    PointF viewPosition = new PointF();
    /**
     * False while a finger is down and no drag has moved the view; read through isReleased.
     */
    private boolean released = true;

    public TagView(Context context, ImageTag tag, boolean draggable) {
        super(context);
        this.draggable = draggable;

        initView(context, tag);
    }

    private void initView(Context context, ImageTag tag) {
        this.context = context;
        this.tag = tag;
        int direction = tag.direction;

        if (draggable)
            setOnTouchListener(this);

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.direction = direction;

        if (direction == 0)
            inflater.inflate(R.layout.tag_container, this);
        else
            inflater.inflate(R.layout.tag_container_mirror, this);

        dotImage = (ImageView) findViewById(R.id.dotImageOfTag);
        textView = (TextView) findViewById(R.id.textOfTag);

        textView.setTextColor(context.getResources().getColor(R.color.white));
        dotImage.setImageResource(R.drawable.dot);

        // The cast requires the tag to be an AudioTag; any other ImageTag throws
        // ClassCastException here.
        textView.setText(((AudioTag)tag).audioText);
        if (direction == 0)
            textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.receivervoicenodeplaying003, 0, 0, 0);
        else
            textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sendervoicenodeplaying003, 0, 0, 0);

        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playAudio();
            }
        });

        dotWidth = dotImage.getWidth();
        textView.getText().toString();
    }
    
    private void playAudio()
    {
    	// Created on the first click and then reused, so toggle switches between play and pause on
    	// the same player.
    	if (player == null)
    		player = new AudioTagAnimator((AudioTag)tag, textView, direction);
    	
    	player.toggle();
    }

    public boolean isReleased() {
        return released;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Event coordinates are relative to the view, so this is the touch point within
                // the tag.
                touchOffset.x = motionEvent.getX();
                touchOffset.y = motionEvent.getY();
                viewPosition = new PointF(view.getX(), view.getY());
                released = false;
                break;
            case MotionEvent.ACTION_UP:
                released = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // Because the view moves under the finger, getX minus the down offset gives only
                // the movement since the last applied move. Example: down at x=10, the finger goes
                // 5 px right, getX reads 15 and delta is 5. After the view shifts 5 px, the same
                // finger reads 10 again, giving 0.
                PointF delta = new PointF(motionEvent.getX() - touchOffset.x, motionEvent.getY() - touchOffset.y);

                // A move that would put any edge at or past 0 or the screen width is dropped
                // whole; the vertical limit also uses the screen width.
                if (viewPosition.x + delta.x <= 0 ||
                        (viewPosition.x + delta.x + getWidth()) >= DisplayUtil.getScreenWidth() ||
                        viewPosition.y + delta.y <= 0 ||
                        (viewPosition.y + delta.y + getHeight()) >= DisplayUtil.getScreenWidth())
                    break;

                //posX, posY: fractions of the screen width
                tag.posX += delta.x / DisplayUtil.getScreenWidth();
                // Both axes divide by the screen width, so a 54 px vertical move on a 1080 px wide
                // screen adds 0.05 to posY.
                tag.posY += delta.y / DisplayUtil.getScreenWidth();

                view.setX((int) (viewPosition.x + delta.x));
                view.setY((int) (viewPosition.y + delta.y));

                // Stores the new position as the base for the next move.
                viewPosition = new PointF(view.getX(), view.getY());

                // Any real move sets released again, so isReleased reads true once the tag has
                // been dragged, not only after finger-up.
                if (delta.x != 0 || delta.y != 0)
                    released = true;

                break;
            default:
                break;
        }
        // Returning false leaves the event unconsumed, so the click listener can still fire and
        // play the audio.
        return false;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);

        // Pauses and drops the player when the window is hidden, so playback stops and the next
        // click builds a new player.
        if (visibility != View.VISIBLE)
        	if (player != null) {
	        	player.pause();
	        	player = null;
        	}
    }
}
