/*
 * Builds a bottom action sheet as a full-screen dialog: a dimmed backdrop, with a vertical stack
 * of item buttons and a cancel button that slides up from the bottom. The constructor loads the
 * style from the theme and builds the empty layout. setButtonTitles then fills the stack, so
 * setCancelTitle must come before it, while the listener and the outside-touch flag are read only
 * at click time. showSheet shows the dialog and installs the layout, and dismissSheet plays the
 * exit animations before the real dismiss. One onClick routes every tap by view id.
 */
package com.evvaro.trueshare.activity.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.evvaro.trueshare.R;

import java.util.Arrays;
import java.util.List;

/**
 * 底部弹出的选项菜单，带取消按钮
 */
public class ActionSheetDialog extends Dialog implements View.OnClickListener {
	private Context context;
	private ActionSheetStyle style;
	/**
	 * Guards showSheet and dismissSheet: showSheet sets it false, and dismissSheet sets it true as
	 * soon as the exit animation starts, so a second call during the animation does nothing.
	 */
	private boolean hidden = true;

	private List<String> buttonTitles;
	private ItemClickListener listener;
	private boolean cancelOnTouchOutside;

	private LinearLayout buttonContainer;
	private View rootView;
	private View backdrop;

	private String cancelTitle = "";
	private boolean noItemSelected = true;

	public ActionSheetDialog(Context context) {
		super(context, android.R.style.Theme_Light_NoTitleBar);

		this.context = context;
		initViews();

		// Bottom gravity and a fully transparent window background leave only the content's own
		// backdrop and buttons visible.
		this.getWindow().setGravity(Gravity.BOTTOM);
		ColorDrawable cd = new ColorDrawable();
		cd.setAlpha(0);
		this.getWindow().setBackgroundDrawable(cd);
	}

	/*****************************************/
	/******************* 样式 *****************/
	/*****************************************/
	private class ActionSheetStyle {
		private Context context;
		private Drawable containerBackground;
		private Drawable cancelBackground;
		private Drawable firstButtonBackground;
		private Drawable middleButtonBackground;
		private Drawable lastButtonBackground;
		private Drawable singleButtonBackground;
		private int cancelTextColor;
		private int itemTextColor;
		private int padding;
		private int itemMargin;
		private int cancelMargin;
		private float textSize;

		public ActionSheetStyle(Context context) {
			this.context = context;

			this.containerBackground = context.getResources().getDrawable(
					R.drawable.bg_transparent_round);
			this.cancelBackground = new ColorDrawable(Color.BLACK);

			ColorDrawable grayDrawable = new ColorDrawable(Color.GRAY);
			this.firstButtonBackground = grayDrawable;
			this.middleButtonBackground = grayDrawable;
			this.lastButtonBackground = grayDrawable;
			this.singleButtonBackground = grayDrawable;

			this.cancelTextColor = Color.WHITE;
			this.itemTextColor = Color.WHITE;
			this.padding = dp2px(20);
			this.itemMargin = dp2px(1);
			this.cancelMargin = dp2px(10);
			this.textSize = dp2px(16);
		}

		/**
		 * Converts density-independent pixels to pixels for the current display; at density 2.0,
		 * dp2px(16) gives 32.
		 */
		private int dp2px(int dp) {
			return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					dp, context.getResources().getDisplayMetrics());
		}

		/**
		 * When the middle background is a StateListDrawable, it is read again from the theme at
		 * the same index loadStyle uses for the middle button, stored, and returned; any other
		 * drawable is returned unchanged.
		 */
		public Drawable getMiddleButtonBackground() {
			if (middleButtonBackground instanceof StateListDrawable) {
				TypedArray typedArray = context.getTheme()
						.obtainStyledAttributes(null, R.styleable.ActionSheet,
								R.attr.actionSheetStyle, 0);
				middleButtonBackground = typedArray.getDrawable(3);
				typedArray.recycle();
			}

			return middleButtonBackground;
		}
	}

	/**
	 * Starts from the ActionSheetStyle defaults and overrides each value the theme's
	 * actionSheetStyle supplies. Indices 0 to 5 are the container, cancel, first, middle, last and
	 * single backgrounds; 6 and 7 are the cancel and item text colors; 8 to 10 are padding, item
	 * margin and cancel margin; 11 is the text size. A null drawable, or a missing color or
	 * dimension, keeps the default.
	 */
	private ActionSheetStyle loadStyle() {
		ActionSheetStyle style = new ActionSheetStyle(context);
		TypedArray typedArray = context.getTheme().obtainStyledAttributes(null,
				R.styleable.ActionSheet, R.attr.actionSheetStyle, 0);

		Drawable bg1 = typedArray.getDrawable(0);
		if (bg1 != null) {
			style.containerBackground = bg1;
		}

		Drawable bg2 = typedArray.getDrawable(1);
		if (bg2 != null) {
			style.cancelBackground = bg2;
		}

		bg1 = typedArray.getDrawable(2);
		if (bg1 != null) {
			style.firstButtonBackground = bg1;
		}

		bg1 = typedArray.getDrawable(3);
		if (bg1 != null) {
			style.middleButtonBackground = bg1;
		}

		bg1 = typedArray.getDrawable(4);
		if (bg1 != null) {
			style.lastButtonBackground = bg1;
		}

		bg1 = typedArray.getDrawable(5);
		if (bg1 != null) {
			style.singleButtonBackground = bg1;
		}

		style.cancelTextColor = typedArray.getColor(6, style.cancelTextColor);
		style.itemTextColor = typedArray.getColor(7, style.itemTextColor);

		style.padding = (int) typedArray.getDimension(8, style.padding);
		style.itemMargin = (int) typedArray.getDimension(9, style.itemMargin);
		style.cancelMargin = (int) typedArray.getDimension(10, style.cancelMargin);
		// Text size is read as whole pixels and later applied with COMPLEX_UNIT_PX, so it is not
		// scaled a second time.
		style.textSize = (int) typedArray.getDimensionPixelSize(11,
				(int) style.textSize);

		typedArray.recycle();
		return style;
	}

	/*****************************************/
	/******************* Events *****************/
	/*****************************************/
	public ActionSheetDialog setOnItemClickListener(ItemClickListener listener) {
		this.listener = listener;
		return this;
	}

	/**
	 * Read only when buildButtons runs, so it must be set before setButtonTitles; it defaults to
	 * an empty string.
	 */
	public ActionSheetDialog setCancelTitle(String title) {
		this.cancelTitle = title;
		return this;
	}

	public ActionSheetDialog setCancelOnTouchOutside(boolean cancelable) {
		cancelOnTouchOutside = cancelable;
		return this;
	}

	/**
	 * Null or empty input leaves the sheet unchanged and builds nothing; any other call appends
	 * buttons to the container through buildButtons.
	 */
	public ActionSheetDialog setButtonTitles(String... otherButtonTitles) {
		if (otherButtonTitles == null || otherButtonTitles.length == 0) {
			return this;
		}

		this.buttonTitles = Arrays.asList(otherButtonTitles);
		buildButtons();
		return this;
	}

	/**
	 * Picks a background by position: a single title gets the single background; otherwise index 0
	 * gets the first, the last index gets the last, and anything between gets the middle one. With
	 * four titles, index 0 is first, 1 and 2 are middle, and 3 is last.
	 */
	private Drawable getButtonBackground(String[] buttonTitles, int index) {
		Drawable drawable = null;
		if (buttonTitles.length == 1) {
			drawable = style.singleButtonBackground;
		} else if (buttonTitles.length == 2) {
			switch (index) {
			case 0:
				drawable = style.firstButtonBackground;
				break;
			case 1:
				drawable = style.lastButtonBackground;
				break;
			}
		} else if (buttonTitles.length > 2) {
			if (index == 0) {
				drawable = style.firstButtonBackground;
			} else if (index == buttonTitles.length - 1) {
				drawable = style.lastButtonBackground;
			} else {
				drawable = style.getMiddleButtonBackground();
			}
		}

		return drawable;
	}

	private void buildButtons() {
		if (buttonTitles != null && buttonTitles.size() > 0) {
			for (int i = 0; i < buttonTitles.size(); i++) {
				Button button = new Button(context);
				// Item ids start at 101, clear of the cancel id 100 and the backdrop id 10;
				// onClick subtracts 101 to recover the index, so the third item, i = 2, gets id
				// 103 and reports index 2.
				button.setId(i + 100 + 1);
				button.setOnClickListener(this);
				button.setBackgroundDrawable(getButtonBackground(
						(String[]) buttonTitles
								.toArray(new String[buttonTitles.size()]), i));
				button.setText(buttonTitles.get(i));
				button.setTextColor(style.itemTextColor);
				button.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.textSize);

				// The first item sits at the container's top padding; each later one gets
				// itemMargin above it.
				if (i > 0) {
					LinearLayout.LayoutParams params = createButtonLayoutParams();
					params.topMargin = style.itemMargin;
					buttonContainer.addView(button, params);
				} else {
					buttonContainer.addView(button);
				}
			}
		}

		// The cancel button always comes last, cancelMargin below the items, in bold, with
		// cancelTitle as its text.
		Button cancelButton = new Button(context);
		cancelButton.getPaint().setFakeBoldText(true); // 加粗
		cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.textSize);
		cancelButton.setId(100);
		cancelButton.setBackgroundDrawable(style.cancelBackground);
		cancelButton.setText(cancelTitle);
		cancelButton.setTextColor(style.cancelTextColor);
		cancelButton.setOnClickListener(this);

		LinearLayout.LayoutParams params = createButtonLayoutParams();
		params.topMargin = style.cancelMargin;
		buttonContainer.addView(cancelButton, params);

		// Background and padding are applied after all buttons are added; the padding surrounds
		// the whole stack.
		buttonContainer.setBackgroundDrawable(style.containerBackground);
		buttonContainer.setPadding(style.padding, style.padding, style.padding,
				style.padding);
	}

	/*****************************************/
	/******************* 动画 *****************/
	/*****************************************/
	private Animation slideInAnimation() {

		// Moves the view from one full height of itself below its place up to its place, over 300
		// ms.
		TranslateAnimation translate = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF,
				0f);

		translate.setDuration(300);
		return translate;
	}

	private Animation fadeInAnimation() {
		AlphaAnimation alpha = new AlphaAnimation(0F, 1F);
		alpha.setDuration(300);
		return alpha;
	}

	/**
	 * Reverse of slideInAnimation; fillAfter holds the container at its end position, below its
	 * place, once the animation finishes.
	 */
	private Animation slideOutAnimation() {
		TranslateAnimation translate = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				1f);

		translate.setDuration(300);
		translate.setFillAfter(true);
		return translate;
	}

	/**
	 * fillAfter keeps the backdrop transparent after the fade, instead of returning to its dim
	 * color.
	 */
	private Animation fadeOutAnimation() {
		AlphaAnimation alpha = new AlphaAnimation(1F, 0F);
		alpha.setDuration(300);
		alpha.setFillAfter(true);
		return alpha;
	}

	private void startDismissAnimation() {
		// Called from dismissSheet; the dialog is dismissed once the sheet has slid out.
		Animation slideOut = slideOutAnimation();
		slideOut.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// This is the only place the dialog is actually dismissed, after the 300 ms slide;
				// the backdrop fade runs alongside it with the same duration.
				ActionSheetDialog.this.dismiss();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		buttonContainer.startAnimation(slideOut);
		backdrop.startAnimation(fadeOutAnimation());
	}

	/*****************************************/
	/******************* 其他 *****************/
	/*****************************************/

	private View createContentView() {
		// A FrameLayout stacks children in the order they are added: the full-screen backdrop
		// first, then the bottom-aligned button container drawn above it, so taps on buttons reach
		// the buttons and taps elsewhere reach the backdrop.
		FrameLayout contentView = new FrameLayout(context);
		FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		contentParams.gravity = Gravity.BOTTOM;
		contentView.setLayoutParams(contentParams);

		backdrop = new View(context);
		LayoutParams backdropParams = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		backdrop.setLayoutParams(backdropParams);
		// Black at alpha 180 of 255 dims whatever is behind the sheet.
		backdrop.setBackgroundColor(Color.argb(180, 0, 0, 0));
		// Id 10 marks the backdrop for onClick, which dismisses on it only when
		// cancelOnTouchOutside is set.
		backdrop.setId(10);
		backdrop.setOnClickListener(this);

		buttonContainer = new LinearLayout(context);
		FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(
				LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		containerParams.gravity = Gravity.BOTTOM;
		buttonContainer.setLayoutParams(containerParams);
		buttonContainer.setOrientation(LinearLayout.VERTICAL);

		contentView.addView(backdrop);
		contentView.addView(buttonContainer);

		return contentView;
	}

	public LinearLayout.LayoutParams createButtonLayoutParams() {
		return new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Runs from the constructor, before anything is shown. It hides the soft keyboard of the
	 * focused view, which needs the context to be an Activity whenever an input method is active.
	 * It then loads the style, builds the layout and starts the entry animations on the backdrop
	 * and the container.
	 */
	public void initViews() {
		InputMethodManager inputManager = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (inputManager.isActive()) {
            View view = ((Activity) context).getCurrentFocus();
			if (view != null) {
				inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		}

		this.style = loadStyle();
		this.rootView = createContentView();
		this.backdrop.startAnimation(fadeInAnimation());
		this.buttonContainer.startAnimation(slideInAnimation());
	}

	/**
	 * Does nothing while the sheet is showing; otherwise it shows the dialog and installs the root
	 * view built in initViews.
	 */
	public void showSheet() {
		if (hidden) {
			ActionSheetDialog.this.show();
			ActionSheetDialog.this.getWindow().setContentView(rootView);
			hidden = false;
		}
	}

	/**
	 * hidden flips at once, while the dialog stays up for the 300 ms animation, so a repeat call
	 * in that time starts no second animation.
	 */
	public void dismissSheet() {
		if (!hidden) {
			startDismissAnimation();
			hidden = true;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The back key closes the dialog without dismissSheet.
		hidden = true;
	}

	@Override
	public void onClick(View view) {
		// Any button tap dismisses the sheet; a backdrop tap dismisses it only when
		// cancelOnTouchOutside is true and is otherwise ignored.
		if (view.getId() != 10 || cancelOnTouchOutside) {
			dismissSheet();

			// Cancel (100) and the backdrop (10) only dismiss; item ids map back to a zero-based
			// index, and the listener is called after dismissSheet has started the exit animation.
			if (view.getId() != 100 && view.getId() != 10) {
				if (listener != null) {
					listener.onItemClick(view.getId() - 100 - 1);
				}
				noItemSelected = false;
			}
		}
	}

	/**
	 * Receives the zero-based position of the tapped item among the titles passed to
	 * setButtonTitles.
	 */
	public interface ItemClickListener {
		public void onItemClick(int index);
	}
}
