/*
 * Gives a hosted page the host activity's title bar and a refresh flag. The flag starts true and
 * is only stored here; acting on it is left to whoever reads it.
 */
package com.evvaro.trueshare.activity.base;

/**
 * What a page of the main window reaches of the activity that hosts it: the shared title bar and
 * the host's refresh switch.
 */
public class PageHost {

    private final BaseActivity activity;
    private boolean refreshEnabled = true;

    /**
     * Package-private, so pages obtain it through BaseActivity.getPageHost.
     */
    PageHost(BaseActivity activity) {
        this.activity = activity;
    }

    public TitleBar getTitleBar() {
        return activity.getTitleBar();
    }

    public void setRefreshEnabled(boolean enabled) {
        refreshEnabled = enabled;
    }

    public boolean isRefreshEnabled() {
        return refreshEnabled;
    }
}
