/*
 * Runs the app's screens end to end at a 360 by 640 dp size against the backend from Robo,
 * following launches, logins, tabs, pushes, web pages and sharing through the intents they start
 * and the requests they send. Tests build screens with Robolectric controllers, drive them by
 * tapping views and idling the main looper, and take started activities off the application's
 * queue with next(). setUp logs out, forgets any main window registered with TSApplication and
 * empties that queue, so each test begins with no session and no leftover intents. Tests that open
 * MainActivity keep its controller in a field, which tearDown uses to wait for late answers and
 * then destroy the window.
 */
package com.evvaro.trueshare.shell;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evvaro.trueshare.R;
import com.evvaro.trueshare.Robo;
import com.evvaro.trueshare.TSApplication;
import com.evvaro.trueshare.activity.SplashActivity;
import com.evvaro.trueshare.activity.account.AccountManager;
import com.evvaro.trueshare.activity.account.LoginActivity;
import com.evvaro.trueshare.activity.base.BubbleTipController;
import com.evvaro.trueshare.activity.base.TabFragment;
import com.evvaro.trueshare.activity.base.WebViewActivity;
import com.evvaro.trueshare.activity.base.WeixinShareActivity;
import com.evvaro.trueshare.activity.discovery.SearchActivity;
import com.evvaro.trueshare.activity.mainwindow.MainActivity;
import com.evvaro.trueshare.activity.mainwindow.MeetUpActivity;
import com.evvaro.trueshare.activity.mine.AccountBinder;
import com.evvaro.trueshare.activity.mine.ProfileActivity;
import com.evvaro.trueshare.activity.mine.SettingActivity;
import com.evvaro.trueshare.activity.mine.UserActivity;
import com.evvaro.trueshare.activity.mymessage.chat.ChatActivity;
import com.evvaro.trueshare.activity.note.NoteFragment;
import com.evvaro.trueshare.activity.note.detail.NoteDetailActivity;
import com.evvaro.trueshare.activity.shop.GoodsDetailActivity;
import com.evvaro.trueshare.activity.shop.MyCouponsActivity;
import com.evvaro.trueshare.activity.shop.SaleEventDetailActivity;
import com.evvaro.trueshare.activity.shop.ShopFragment;
import com.evvaro.trueshare.activity.shop.groupbuy.GrouponDetailActivity;
import com.evvaro.trueshare.activity.shop.order.CartActivity;
import com.evvaro.trueshare.activity.view.ActionSheetDialog;
import com.evvaro.trueshare.activity.view.ShareSheetDialog;
import com.evvaro.trueshare.activity.welcome.WelcomeActivity;
import com.evvaro.trueshare.provider.bubbleview.BubbleTextView;
import com.evvaro.trueshare.service.MemberService;
import com.evvaro.trueshare.service.communicate.ApiClient;
import com.evvaro.trueshare.service.communicate.ResponseCallback;
import com.google.gson.JsonObject;
import com.evvaro.trueshare.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.HttpCookie;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import backend.StandInBackend;
import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's shell: launch, login and binding, the main window's tabs and title bar, push, web
 * pages, sharing and action sheets (session expiry is ServiceLayerTest's expiredSessionLogsOutToWelcome).
 * Started screens are read newest first.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ShellJobsTest {
    private StandInBackend backend;
    /**
     * Set only by tests that open MainActivity; JUnit makes a new instance per test, so tearDown
     * finds it null when no window was opened.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() {
        backend = Robo.backend();
        // AccountManager is a shared singleton, so any session an earlier test left must be
        // cleared here.
        AccountManager.getInstance().logout(false, null);
        // Drops any main window an earlier test registered with TSApplication, so pushes in this
        // test cannot reach it.
        TSApplication.setMainActivity(null);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    /** Lets the pages' last answers arrive, then closes the main window (which stops its timer). */
    @After
    public void tearDown() throws InterruptedException {
        if (controller != null) {
            // Repeats 300 ms waits, idling the looper each round so posted answers are handled,
            // until a round passes with no new request; for counts 4, 5, 5 the loop stops after
            // the third round.
            int seen;
            do {
                seen = backend.requests().size();
                Thread.sleep(300);
                shadowOf(Looper.getMainLooper()).idle();
            } while (seen != backend.requests().size());
            // Destroying the window only after the requests settle lets the pages' answers be
            // handled while it is still alive.
            controller.pause().stop().destroy();
        }
    }

    private static Intent next() {
        // Takes one started intent off the application's queue, or null once it is empty, so each
        // call advances past the intent it returns.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void assertStarted(Class<?> cls, Intent intent) {
        assertEquals(cls.getName(), intent.getComponent().getClassName());
    }

    private static void login() {
        // Logs in as member 7, the id the login tests later expect from the backend.
        Robo.login(7, "xiaoming");
    }

    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup() takes the activity through create, start and resume, so its views exist and can
        // be found and tapped.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private MainActivity startMain(Intent intent) {
        // Logs in before building the window, and stores the controller so tearDown can wait for
        // late answers and destroy it.
        login();
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        main = controller.get();
        return main;
    }

    private void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling the looper runs whatever the click posted, so the test can check the outcome
        // right away.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private Fragment page(Class<?> cls) {
        // Searches the framework FragmentManager, not the support one, and returns the first
        // fragment of the class or null.
        return main.getFragmentManager().getFragments().stream().filter(cls::isInstance).findFirst().orElse(null);
    }

    private Intent weixinAnswer(String transaction) {
        // Builds the intent a Weixin answer arrives with: error code 0 and the transaction string
        // that ties the answer to its request.
        return new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class)
                .putExtra(WXAPIFactory.EXTRA_ERR_CODE, 0).putExtra(WXAPIFactory.EXTRA_TRANSACTION, transaction);
    }

    private Intent splashOpens(Class<?> cls, Intent launch) {
        // The splash starts nothing at once; only after one second of looper time does it finish
        // and start the next screen, whose intent is returned for the test to use.
        Activity splash = start(SplashActivity.class, launch);
        assertNull(next());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(splash.isFinishing());
        Intent intent = next();
        assertStarted(cls, intent);
        return intent;
    }

    @Test
    public void launchOpensWelcomeWithThreePagesOrTheMainWindowWhenLoggedIn() {
        // With no session the splash opens Welcome.
        splashOpens(WelcomeActivity.class, null);
        WelcomeActivity welcome = start(WelcomeActivity.class, null);
        ViewPager pager = welcome.findViewById(R.id.vp_welcome);
        assertEquals(3, pager.getAdapter().getCount());
        // Making the third page current must give the third indicator the slide1 drawable.
        pager.setCurrentItem(2);
        assertEquals(R.drawable.xyvg_walkthroughs_slide1,
                shadowOf(welcome.findViewById(R.id.indicator_2).getBackground()).getCreatedFromResId());

        // Logging in before the second launch switches the splash's target to MainActivity.
        login();
        splashOpens(MainActivity.class, null);
    }

    @Test
    public void phoneLoginChecksItsFieldsThenLogsInAndOpensTheMainWindow() {
        WelcomeActivity welcome = start(WelcomeActivity.class, null);
        tap(welcome, R.id.btn_phone_login);
        LoginActivity login = start(LoginActivity.class, next());
        // An empty phone and then an empty code are each rejected with a toast before anything is
        // sent, which is why no login query exists yet.
        tap(login, R.id.btn_login);
        assertEquals(login.getString(R.string.login_phone_empty), ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_phone, "13800000000");
        tap(login, R.id.btn_login);
        assertEquals(login.getString(R.string.login_code_empty), ShadowToast.getTextOfLatestToast());
        assertNull(backend.lastQuery("/member/login.json"));

        type(login, R.id.et_code, "1234");
        tap(login, R.id.btn_login);
        // The login answer comes back asynchronously, so the test waits for the session rather
        // than for a callback.
        Robo.await(() -> AccountManager.getInstance().isLoggedIn());
        String query = backend.lastQuery("/member/login.json");
        assertTrue(query, query.contains("phone=13800000000") && query.contains("code=1234"));
        assertEquals(7, AccountManager.getInstance().getUserId());
        assertStarted(MainActivity.class, next());
        assertTrue(login.isFinishing());
        // Login also finishes the Welcome screen the form was opened from.
        assertTrue("log_in reached Welcome", welcome.isFinishing());
    }

    @Test
    public void verifyPhoneBindsTheNumberAndTellsTheBinder() {
        login();
        // A one-element array lets the anonymous callback set a flag the await lambda can read.
        boolean[] bound = new boolean[1];
        // bindPhone opens the same LoginActivity form, but here it sends bindAccount instead of
        // login.json and reports through onPhoneBound.
        new AccountBinder(start(Activity.class, null), new AccountBinder.BindCallback() {
            @Override
            public void onWeixinBound() {
            }

            @Override
            public void onPhoneBound() {
                bound[0] = true;
            }
        }).bindPhone();
        LoginActivity login = start(LoginActivity.class, next());
        type(login, R.id.et_phone, "13900000000");
        type(login, R.id.et_code, "5678");
        tap(login, R.id.btn_login);
        Robo.await(() -> bound[0]);
        assertTrue(backend.lastQuery("/member/bindAccount").contains("phone=13900000000"));
        assertNull(backend.lastQuery("/member/login.json"));
    }

    @Test
    public void weixinLoginWaitsForTheAnswerThenLogsInWithItsCode() {
        WelcomeActivity welcome = start(WelcomeActivity.class, null);
        // Tapping the Weixin panel starts no screen and keeps Welcome open until the answer
        // reaches WXEntryActivity.
        tap(welcome, R.id.weixin_panel);
        assertNull(next());
        assertFalse(welcome.isFinishing());

        // The entry activity finishes as soon as it hands the answer on; the auth code is then
        // sent as token with authtype weixin.
        Activity entry = start(WXEntryActivity.class, weixinAnswer("login1").putExtra(WXAPIFactory.EXTRA_AUTH_CODE, "wx9"));
        assertTrue(entry.isFinishing());
        Robo.await(() -> AccountManager.getInstance().isLoggedIn());
        String query = backend.lastQuery("/member/login.json");
        assertTrue(query, query.contains("token=wx9") && query.contains("authtype=weixin"));
        assertStarted(MainActivity.class, next());
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void tabsMakeEachPageOnceThenShowAndHideIt() {
        startMain(null);
        Fragment home = page(NoteFragment.class);
        assertEquals(main.getString(R.string.home_title), text(main, R.id.tv_title));
        // Each tab tap hides the page that was shown and shows its own, and updates the title and
        // the selected tab button.
        tap(main, R.id.btnTabShop);
        Fragment shop = page(ShopFragment.class);
        assertTrue(home.isHidden() && !shop.isHidden());
        assertTrue(main.findViewById(R.id.btnTabShop).isSelected());
        assertEquals(main.getString(R.string.tab_store), text(main, R.id.tv_title));

        tap(main, R.id.btnTabHome);
        assertTrue(!home.isHidden() && shop.isHidden());
        // Going back to a tab reuses its fragment, so exactly one NoteFragment exists after the
        // round trip.
        assertEquals(1, main.getFragmentManager().getFragments().stream().filter(NoteFragment.class::isInstance).count());
    }

    @Test
    public void headerTapScrollsTheCurrentPageToTheTop() {
        NoteFragment home = (NoteFragment) startMain(null).getHomeFragment();
        RecyclerView list = home.refreshList.findViewById(R.id.recycle_view_list_item);
        // More than three rows are needed so the list can actually scroll away from the top.
        Robo.await(() -> list.getAdapter().getItemCount() > 3);
        home.refreshList.scrollToLast();
        // 100 ms of looper time lets the scroll finish before the position is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        LinearLayoutManager layout = (LinearLayoutManager) list.getLayoutManager();
        assertTrue(layout.findFirstVisibleItemPosition() > 0);
        // Tapping the header must bring the first visible position back to 0 on the shown page.
        tap(main, R.id.rl_header);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(0, layout.findFirstVisibleItemPosition());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() throws InterruptedException {
        // The first back press only shows the exit toast and records the time.
        startMain(null).onBackPressed();
        assertEquals(main.getString(R.string.will_exit), ShadowToast.getTextOfLatestToast());
        Thread.sleep(2100); // the window reads the wall clock
        // After more than two seconds this press counts as a first press again, so only the next
        // one, within two seconds of it, finishes the window.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void titleBarActionsReachTheShownPage() {
        startMain(null);
        // On the home tab the left title action opens search and the right one the image picker.
        tap(main, R.id.tv_left);
        assertStarted(SearchActivity.class, next());
        tap(main, R.id.tv_right);
        assertStarted(MultiImageSelectorActivity.class, next());

        tap(main, R.id.btnTabShop);
        // On the shop tab the two action icons open search and the cart.
        tap(main, R.id.iv_first_action);
        assertStarted(SearchActivity.class, next());
        tap(main, R.id.iv_second_action);
        assertStarted(CartActivity.class, next());

        tap(main, R.id.btnTabProfile);
        // On the profile tab the second icon is hidden and the right title action opens settings.
        assertFalse(main.findViewById(R.id.iv_second_action).isShown());
        tap(main, R.id.tv_right);
        assertStarted(SettingActivity.class, next());
    }

    @Test
    public void messageDotShowsWhenAnyCountIsAboveZeroAndFollowsALogin() {
        View dot = startMain(null).findViewById(R.id.message_box); // bob asked xiaoming to be friends
        Robo.await(() -> dot.getVisibility() == View.VISIBLE);

        // Logging in as another member with no count above zero hides the dot again in the same
        // window.
        Robo.login(24, "xiaomei"); // nothing came in for her
        Robo.await(() -> dot.getVisibility() == View.GONE);
    }

    @Test
    public void defaultNicknameAlertEditsOrAsksAgainAndCounts() {
        // The profile answer is scripted with a default-style nickname, so opening the main window
        // raises the alert and records its count under NicknameAlerted.
        backend.answer("/member/displayInfo", "{\"nickname\":\"新朋友123456\"}");
        startMain(null);
        Robo.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(AccountManager.getInstance().getString("NicknameAlerted").contains("\"count\":1"));
        // The negative button is the one that puts the alert off for later.
        first.getButton(BUTTON_NEGATIVE).performClick();

        // A login checks again after 4 s: the check that "later" schedules after 60 s.
        login();
        // A different alert instance proves a second alert was built, and the stored count has
        // gone up to 2.
        Robo.await(() -> ShadowAlertDialog.getLatestAlertDialog() != first);
        assertTrue(AccountManager.getInstance().getString("NicknameAlerted").contains("\"count\":2"));
        // The positive button opens ProfileActivity, passing the profile JSON with the nickname in
        // the userProfile extra.
        ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent edit = next();
        assertStarted(ProfileActivity.class, edit);
        assertTrue(edit.getStringExtra("userProfile").contains("新朋友123456"));
    }

    @Test
    public void pushRoutesEachPayloadToItsScreenAndKeepsTheClientId() {
        startMain(null);
        // Each row pairs a push payload with the screen it must open: type 6 routes by subtype,
        // and type 5 opens the chat.
        Object[][] cases = {
                {"{\"type\":6,\"subtype\":3,\"id\":\"5\"}", NoteDetailActivity.class},
                {"{\"type\":6,\"subtype\":0,\"id\":\"8\"}", GrouponDetailActivity.class},
                {"{\"type\":6,\"subtype\":5,\"id\":\"bob\"}", UserActivity.class},
                {"{\"type\":6,\"subtype\":8,\"id\":\"3\"}", SaleEventDetailActivity.class},
                {"{\"type\":6,\"subtype\":14}", MyCouponsActivity.class},
                {"{\"type\":6,\"subtype\":16,\"id\":\"9\"}", GoodsDetailActivity.class},
                {"{\"type\":5}", ChatActivity.class}};
        // The same intent object is reused, so each putExtra overwrites the previous payload and
        // action.
        Intent push = new Intent("com.igexin.sdk.action.YOUR_GETUI_APP_ID");
        for (Object[] c : cases) {
            RuntimeEnvironment.getApplication().sendBroadcast(push.putExtra("action", 10001).putExtra("payload", ((String) c[0]).getBytes()));
            shadowOf(Looper.getMainLooper()).idle();
            // Each push starts MainActivity and then its target on top, so the target comes off
            // the queue first.
            assertStarted((Class<?>) c[1], next());
            assertStarted(MainActivity.class, next());
        }

        // Action 10002 carries a client id instead; it is stored under clientId and sent to the
        // server as deviceToken.
        RuntimeEnvironment.getApplication().sendBroadcast(push.putExtra("action", 10002).putExtra("clientid", "cid9"));
        Robo.awaitRequest(backend, "/member/updateDeviceToken");
        assertEquals("cid9", AccountManager.getInstance().getString("clientId"));
        assertTrue(backend.lastQuery("/member/updateDeviceToken").contains("deviceToken=cid9"));
    }

    @Test
    public void coldStartWithAPayloadRoutesAfterLaunch() {
        login();
        // The payload given to the splash travels on in the intent it starts, and MainActivity
        // routes it once created; noteId comes from the payload's id.
        startMain(splashOpens(MainActivity.class, new Intent().putExtra("payload", "{\"type\":6,\"subtype\":3,\"id\":\"5\"}")));
        Intent note = next();
        assertStarted(NoteDetailActivity.class, note);
        assertEquals("5", note.getStringExtra("noteId"));
    }

    @Test
    public void webPageOpensRelativeUrlsOnTheWebHostWithTheSessionCookies() {
        login();
        // Any call made while logged in brings back the server's session cookie; the callback is
        // empty because only the cookie matters here.
        MemberService.getDisplayInfo(null, new ResponseCallback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject result) {
            }
        });
        Robo.await(() -> !ApiClient.getCookieManager().getCookieStore().getCookies().isEmpty());
        HttpCookie sid = ApiClient.getCookieManager().getCookieStore().getCookies().get(0);
        // A relative path is opened on the web host, and the API session cookie is copied into the
        // WebView CookieManager for that host.
        WebViewActivity.start(start(Activity.class, null), "member/memberCardHtml", "会员中心");
        WebViewActivity page = start(WebViewActivity.class, next());
        WebView web = page.findViewById(R.id.webview);
        assertEquals("http://www.app.example/member/memberCardHtml", shadowOf(web).getLastLoadedUrl());
        assertEquals("会员中心", text(page, R.id.tv_title));
        assertTrue(CookieManager.getInstance().getCookie("http://www.app.example").contains(sid.toString()));

        // A link that no app here opens leaves the page as it is.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "weixin://dl/chat"));
        assertFalse(page.isFinishing());
    }

    @Test
    public void sharePanelSendsToFriendsAndClosesOrCancels() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WeixinShareActivity.class)
                .putExtra("webpageUrl", "http://www.notes.example/share/noteDetail?noteId=5")
                .putExtra("title", "好物").putExtra("imgUrl", "http://www.notes.example/static/note/n5.jpg");
        WeixinShareActivity panel = start(WeixinShareActivity.class, intent);
        // Sharing to friends first fetches the share image, which is why its path shows among the
        // backend's requests, then closes the panel.
        tap(panel, R.id.share_wx_friends);
        Robo.await(panel::isFinishing);
        assertNotNull(backend.lastQuery("/static/note/n5.jpg"));

        WeixinShareActivity cancelled = start(WeixinShareActivity.class, intent);
        // Cancel closes the panel at once without sharing.
        tap(cancelled, R.id.cancel_button);
        assertTrue(cancelled.isFinishing());
    }

    @Test
    public void giftListSharesACouponAndAWeixinAnswerMarksItSent() {
        login();
        MeetUpActivity meetUp = start(MeetUpActivity.class, null);
        ListView list = meetUp.findViewById(R.id.listview);
        Robo.await(() -> list.getAdapter() != null);
        assertEquals("送优惠券给好友", text(meetUp, R.id.rl_title));
        // Laying the list out at a fixed size creates its row views, so getChildAt can reach them;
        // the first gift is unsent and tappable, the second already sent.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        View unsent = list.getChildAt(0).findViewById(R.id.gift_image);
        assertTrue(unsent.isEnabled());
        assertFalse(list.getChildAt(1).findViewById(R.id.gift_image).isEnabled());

        unsent.performClick();
        // The transaction names gift 11, which sendGift later reports as giftId.
        start(WXEntryActivity.class, weixinAnswer("gift_11_1"));
        // A failed share would broadcast weixin_gift with a nonzero result; none may appear.
        assertTrue("a sent gift reports no failure", shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .noneMatch(i -> "weixin_gift".equals(i.getAction()) && i.getIntExtra("result", 0) != 0));
        Robo.awaitRequest(backend, "/member/sendGift");
        assertTrue(backend.lastQuery("/member/sendGift").contains("giftId=11"));
        // After the send succeeds the same row view is disabled in place.
        assertFalse(unsent.isEnabled());
    }

    @Test
    public void phoneLoginWithANewNumberLandsInTheMainWindowWithTheNicknameAlert() {
        // The splash's intent is handed on to Welcome, as a real launch would do.
        WelcomeActivity welcome = start(WelcomeActivity.class, splashOpens(WelcomeActivity.class, null));
        tap(welcome, R.id.btn_phone_login);
        LoginActivity login = start(LoginActivity.class, next());
        // A number not used by the other tests logs in to a member whose nickname makes the window
        // show the set-nickname alert checked below.
        type(login, R.id.et_phone, "13912345678");
        type(login, R.id.et_code, "1234");
        tap(login, R.id.btn_login);
        Robo.await(() -> AccountManager.getInstance().isLoggedIn());
        Intent intent = next();
        assertStarted(MainActivity.class, intent);
        // The started intent builds the main window so it gets the same extras the login passed.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        main = controller.get();
        Robo.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(main.getString(R.string.setNicknameAlert), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void actionSheetsSlideOutBeforeClosingAndShowAgainAfterTheBackKey() {
        Activity activity = start(Activity.class, null);
        ActionSheetDialog sheet = new ActionSheetDialog(activity);
        sheet.setCancelTitle("取消");
        sheet.setButtonTitles("分享");
        ShareSheetDialog share = new ShareSheetDialog(activity, Collections.singletonList(R.drawable.logo_wechat),
                Collections.singletonList("微信好友"), "分享");
        // Parallel arrays run both sheet kinds through the same steps; closes[i] clicks the view
        // that closes the i-th dialog.
        Runnable[] closes = {() -> sheet.findViewById(100).performClick(), () -> share.findViewById(1010).performClick()};
        Runnable[] shows = {sheet::showSheet, share::showSheet};
        Dialog[] dialogs = {sheet, share};
        for (int i = 0; i < 2; i++) {
            shows[i].run();
            closes[i].run();
            // Closing first plays a slide-out, so the dialog still shows until one second of
            // looper time lets the animation end.
            assertTrue("the sheet slides out first", dialogs[i].isShowing());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertFalse(dialogs[i].isShowing());

            shows[i].run();
            assertTrue(dialogs[i].isShowing());
            // Showing again must clear the earlier animation on the view, so no fade-out is left
            // to play on the new sheet.
            assertNull("no fade-out is left to play on the reshown sheet", dialogs[i].findViewById(10).getAnimation());

            // The back key dismisses without the slide-out, and the sheet must still open again
            // afterwards.
            dialogs[i].onBackPressed();
            assertFalse(dialogs[i].isShowing());
            shows[i].run();
            assertTrue("shown again after the back key", dialogs[i].isShowing());
        }
    }

    @Test
    public void tabPanelKeepsItsSelectionWhenItsViewIsMadeAgain() {
        TabFragment tabs = new TabFragment();
        tabs.setTitles(Arrays.asList("全部", "美妆", "服饰"));
        // The selection is set before the fragment has a view, so it has to be kept in the
        // fragment itself.
        tabs.selectTab(1);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tabs).commitNow();
        // Detach and attach destroy and rebuild the view, and the rebuilt grid must still mark tab
        // 1.
        activity.getSupportFragmentManager().beginTransaction().detach(tabs).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(tabs).commitNow();
        GridLayout grid = tabs.getView().findViewById(R.id.gridPanel);
        assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.indicator).getVisibility());
        tabs.selectTab(2);
        // The old indicator becomes INVISIBLE, keeping its space, rather than GONE.
        assertEquals(View.INVISIBLE, grid.getChildAt(1).findViewById(R.id.indicator).getVisibility());
        assertEquals(View.VISIBLE, grid.getChildAt(2).findViewById(R.id.indicator).getVisibility());
    }

    @Test
    public void bubblePointsAtAViewInsideAnInnerLayout() throws ReflectiveOperationException {
        Activity activity = start(Activity.class, null);
        FrameLayout screen = (FrameLayout) activity.getLayoutInflater().inflate(R.layout.fragment_mine_layout, null);
        LinearLayout row = new LinearLayout(activity);
        View invite = new View(activity);
        row.addView(invite, new LinearLayout.LayoutParams(80, 40));
        FrameLayout.LayoutParams rowParams = new FrameLayout.LayoutParams(300, 200);
        // The invite view sits in a row with a 100 px left margin, so its middle is at 100 + 80 /
        // 2 = 140 on the screen, not 40 as in the row's own coordinates.
        rowParams.leftMargin = 100;
        screen.addView(row, 0, rowParams);
        activity.setContentView(screen);
        screen.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 720, 1280);

        FrameLayout container = screen.findViewById(R.id.bubble_container);
        new BubbleTipController(container).showBubble(invite);
        View bubble = container.findViewById(R.id.bubble_text);
        // arrowPosition is private, so it is read by reflection; the bubble's left margin plus it
        // must land within 1 px of 140.
        Field arrow = BubbleTextView.class.getDeclaredField("arrowPosition");
        arrow.setAccessible(true);
        // the arrow, arrowPosition from the bubble's left, points at the middle of the invite view
        int left = ((FrameLayout.LayoutParams) bubble.getLayoutParams()).leftMargin;
        assertEquals(100 + 40, left + arrow.getFloat(bubble), 1);
    }

    @Test
    public void recreatedMainWindowKeepsOnePageEachAPushWithoutIdOpensNoNoteAndAReusedGiftRowTapsAgain() {
        startMain(null);
        // Recreating must not add a second home page beside the fragments restored from saved
        // state.
        controller.recreate();
        main = controller.get();
        assertEquals(1, main.getFragmentManager().getFragments().stream().filter(NoteFragment.class::isInstance).count());

        Intent push = new Intent("com.igexin.sdk.action.YOUR_GETUI_APP_ID").putExtra("action", 10001);
        // A note push with no id only brings MainActivity forward, so the queue holds nothing
        // after it.
        RuntimeEnvironment.getApplication().sendBroadcast(push.putExtra("payload", "{\"type\":6,\"subtype\":3}".getBytes()));
        shadowOf(Looper.getMainLooper()).idle();
        assertStarted(MainActivity.class, next());
        assertNull(next());

        // the row of a sent gift, handed back for an unsent one, can be tapped again
        ListView gifts = start(MeetUpActivity.class, null).findViewById(R.id.listview);
        Robo.await(() -> gifts.getAdapter() != null);
        // The sent row's view is handed back as convertView for the unsent row at position 0, and
        // the adapter must enable its gift image again.
        View sentRow = gifts.getAdapter().getView(1, null, gifts);
        assertFalse(sentRow.findViewById(R.id.gift_image).isEnabled());
        assertTrue(gifts.getAdapter().getView(0, sentRow, gifts).findViewById(R.id.gift_image).isEnabled());
    }
}
