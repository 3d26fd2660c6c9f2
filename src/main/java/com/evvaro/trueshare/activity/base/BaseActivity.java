/*
 * Both setContentView variants go through initTitleBarView, so the title bar wrapper exists only
 * for layouts that include the navigation bar, and the title setters do nothing otherwise. Back
 * presses and the left title button both end in finishWithResult. Resume and pause are forwarded
 * to the onResumeCurrent and onPauseCurrent hooks. The PageHost is built once, on first request.
 */
package com.evvaro.trueshare.activity.base;

import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.evvaro.trueshare.R;

/**
 * Base of every screen. When the content view holds the title bar (R.id.ic_navigation), titleBar
 * wraps it: its left button goes back through finishWithResult and its right button calls the
 * right-button hooks, which the screens override under their own names.
 */
public class BaseActivity extends AppCompatActivity {

    protected TitleBar titleBar;
    private PageHost pageHost;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        initTitleBarView();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        initTitleBarView();
    }

    private void initTitleBarView() {
        // Layouts without R.id.ic_navigation leave titleBar null, which is why the setters below
        // check for it.
        if (findViewById(R.id.ic_navigation) == null) {
            return;
        }
        titleBar = new TitleBar(this);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });
        titleBar.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRightButtonClick();
            }
        });
    }

    public TitleBar getTitleBar() {
        return titleBar;
    }

    public PageHost getPageHost() {
        // Created lazily and then kept, so every page asking this activity shares one refresh
        // switch.
        if (pageHost == null) {
            pageHost = new PageHost(this);
        }
        return pageHost;
    }

    /** 设置标题 **/
    public void setTitleText(String title) {
        if (titleBar != null) {
            titleBar.setTitle(title);
        }
    }

    /** 右边文字按钮，color为0时保持原来的颜色 **/
    public void setActionButton(String text, int color) {
        if (titleBar != null) {
            titleBar.setRightText(text, color);
        }
    }

    /** 标题栏右边按钮被点击，各界面覆盖其中的一个 **/
    public void onRightButtonClick() {
        // All four hooks run on every click. The defaults are empty, so only the ones a screen
        // overrides have any effect; a screen overriding two of them gets both on one click.
        saveCollection();
        onMoreClicked();
        publish();
        onShareClicked();
    }

    public void saveCollection() {
    }

    public void onMoreClicked() {
    }

    public void publish() {
    }

    public void onShareClicked() {
    }

    /** 返回，界面可先设置结果 **/
    public void finishWithResult() {
        finish();
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    public void onResumeCurrent() {
    }

    public void onPauseCurrent() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Called after super, so the hooks run once the activity has resumed.
        onResumeCurrent();
    }

    @Override
    protected void onPause() {
        super.onPause();
        onPauseCurrent();
    }
}
