/*
 * Takes the first path from the selector's "select_result" list, decodes a reduced bitmap of it
 * and shows it; when the OK button is pressed, the centre square is written as a JPEG into the
 * post image folder. The saved path then either goes back to the caller as a result or is handed
 * on to ImageProcessActivity, and onClick closes this screen in every case. If nothing was
 * selected, the file could not be decoded or the write fails, pressing OK only closes the screen.
 */
package com.evvaro.trueshare.provider.photoview.sample;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.evvaro.trueshare.R;
import com.evvaro.trueshare.activity.base.BaseActivity;
import com.evvaro.trueshare.activity.note.imageprocess.ImageProcessActivity;
import com.evvaro.trueshare.util.AppStorage;
import com.evvaro.trueshare.util.ImageUtil;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Crops the image picked by the selector (first entry of "select_result") to its centre square.
 * With "onlyImage" the cropped file's path comes back in "path"; otherwise the image goes on to
 * ImageProcessActivity, which answers the caller (or opens NotePushActivity when "go2NotePush").
 */
public class CropImageActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Null when the intent carried no paths or the file could not be decoded; onClick checks it
     * before cropping.
     */
    private Bitmap source;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);
        setTitleText(getString(R.string.crop_title));

        ArrayList<String> paths = getIntent().getStringArrayListExtra("select_result");
        if (paths != null && !paths.isEmpty()) {
            // Sampled by powers of two while both sides stay at least 1080: a 4000x3000 photo
            // decodes at half size, 2000x1500, because a quarter (1000 wide) would fall below
            // 1080.
            source = ImageUtil.decodeSampled(paths.get(0), 1080, 1080);
        }
        ((ImageView) findViewById(R.id.iv_crop)).setImageBitmap(source);
        findViewById(R.id.btn_crop_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (source == null) {
            finish();
            return;
        }
        // Null only when the file could not be written.
        String path = saveSquare();
        if (path == null) {
            finish();
        } else if (getIntent().getBooleanExtra("onlyImage", false)) {
            setResult(RESULT_OK, new Intent().putExtra("path", path));
            finish();
        } else {
            Intent intent = new Intent(this, ImageProcessActivity.class);
            intent.putExtra("path", path);
            intent.putExtra("go2NotePush", getIntent().getBooleanExtra("go2NotePush", false));
            // ImageProcessActivity's result goes straight back to whoever started this screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            startActivity(intent);
            // Finishing removes the crop screen from the back stack, so backing out of
            // ImageProcessActivity does not land here again.
            finish();
        }
    }

    private String saveSquare() {
        int size = Math.min(source.getWidth(), source.getHeight());
        // The offsets centre the square: a 2000x1500 source gives size 1500 starting at x 250, y
        // 0.
        Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - size) / 2,
                (source.getHeight() - size) / 2, size, size);
        // Named by the current time in milliseconds, inside the folder that getPostImageDir
        // creates when missing.
        String path = AppStorage.getPostImageDir() + "/" + System.currentTimeMillis() + ".jpg";
        try (FileOutputStream out = new FileOutputStream(path)) {
            // Quality 90; try-with-resources closes the stream before the path is returned.
            square.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return path;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
