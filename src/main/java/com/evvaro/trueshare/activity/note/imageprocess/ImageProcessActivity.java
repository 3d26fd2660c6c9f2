/*
 * Edits one photo for a note: the image is decoded from the "path" extra into a square,
 * screen-wide container, and the user adds stickers, applies filters or pins goods, text and audio
 * tags through three tabs. The container's touch listener stores the fractional touch point in
 * tagPosition, and its click handler then opens the tag menu at that point. Each menu choice ends
 * in an add method that copies tagPosition into the new tag, registers it in noteImage and draws
 * it with addTagView. noteImage, stickerViews and the imageView tag hold the edit state, and
 * saveAndFinish folds them into the NoteImage it sends on. A NoteImage from the "imageInfo" extra
 * is replayed 100 ms after creation, and a "posted" broadcast closes the screen.
 */
package com.evvaro.trueshare.activity.note.imageprocess;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvaro.trueshare.R;
import com.evvaro.trueshare.util.DisplayUtil;
import com.evvaro.trueshare.activity.base.BaseActivity;
import com.evvaro.trueshare.activity.note.feed.FilterAdapter;
import com.evvaro.trueshare.activity.note.feed.RecordTouchHandler;
import com.evvaro.trueshare.activity.note.feed.StickerAdapter;
import com.evvaro.trueshare.activity.note.feed.TripleViewAnimator;
import com.evvaro.trueshare.activity.note.push.NotePushActivity;
import com.evvaro.trueshare.activity.note.view.ImageTagView;
import com.evvaro.trueshare.activity.note.view.SpiderFragment;
import com.evvaro.trueshare.activity.note.view.TSHorizontalScrollView;
import com.evvaro.trueshare.activity.note.view.TagView;
import com.evvaro.trueshare.model.note.BaseTagType;
import com.evvaro.trueshare.model.note.NoteImage;
import com.evvaro.trueshare.model.note.sticker.Sticker;
import com.evvaro.trueshare.model.note.tag.AudioTag;
import com.evvaro.trueshare.model.note.tag.GoodsTag;
import com.evvaro.trueshare.model.note.tag.ImageTag;
import com.evvaro.trueshare.model.note.tag.ImgTagPosition;
import com.evvaro.trueshare.model.note.tag.TextTag;
import com.evvaro.trueshare.provider.widget.sticker.StickerView;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class ImageProcessActivity extends BaseActivity implements
		OnClickListener, OnLongClickListener, OnTouchListener {

	/**
	 * Square parent of the photo, stickers and tag views; its width and height turn stored
	 * fractions into pixels.
	 */
	private RelativeLayout container;
	private GPUImageView imageView;
	private LinearLayout addTagLayout;
	/**
	 * Sticker currently shown in edit mode; the selection callbacks dereference it before
	 * replacing it.
	 */
	private StickerView selectedSticker;
	private ImageView recordButton;
	private TextView recordTip;
	private ImageView recordClose;
	private RecordTouchHandler recordHelper;

	private Bitmap sourceBitmap;
	private ImageView dotView; // 点击用于定位添加标签位置的点
	private TSHorizontalScrollView stickerScroll;
	private StickerAdapter stickerAdapter;
	private FilterAdapter filterAdapter;

	private TripleViewAnimator tagMenuAnimator;
	private SpiderFragment tagMenuFragment;
	TagEditFragment editTagFragment;
	private ImgTagPosition tagPosition;

	/**
	 * Starts at 0 so that selectTab(2) in onCreate does not take its same-tab early return.
	 */
	private int tabIndex = 0;
	/**
	 * Indexes 0, 1 and 2 mean stickers, filters and tags in tabIds, panelIds, tabViews and
	 * panelViews alike.
	 */
	private int[] tabIds = new int[] { R.id.sticker_tab, R.id.filter_tab,
			R.id.tag_tab };
	private View[] tabViews = new View[3];
	private View[] panelViews = new View[3];
	private int[] panelIds = new int[] { R.id.stickers, R.id.filters,
			R.id.tags };
	/**
	 * Live sticker views in the order they were added; saveAndFinish rebuilds the saved sticker
	 * list from this list alone.
	 */
	private List<View> stickerViews = new ArrayList<View>();
	/**
	 * Replaced by the restored object when one is passed in, so tags added later go into that same
	 * instance.
	 */
	private NoteImage noteImage = new NoteImage();
	/**
	 * Registered for the "posted" action in onCreate and unregistered in onDestroy.
	 */
	private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	/**
	 * 
	 * @param v
	 *            view to be positioned
	 * @param x
	 *            x percentage of its total parent width
	 * @param y
	 *            y percentage of its total parent height
	 */
	private void positionView(View v, float x, float y) {
		// Scales fractions by the container size, e.g. x = 0.25 in a 1080-pixel-wide container
		// puts the view at 270; uses setX/setY rather than layout margins.
		float dx = container.getWidth() * x;
		float dy = container.getHeight() * y;
		v.setX(dx);
		v.setY(dy);
	}

	/**
	 * Rebuilds a saved sticker: the stored matrix restores its placement and the resource id kept
	 * as the view tag lets saveAndFinish write it back.
	 */
	private void addSticker(Sticker sticker) {
		final StickerView stickerView = new StickerView(this);
		stickerView.setImageResource(sticker.resId);
		stickerView
				.setOperationListener(new StickerView.StickerOperationListener() {
					@Override
					public void onStickerRemoved() {
						if (stickerViews.contains(stickerView)) {
							stickerViews.remove(stickerView);
						}
						container.removeView(stickerView);
					}

					@Override
					public void onStickerSelected(StickerView selectedView) {
						// Turns off edit mode on the previous sticker so only one sticker is in
						// edit mode at a time.
						selectedSticker.setInEdit(false);
						selectedSticker = selectedView;
						selectedSticker.setInEdit(true);
					}
				});

		stickerView.setStickerMatrix(sticker.matrix);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		container.addView(stickerView, params);
		stickerViews.add(stickerView);

		stickerView.setTag(sticker.resId);
		// The newest restored sticker becomes the selection but is not switched into edit mode
		// here.
		selectedSticker = stickerView;
	}

	/**
	 * Draws a tag that is already in noteImage; callers are responsible for adding it to the
	 * model.
	 */
	private void addTagView(ImageTag imageTag) {
		final View tagView;
		// Types 1 and 2 use ImageTagView, every other type uses TagView; onLongClick makes the
		// same split when casting.
		if (imageTag.getTagType() == 1
				|| imageTag.getTagType() == 2) {
			tagView = new ImageTagView(this, imageTag, true);
		} else {
			tagView = new TagView(this, imageTag, true);
		}
		tagView.setOnLongClickListener(this);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Measured width and height in pixels are needed before layout to place and clamp the tag.
		int[] tagSize = DisplayUtil.measureView(this, tagView);
		float x = container.getWidth() * imageTag.posX;
		float y = container.getHeight() * imageTag.posY;
		// Direction 1 puts the tag's right edge on the point; otherwise its left edge sits there.
		if (imageTag.direction == 1) {
			x = x - tagSize[0];
		}
		// Centres the tag vertically on the point; tagSize is int, so a height of 61 shifts it up
		// by 30.
		y = y - tagSize[1] / 2;
		// 边界检测
		if (tagSize[0] + x > container.getWidth()) {
			x = container.getWidth() - tagSize[0];
		}
		if (tagSize[1] + y > container.getHeight()) {
			y = container.getHeight() - tagSize[1];
		}
		System.out.println("x: " + x + ", y: " + y);
		params.leftMargin = (int) x;
		params.topMargin = (int) y;
		// The ImageTag is kept on the view so a long press can find it in noteImage and remove it.
		tagView.setTag(imageTag);
		container.addView(tagView, params);
		refreshTagTips();
	}

	/**
	 * Selects the sticker and switches it into edit mode at once.
	 */
	private void selectSticker(StickerView stickerView) {
		selectedSticker = stickerView;
		setSelectedInEdit(true);
	}

	/**
	 * Re-selecting the active tab does nothing; otherwise every tab is reset and only the chosen
	 * panel is shown with the arrow drawable.
	 */
	private void selectTab(int idx) {
		if (idx == tabIndex)
			return;
		int len = tabIds.length;
		tabIndex = idx;
		for (int i = 0; i < len; i++) {
			panelViews[i].setVisibility(View.GONE);
			((TextView) tabViews[i]).setTextColor(getResources().getColor(
					R.color.base_shallow_black));
			((TextView) tabViews[i]).setCompoundDrawablesWithIntrinsicBounds(0,
					0, 0, 0);
		}
		panelViews[idx].setVisibility(View.VISIBLE);
		((TextView) tabViews[idx]).setCompoundDrawablesWithIntrinsicBounds(0,
				R.drawable.imgprocess_select_arrow, 0, 0);
		// Leaving the tag tab hides the dot, the tag menu and the add-tag layout so no tag input
		// stays open on another panel.
		if (idx != 2) {
			dotView.setVisibility(View.GONE);
			if (this.tagMenuFragment != null) {
				this.getFragmentManager().beginTransaction()
						.hide(this.tagMenuFragment).commit();
			}
			addTagLayout.setVisibility(View.GONE);
		}
		// Sticker edit handles are shown only while the sticker tab is active.
		if (idx == 0) {
			setSelectedInEdit(true);
		} else {
			setSelectedInEdit(false);
		}
	}

	/**
	 * 设置当前所选择的贴片编辑状态
	 */
	private void setSelectedInEdit(boolean inEdit) {
		// No sticker may exist yet, in which case nothing changes.
		if (selectedSticker != null) {
			selectedSticker.setInEdit(inEdit);
		}
	}

	private void restoreNoteImage() {
		// Runs 100 ms later on the main thread; addTagView reads the container size, which stays
		// zero until layout has run.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				NoteImage restoredNoteImage = getIntent().getParcelableExtra(
						"imageInfo");
				if (restoredNoteImage != null) {
					// The restored tags are already inside this object, so only views are created
					// for them, not new model entries.
					noteImage = restoredNoteImage;
					// 恢复标签
					if (restoredNoteImage.goodsTagList != null
							&& !restoredNoteImage.goodsTagList.isEmpty()) {
						for (GoodsTag goodsTag : restoredNoteImage.goodsTagList) {
							addTagView(goodsTag);
						}
					}
					if (restoredNoteImage.audioTagList != null
							&& !restoredNoteImage.audioTagList.isEmpty()) {
						for (AudioTag audioTag : restoredNoteImage.audioTagList) {
							addTagView(audioTag);
						}
					}
					if (restoredNoteImage.textTagList != null
							&& !restoredNoteImage.textTagList.isEmpty()) {
						for (TextTag textTag : restoredNoteImage.textTagList) {
							addTagView(textTag);
						}
					}
					if (restoredNoteImage.stickerList != null
							&& !restoredNoteImage.stickerList.isEmpty()) {
						for (Sticker sticker : restoredNoteImage.stickerList) {
							addSticker(sticker);
						}
					}
					// filterAdapter must exist by now; onCreate calls setupFilters before this is
					// posted.
					filterAdapter.applyFilter(restoredNoteImage.filter);
					// 记住之前最后保存的特效，在不选择特效的时候保存退出之后生效
					imageView.setTag(restoredNoteImage.filter);
					refreshTagTips();
				}
			}
		}, 100);
	}

	private void noop() {
	}

	/**
	 * 依据标签集合情况，显示不同提示
	 */
	private void refreshTagTips() {
		// panelViews[2] is a TextView whose text depends on whether noteImage holds any tag.
		if (noteImage.containsAnyTag()) {
			((TextView) panelViews[2])
					.setText(getString(R.string.delete_tag_tips));
		} else {
			((TextView) panelViews[2])
					.setText(getString(R.string.add_tag_tips));
		}
	}

	/**
	 * Needs sourceBitmap, so it must run after loadMainImage.
	 */
	private void setupFilters() {
		this.filterAdapter = new FilterAdapter(this.getApplicationContext(),
				imageView, sourceBitmap);
		((TSHorizontalScrollView) panelViews[1]).setAdapter(this.filterAdapter);
		filterAdapter.notifyDataSetChanged();
	}

	private void loadMainImage() {
		try {
			// The file name is the part after the last "/", e.g. "/sdcard/DCIM/a.jpg" gives
			// "a.jpg".
			String imgPath = getIntent().getStringExtra("path");
			sourceBitmap = BitmapFactory.decodeFile(imgPath,
					new BitmapFactory.Options());
			noteImage.imgPath = imgPath;
			String[] pieces = imgPath.split("/");
			noteImage.imageName = pieces[pieces.length - 1];
			// The container becomes a square as wide as the screen, which is the basis for every
			// fractional position.
			int len = DisplayUtil.getScreenWidth();
			RelativeLayout.LayoutParams mainPara = new RelativeLayout.LayoutParams(len, len);
			container.setLayoutParams(mainPara);
			imageView.setImage(sourceBitmap);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("initMainImage", e.getLocalizedMessage());
		}
	}

	/**
	 * Builds a fixed sticker catalogue in this order, each entry pairing a name with its drawable,
	 * and hands it to the horizontal sticker strip.
	 */
	private void setupStickers() {
		List<Sticker> stickers = new ArrayList<Sticker>();
		stickers.add(new Sticker("sticker_9", R.drawable.sticker_9));
		stickers.add(new Sticker("sticker_28", R.drawable.sticker_28));
		stickers.add(new Sticker("sticker_36", R.drawable.sticker_36));
		stickers.add(new Sticker("sticker_40", R.drawable.sticker_40));
		stickers.add(new Sticker("sticker_142", R.drawable.sticker_142));
		stickers.add(new Sticker("sticker_150", R.drawable.sticker_150));
		stickers.add(new Sticker("sticker_151", R.drawable.sticker_151));
		stickers.add(new Sticker("sticker_157", R.drawable.sticker_157));
		stickers.add(new Sticker("sticker_160", R.drawable.sticker_160));
		stickers.add(new Sticker("sticker_196", R.drawable.sticker_196));
		stickers.add(new Sticker("sticker_210", R.drawable.sticker_210));
		stickers.add(new Sticker("sticker_215", R.drawable.sticker_215));
		stickers.add(new Sticker("sticker_218", R.drawable.sticker_218));
		stickers.add(new Sticker("sticker_223", R.drawable.sticker_223));
		stickers.add(new Sticker("sticker_230", R.drawable.sticker_230));
		stickers.add(new Sticker("sticker_236", R.drawable.sticker_236));
		stickers.add(new Sticker("sticker_238", R.drawable.sticker_238));
		stickers.add(new Sticker("sticker_239", R.drawable.sticker_239));
		stickers.add(new Sticker("sticker_240", R.drawable.sticker_240));
		stickers.add(new Sticker("sticker_241", R.drawable.sticker_241));
		stickers.add(new Sticker("sticker_244", R.drawable.sticker_244));
		stickers.add(new Sticker("sticker_245", R.drawable.sticker_245));
		stickers.add(new Sticker("sticker_247", R.drawable.sticker_247));
		stickers.add(new Sticker("sticker_249", R.drawable.sticker_249));
		stickers.add(new Sticker("sticker_250", R.drawable.sticker_250));
		stickers.add(new Sticker("sticker_251", R.drawable.sticker_251));
		stickers.add(new Sticker("sticker_252", R.drawable.sticker_252));
		stickers.add(new Sticker("sticker_254", R.drawable.sticker_254));
		stickers.add(new Sticker("sticker_255", R.drawable.sticker_255));
		stickers.add(new Sticker("sticker_256", R.drawable.sticker_256));
		stickers.add(new Sticker("sticker_264", R.drawable.sticker_264));
		stickers.add(new Sticker("sticker_267", R.drawable.sticker_267));
		stickers.add(new Sticker("sticker_292", R.drawable.sticker_292));
		stickers.add(new Sticker("sticker_293", R.drawable.sticker_293));
		stickers.add(new Sticker("sticker_525", R.drawable.sticker_525));
		stickers.add(new Sticker("sticker_606", R.drawable.sticker_606));
		stickers.add(new Sticker("sticker_616", R.drawable.sticker_616));
		stickers.add(new Sticker("sticker_617", R.drawable.sticker_617));
		stickers.add(new Sticker("sticker_8727", R.drawable.sticker_8727));
		stickers.add(new Sticker("sticker_8734", R.drawable.sticker_8734));
		stickers.add(new Sticker("sticker_8740", R.drawable.sticker_8740));
		stickers.add(new Sticker("sticker_12138", R.drawable.sticker_12138));
		stickers.add(new Sticker("sticker_16918", R.drawable.sticker_16918));
		stickers.add(new Sticker("sticker_16928", R.drawable.sticker_16928));
		stickers.add(new Sticker("sticker_16942", R.drawable.sticker_16942));
		stickers.add(new Sticker("sticker_16946", R.drawable.sticker_16946));
		stickers.add(new Sticker("sticker_16953", R.drawable.sticker_16953));
		stickers.add(new Sticker("sticker_16956", R.drawable.sticker_16956));
		stickers.add(new Sticker("sticker_16962", R.drawable.sticker_16962));
		stickers.add(new Sticker("sticker_16966", R.drawable.sticker_16966));
		stickers.add(new Sticker("sticker_16984", R.drawable.sticker_16984));
		stickers.add(new Sticker("sticker_16985", R.drawable.sticker_16985));
		stickers.add(new Sticker("sticker_17037", R.drawable.sticker_17037));
		stickers.add(new Sticker("sticker_17875", R.drawable.sticker_17875));
		stickers.add(new Sticker("sticker_17878", R.drawable.sticker_17878));
		stickers.add(new Sticker("sticker_17890", R.drawable.sticker_17890));
		stickers.add(new Sticker("sticker_17897", R.drawable.sticker_17897));
		stickers.add(new Sticker("sticker_17904", R.drawable.sticker_17904));
		stickers.add(new Sticker("sticker_17907", R.drawable.sticker_17907));
		stickers.add(new Sticker("sticker_17920", R.drawable.sticker_17920));
		stickers.add(new Sticker("sticker_17926", R.drawable.sticker_17926));
		stickers.add(new Sticker("sticker_17932", R.drawable.sticker_17932));
		stickers.add(new Sticker("sticker_17933", R.drawable.sticker_17933));
		stickers.add(new Sticker("sticker_17936", R.drawable.sticker_17936));
		stickers.add(new Sticker("sticker_17938", R.drawable.sticker_17938));
		stickers.add(new Sticker("sticker_17951", R.drawable.sticker_17951));
		stickers.add(new Sticker("sticker_19305", R.drawable.sticker_19305));
		stickers.add(new Sticker("sticker_19306", R.drawable.sticker_19306));
		stickers.add(new Sticker("sticker_19308", R.drawable.sticker_19308));
		stickers.add(new Sticker("sticker_19310", R.drawable.sticker_19310));
		stickers.add(new Sticker("sticker_19311", R.drawable.sticker_19311));
		stickers.add(new Sticker("sticker_19315", R.drawable.sticker_19315));
		stickers.add(new Sticker("sticker_19321", R.drawable.sticker_19321));
		stickers.add(new Sticker("sticker_19330", R.drawable.sticker_19330));
		stickers.add(new Sticker("sticker_25563", R.drawable.sticker_25563));
		stickers.add(new Sticker("sticker_25566", R.drawable.sticker_25566));
		stickers.add(new Sticker("sticker_25598", R.drawable.sticker_25598));
		stickers.add(new Sticker("sticker_25599", R.drawable.sticker_25599));
		stickerAdapter = new StickerAdapter(this, stickers);
		stickerScroll.setAdapter(stickerAdapter);
	}

	/**
	 * Works only on the tag tab; the dot's visibility is the open or closed state of the menu.
	 */
	private void toggleTagPanel() {
		if (tabIndex != 2)
			return;
		if (tagPosition == null) {
			tagPosition = new ImgTagPosition();
		}
		// The menu fragment is created only on first use.
		if (tagMenuFragment == null) {
			setupTagMenu();
		}
		if (dotView.getVisibility() == View.GONE) {
			this.getFragmentManager().beginTransaction()
					.show(this.tagMenuFragment).commit();
			// tagPosition holds the point of this tap, because onTouch returns false and the click
			// is delivered after the touch events.
			positionView(dotView, tagPosition.getX(), tagPosition.getY());
			dotView.setVisibility(View.VISIBLE);
			tagMenuAnimator.animateIn();
		} else {
			this.getFragmentManager().beginTransaction()
					.hide(this.tagMenuFragment).commit();
			dotView.setVisibility(View.GONE);
			tagMenuAnimator.animateOut();
		}
	}

	/**
	 * Adds the menu fragment and wires its three choices; each choice first closes the menu and
	 * hides the dot.
	 */
	private void setupTagMenu() {
		tagMenuFragment = new SpiderFragment();
		tagMenuFragment.setGoodsClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignores a goods click that arrives after another tab has been selected.
				if (tabIndex != 2)
					return;
				tagMenuAnimator.animateOut();
				dotView.setVisibility(View.GONE);
				ImageProcessActivity.this.getFragmentManager()
						.beginTransaction().hide(tagMenuFragment).commit();
				// The first goods click adds the editor fragment; later clicks clear it with
				// fillFromTag(null) and show it again.
				if (editTagFragment == null) {
					editTagFragment = new TagEditFragment();
					getFragmentManager().beginTransaction()
							.add(R.id.edit_tag_view, editTagFragment).commit();
					findViewById(R.id.edit_tag_view).setBackgroundResource(
							R.color.trans_black);
				} else {
					editTagFragment.fillFromTag(null);
					findViewById(R.id.edit_tag_view).setVisibility(
							View.VISIBLE);
					ImageProcessActivity.this.getFragmentManager()
							.beginTransaction().show(editTagFragment).commit();
				}
			}
		});
		tagMenuFragment.setTextClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tagMenuAnimator.animateOut();
				dotView.setVisibility(View.GONE);
				ImageProcessActivity.this.getFragmentManager()
						.beginTransaction().hide(tagMenuFragment).commit();
				Intent intent = new Intent(ImageProcessActivity.this,
						TagSelectActivity.class);
				// The hint and tag type tell the picker to collect free text; request code 8003
				// matches the case in onActivityResult.
				intent.putExtra("searchHint", "请输入文字备注");
				intent.putExtra("tagType", BaseTagType.TYPE_FREE_TEXT);
				startActivityForResult(intent, 8003);
			}
		});
		tagMenuFragment.setAudioClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tagMenuAnimator.animateOut();
				dotView.setVisibility(View.GONE);
				ImageProcessActivity.this.getFragmentManager()
						.beginTransaction().hide(tagMenuFragment).commit();
				// Shows the recording controls that recordHelper was given in onCreate.
				recordButton.setVisibility(View.VISIBLE);
				recordTip.setVisibility(View.VISIBLE);
				recordClose.setVisibility(View.VISIBLE);
			}
		});
		getFragmentManager().beginTransaction()
				.add(R.id.tag_spider_view, this.tagMenuFragment).commit();
		// The animator takes the three spider views from the menu fragment, so the commit is run
		// first to create them.
		getFragmentManager().executePendingTransactions();
		tagMenuAnimator = new TripleViewAnimator(this, // context
				tagMenuFragment.goodsSpider, tagMenuFragment.textSpider,
				tagMenuFragment.audioSpider);
	}

	/**
	 * Tags are already in noteImage, so only stickers and the filter are gathered here.
	 */
	private void saveAndFinish() {
		Sticker sticker;
			// The list is rebuilt from the live views each time, so removed stickers are dropped.
			noteImage.stickerList = new ArrayList<Sticker>();
			if (!stickerViews.isEmpty()) {
				for (View v : stickerViews) {
					sticker = new Sticker();
					// Both sticker creation paths store the resource id as the view tag, which
					// makes this cast hold.
					sticker.resId = (Integer) v.getTag();
					Matrix matrix = ((StickerView) v).getStickerMatrix();
					float[] values = new float[9];
					// Android fills the nine matrix entries in row-major order; the same array is
					// applied again by addSticker on restore.
					matrix.getValues(values);
					sticker.matrix = values;
					noteImage.stickerList.add(sticker);
				}
			}
		// A null tag leaves noteImage.filter as it was.
		if (imageView.getTag() != null)
			noteImage.filter = (Integer) imageView.getTag();
		Intent intent = new Intent();
		intent.putExtra("noteImageInfo", noteImage);
		// Either the result goes straight to NotePushActivity or it returns to the caller under
		// "noteImageInfo"; the screen closes in both cases.
		if (getIntent().getBooleanExtra("go2NotePush", false)) {
			intent.setClass(this, NotePushActivity.class);
			startActivity(intent);
		} else {
			setResult(Activity.RESULT_OK, intent);
		}
		ImageProcessActivity.this.finish();
	}

	/**
	 * Unlike addSticker this sets no stored matrix and puts the new sticker into edit mode right
	 * away.
	 */
	public void addStickerResource(int resId) {
		final StickerView stickerView = new StickerView(this);
		stickerView.setImageResource(resId);
		stickerView
				.setOperationListener(new StickerView.StickerOperationListener() {
					@Override
					public void onStickerRemoved() {
						if (stickerViews.contains(stickerView)) {
							stickerViews.remove(stickerView);
						}
						container.removeView(stickerView);
					}

					@Override
					public void onStickerSelected(StickerView selectedView) {
						selectedSticker.setInEdit(false);
						selectedSticker = selectedView;
						selectedSticker.setInEdit(true);
					}
				});

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		container.addView(stickerView, params);
		stickerViews.add(stickerView);
		stickerView.setTag(resId);
		selectSticker(stickerView);
	}

	/**
	 * Does nothing until a touch has set tagPosition.
	 */
	public void addAudioTag(int seconds, String audioFullPath) {
		if (tagPosition != null) {
			AudioTag audioTag = new AudioTag();
			audioTag.posX = tagPosition.getX();
			audioTag.posY = tagPosition.getY();
			audioTag.audioFullPath = audioFullPath;
			// Keeps only the file name, e.g. "/x/y/rec.amr" gives "rec.amr".
			audioTag.audioPath = audioFullPath.substring(audioFullPath.lastIndexOf("/") + 1);
			// The id is the int hash of a random UUID.
			audioTag.id = UUID.randomUUID().hashCode();
			// Direction 0 makes addTagView draw the tag to the right of the point.
			audioTag.direction = 0;
			String spaces = "";
			// Adds one space per second and breaks once i passes 12, so the padding is at most 14
			// spaces. For example, 5 seconds give "     5″" and 0 gives "0″".
			for (int i = 0; i < seconds; i++) {
				spaces += " ";
				if (i > 12)
					break;
			}
			audioTag.audioText = spaces + seconds + "″";
			noteImage.addAudioTag(audioTag);
			addTagView(audioTag);
		}
	}

	/**
	 * A null fragment is ignored; a null goodsTag closes the editor without adding a tag.
	 */
	public void onEditTagDone(TagEditFragment fragment, GoodsTag goodsTag) {
		if (fragment != null) {
			findViewById(R.id.edit_tag_view).setVisibility(View.GONE);
			dotView.setVisibility(View.GONE);
			if (goodsTag != null) {
				addGoodsTag(goodsTag);
			}
			getFragmentManager().beginTransaction().hide(fragment).commit();
		}
	}

	/**
	 * Keeps the direction already set on goodsTag; only position and id are assigned.
	 */
	public void addGoodsTag(GoodsTag goodsTag) {
		if (tagPosition != null) {
			goodsTag.posX = tagPosition.getX();
			goodsTag.posY = tagPosition.getY();
			goodsTag.id = UUID.randomUUID().hashCode();
			noteImage.addGoodsTag(goodsTag);
			addTagView(goodsTag);
		}
	}

	/**
	 * Forces direction 0 so the text tag extends right from the point.
	 */
	public void addTextTag(TextTag textTag) {
		if (tagPosition != null) {
			textTag.posX = tagPosition.getX();
			textTag.posY = tagPosition.getY();
			textTag.id = UUID.randomUUID().hashCode();
			textTag.direction = 0;
			noteImage.addTextTag(textTag);
			addTagView(textTag);
		}
	}

	public RelativeLayout getContainer() {
		return container;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// Only request 8003, the free-text picker, is handled; other results are ignored.
		switch (requestCode) {
		case 8003:
			if (resultCode == Activity.RESULT_OK) {
				String rowData = intent.getStringExtra("rowData");
				// The picked "rowData" string becomes the text of the new tag.
				TextTag textTag = new TextTag(rowData);
				addTextTag(textTag);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Tab clicks turn sticker edit mode off after selectTab, so the selected sticker leaves edit
	 * mode even on the sticker tab.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_content:
			toggleTagPanel();
			break;
		case R.id.okButton:
			saveAndFinish();
			break;
		case R.id.cancelButton:
			// Closes without setResult, so the caller receives the default cancelled result.
			finish();
			break;
		case R.id.sticker_tab:
			selectTab(0);
			setSelectedInEdit(false);
			break;
		case R.id.filter_tab:
			selectTab(1);
			setSelectedInEdit(false);
			break;
		case R.id.tag_tab:
			selectTab(2);
			setSelectedInEdit(false);
			break;
		case R.id.recordButton_close:
			recordButton.setVisibility(View.GONE);
			recordTip.setVisibility(View.GONE);
			recordClose.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Views are looked up first, then the image, stickers and filters are set up, the tag tab
	 * opens, the receiver is registered and the restore is posted; setupFilters relies on the
	 * bitmap from loadMainImage.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_process);
		setTitleText("");
		container = (RelativeLayout) findViewById(R.id.rl_content);
		imageView = (GPUImageView) findViewById(R.id.iv_content);
		addTagLayout = (LinearLayout) findViewById(R.id.add_tag);
		dotView = (ImageView) findViewById(R.id.iv_dot);
		stickerScroll = (TSHorizontalScrollView) findViewById(R.id.sticker_icons);
		findViewById(R.id.cancelButton).setOnClickListener(this);
		findViewById(R.id.okButton).setOnClickListener(this);
		recordButton = (ImageView) findViewById(R.id.recordButton);
		recordTip = (TextView) findViewById(R.id.recordButtonTip);
		recordClose = (ImageView) findViewById(R.id.recordButton_close);
		recordClose.setOnClickListener(this);
		recordHelper = new RecordTouchHandler(ImageProcessActivity.this,
				recordButton, recordTip, recordClose);
		container.setOnClickListener(this);
		container.setOnTouchListener(this);
		for (int i = 0; i < 3; i++) {
			tabViews[i] = findViewById(tabIds[i]);
			panelViews[i] = findViewById(panelIds[i]);
			tabViews[i].setOnClickListener(this);
		}
		loadMainImage();
		setupStickers();
		setupFilters();
		refreshTagTips();
		// Opens on the tag tab, which also hides sticker edit handles.
		selectTab(2);
		noop();
		registerReceiver(finishReceiver, new IntentFilter("posted"));
		restoreNoteImage();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(finishReceiver);
	}

	/**
	 * Only tag views get this listener, so the view tag is always an ImageTag.
	 */
	@Override
	public boolean onLongClick(final View v) {
		final ImageTag imageTag = (ImageTag) v.getTag();
		boolean skipDelete;
		if (imageTag.getTagType() == 1
				|| imageTag.getTagType() == 2) {
			// The view's own state decides whether the long press skips the delete dialog.
			skipDelete = ((ImageTagView) v).isIdle();
		} else {
			skipDelete = ((TagView) v).isReleased();
		}
		if (!skipDelete) {
			new AlertDialog.Builder(ImageProcessActivity.this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setMessage(R.string.delete_tag_msg)
					.setPositiveButton(R.string.common_btn_enter,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Confirming removes the view, then the model entry, then
									// updates the hint text.
									removeTagFromContainer(v);
									final ImageTag tag = (ImageTag) v.getTag();
									if (tag != null) {
										noteImage.removeTag(tag);
									}
									refreshTagTips();
								}
							})
					.setNegativeButton(R.string.common_btn_cancel, null).show();
		}
		// The long press is always consumed.
		return true;
	}

	/**
	 * Stores the touch as fractions of the container, e.g. (540, 270) in a 1080 x 1080 container
	 * gives (0.5, 0.25); each event overwrites it.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (tagPosition == null) {
			tagPosition = new ImgTagPosition();
		}
		float vw = v.getWidth();
		float vh = v.getHeight();
		float x = event.getX();
		float y = event.getY();
		float px = x / vw;
		float py = y / vh;
		tagPosition.setX(px);
		tagPosition.setY(py);
		// Returning false lets the click still fire, which opens the tag menu at this point.
		return false;
	}

	public void removeTagFromContainer(View view) {
		if (container != null) {
			container.removeView(view);
		}
	}
}
