/*
 * Shows a recording level meter whose peak image is picked at run time by building a drawable
 * resource name from a numeric level. The constructor inflates the layout and caches the image and
 * tip views; only the peak image is changed afterwards.
 */
package com.evvaro.trueshare.activity.note.view;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvaro.trueshare.R;

import java.lang.reflect.Field;

public class RecordingPeakView extends RelativeLayout {
    ImageView recordImage;
    ImageView peakImage;
    ImageView recordCancelImage;
    TextView recordingTip;
    TextView recordCancelTip;

    LayoutInflater inflater;
    Context context;

    /**
     * There is no (Context, AttributeSet) constructor, which layout inflation requires, so this
     * view is created in code.
     */
    public RecordingPeakView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context)
    {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.peak_container, this);

       recordImage = (ImageView) findViewById(R.id.recordImage);
        peakImage = (ImageView) findViewById(R.id.peakImage);
        recordCancelImage = (ImageView) findViewById(R.id.recordCancelImage);
        recordingTip = (TextView) findViewById(R.id.recordingTip);
        recordCancelTip = (TextView) findViewById(R.id.recordCancelTip);
    }

    public void setPeakLevel(float level) {
        // Looks up the drawable for the given level by its resource field name
        try {
            // The cast truncates toward zero, e.g. 3.7 gives 3 and the field name
            // recordingsignal003, while 12 gives recordingsignal0012.
            int levelIndex = (int)level;
            Field field = R.drawable.class.getField("recordingsignal00" + levelIndex);
            // The field is static, so the R.drawable instance passed here is ignored.
            int resourceId = (Integer)field.get(new R.drawable());
            peakImage.setImageResource(resourceId);
        } catch (Exception e) {
            // Any level without a matching drawable field ends up here and leaves the previous
            // image shown.
            Log.e("", e.getLocalizedMessage());
        }
    }
}
