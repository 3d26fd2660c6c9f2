/*
 * Composes a note from text and up to three images, then posts it. The first image arrives in the
 * noteImageInfo extra. More are added by picking one with MultiImageSelectorActivity and cropping
 * it in CropImageActivity, and any image can be edited in ImageProcessActivity; all these results
 * come back through onActivityResult by request code. Each image gets a counter id so that an
 * edited copy replaces the right entry, and three thumbnail slots mirror note.imageInfoList
 * through refreshImages after every list change. Publishing renders filters and stickers into new
 * PNG files, posts the note through NoteApi and closes at once.
 */
package com.evvaro.trueshare.activity.note.push;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.evvaro.trueshare.R;
import com.evvaro.trueshare.activity.base.BaseActivity;
import com.evvaro.trueshare.activity.note.imageprocess.ImageProcessActivity;
import com.evvaro.trueshare.activity.view.ActionSheetDialog;
import com.evvaro.trueshare.model.note.Note;
import com.evvaro.trueshare.model.note.NoteImage;
import com.evvaro.trueshare.model.note.sticker.Sticker;
import com.evvaro.trueshare.provider.photoview.sample.CropImageActivity;
import com.evvaro.trueshare.service.NoteApi;
import com.evvaro.trueshare.service.communicate.ResponseCallback;
import com.evvaro.trueshare.util.AppStorage;
import com.evvaro.trueshare.util.DisplayUtil;
import com.evvaro.trueshare.util.ImageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.GPUImagePixelationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSobelEdgeDetection;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

public class NotePushActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Source of image ids: it starts at 0 and grows by one per image, so ids are not repeated
     * within this screen.
     */
    private int imageIdCounter = 0;
    private Note note;
    private EditText textContent;
    private ImageView firstImageView, secondImageView, thirdImageView;
    /**
     * Index 0 is the plain pass-through filter, which processImage skips.
     */
    private List<GPUImageFilter> filters;

    /**
     * Maps the list size onto the three slots: the slot after the last image shows the add
     * placeholder, and later slots are hidden. With no images, slot 1 shows the placeholder; with
     * one image, slot 1 shows it, slot 2 the placeholder and slot 3 is invisible; with three
     * images every slot shows a thumbnail.
     */
    private void refreshImages() {
        if (note.imageInfoList == null || note.imageInfoList.size() <= 0) {
            firstImageView.setImageResource(R.drawable.add_more_img);
            secondImageView.setVisibility(View.INVISIBLE);
            thirdImageView.setVisibility(View.INVISIBLE);
            return;
        }

        loadThumbnail(note.imageInfoList.get(0), firstImageView);
        secondImageView.setVisibility(View.VISIBLE);

        if (note.imageInfoList.size() > 1) {
            loadThumbnail(note.imageInfoList.get(1), secondImageView);
            thirdImageView.setVisibility(View.VISIBLE);

            if (note.imageInfoList.size() > 2) {
                loadThumbnail(note.imageInfoList.get(2), thirdImageView);
            }else {
                thirdImageView.setImageResource(R.drawable.add_more_img);
            }
        } else {
            secondImageView.setImageResource(R.drawable.add_more_img);
            thirdImageView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Later images shift forward one slot.
     */
    private void removeImage(int index){
        note.imageInfoList.remove(index);
        refreshImages();
    }

    private void swapImages(int i1, int i2){
        NoteImage img = note.imageInfoList.get(i1);
        note.imageInfoList.set(i1, note.imageInfoList.get(i2));
        note.imageInfoList.set(i2, img);
        refreshImages();
    }

    /**
     * Asks for a single image, with the camera allowed; the result arrives as request 8021 and
     * goes on to cropping.
     */
    private void pickImage() {
        Intent intent = new Intent(this, MultiImageSelectorActivity.class);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, true);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, 1);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, MultiImageSelectorActivity.MODE_SINGLE);
        startActivityForResult(intent, 8021);
    }

    /**
     * Bakes the image's filter and stickers into a new PNG and points the NoteImage at that file;
     * an image with filter 0 and no stickers keeps its original file. The source is decoded
     * sampled to about screen width in both dimensions, and each sticker's drawable is drawn over
     * a copy using its stored matrix values.
     */
    private void processImage(NoteImage noteImage){
        if( noteImage.filter != 0 || (noteImage.stickerList != null && !noteImage.stickerList.isEmpty()) ){
            Bitmap bitmap = ImageUtil.decodeSampled(noteImage.imgPath,
                    DisplayUtil.getScreenWidth(), DisplayUtil.getScreenWidth());
            if( noteImage.filter != 0 ){
                GPUImage gpuImage = new GPUImage(this);
                gpuImage.setImage(bitmap);
                gpuImage.setFilter(filters.get(noteImage.filter));
                bitmap = gpuImage.getBitmapWithFilterApplied();
            }

            if( noteImage.stickerList != null && !noteImage.stickerList.isEmpty() ){
                Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
                Canvas newCanvas = new Canvas(newBitmap);
                newCanvas.drawBitmap(bitmap, new Matrix(), null);

                for(Sticker sticker : noteImage.stickerList){
                    Bitmap stkBitmap = ((BitmapDrawable)getResources().getDrawable(sticker.resId)).getBitmap();
                    Matrix matrix = new Matrix();
                    matrix.setValues(sticker.matrix);
                    newCanvas.drawBitmap(stkBitmap, matrix, null);
                }
                bitmap = newBitmap;
            }

            // Files are named by the current time in milliseconds. imgPath and imageName change
            // only after compress returns, so a failure that throws before that leaves them on the
            // original file.
            String path = AppStorage.getPostImageDir() + "/" + System.currentTimeMillis() + ".png";
            File file = new File(path);
            try {
                FileOutputStream out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                noteImage.imgPath = path;
                noteImage.imageName = file.getName();
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Decodes a sample of roughly 100dp for a slot; a null bitmap or an exception leaves the
     * slot's current image in place.
     */
    private void loadThumbnail(NoteImage noteImage, ImageView imageView) {
        try {
            Bitmap bitmap = ImageUtil.decodeSampled(noteImage.imgPath, DisplayUtil.dpToPx(100.0F),
                    DisplayUtil.dpToPx(100.0F));
            if( bitmap != null )
                imageView.setImageBitmap(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the editor on one image, passing both the NoteImage and its path; the edited copy
     * comes back as request 8020.
     */
    private void editImage(int index) {
        Intent intent = new Intent(this, ImageProcessActivity.class);
        intent.putExtra("imageInfo", note.imageInfoList.get(index));
        intent.putExtra("path", note.imageInfoList.get(index).imgPath);
        startActivityForResult(intent, 8020);
    }

    /**
     * Returns the current counter value, then increments it.
     */
    private int nextImageId(){
        return imageIdCounter++;
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_push_new);
		setTitleText("");
		setActionButton("发布", 0);

        textContent = (EditText) findViewById(R.id.text_content);
        firstImageView = (ImageView) findViewById(R.id.first_img);
        secondImageView = (ImageView) findViewById(R.id.second_img);
        thirdImageView = (ImageView) findViewById(R.id.third_img);
        firstImageView.setOnClickListener(this);
        secondImageView.setOnClickListener(this);
        thirdImageView.setOnClickListener(this);

        // Filters are looked up by NoteImage.filter index
        filters = new ArrayList<GPUImageFilter>();
        filters.add( new GPUImageFilter());
        filters.add( new GPUImageContrastFilter(2.0f));
        filters.add( new GPUImageColorInvertFilter());
        filters.add( new GPUImagePixelationFilter());
        filters.add( new GPUImageHueFilter(90.0f));
        filters.add( new GPUImageBrightnessFilter(1.5f));

        filters.add( new GPUImageSepiaFilter());
        filters.add( new GPUImageGrayscaleFilter());
        GPUImageSharpenFilter sharpen = new GPUImageSharpenFilter();
        sharpen.setSharpness(2.0f);
        filters.add( sharpen );
        filters.add( new GPUImageSobelEdgeDetection());

        // Requires the noteImageInfo extra, which becomes the first image with id 0.
        note = new Note();
        NoteImage noteImage = getIntent().getParcelableExtra("noteImageInfo");
        noteImage.id = nextImageId();
        note.addImageInfo(noteImage);

        refreshImages();
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 8020 replaces the image whose id matches the edited copy, and an unmatched id changes
        // nothing. 8021 reuses the picker's result intent, extras included, to start cropping.
        // 8022 appends the cropped image. Results that are not RESULT_OK are dropped.
        switch (requestCode) {
            case 8020:
                if( resultCode == Activity.RESULT_OK ){
                    NoteImage noteImage = data.getParcelableExtra("noteImageInfo");
                    for(int i = 0; i < note.imageInfoList.size(); i++){
                        if( note.imageInfoList.get(i).id == noteImage.id ){
                            note.imageInfoList.set(i, noteImage);
                            refreshImages();
                            break;
                        }
                    }
                }
                break;
            case 8021:
                if( resultCode == Activity.RESULT_OK ){
                    data.setClass(NotePushActivity.this,  CropImageActivity.class);
                    startActivityForResult(data, 8022);
                }
                break;
            case 8022:
                if( resultCode == Activity.RESULT_OK ){
                    NoteImage noteImage = data.getParcelableExtra("noteImageInfo");
                    note.addImageInfo(noteImage);
                    noteImage.id = nextImageId();
                    refreshImages();
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
         switch (view.getId()) {
            case R.id.first_img:
                // The first slot offers delete only when another image exists, so the note never
                // drops to zero images through this sheet. Sheet position 1 deletes; anything else
                // edits.
                final ActionSheetDialog dialog = new ActionSheetDialog(this);
                dialog.setCancelTitle(getString(R.string.cancel));
                if( note.imageInfoList.size() > 1) {
                    dialog.setButtonTitles("编辑图片", "删除图片");
                }else{
                    dialog.setButtonTitles("编辑图片");
                }
                dialog.setOnItemClickListener(new ActionSheetDialog.ItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        if( position == 1 ){
                            removeImage(0);
                        }else{
                            editImage(0);
                        }
                    }
                });
                dialog.setCancelOnTouchOutside(true);
                dialog.showSheet();
                break;
            case R.id.second_img:
                // With exactly one image this slot is the add placeholder and picks a new image.
                // Otherwise it offers make cover (a swap with the first image), edit or delete.
                if( note.imageInfoList.size() == 1 ){
                    pickImage();
                }else{
                final ActionSheetDialog dialog2 = new ActionSheetDialog(this);
                dialog2.setCancelTitle(getString(R.string.cancel));
                dialog2.setButtonTitles("设为封面", "编辑图片", "删除图片");
                dialog2.setOnItemClickListener(new ActionSheetDialog.ItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        if( position == 2 ){
                            removeImage(1);
                        }else if( position == 1 ){
                            editImage(1);
                        }else{
                            swapImages(0, 1);
                        }
                    }
                });

                dialog2.setCancelOnTouchOutside(true);
                dialog2.showSheet();
                }
                break;
            case R.id.third_img:
                // With exactly two images this slot is the add placeholder; with three it offers
                // the same actions for the third image.
                if( note.imageInfoList.size() == 2 ){
                    pickImage();
                }else{
                final ActionSheetDialog dialog3 = new ActionSheetDialog(this);
                dialog3.setCancelTitle(getString(R.string.cancel));
                dialog3.setButtonTitles("设为封面", "编辑图片", "删除图片");
                dialog3.setOnItemClickListener(new ActionSheetDialog.ItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        if( position == 2 ){
                            removeImage(2);
                        }else if( position == 1 ){
                            editImage(2);
                        }else{
                            // Two swaps move the third image to the front while keeping the other
                            // two in order: [a, b, c] becomes [c, b, a], then [c, a, b].
                            swapImages(0, 2);
                            swapImages(1, 2);
                        }
                    }
                });

                dialog3.setCancelOnTouchOutside(true);
                dialog3.showSheet();
                }

                break;
            case R.id.btn_tag_ok:
                publish();
                break;
        }
    }

    @Override
    public void publish() {
        if( textContent.getText().toString().isEmpty() ){
            DisplayUtil.showToast(R.string.push_content_hint);
        }else{
			super.publish();
			note.content = textContent.getText().toString();
            //Process images
            for(NoteImage noteImage : note.imageInfoList){
                processImage(noteImage);
            }
			NoteApi.postNote(note, new ResponseCallback<String>() {
				@Override
				public void onSuccess(String data) {
					ImageUtil.clearPostImages();
					sendBroadcast(new Intent("post_success"));
					DisplayUtil.showToast("发布成功");
				}
			}, this);
            sendBroadcast(new Intent("posted"));
			finish();

        }
    }
}
