/*
 * Drives the navigation bar views of an activity's layout: the constructor looks each view up once
 * by id, so the activity's content view must already be set. Every setter updates its view and
 * records the value in a TitleBarConfig, so getConfig yields a snapshot that applyConfig can later
 * replay through the same setters, and reset replays the defaults. The net error view and the
 * action icons may be absent from a layout; their setters then leave both view and config
 * untouched.
 */
package com.evvaro.trueshare.activity.base;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvaro.trueshare.R;
import com.evvaro.trueshare.util.DisplayUtil;

public class TitleBar {

	private RelativeLayout navigationBar;
	private RelativeLayout customContainer;
    
    private TextView titleText;
    private TextView leftText;
    private TextView rightText;
    private ImageView leftButton;

    private RelativeLayout leftContainer;

    private RelativeLayout rightContainer;
    private NetErrorView netErrorView;
    private Activity activity;
    private View progressBar;
    private TextView loadingText;
    private View actionsContainer;
    private ImageView firstAction;
    private ImageView secondAction;

    /** 配置 **/
    private TitleBarConfig config;
	
	public TitleBar(Activity activity) {
		navigationBar = (RelativeLayout) activity.findViewById(R.id.ic_navigation);
		leftContainer = (RelativeLayout) activity.findViewById(R.id.rl_left);
		leftButton = (ImageView) activity.findViewById(R.id.tv_left);
		rightContainer = (RelativeLayout) activity.findViewById(R.id.rl_right);
		rightText = (TextView) activity.findViewById(R.id.tv_right);
		leftText=(TextView) activity.findViewById(R.id.tv_left_inner);
		customContainer = (RelativeLayout) activity.findViewById(R.id.rl_userdefined);
		titleText = (TextView) activity.findViewById(R.id.tv_title);
		netErrorView = (NetErrorView) activity.findViewById(R.id.ic_nonet);
        progressBar = activity.findViewById(R.id.top_progress_bar);
        loadingText = (TextView) activity.findViewById(R.id.id_tv_loadingmsg);
        actionsContainer = activity.findViewById(R.id.ll_actions);
        firstAction = (ImageView) activity.findViewById(R.id.iv_first_action);
        secondAction = (ImageView) activity.findViewById(R.id.iv_second_action);
        // The defaults live in memory only; the views keep whatever the layout declares until a
        // setter or reset runs.
        config = new TitleBarConfig();

		this.activity = activity;
	}
	
	/**
	 * Only setTitle calls this, so later changes to the left or right container do not resize the
	 * title until the title is set again.
	 */
	private void adjustTitleWidth() {
		if (titleText != null) {
			// UNSPECIFIED specs let each container report its natural width rather than one
			// limited by the bar.
			int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			int leftWidth = 0;
			int rightWidth = 0;
			if (leftContainer != null) {
				leftContainer.measure(w, h);
				leftWidth = leftContainer.getMeasuredWidth();
			}
			if (rightContainer != null) {
				rightContainer.measure(w, h);
				rightWidth = rightContainer.getMeasuredWidth();
			}
			int sw = DisplayUtil.getScreenWidth();
			RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) titleText.getLayoutParams();
			// The title gets the screen width left over by both containers minus a 10-pixel
			// margin; e.g. screen 1080, left 150, right 200 gives 720.
			param.width = sw - leftWidth - rightWidth - 10;
			titleText.setLayoutParams(param);
		}
	}

    /**
     * Snapshot of every title bar setting. Fields are package-private and written through
     * TitleBar's setters; the constructor is private, so instances come only from TitleBar or
     * clone.
     */
    public static class TitleBarConfig implements Cloneable{

        /** 导航条是否可见 **/
        boolean navigationVisible;

        /** 标题内容 **/
        String title;

        /** 标题文字颜色，如果不设置采用主题色 **/
        int titleColor;

        /** 自定义容器是否显示 **/
        boolean customContainerVisible;

        /** 左边按钮图标 **/
        int leftIcon;

        /** 左边按钮是否显示 **/
        boolean leftVisible;
        
        /**左边文字头的显示  返回是否显示**/
        boolean leftTextVisible;

        /** 右边按钮图标 **/
        int rightIcon;

        /** 右边按钮是否显示 **/
        boolean rightVisible;

        /** 右边按钮文字 **/
        String rightText;

        /** 右边按钮文字颜色 **/
        int rightTextColor;

        /** 右边两个操作图标是否显示，及其图标 **/
        boolean actionsVisible;
        int firstActionIcon;
        int secondActionIcon;

        /** 网络错误是否显示 **/
        boolean netErrorVisible;

        /** 进度条是否显示 **/
        boolean progressBarVisible;
        /** 进度条显示的文字 **/
        String loadingText;

        /** 配置默认值 **/
        private TitleBarConfig() {
            navigationVisible = true;
            title = "Brightmark";
            // 0 means no explicit color; applyConfig then skips setTitleColor and the current
            // color stays.
            titleColor = 0;
            customContainerVisible = true;
            leftIcon = R.drawable.back_button;
            leftVisible = true;
            leftTextVisible=false;
            rightVisible = false;
            rightIcon = 0;
            rightText = "";
            // A color resource id, passed to setRightText, which applies it only when above 0.
            rightTextColor = R.color.base_pink;
            actionsVisible = false;
            firstActionIcon = 0;
            secondActionIcon = 0;
            netErrorVisible = false;
            progressBarVisible = false;
            loadingText = "";
        }

        /** 复制当前配置，复制失败时逐项拷贝 **/
        @Override
        public Object clone(){
            Object o = null;
            try {
                // The class is Cloneable, so this makes a field-by-field shallow copy; every field
                // is a primitive or an immutable string, so the copy shares nothing mutable.
                o = super.clone();
            }catch (CloneNotSupportedException e){

                TitleBarConfig tc = new TitleBarConfig();
                tc.navigationVisible = this.navigationVisible;
                tc.title = this.title;
                tc.titleColor = this.titleColor;
                tc.customContainerVisible = this.customContainerVisible;
                tc.leftIcon = this.leftIcon;
                tc.leftVisible = this.leftVisible;
                tc.leftTextVisible=this.leftTextVisible;
                tc.rightIcon = this.rightIcon;
                tc.rightVisible = this.rightVisible;
                tc.rightText = this.rightText;
                tc.rightTextColor = this.rightTextColor;
                tc.actionsVisible = this.actionsVisible;
                tc.firstActionIcon = this.firstActionIcon;
                tc.secondActionIcon = this.secondActionIcon;

                tc.netErrorVisible = this.netErrorVisible;
                tc.progressBarVisible = this.progressBarVisible;
                tc.loadingText = this.loadingText;

                o = tc;
            }

            return o;
        }

    }

    /** 还原成默认状态 **/
	public void reset() {
        // Every default goes through its setter, so config is rewritten too; the default
        // titleColor of 0 leaves the title's current color in place.
        applyConfig(new TitleBarConfig());
	}

    /** 设置标题文字的颜色 **/
    public void setTitleColor(int colorId){
        // colorId is a color resource id resolved to a color value; storing the id lets
        // applyConfig resolve it again.
        titleText.setTextColor(activity.getBaseContext().getResources().getColor(colorId));
        config.titleColor = colorId;
    }

	public void setLeftClickListener(View.OnClickListener listener) {
		leftButton.setOnClickListener(listener);
	}

    /**
     * After replay config matches sc, except where a setter skips: titleColor 0, rightTextColor 0
     * or below, and absent net error or action views.
     */
    public void applyConfig(TitleBarConfig sc){
        setNavigationVisible(sc.navigationVisible);
        setCustomContainerVisible(sc.customContainerVisible);
        setTitle(sc.title);
        if (sc.titleColor != 0){
            setTitleColor(sc.titleColor);
        }
        setLeftVisible(sc.leftVisible);
        setLeftIcon(sc.leftIcon);
        setLeftTextVisible(sc.leftTextVisible);
        setRightVisible(sc.rightVisible);
        setRightIcon(sc.rightIcon);
        setRightText(sc.rightText, sc.rightTextColor);
        // setRightIcon and setRightText above both force the right container visible, so this
        // second call restores sc.rightVisible; without it the right side would always show.
        setRightVisible(sc.rightVisible);
        setActionsVisible(sc.actionsVisible);
        setFirstActionIcon(sc.firstActionIcon);
        setSecondActionIcon(sc.secondActionIcon);
        setNetErrorVisible(sc.netErrorVisible);
        setProgressBarVisible(sc.progressBarVisible);
        setLoadingText(sc.loadingText);
    }

	public void setTitle(String title) {
		if(title != null && !title.isEmpty()) {
			titleText.setText(title);
			titleText.setVisibility(View.VISIBLE);
		} else {
			titleText.setText("");
			titleText.setVisibility(View.GONE);
		}
        // Stores the raw value, null or empty included, so a replayed config hides the title
        // again.
        config.title = title;
		adjustTitleWidth();
	}

    /**
     * Always makes the right container visible, even for empty text. colorId is a color resource,
     * as in setTitleColor; 0 or below keeps the previous color and the stored value.
     */
    public void setRightText(String text, int colorId)
    {
        setRightVisible(true);
        rightText.setText(text);
        config.rightText = text;

        if (colorId > 0)
        {
            rightText.setTextColor(activity.getResources().getColor(colorId));
            config.rightTextColor = colorId;
        }
    }

    public void setNavigationVisible(boolean visible) {
		navigationBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        config.navigationVisible = visible;
	}

    public TitleBarConfig getConfig(){
        // Returns a copy, so a caller can alter or keep it without touching the live state, then
        // pass it to applyConfig to restore.
        return (TitleBarConfig) config.clone();
    }
	
	public void setLeftIcon(int drawableId) {
		leftButton.setImageResource(drawableId);
        config.leftIcon = drawableId;
	}

	public void setRightClickListener(View.OnClickListener listener) {
		// Only the text view gets the listener, so taps must land on it rather than elsewhere in
		// the right container.
		rightText.setOnClickListener(listener);
	}

	/** 两个操作图标共用一个监听，按view的id区分 **/
	public void setActionsClickListener(View.OnClickListener listener) {
		// The container stands in for both icons: a layout that has the container is expected to
		// hold both action views.
		if (actionsContainer != null) {
			firstAction.setOnClickListener(listener);
			secondAction.setOnClickListener(listener);
		}
	}

	/** When the layout has no action icons, neither the views nor config change. **/
	public void setActionsVisible(boolean visible) {
		if (actionsContainer != null) {
			actionsContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
			config.actionsVisible = visible;
		}
	}

	public void setFirstActionIcon(int drawableId) {
		if (actionsContainer != null) {
			firstAction.setImageResource(drawableId);
			config.firstActionIcon = drawableId;
		}
	}

	public void setSecondActionIcon(int drawableId) {
		if (actionsContainer != null) {
			secondAction.setImageResource(drawableId);
			config.secondActionIcon = drawableId;
		}
	}

    public void setLoadingText(String text){
        // Non-empty text is set without touching visibility, so it shows only if the view is
        // already visible; null or empty also hides the view.
        if (text != null && !text.equals("")){
            loadingText.setText(text);
        }
        else {
            loadingText.setText("");
            loadingText.setVisibility(View.GONE);
        }
        // The raw value is stored, so null survives a getConfig and applyConfig round trip.
        config.loadingText = text;
    }

	public void setCustomContainerVisible(boolean visible) {
		customContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        config.customContainerVisible = visible;
	}

	public void setRightIcon(int drawableId) {
		// Setting any icon, even 0, makes the right container visible.
		setRightVisible(true);
        config.rightIcon = drawableId;
		// Drawn left of the right-side text; a drawableId of 0 leaves no drawable there.
		rightText.setCompoundDrawablesWithIntrinsicBounds(drawableId, 0, 0, 0);
	}

	public void setLeftVisible(boolean visible) {
		leftContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        config.leftVisible = visible;
	}
	public void setLeftTextVisible(boolean visible){
		leftText.setVisibility(visible?View.VISIBLE:View.GONE);
		config.leftTextVisible=visible;
	}

	public void setRightVisible(boolean visible) {
		rightContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        config.rightVisible = visible;
	}

	public void setNetErrorVisible(boolean visible) {
        // The layout may lack a net error view; config then keeps its old value.
        if (netErrorView != null){
            netErrorView.setVisibility(visible ? View.VISIBLE : View.GONE);
            config.netErrorVisible = visible;
        }
	}

	public void setProgressBarVisible(boolean visible){
        progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        config.progressBarVisible = visible;
    }
}
