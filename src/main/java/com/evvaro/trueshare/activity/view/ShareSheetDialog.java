/*
 * Bottom share sheet built entirely in code: a dimmed full-screen mask, white title texts at the
 * top and a bottom column of icon items followed by a cancel button. The constructor reads the
 * style from the theme and builds the empty view tree through initDialog. It then wraps each
 * drawable id in a clickable ImageView whose view id is that drawable id, and lays out the items
 * in populateItems. showSheet attaches the prebuilt tree to the window, hideSheet slides it out
 * and dismisses, and the dismissed flag stops either from running twice.
 */
package com.evvaro.trueshare.activity.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvaro.trueshare.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the OnClickListener of every clickable view it creates and tells them apart by view id.
 */
public class ShareSheetDialog extends Dialog implements View.OnClickListener{

    /**
     * Item clicks arrive as the drawable resource id that was passed for that item, since it
     * doubles as the view id.
     */
    public interface OnSheetItemClickListener {
        void onItemClick(int id);

        /** 用户取消（点击取消或遮罩）后调用 **/
        default void onShareDialogDismissed() {
        }
    }

    /**
     * Values start from the defaults set in its constructor, and readStyleFromTheme replaces only
     * those the theme supplies; populateItems reads the item text color, text size, margins,
     * padding and the cancel button's background.
     */
    private class SheetStyle {
        /**
         * Background of the whole dialog
         */
        private Drawable contentBackground;
        /**
         * Background of button "Cancel"
         */
        private Drawable buttonBackground;
        /**
         * Background of items' button
         */
        private Drawable itemBackground;
        /**
         * Background of items's button when it is pressed
         */
        private Drawable pressedBackground;
        /**
         * Background of button "Cancel" when it is pressed
         */
        private Drawable cancelBackground;
        /**
         * Drawable of separator
         */
        private Drawable separatorDrawable;
        /**
         * Color int of button "Cancel" font
         */
        private int cancelTextColor = Color.GRAY;
        /**
         * Color int of items' button font
         */
        private int itemTextColor = Color.GRAY;
        /**
         * padding of whole dialog
         */
        private int padding;
        /**
         * Margin between items' button
         */
        private int itemTopMargin;
        /**
         * Margin between button "Cancel" and last item 's button
         */
        private int cancelTopMargin;
        /**
         * items font size and button "Cancel" font size
         */
        private float textSize;
        private Context context;

        /**
         * Every drawable except contentBackground defaults to one shared white ColorDrawable.
         * padding stays 0 here, and sizes are converted to pixels, so textSize is later applied
         * with COMPLEX_UNIT_PX.
         */
        public SheetStyle(Context context) {
            this.context = context;
            ColorDrawable defaultBackground = new ColorDrawable(Color.WHITE);
            contentBackground=this.context.getResources().getDrawable(R.drawable.bg_transparent_round);
            buttonBackground=defaultBackground;
            itemBackground=defaultBackground;
            pressedBackground=defaultBackground;
            cancelBackground=defaultBackground;
            separatorDrawable=defaultBackground;
            cancelTextColor=Color.GRAY;
            itemTextColor=Color.GRAY;
            itemTopMargin=dpToPx(2);
            cancelTopMargin=dpToPx(2);
            textSize=dpToPx(14);
        }

        /**
         * Scales by the display density and truncates: at density 2.0, 14 dp gives 28 px; at 1.5,
         * 2 dp gives 3 px.
         */
        private int dpToPx(int dp) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
        }
    }

    private SheetStyle style;

    /**
     * Top level view in a window
     */
    private View rootView;
    /**
     * Black transparent mask View
     */
    private View maskView;
    private String cancelText = "取消";

    private OnSheetItemClickListener itemClickListener;

    /**
     * Starts true so the first showSheet call shows the dialog; showSheet, hideSheet and onStop
     * keep it in step with the window.
     */
    private boolean dismissed = true;
    private Context context;
    /**
     * One ImageView per drawable id, matched by index with itemTexts.
     */
    private List<ImageView> iconViews;
    private  String title;
    private List<String> itemTexts;
    private LinearLayout bottomLayout;
    private LinearLayout titleLayout;

    /**
     * drawableIds and items are paired by index and must be the same size for any item to appear.
     * initDialog must run before populateItems, because it creates style, titleLayout and
     * bottomLayout, which populateItems uses.
     */
    public ShareSheetDialog(Context context, List<Integer> drawableIds, List<String> items,String title) {
        super(context, android.R.style.Theme_Light_NoTitleBar);
        this.context = context;
        this.title=title;
        initDialog();
        getWindow().setGravity(Gravity.BOTTOM);
        // A fully transparent window background leaves the mask as the only dimming.
        Drawable drawable = new ColorDrawable();
        drawable.setAlpha(0);
        getWindow().setBackgroundDrawable(drawable);
        this.iconViews = new ArrayList<>();
        this.itemTexts = new ArrayList<>();
        for (Integer drawableId : drawableIds) {
            ImageView imageView = new ImageView(this.context);
            // Using the drawable id as the view id is what lets onClick pass it to onItemClick.
            imageView.setId(drawableId);
            imageView.setImageResource(drawableId);
            iconViews.add(imageView);
        }
        for(String item:items){
            itemTexts.add(item);
        }
        populateItems();

    }

    /**
     * Moves the view from one own height below up to its resting place in 100 ms.
     */
    private Animation createSlideInAnimation() {
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1,
                Animation.RELATIVE_TO_SELF, 0
        );
        animation.setDuration(100);
        return animation;
    }

    private Animation createFadeInAnimation() {
        AlphaAnimation animation = new AlphaAnimation(0, 1);
        animation.setDuration(100);
        return animation;
    }

    /**
     * fillAfter keeps the view at its final offset until dismiss runs in the end callback, so the
     * sheet does not snap back first.
     */
    private Animation createSlideOutAnimation() {
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1
        );
        animation.setDuration(100);
        animation.setFillAfter(true);
        return animation;

    }

    private Animation createFadeOutAnimation() {
        AlphaAnimation animation = new AlphaAnimation(1, 0);
        animation.setDuration(100);
        animation.setFillAfter(true);
        return animation;
    }

    /**
     * Builds the tree once: the mask fills the screen at the back, titleLayout is pinned to the
     * top and bottomLayout to the bottom. They sit in a FrameLayout, so the later children draw
     * over the mask. Items are added later by populateItems.
     */
    private View createContentView() {

        FrameLayout container = new FrameLayout(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT
        );
        params.gravity = Gravity.TOP;
        container.setLayoutParams(params);

        maskView = new View(context);
        maskView.setLayoutParams(
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                )
        );
        maskView.setBackgroundColor(Color.BLACK);
        maskView.setAlpha(0.7f);
        // Id 10 here and 1010 on the cancel button are the two values onClick treats as closing
        // the sheet.
        maskView.setId(10);
        maskView.setOnClickListener(this);

        titleLayout = new LinearLayout(context);
        FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        titleParams.gravity = Gravity.TOP;
        titleLayout.setOrientation(LinearLayout.VERTICAL);
        titleLayout.setLayoutParams(titleParams);

        bottomLayout = new LinearLayout(context);
        FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        contentParams.gravity = Gravity.BOTTOM;
        bottomLayout.setLayoutParams(contentParams);
        bottomLayout.setOrientation(LinearLayout.VERTICAL);

        container.addView(maskView);
        container.addView(titleLayout);
        container.addView(bottomLayout);

        return container;
    }

    private void populateItems() {
        // With no icons the method returns before the cancel button is built, which leaves only
        // the mask to close the sheet.
        if (iconViews == null || iconViews.size() <= 0) return;

        // Title texts and items are added only when every icon has a label; with 3 icons and 2
        // labels, only the cancel button is built.
        if(itemTexts != null && itemTexts.size() == iconViews.size()){


            TextView titleView = new TextView(context);
            titleView.setText(this.title);
            titleView.setTextColor(Color.WHITE);
            titleView.setTextSize(32);
            titleView.setPadding(0,100,0,0);
            titleView.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);

            TextView descView = new TextView(context);
            descView.setText("分享至朋友圈和微信好友");
            descView.setTextColor(Color.WHITE);
            descView.setTextSize(16);
            descView.setPadding(0,50,0,0);
            descView.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);

            TextView descView2 = new TextView(context);
            descView2.setText("嗖的一下就成团了");
            descView2.setTextColor(Color.WHITE);
            descView2.setTextSize(16);
            descView2.setPadding(0,20,0,0);
            descView2.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);

            titleLayout.addView(titleView);
            titleLayout.addView(descView);
            titleLayout.addView(descView2);


            for (int i = 0; i < iconViews.size(); i++) {
                ImageView iconView = iconViews.get(i);
                iconView.setOnClickListener(this);

                TextView itemView = new TextView(context);
                itemView.setText(itemTexts.get(i));
                itemView.setTextColor(style.itemTextColor);
                itemView.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.textSize);
                itemView.setGravity(Gravity.CENTER);

                // Items after the first share one params object, so both icon and label get
                // itemTopMargin. With two items, the first sits in a white padded block and the
                // second's icon and label follow directly in bottomLayout.
                if (i > 0) {
                    LinearLayout.LayoutParams params = createItemParams();
                    params.topMargin = style.itemTopMargin;
                    bottomLayout.setOrientation(LinearLayout.VERTICAL);
                    bottomLayout.addView(iconView,params);
                    bottomLayout.addView(itemView,params);

                } else {
                    // The first icon and its label are wrapped in a white vertical block with 32
                    // px of top and bottom padding.
                    LinearLayout iconLayout = new LinearLayout(context);
                    iconLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
                    iconLayout.setOrientation(LinearLayout.VERTICAL);
                    iconLayout.setBackgroundColor(Color.WHITE);
                    iconLayout.setPadding(0,32,0,32);
                    iconLayout.addView(iconView);
                    iconLayout.addView(itemView);
                    bottomLayout.addView(iconLayout);

                }
            }

        }


        {
            // Built whenever icons exist, whether or not the labels matched, and added last so it
            // sits below all items.
            Button cancelBtn = new Button(context);
            cancelBtn.getPaint().setFakeBoldText(true);
            cancelBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.textSize);
            cancelBtn.setId(1010);
            cancelBtn.setBackgroundDrawable(style.buttonBackground);
            cancelBtn.setText(cancelText);
            cancelBtn.setTextColor(style.cancelTextColor);
            cancelBtn.setOnClickListener(this);

            LinearLayout.LayoutParams params = createItemParams();
            params.topMargin = style.cancelTopMargin;
            bottomLayout.addView(cancelBtn,params);
            // Padding is 0 unless the theme supplies it.
            bottomLayout.setPadding(style.padding, style.padding, style.padding, style.padding);
        }

    }

    private void startDismissAnimation() {
        // The dialog is dismissed once the sheet has slid out.
        Animation slideOut = createSlideOutAnimation();
        slideOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        bottomLayout.startAnimation(slideOut);
        maskView.startAnimation(createFadeOutAnimation());
    }

    /**
     * Reads attributes by index 0 to 11 of R.styleable.ActionSheet. Drawables replace the defaults
     * only when present, and colors and sizes fall back to the values already in style. The
     * TypedArray is recycled before returning, so it must not be read afterwards.
     */
    private SheetStyle readStyleFromTheme() {
        SheetStyle style = new SheetStyle(context);
        TypedArray a = context.getTheme().obtainStyledAttributes(null, R.styleable.ActionSheet, R.attr.actionSheetStyle, 0);

        Drawable contentBackground = a.getDrawable(0);
        if (contentBackground != null)
            style.contentBackground = contentBackground;

        Drawable buttonBackground = a.getDrawable(1);
        if(buttonBackground != null)
            style.buttonBackground = buttonBackground;

        Drawable itemBackground = a.getDrawable(2);
        if(itemBackground != null)
            style.itemBackground = itemBackground;

        Drawable pressedBackground = a.getDrawable(3);
        if(pressedBackground != null)
            style.pressedBackground = pressedBackground;

        Drawable cancelBackground = a.getDrawable(4);
        if(cancelBackground != null)
            style.cancelBackground = cancelBackground;

        Drawable separator = a.getDrawable(5);
        if(separator != null)
            style.separatorDrawable = separator;

        style.cancelTextColor = a.getColor(6, style.cancelTextColor);
        style.itemTextColor = a.getColor(7, style.itemTextColor);

        style.padding = (int) a.getDimension(8, style.padding);
        style.itemTopMargin = (int) a.getDimension(9, style.itemTopMargin);
        style.cancelTopMargin = (int) a.getDimension(10, style.cancelTopMargin);
        style.textSize = (int) a.getDimensionPixelSize(11, (int) style.textSize);

        a.recycle();
        return style;
    }


    public ShareSheetDialog setItemClickListener(OnSheetItemClickListener listener) {
        this.itemClickListener = listener;
        return this;
    }

    /**
     * Called from the constructor before any items exist. When the input method is active, context
     * is cast to Activity, so it must be one there, and the focused view's keyboard is hidden
     * before the sheet appears.
     */
    public void initDialog() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            View focusView = ((Activity) context).getCurrentFocus();
            if (focusView != null) imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
        }
        style = readStyleFromTheme();
        rootView = createContentView();
        // Both entry animations start here, before showSheet sets rootView as the window content.
        maskView.startAnimation(createFadeInAnimation());
        bottomLayout.startAnimation(createSlideInAnimation());
    }


    public LinearLayout.LayoutParams createItemParams() {
        return new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
    }


    /**
     * The window content is set to rootView after show(), and a second call while the sheet is
     * shown does nothing.
     */
    public void showSheet() {
        if ( dismissed) {
            this.show();
            this.getWindow().setContentView(rootView);
            dismissed = false;
        }
    }

    /**
     * The flag flips at once, but dismiss only runs when the slide-out ends about 100 ms later.
     */
    public void hideSheet() {
        if (!dismissed) {
            startDismissAnimation();
            dismissed = true;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The back key or a touch outside closes the dialog without hideSheet.
        dismissed = true;
    }

    @Override
    public void onClick(View v) {
        // Any id other than the mask's 10 or the cancel button's 1010 counts as an item and leaves
        // the sheet open; a mask or cancel click hides the sheet first and then calls
        // onShareDialogDismissed.
        if (v.getId() != 10 && v.getId() != 1010) {
            if(itemClickListener != null)
                itemClickListener.onItemClick(v.getId());
        } else {
            hideSheet();
            if(itemClickListener != null)
                itemClickListener.onShareDialogDismissed();
        }

    }
}
