/*
 * Hosts the main window: five bottom tabs each show one PageFragment, created on first use and
 * then hidden or shown inside the shared fl_content container. currentTabId and fragmentsByTab
 * together decide which page receives title-bar clicks and resume or pause calls. On creation it
 * loads the message badge, listens for the "log_in" broadcast, registers itself with
 * TSApplication, and routes an intent that carries "newActivity". A single Timer runs the delayed
 * badge reload and the nickname check, which prompts a user who still has a default nickname, and
 * onDestroy cancels that timer.
 */
package com.evvaro.trueshare.activity.mainwindow;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.evvaro.trueshare.R;
import com.evvaro.trueshare.TSApplication;
import com.evvaro.trueshare.activity.account.AccountManager;
import com.evvaro.trueshare.activity.base.BaseActivity;
import com.evvaro.trueshare.activity.discovery.DiscoveryFragment;
import com.evvaro.trueshare.activity.mine.MineFragment;
import com.evvaro.trueshare.activity.mine.ProfileActivity;
import com.evvaro.trueshare.activity.mymessage.BadgeVisibilityListener;
import com.evvaro.trueshare.activity.mymessage.MessageFragment;
import com.evvaro.trueshare.activity.mymessage.NoticeCountLoader;
import com.evvaro.trueshare.activity.note.NoteFragment;
import com.evvaro.trueshare.activity.shop.ShopFragment;
import com.evvaro.trueshare.service.MemberService;
import com.evvaro.trueshare.service.communicate.ResponseCallback;
import com.evvaro.trueshare.util.DisplayUtil;
import com.evvaro.trueshare.util.GsonUtil;
import android.text.TextUtils;
import com.dou361.ijkplayer.widget.FullScreenFragment;
import com.google.gson.JsonObject;
import com.igexin.sdk.PushManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    // 底部的五个Tab按钮
    private int[] tabIds = { R.id.btnTabHome, R.id.btnTabSearch, R.id.btnTabShop, R.id.btnTabMsg, R.id.btnTabProfile };
    /**
     * Keyed by the tab button's view id; a tab has an entry only after its page was first created.
     */
    private Map<Integer, PageFragment> fragmentsByTab = new HashMap<>();
    private int currentTabId = R.id.btnTabHome;
    /**
     * Starts at 0, so the first back press only shows the exit toast.
     */
    private long lastBackPressTime;
    /**
     * One Timer serves every delayed task; its tasks run on the timer's own thread, not the UI
     * thread.
     */
    private Timer timer = new Timer();
    // 监听登录广播
    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // After a login the badge is reloaded 3000 ms later, one second before the nickname
            // check.
            timer.schedule(new TimerTask() {
                @Override public void run() {
                    BadgeVisibilityListener badgeListener = new BadgeVisibilityListener(findViewById(R.id.message_box));
                    new NoticeCountLoader().loadCounts(badgeListener);
                }
            }, 3000);

            // 4秒后检查昵称是否是默认的“新朋友+六位数字”
            scheduleNicknameCheck(4000);
        }
    };
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            dialogPending = false;
        }
    };
    private static boolean dialogPending = false;

    // 按需创建并缓存各Tab的Fragment
    private PageFragment getOrCreateFragment(int tabId) {
        // Each new page is attached to the page host and added in its own committed transaction
        // before it is cached; an id that is not one of the five tabs caches nothing and returns
        // null.
        if(!fragmentsByTab.containsKey(tabId)) {
            if(tabId == tabIds[0]) {
                NoteFragment fragment = new NoteFragment();
                fragment.attachPageHost(getPageHost());
                getFragmentManager().beginTransaction().add(R.id.fl_content, fragment).commit();
                fragmentsByTab.put(tabId, fragment);
            } else if(tabId == tabIds[1]) {
                DiscoveryFragment fragment = new DiscoveryFragment();
                fragment.attachPageHost(getPageHost());
                getFragmentManager().beginTransaction().add(R.id.fl_content, fragment).commit();
                fragmentsByTab.put(tabId, fragment);
            } else if(tabId == tabIds[2]) {
                ShopFragment fragment = new ShopFragment();
                fragment.attachPageHost(getPageHost());
                getFragmentManager().beginTransaction().add(R.id.fl_content, fragment).commit();
                fragmentsByTab.put(tabId, fragment);
            } else if(tabId == tabIds[3]) {
                MessageFragment fragment = new MessageFragment();
                fragment.attachPageHost(getPageHost());
                getFragmentManager().beginTransaction().add(R.id.fl_content, fragment).commit();
                fragmentsByTab.put(tabId, fragment);
            } else if(tabId == tabIds[4]) {
                MineFragment fragment = new MineFragment();
                fragment.attachPageHost(getPageHost());
                getFragmentManager().beginTransaction().add(R.id.fl_content, fragment).commit();
                fragmentsByTab.put(tabId, fragment);
            }
        }
        return fragmentsByTab.get(tabId);
    }

    /**
     * Set only by the "later" button; a new MainActivity starts false, so a stored record alone
     * never brings the alert back.
     */
    private boolean nicknameAlertDismissed = false;
    private void scheduleNicknameCheck(long delay) {
        // The task only starts the request; the alert is decided in the response callback.
        timer.schedule(new TimerTask() {
            @Override public void run() {
                // 检查用户的昵称是否是默认的“新朋友+六位数字”
                MemberService.getDisplayInfo((String) null,
                    new ResponseCallback<JsonObject>() {
                        @Override public void onSuccess(final JsonObject userProfile) {
                            // A check answered after the window closed shows no alert on it.
                            if (isFinishing() || isDestroyed()) {
                                return;
                            }
                            // The default nickname is the fixed prefix followed by exactly six
                            // digits, so the prefix with "123456" matches while the prefix with
                            // "12345" or "1234567" does not.
                            String nickname = userProfile.get("nickname").getAsString();
                            Matcher matcher = Pattern.compile("^新朋友\\d{6}$").matcher(nickname);
                            if (matcher.matches()) {
                                // 判断是否弹过了
                                if (TextUtils.isEmpty(AccountManager.getInstance().getString("NicknameAlerted"))) {
                                    // 没弹过：记录首次提示并弹出
                                    Map<String, Object> record = new HashMap<>();
                                    record.put("time", System.currentTimeMillis());
                                    record.put("count", 1);
                                    AccountManager.getInstance().putString("NicknameAlerted", GsonUtil.toJson(record));
                                    showNicknameAlert(userProfile);
                                } else if (nicknameAlertDismissed) {
                                    // 用户选择了稍后：累加提示次数并再次弹出
                                    Map<String, Object> record = GsonUtil.fromJson(AccountManager.getInstance().getString("NicknameAlerted"), HashMap.class);
                                    record.put("time", System.currentTimeMillis());
                                    // The stored count is read back through Number so any numeric
                                    // type Gson gives back can be incremented.
                                    record.put("count", ((Number)record.get("count")).intValue()+1);
                                    AccountManager.getInstance().putString("NicknameAlerted", GsonUtil.toJson(record));
                                    showNicknameAlert(userProfile);
                                }
                            }
                        }
                    });
            }
        }, delay);
    }

    /**
     * "Edit" opens ProfileActivity with the profile as a JSON string; "later" sets the flag and
     * schedules another check in 60000 ms.
     */
    private void showNicknameAlert(final JsonObject userProfile) {
        new AlertDialog.Builder(MainActivity.this)
            .setTitle(R.string.dialog_tip_title)
            .setMessage(R.string.setNicknameAlert)
            .setPositiveButton(R.string.dialog_ok_edit, new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(MainActivity.this, ProfileActivity.class);
                    intent.putExtra("userProfile", userProfile.toString());
                    startActivity(intent);
                }
            })
            .setNegativeButton(R.string.dialog_later, new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int which) {
                    nicknameAlertDismissed = true;
                    scheduleNicknameCheck(60000);
                }
            }).show();
    }

    private void updateTabSelection(int tabId) {
        for (int id : tabIds) {
            findViewById(id).setSelected(tabId == id);
        }
        // Opening the message tab hides the unread badge.
        if(tabId == R.id.btnTabMsg) {
            findViewById(R.id.message_box).setVisibility(View.GONE);
        }
        currentTabId = tabId;
   }

    private void switchTab(int tabId) {
        // Every other cached page is hidden in one transaction; isVisible is read before the
        // commit, so onPageHidden reaches only the page that was actually showing.
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        for(Integer fragmentId : fragmentsByTab.keySet()) {
            if(fragmentId != tabId) {
                fragmentTransaction.hide(fragmentsByTab.get(fragmentId));
                if (fragmentsByTab.get(fragmentId).isVisible()) {
                    fragmentsByTab.get(fragmentId).onPageHidden();
                }
            }
        }
        // Recorded before getOrCreateFragment runs: a page created by this switch gets no
        // onPageShown, while a cached page being brought back does.
        boolean shown = fragmentsByTab.containsKey(tabId);
        fragmentTransaction.show(getOrCreateFragment(tabId));
        fragmentTransaction.commit();

        if (shown) {
            getOrCreateFragment(tabId).onPageShown();
        }
        updateTabSelection(tabId);
    }

    private void refreshCurrentTab() {
        // A tap on the header is passed to the current page as onHeaderClick.
        getCurrentFragment().onHeaderClick();
    }

    private PageFragment getCurrentFragment(){
        // Returns null only for a tab whose page was never created.
        return fragmentsByTab.get(currentTabId);
    }

    private void selectSearchTab() {
        switchTab(R.id.btnTabSearch);
    }

    private void selectShopTab() {
        switchTab(R.id.btnTabShop);
    }

    private void selectMsgTab() {
        switchTab(R.id.btnTabMsg);
    }

    private void selectProfileTab() {
        switchTab(R.id.btnTabProfile);
    }

    @Override public void onResumeCurrent() {
        PageFragment current = getCurrentFragment();
        // Guards the resume and pause hooks for a call that comes before any page exists.
        if(current!=null){
            current.onPageResume();
        }
    }

    @Override public void onPauseCurrent() {
        PageFragment current = getCurrentFragment();
        if(current!=null){
            current.onPagePause();
        }
    }

    public NoteFragment getHomeFragment() {
        return (NoteFragment) getOrCreateFragment(R.id.btnTabHome);
    }

    public void selectHomeTab() {
        switchTab(R.id.btnTabHome);
    }

    @Override
    public void onBackPressed() {
        // A full-screen video fragment, when present, takes the back press instead of the window.
        Fragment fragment = getFragmentManager().findFragmentByTag("video_full_screen_fragment");
        if (fragment != null) {
            ((FullScreenFragment) fragment).onBackPressed();
        } else {
            // Double-press to exit: a press at 10000 ms saves that time, and a second press at
            // 11500 ms passes 12000 > 11500 and closes; a second press at 12500 ms only shows the
            // toast again.
            if (lastBackPressTime + 2000 > System.currentTimeMillis()) {
                super.onBackPressed();
            } else {
                DisplayUtil.showToastBottom(R.string.will_exit);
                lastBackPressTime = System.currentTimeMillis();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == tabIds[0]) {
            selectHomeTab();
        } else if(id == tabIds[1]) {
            selectSearchTab();
        } else if(id == tabIds[2]) {
            selectShopTab();
        } else if(id == tabIds[3]) {
            selectMsgTab();
        } else if(id == tabIds[4]) {
            selectProfileTab();
        } else if(id == R.id.rl_header) {
            refreshCurrentTab();
        } else if(id == R.id.tv_left) {
            getCurrentFragment().onLeftButtonClick();
        } else if(id == R.id.tv_right) {
            getCurrentFragment().onRightButtonClick();
        } else if(id == R.id.iv_first_action) {
            getCurrentFragment().openSearch();
        } else if(id == R.id.iv_second_action) {
            getCurrentFragment().openCart();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The tabs make their pages anew, so no saved page is restored beside them.
        super.onCreate(null);
        setContentView(R.layout.activity_main);
        setTitleText("小行家");
        //register tab listeners
        for(int tabId: tabIds) {
            findViewById(tabId).setOnClickListener(this);
        }
        findViewById(R.id.rl_header).setOnClickListener(this);
        // The title bar's buttons act on the page shown.
        titleBar.setLeftClickListener(this);
        titleBar.setRightClickListener(this);
        titleBar.setActionsClickListener(this);

        // Creates and shows the home page, so getCurrentFragment has an entry for the click
        // handlers from here on.
        selectHomeTab();

        // 显示通知信息数量
    	BadgeVisibilityListener badgeListener = new BadgeVisibilityListener(findViewById(R.id.message_box));
    	new NoticeCountLoader().loadCounts(badgeListener);

        // The login receiver is unregistered in onDestroy.
        IntentFilter intentFilter = new IntentFilter("log_in");
        registerReceiver(loginReceiver, intentFilter);

        // Lets the push receiver find this running window; onDestroy clears the reference.
        TSApplication.setMainActivity(this);

        PushManager.getInstance().initialize(this.getApplicationContext());
        Intent intent = getIntent();
        // Set by the push receiver for payload types it routes; a plain launch skips routing.
        if (intent.getBooleanExtra("newActivity", false)) {
            System.out.println("isNeedToNewActivity: true");
            NotificationRouter.route(this, intent);
        }

        // A logged-out user gets no check here; the login broadcast schedules it instead.
        if (AccountManager.getInstance().isLoggedIn()) {
            // 4秒后检查昵称是否仍是默认昵称
            scheduleNicknameCheck(4000);
        }
    }

    @Override
    public void onDestroy() {
        TSApplication.setMainActivity(null);
        // A closed window checks no nickname and loads no badge any more.
        timer.cancel();
        super.onDestroy();
        unregisterReceiver(loginReceiver);

    }
}
