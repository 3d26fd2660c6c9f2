/*
 * Shows a three-page swipeable intro with a page indicator and buttons for Weixin or phone login.
 * Page views are inflated once in initViews and reused by the pager adapter, and onPageSelected
 * keeps the indicator in step. A broadcast receiver, registered in onCreate and unregistered in
 * onDestroy, either completes a Weixin login from a received token or closes this screen on a
 * "log_in" action. The need2StartMainWindow extra decides whether a successful login opens
 * MainActivity, and it is passed on to LoginActivity.
 */
package com.evvaro.trueshare.activity.welcome;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.evvaro.trueshare.R;
import com.evvaro.trueshare.activity.account.AccountManager;
import com.evvaro.trueshare.activity.account.LoginActivity;
import com.evvaro.trueshare.activity.account.LoginHelper;
import com.evvaro.trueshare.activity.base.BaseActivity;
import com.evvaro.trueshare.activity.mainwindow.MainActivity;
import com.evvaro.trueshare.model.Member;
import com.evvaro.trueshare.service.communicate.ResponseCallback;
import com.evvaro.trueshare.service.MemberService;
import android.text.TextUtils;

public class WelcomeActivity extends BaseActivity implements ViewPager.OnPageChangeListener,View.OnClickListener {

    private ViewPager pager;

    /**
     * These arrays and the loops in updateIndicators and initViews all assume three pages, so they
     * must change together.
     */
    private ImageView[] bgImageViews = new ImageView[3];
    /**
     * Entry i is the background image for page i.
     */
    private int[] snapshotIds = new int[]{R.drawable.snapshot01,R.drawable.snapshot02,R.drawable.snapshot03};
    private View[] indicatorViews = new View[3];
    private View[] pageViews = new View[3];

    /**
     * True unless the launching intent sets the extra to false.
     */
    private boolean need2StartMain;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.activity_welcome_new);
        pager = (ViewPager) findViewById(R.id.vp_welcome);

        initViews();
        // Must follow initViews, which fills indicatorViews; called earlier, the loop would hit
        // null entries.
        updateIndicators(0);

        Intent intent = getIntent();
        need2StartMain = intent.getBooleanExtra("need2StartMainWindow", true);

        // Only senders holding the app's signature permission (the app itself) reach the receiver.
        IntentFilter filter = new IntentFilter("weixin_token");
        registerReceiver(authReceiver, filter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);

        IntentFilter filter2 = new IntentFilter("log_in");
        // The same receiver is registered for two actions, and the single unregisterReceiver in
        // onDestroy removes both registrations.
        registerReceiver(authReceiver, filter2, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(authReceiver);
    }

    /**
     * Highlights one dot; for index 1, dot 1 gets slide1 and dots 0 and 2 get slide2.
     */
    private void updateIndicators(int index) {
        for (int i = 0; i < 3; i++) {
            if (index == i) {
                indicatorViews[i].setBackgroundResource(R.drawable.xyvg_walkthroughs_slide1);
            } else {
                indicatorViews[i].setBackgroundResource(R.drawable.xyvg_walkthroughs_slide2);
            }
        }
    }

    /**
     * Reuses the launching intent, so its extras carry over to MainActivity; the screen finishes
     * before AccountManager is told of the login.
     */
    private void onLoginSuccess(Member member) {
        if (need2StartMain) {
            Intent intent = getIntent();
            intent.setClass(this, MainActivity.class);
            startActivity(intent);
        }
        super.finish();
        AccountManager.getInstance().onLogin(member);
    }

    private void loginWithToken(String token) {
        // Failures are only passed to the base callback's onError, so this screen stays open with
        // no login.
        MemberService.loginByWeixin(token, new ResponseCallback<Member>() {

            @Override
            public void onError(int responseCode, String message) {
                super.onError(responseCode, message);
            }

            @Override
            public void onSuccess(Member member) {
                onLoginSuccess(member);
            }
        }, this);
    }

    private BroadcastReceiver authReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("weixin_token".equals(intent.getAction())) {
                String token = intent.getStringExtra("token");
                // A missing or empty token is ignored and no login is attempted.
                if (!TextUtils.isEmpty(token)) {
                    loginWithToken(token);
                }
            } else if ("log_in".equals(intent.getAction())) {
                // The guard skips finish when this screen is already closing or destroyed.
                if (!isDestroyed() && !isFinishing())
                    finish();
            }
        }
    };

    private void initViews() {
        indicatorViews[0] = findViewById(R.id.indicator_0);
        indicatorViews[1] = findViewById(R.id.indicator_1);
        indicatorViews[2] = findViewById(R.id.indicator_2);
        for (int i = 0; i < 3; i++) {
            // inflate inner view
            pageViews[i] = getLayoutInflater().inflate(R.layout.welcome_inner_view, pager, false);
            bgImageViews[i] = (ImageView) pageViews[i].findViewById(R.id.image_bg);
            bgImageViews[i].setImageResource(snapshotIds[i]);
		}
        pager.setAdapter(new WelcomePagerAdapter());
        pager.addOnPageChangeListener(this);

        findViewById(R.id.weixin_panel).setOnClickListener(this);
        findViewById(R.id.btn_phone_register).setOnClickListener(this);
        findViewById(R.id.btn_phone_login).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.weixin_panel){
            LoginHelper.loginWithWeixin();
        }
        else if(v.getId()==R.id.btn_phone_register || v.getId()==R.id.btn_phone_login) {
            // The launching intent is redirected to LoginActivity, and the flag is set explicitly
            // so it reaches LoginActivity even when the original intent lacked it.
            Intent intent = getIntent();
            intent.setClass(this, LoginActivity.class);
            intent.putExtra("need2StartMainWindow", need2StartMain);
            startActivity(intent);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        updateIndicators(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Serves the pre-built pageViews instead of creating views, so each page keeps its state
     * across swipes.
     */
    private class WelcomePagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return pageViews.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key object, so identity
			// comparison is enough.
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(pageViews[position]);
		}

        @Override
		public Object instantiateItem(ViewGroup container, int position) {
			View pageView = pageViews[position];
			// A view can have only one parent and addView throws otherwise, so any earlier parent
			// is detached first.
			if (pageView.getParent() != null) {
				ViewGroup parent = (ViewGroup) pageView.getParent();
				parent.removeView(pageView);
			}
			container.addView(pageView);
			return pageView;
		}
	}

}
