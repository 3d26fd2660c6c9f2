/*
 * Robolectric tests of the Me tab in MainActivity and the screens reached from it: settings and
 * account binding, profile editing and the avatar upload, invitations, the wish list, favourites,
 * albums, the club, user pages, contact import and friend candidates. setUp resets the backend,
 * logs in member 7 and registers the Contacts provider, so the app's contact queries return one
 * row. Helpers make the steps chainable: open builds a set-up activity, tap clicks by id and
 * returns the root, next removes and checks the next started intent, and await waits until a
 * request appears in the backend log, then settles the API queue.
 */
package com.evvaro.trueshare.activity.mine;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.evvaro.trueshare.R;
import com.evvaro.trueshare.Robo;
import com.evvaro.trueshare.activity.account.AccountManager;
import com.evvaro.trueshare.activity.account.LoginActivity;
import com.evvaro.trueshare.activity.base.WebViewActivity;
import com.evvaro.trueshare.activity.base.recyclelist.SwipeToRefreshList;
import com.evvaro.trueshare.activity.friend.AcceptShareActivity;
import com.evvaro.trueshare.activity.friend.AlertContactActivity;
import com.evvaro.trueshare.activity.friend.ContactPermission;
import com.evvaro.trueshare.activity.friend.InviteShareActivity;
import com.evvaro.trueshare.activity.friend.MyContactActivity;
import com.evvaro.trueshare.activity.mainwindow.MainActivity;
import com.evvaro.trueshare.activity.mymessage.myfans.MyFansActivity;
import com.evvaro.trueshare.activity.note.detail.NoteDetailActivity;
import com.evvaro.trueshare.activity.shop.GoodsDetailActivity;
import com.evvaro.trueshare.activity.shop.MyCouponsActivity;
import com.evvaro.trueshare.activity.shop.groupbuy.MyGrouponsActivity;
import com.evvaro.trueshare.activity.shop.order.MyOrdersActivity;
import com.evvaro.trueshare.model.Member;
import com.evvaro.trueshare.model.NoteCollection;
import com.evvaro.trueshare.provider.photoview.sample.CropImageActivity;
import com.evvaro.trueshare.service.MemberService;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import backend.StandInBackend;
import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Me tab, settings, profile, invite, wishes, favourites, albums, club, user pages and friends. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class MineJobsTest {
    /**
     * Replaced in setUp before every test, together with the backend's answers and recorded
     * requests.
     */
    private StandInBackend backend;

    /**
     * Answers every query with a single row whose two values fill the requested columns.
     * MatrixCursor.addRow throws unless the row has as many values as there are columns, so
     * callers must ask for exactly two columns.
     */
    public static class Contacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] columns, String s, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(columns);
            cursor.addRow(new Object[]{"王阿姨", "13800138000"}); // one contact
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String s, String[] args) { return 0; }
    }

    @Before
    public void setUp() {
        backend = Robo.backend();
        Robo.login(7, "xiaoming");
        // Registered under the ContactsContract authority, so the app's contact reads reach this
        // provider instead of the device's.
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
    }

    @Test
    public void addFriendTileWithoutContactsPermissionOpensTheDeclaredExplanation() {
        // With checkActivities(true), startActivity throws for an activity the manifest does not
        // declare, so reaching next() proves AlertContactActivity is declared.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // as a device: only declared screens start
        RecyclerView list = openMe(open(MainActivity.class, null));
        // Row 6 is the add-friend tile. Without a granted contacts permission, tapping it leads to
        // the explanation screen.
        next(tap(row(list, 6), R.id.iv_avatar), AlertContactActivity.class);
    }

    @Test
    public void meTabPagesAgainAfterAPullOnceItsListEnded() {
        RecyclerView list = openMe(open(MainActivity.class, null));
        // Scrolling to the last row triggers paging. An empty notes page for lastRowId=23 marks
        // the end of the list.
        row(list, 8);
        await("GET /cpnote/noteOfUser?lastRowId=23&"); // an empty page: the end
        backend.reset();
        ((SwipeToRefreshList) list.getParent().getParent()).onRefresh();
        // After the pull, scrolling to row 8 again must ask for the same notes page, so the
        // refresh cleared the end-of-list state.
        await("/member/friends?lastRowId=-1&");
        row(list, 8);
        await("GET /cpnote/noteOfUser?lastRowId=23&");

        // a pull whose notes came but whose friends failed leaves the list and its header as shown
        failFriendsAfterNoNotes();
        ((SwipeToRefreshList) list.getParent().getParent()).onRefresh();
        await("/member/friends?lastRowId=-1&");
        headerFillsARow(list);
    }

    private void failFriendsAfterNoNotes() {
        // Reset first, because reset also forgets answers; setting them afterwards keeps these two
        // for the next requests.
        backend.reset();
        backend.answer("/cpnote/noteOfUser", "[]");
        backend.answer("/member/friends", "{\"rCode\":1,\"msg\":\"\"}");
    }

    /** The friend header (item type 2) takes the whole row. */
    private static void headerFillsARow(RecyclerView list) {
        // Starts at 1 because position 0 is the profile header, then walks to the first item of
        // view type 2. A span size of 3 is the full width of the three-column grid.
        int header = 1;
        while (list.getAdapter().getItemViewType(header) != 2) header++;
        assertEquals(3, ((GridLayoutManager) list.getLayoutManager()).getSpanSizeLookup().getSpanSize(header));
    }

    @Test
    public void meTabGroupBuysShortcutOpensMyGroupBuys() {
        // Child 0 is the profile header row, which holds the shortcuts.
        View header = openMe(open(MainActivity.class, null)).getChildAt(0);
        assertEquals("我的团购", text(header, R.id.tv_groupon));
        next(tap(header, R.id.tv_groupon), MyGrouponsActivity.class);
    }

    @Test
    public void albumDeleteAsksWithAnOkButton() {
        NoteCollection c = new NoteCollection();
        c.id = 9;
        c.name = "东京";
        // A collection with an id opens the form in edit mode, where the delete control is
        // available; the confirmation dialog's positive button must carry the expected label.
        tap(open(CollectionAddActivity.class, new Intent().putExtra("collection", c)), R.id.tv_delete);
        assertEquals("确定", dialog().getButton(BUTTON_POSITIVE).getText().toString());
    }

    private boolean sent(String request) {
        // Substring match over every request since the last reset, so a matching request from
        // earlier in the same test also counts.
        return backend.requests().stream().anyMatch(r -> r.contains(request));
    }

    private void await(String request) {
        // Waits until the request has been seen, then settles the API queue so its answer has
        // reached the screen before the next step.
        Robo.await(() -> sent(request));
        Robo.settle();
    }

    private static boolean broadcast(String action) {
        // Looks through every broadcast sent through the application since the test began,
        // matching only on the action.
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().anyMatch(i -> action.equals(i.getAction()));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View tap(View root, int id) {
        root.findViewById(id).performClick();
        return root;
    }

    private static Activity tap(Activity a, int id) {
        // Taps inside the decor view but returns the activity, so the result can go straight into
        // next().
        tap(a.getWindow().getDecorView(), id);
        return a;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static Intent next(Object from, Class<?> screen) {
        // Takes either a View or an Activity; a view's context must be the activity that started
        // the screen, or the cast fails.
        Intent intent = shadowOf((Activity) (from instanceof View ? ((View) from).getContext() : from)).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The session member's /member/profile, as the Me tab gets it. */
    private static JsonObject myProfile() {
        // Fetches the profile through the app's own service, so tests can change it and serve it
        // back as an answer, or compare it after an edit.
        return Robo.call(cb -> MemberService.getProfile(null, cb));
    }

    /** Signs up with WeChat alone: the session is then a new member's with only WeChat bound. */
    private static void weixinMember() {
        // A bare Activity hosts the WeChat login with code "wx1". Afterwards the backend's session
        // belongs to the new member, with WeChat bound and no phone.
        Activity host = open(Activity.class, null);
        Robo.<Member>call(cb -> MemberService.loginByWeixin("wx1", cb, host));
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static RecyclerView list(Activity a, int rows) {
        RecyclerView list = (RecyclerView) a.findViewById(R.id.recycle_view_list_item);
        Robo.await(() -> list.getChildCount() >= rows);
        return list;
    }

    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void tapDialog(int which) {
        dialog().getButton(which).performClick();
        idle();
    }

    private static View row(RecyclerView list, int position) {
        // Scrolling and idling lays out the row; findViewByPosition returns null if it is still
        // not laid out.
        list.scrollToPosition(position);
        idle();
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** A user grid once its first page came. */
    private RecyclerView grid(View root, int items) {
        // Waits for the adapter count, not attached children, so some items may be off screen; use
        // row() to reach them.
        RecyclerView list = (RecyclerView) root.findViewById(R.id.recycle_view_list_item);
        Robo.await(() -> list.getAdapter().getItemCount() >= items);
        return list;
    }

    /** Taps the Me tab: profile (shown once its answer came), add-note tile, 3 notes, friend header, add-friend tile, 2 friends. */
    private RecyclerView openMe(MainActivity main) {
        tap(main, R.id.btnTabProfile);
        // The single-element array lets the lambda hand the found fragment back. The fragment
        // counts only once its view exists.
        Fragment[] mine = new Fragment[1];
        Robo.await(() -> {
            for (Fragment f : main.getFragmentManager().getFragments()) {
                if (f instanceof MineFragment && f.getView() != null) mine[0] = f;
            }
            return mine[0] != null;
        });
        // Nine items with a non-empty nickname means the profile answer has been bound into the
        // header, not just the placeholder rows.
        RecyclerView list = grid(mine[0].getView(), 9);
        Robo.await(() -> text(list.getChildAt(0), R.id.nickname).length() > 0);
        return list;
    }

    @Test
    public void meTabShowsProfileNotesFriendsPagesAndReloads() throws Exception {
        MainActivity main = open(MainActivity.class, null);
        RecyclerView list = openMe(main);
        // First pages of notes and friends are asked for with lastRowId=-1.
        assertTrue(sent("GET /cpnote/noteOfUser?lastRowId=-1&") && sent("/member/friends?lastRowId=-1&"));
        assertEquals("小明", text(list.getChildAt(0), R.id.nickname));
        // Row 5, the friend header, is full width. Row 6, the add-friend tile, hides its nickname,
        // and row 7 is the first friend.
        assertEquals(list.getWidth(), row(list, 5).getWidth());
        assertEquals(View.GONE, row(list, 6).findViewById(R.id.tv_nickname).getVisibility());
        assertEquals("莉莉", text(row(list, 7), R.id.tv_nickname));
        // Later pages continue from the last ids of the first pages: 23 for notes and 102 for
        // friends.
        await("GET /cpnote/noteOfUser?lastRowId=23&");
        await("/member/friends?lastRowId=102&");
        Robo.await(() -> main.findViewById(R.id.bubble_container).getVisibility() == View.VISIBLE);

        backend.reset();
        // An "account_bind" broadcast reloads the friends from the start. The test waits for the
        // refresh spinner to stop so the reload is over before the next reset.
        main.sendBroadcast(new Intent("account_bind"));
        await("/member/friends?lastRowId=-1&");
        Robo.await(() -> !((SwipeRefreshLayout) list.getParent()).isRefreshing());
        backend.reset();
        // After a cancelled profile result the test can only wait and check, since a missing
        // request cannot be awaited: the sleep gives a wrongly sent request time to reach the
        // backend. An OK result must request the profile again.
        shadowOf(main).receiveResult(next(tap(row(list, 0), R.id.edit_profile_button), ProfileActivity.class), Activity.RESULT_CANCELED, null);
        Thread.sleep(300);
        idle();
        assertFalse(sent("/member/profile"));
        shadowOf(main).receiveResult(next(tap(row(list, 0), R.id.edit_profile_button), ProfileActivity.class), Activity.RESULT_OK, null);
        await("/member/profile");
    }

    @Test
    public void meTabShortcutsAndTilesOpenTheirScreens() {
        MainActivity main = open(MainActivity.class, null);
        RecyclerView list = openMe(main);
        View header = list.getChildAt(0);
        // The fans and followed shortcuts open the same screen, told apart by viewType 0 and 1.
        assertEquals(0, next(tap(header, R.id.myfans), MyFansActivity.class).getIntExtra("viewType", -1));
        assertEquals(1, next(tap(header, R.id.myfollowed), MyFansActivity.class).getIntExtra("viewType", -1));
        // Pairs of a header view id and the screen that view must open, read two at a time by the
        // loop below.
        Object[] taps = {R.id.avatar_icon, ProfileActivity.class, R.id.level, WebViewActivity.class,
                R.id.invite_friends, InviteFriActivity.class, R.id.tv_wishlist, MyWishesActivity.class,
                R.id.tv_coupon, MyCouponsActivity.class, R.id.tv_order, MyOrdersActivity.class,
                R.id.favorite_panel, CollectionDetailActivity.class};
        for (int i = 0; i < taps.length; i += 2) {
            next(tap(header, (Integer) taps[i]), (Class<?>) taps[i + 1]);
        }
        next(tap(main, R.id.tv_right), SettingActivity.class);
        // Row 2 is the first note; row 1 is the add-note tile, which opens the image picker.
        assertEquals("21", next(tap(row(list, 2), R.id.note_main_image), NoteDetailActivity.class).getStringExtra("noteId"));
        assertEquals("lily", next(tap(row(list, 7), R.id.iv_avatar), UserActivity.class).getStringExtra("uname"));
        next(tap(row(list, 6), R.id.iv_avatar), AlertContactActivity.class);
        next(tap(row(list, 1), R.id.note_main_image), MultiImageSelectorActivity.class);
        assertTrue(main.findViewById(R.id.btnTabHome).isSelected());
    }

    @Test
    public void favouritesShortcutOnlyAboveZeroAndTipOnlyOnce() {
        // The current profile is served back with favoriteCount 0, so the favourites shortcut must
        // be gone. The coupon tip flag is preset to "true", and the tip bubble must stay hidden.
        JsonObject profile = myProfile();
        profile.addProperty("favoriteCount", 0);
        backend.answer("/member/profile", profile.toString());
        AccountManager.getInstance().putString("showCouponTips", "true");
        MainActivity main = open(MainActivity.class, null);
        assertEquals(View.GONE, openMe(main).getChildAt(0).findViewById(R.id.favorite_panel).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.bubble_container).getVisibility());
    }

    private SettingActivity settings() {
        // A non-empty phone status means the member's bindings have been shown.
        SettingActivity a = open(SettingActivity.class, null);
        Robo.await(() -> !text(a, R.id.bind_phone_status).isEmpty());
        return a;
    }

    @Test
    public void settingsBindWeixinWhenOnlyPhoneIsBoundAndLogOutAfterAsking() {
        // a screen closed while WeChat left its binding unanswered binds nothing later
        ActivityController<SettingActivity> left = Robolectric.buildActivity(SettingActivity.class).setup();
        // This screen is destroyed after its WeChat tap but before the "weixin_token" broadcast,
        // and no bindAccount request may follow.
        Robo.await(() -> !text(left.get(), R.id.bind_phone_status).isEmpty());
        tap(left.get(), R.id.row_bind_weixin);
        left.pause().stop().destroy();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("weixin_token").putExtra("token", "code0"));
        idle();
        Robo.settle();
        assertFalse(sent("/member/bindAccount"));

        SettingActivity a = settings();
        // Member 7 has a phone only: the phone row has no click listener, and the WeChat row
        // starts binding. The token broadcast sent after the tap must bind WeChat, update the
        // status and broadcast "account_bind".
        assertEquals(str(R.string.not_bound), text(a, R.id.bind_weixin_status));
        assertFalse(a.findViewById(R.id.row_bind_phone).hasOnClickListeners());
        tap(a, R.id.row_bind_weixin).sendBroadcast(new Intent("weixin_token").putExtra("token", "code1"));
        await("/member/bindAccount");
        Robo.await(() -> str(R.string.have_bound).equals(text(a, R.id.bind_weixin_status)) && broadcast("account_bind"));

        tap(a, R.id.logout_button);
        // In this dialog the positive button keeps the member logged in and the negative one logs
        // out, after which WelcomeActivity starts from the application.
        tapDialog(BUTTON_POSITIVE);
        assertTrue(AccountManager.getInstance().isLoggedIn());
        tap(a, R.id.logout_button);
        tapDialog(BUTTON_NEGATIVE);
        assertFalse(AccountManager.getInstance().isLoggedIn());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName().endsWith("WelcomeActivity"));
    }

    @Test
    public void settingsBindPhoneWhenOnlyWeixinIsBoundAndShowBothBoundOtherwise() {
        // With only WeChat bound the WeChat row is inert, and the phone row opens the login screen
        // in verify-phone mode. Logging in there binds the phone on the settings screen that is
        // still open.
        weixinMember();
        SettingActivity a = settings();
        assertEquals(str(R.string.not_bound), text(a, R.id.bind_phone_status));
        assertFalse(a.findViewById(R.id.row_bind_weixin).hasOnClickListeners());
        Intent verify = next(tap(a, R.id.row_bind_phone), LoginActivity.class);
        assertTrue(verify.getBooleanExtra("isForVerifyPhone", false));
        LoginActivity login = open(LoginActivity.class, verify);
        ((EditText) login.findViewById(R.id.et_phone)).setText("13900000001");
        ((EditText) login.findViewById(R.id.et_code)).setText("1234");
        tap(login, R.id.btn_login);
        Robo.await(() -> str(R.string.have_bound).equals(text(a, R.id.bind_phone_status)) && broadcast("account_bind"));
        SettingActivity both = settings();
        assertEquals(str(R.string.have_bound), text(both, R.id.bind_phone_status));
        assertEquals(str(R.string.have_bound), text(both, R.id.bind_weixin_status));
    }

    private ProfileActivity profile() {
        // The profile JSON goes in as a string extra, as the Me tab passes it.
        return open(ProfileActivity.class, new Intent().putExtra("userProfile", myProfile().toString()));
    }

    @Test
    public void profileEditsFieldsAndReturnsOkOnlyAfterAChange() {
        ProfileActivity a = profile();
        // Going back with nothing edited returns RESULT_CANCELED.
        a.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        ProfileActivity b = profile();
        // The nickname dialog's custom view is the EditText itself. The new name shows at once and
        // is saved, as the profile fetched next confirms.
        tap(b, R.id.row_nickname);
        ((EditText) shadowOf(dialog()).getView()).setText("大明");
        tapDialog(BUTTON_POSITIVE);
        assertEquals("大明", text(b, R.id.nickname));
        await("/member/modifyprofile?");
        assertEquals("大明", myProfile().get("nickname").getAsString());
        tap(b, R.id.row_gender);
        ListView choices = dialog().getListView();
        // Item 1 of the gender list is picked; the change is sent with column=4, and going back
        // then returns RESULT_OK.
        choices.performItemClick(choices.getChildAt(1), 1, 1);
        assertEquals(str(R.string.gender_female), text(b, R.id.gender));
        Robo.await(() -> backend.lastQuery("/member/modifyprofile").contains("column=4"));
        b.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(b).getResultCode());
    }

    @Test
    public void profileAvatarGoesPickerCropThenUploadsSmallPng() throws Exception {
        ProfileActivity a = profile();
        ImageView avatar = (ImageView) a.findViewById(R.id.avatar);
        Robo.settleImages(); // the profile's own avatar first, so that it cannot come after the new one
        Intent picker = next(tap(a, R.id.row_avatar), MultiImageSelectorActivity.class);
        // An empty selection list still leads on to the crop screen.
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", new ArrayList<>()));
        Intent crop = next(a, CropImageActivity.class);
        // A 400x300 PNG stands in for the cropped photo. After upload, the avatar shows a bitmap
        // 120 pixels wide, and the profile's avatar ends with the portraitName the upload sent.
        File photo = new File(a.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("path", photo.getPath()));
        await("/member/modifyPortrait?portraitName=");
        assertEquals(120, ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth());
        assertTrue(myProfile().get("avatar").getAsString().endsWith(backend.lastQuery("/member/modifyPortrait").substring("portraitName=".length())));
    }

    @Test
    public void inviteOffersBindingFirstAndGoesToWeixinOnceBound() {
        // For a WeChat-only member, invite first asks to bind a phone, and its positive button
        // opens the login screen. A "verify_phone" success broadcast then shows the bound toast.
        weixinMember();
        InviteFriActivity a = open(InviteFriActivity.class, null);
        await("/member/displayInfo");
        idle();
        tap(a, R.id.invite);
        tapDialog(BUTTON_POSITIVE);
        next(a, LoginActivity.class);
        a.sendBroadcast(new Intent("verify_phone").putExtra("success", true));
        idle();
        assertEquals(str(R.string.bound_success), ShadowToast.getTextOfLatestToast());
        // Clears the latest dialog, so the null checks see only dialogs opened from here on. After
        // binding, invite offers no dialog and logs nothing under "invite".
        ShadowDialog.reset();
        tap(a, R.id.invite);
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowLog.getLogsForTag("invite").isEmpty());

        // while the member info has not come, invite has no inviter to send and offers nothing
        backend.answer("/member/displayInfo", "{\"rCode\":1,\"msg\":\"\"}");
        // The displayInfo error answer keeps the member info from arriving on this second screen.
        InviteFriActivity early = open(InviteFriActivity.class, null);
        Robo.settle();
        tap(early, R.id.invite);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void wishListAddsToCartOpensGoodsAndDeletesDownToItsEmptyText() {
        MyWishesActivity a = open(MyWishesActivity.class, null);
        ListView rows = (ListView) a.findViewById(R.id.wish_list);
        // Two wish rows: the price, and the original price shown with a strike-through paint flag.
        Robo.await(() -> rows.getChildCount() == 2);
        View row = rows.getChildAt(0);
        assertEquals("￥199.00", text(row, R.id.price));
        TextView market = (TextView) row.findViewById(R.id.origin_price);
        assertTrue(market.getText().toString().equals("￥268.00") && (market.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        // The cart button is disabled after the first tap. Result codes 3001 and 3004 then each
        // show their own toast.
        View cart = tap(row, R.id.add_to_cart_button).findViewById(R.id.add_to_cart_button);
        Robo.await(() -> !cart.isEnabled());
        for (int[] c : new int[][]{{3001, R.string.limitBuy}, {3004, R.string.goodsOff}}) {
            backend.answer("/auction/newCart", "{\"resultCode\":" + c[0] + "}");
            cart.performClick();
            Robo.await(() -> str(c[1]).equals(ShadowToast.getTextOfLatestToast()));
        }
        assertEquals("309", next(tap(row, R.id.row_item), GoodsDetailActivity.class).getStringExtra("goodsId"));
        // With "[]" served as the wish list, deleting the row fetches the list again and shows the
        // empty text.
        backend.answer("/collection/getWishList", "[]");
        tap(row, R.id.delete_goods);
        await("/collection/deleteWishItem?goodsId=309");
        Robo.await(() -> a.findViewById(R.id.tv_no_wish).getVisibility() == View.VISIBLE);
    }

    @Test
    public void favouritesShowTwoColumnsPageToggleLikesAndOpenNoteAndUser() {
        CollectionDetailActivity a = open(CollectionDetailActivity.class, null);
        // Favourites load two columns, and paging continues from lastRowId=42.
        RecyclerView list = list(a, 2);
        await("/collection/findMoreCollection?lastRowId=42");
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        View first = list.getChildAt(0);
        // The first tap unlikes (count 2, delike request) and the second likes again (count 3,
        // like request), so the starting state was liked.
        View like = tap(first, R.id.ly_likes_comments).findViewById(R.id.iv_like);
        assertTrue(!like.isSelected() && "2".equals(text(first, R.id.tv_count_like)));
        await("/cpcomment/delike?noteId=1");
        tap(first, R.id.ly_likes_comments);
        assertTrue(like.isSelected() && "3".equals(text(first, R.id.tv_count_like)));
        await("/cpcomment/like?noteId=1");
        assertEquals("1", next(tap(first, R.id.iv_image), NoteDetailActivity.class).getStringExtra("noteId"));
        assertEquals("lily", next(tap(first, R.id.iv_avatar), UserActivity.class).getStringExtra("uname"));
    }

    @Test
    public void albumFormCreatesEditsAndDeletesButRefusesAnEmptyTitle() {
        CollectionAddActivity a = open(CollectionAddActivity.class, null);
        // An empty title is refused with a toast; after a title is entered, the album is created
        // and the screen finishes with RESULT_OK.
        tap(a, R.id.tv_ok_button);
        assertEquals(str(R.string.wish_title_null), ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.et_title)).setText("东京");
        tap(a, R.id.tv_ok_button);
        Robo.await(a::isFinishing);
        assertTrue(sent("/collection/createCollection?") && shadowOf(a).getResultCode() == Activity.RESULT_OK);

        NoteCollection c = new NoteCollection();
        c.id = 9;
        c.name = "东京";
        Intent intent = new Intent().putExtra("collection", c);
        CollectionAddActivity b = open(CollectionAddActivity.class, intent);
        // In edit mode the visibility switch starts checked, and tv_right saves with
        // collectionId=9.
        assertTrue(((Switch) b.findViewById(R.id.visible_switch)).isChecked());
        tap(b, R.id.tv_right);
        Robo.await(b::isFinishing);
        assertTrue(backend.lastQuery("/collection/updateCollection").contains("collectionId=9"));
        tap(open(CollectionAddActivity.class, intent), R.id.tv_delete);
        // The negative button sends nothing, as the single delete request counted below shows;
        // then the positive button deletes.
        tapDialog(BUTTON_NEGATIVE);
        tapDialog(BUTTON_POSITIVE);
        await("/collection/deleteCollection?collectionId=9");
        assertEquals(1, backend.requests().stream().filter(r -> r.contains("deleteCollection")).count());
    }

    @Test
    public void clubShowsItsNumber() {
        ClubActivity a = open(ClubActivity.class, null);
        Robo.await(() -> "5".equals(text(a, R.id.num)));
    }

    /** The header of a user's page once the page came. */
    private View userHeader(String uname) {
        // Opens a user's page and waits for its friends request and two grid items; child 0 is the
        // header.
        UserActivity a = open(UserActivity.class, new Intent().putExtra("uname", uname));
        await("/member/friends?uname=" + uname);
        return grid(a.getWindow().getDecorView(), 2).getChildAt(0);
    }

    @Test
    public void userPageShowsTheUserFollowsAndAsksForFriendship() {
        // The friend button asks for friendship with id 14, shows the waiting label and also
        // follows. Reopening the page shows the waiting label and no follow, because the unfollow
        // was kept by the backend.
        View header = userHeader("jack");
        assertTrue(sent("/cpnote/noteOfUser?lastRowId=-1&username=jack") && sent("/member/friends?uname=jack&lastRowId=-1"));
        TextView follow = (TextView) header.findViewById(R.id.follow_button);
        tap(header, R.id.friend_button);
        assertTrue(follow.isSelected() && text(header, R.id.friend_button).equals(str(R.string.waitBtnTitle)));
        await("/member/addFriend2?friendId=14");
        await("/cpfollow/follow?");
        follow.performClick();
        assertFalse(follow.isSelected());
        await("/cpfollow/defollow?");
        View again = userHeader("jack");
        assertEquals(str(R.string.waitBtnTitle), text(again, R.id.friend_button));
        assertFalse(again.findViewById(R.id.follow_button).isSelected());
    }

    @Test
    public void userPageAcceptsThenRemovesAFriend() {
        View header = userHeader("bob"); // bob asked xiaoming in the topic 日本好物
        // Accepting changes the label to the friend label and opens AcceptShareActivity with the
        // topic name, then sends accept and follow requests. A second tap offers removal through
        // the dialog.
        tap(header, R.id.friend_button);
        assertEquals(str(R.string.friBtnTitle), text(header, R.id.friend_button));
        assertEquals("日本好物", next(header, AcceptShareActivity.class).getStringExtra("topicName"));
        await("/member/acceptFriend?friendId=16");
        await("/cpfollow/follow?");
        tap(header, R.id.friend_button);
        ShadowDialog.getLatestDialog().findViewById(102).performClick();
        await("/member/removeFriend?friendId=16");
        assertEquals(str(R.string.addfriBtnTitle), text(header, R.id.friend_button));
    }

    @Test
    public void userPageRefreshesAgainAfterAnotherScreen() {
        ActivityController<UserActivity> c = Robolectric.buildActivity(UserActivity.class, new Intent().putExtra("uname", "lily")).setup();
        await("/member/friends?uname=lily");
        // Runs a full pause, stop, restart and resume cycle; pulls to refresh must still reload
        // from the start afterwards.
        c.pause().stop().restart().start().resume();
        backend.reset();
        ((SwipeToRefreshList) c.get().findViewById(R.id.refresh_layout)).onRefresh();
        await("/member/friends?uname=lily&lastRowId=-1");

        failFriendsAfterNoNotes();
        ((SwipeToRefreshList) c.get().findViewById(R.id.refresh_layout)).onRefresh();
        await("/member/friends?uname=lily&lastRowId=-1");
        // After a pull with empty notes and a friends error, the friend header must still span the
        // row.
        headerFillsARow(grid(c.get().getWindow().getDecorView(), 2));
    }

    @Test
    public void contactsAreExplainedAskedForThenImportedOrImportedAtOnce() {
        // Without the permission, the first query opens the explanation screen, whose start button
        // asks for READ_CONTACTS.
        Activity host = open(Activity.class, null);
        ContactPermission.queryContacts(host);
        AlertContactActivity a = open(AlertContactActivity.class, next(host, AlertContactActivity.class));
        Robo.await(() -> text(a, R.id.nickname_friend_tv).contains("小明"));
        tap(a, R.id.btn_start);
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Result 0 is PackageManager.PERMISSION_GRANTED. The granted result imports the contacts,
        // finishes, and opens MyContactActivity.
        a.onRequestPermissionsResult(101, new String[]{Manifest.permission.READ_CONTACTS}, new int[]{0});
        Robo.await(a::isFinishing);
        assertTrue(sent("/member/importContacts"));
        next(a, MyContactActivity.class);

        backend.reset();
        // Clears earlier starts, so the peek sees only this call's screen. With the permission now
        // granted, the query imports at once.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        ContactPermission.queryContacts(host);
        Robo.await(() -> shadowOf(host).peekNextStartedActivity() != null);
        assertTrue(sent("/member/importContacts"));
        next(host, MyContactActivity.class);
    }

    @Test
    public void candidatesAddMembersInviteContactsOpenUsersAndPage() {
        MyContactActivity a = open(MyContactActivity.class, null);
        RecyclerView list = list(a, 3);
        // Candidates page on from the last row's uname. Row 0 is a member with a contact name, row
        // 1 opens a user page, and row 2 is a plain contact.
        await("/member/friendCandidates?lastUname=13900139000");
        View anna = list.getChildAt(0);
        assertEquals(a.getString(R.string.contactPrefix, "安娜同事"), text(anna, R.id.tv_addr));
        // Adding a member opens InviteShareActivity with memberId 13 and disables that row's
        // button.
        assertEquals(13, next(tap(anna, R.id.tv_follow_button), InviteShareActivity.class).getIntExtra("memberId", 0));
        View add = anna.findViewById(R.id.tv_follow_button);
        assertFalse(add.isEnabled());
        tap(list.getChildAt(2), R.id.tv_follow_button);
        // Inviting a plain contact starts an SMS intent to its number.
        assertEquals("smsto:13900139000", shadowOf(a).getNextStartedActivity().getDataString());
        list.getChildAt(1).performClick();
        assertEquals("jack", next(a, UserActivity.class).getStringExtra("uname"));
        // the reused row of a plain contact offers its invite again
        list.getAdapter().bindViewHolder(list.getChildViewHolder(anna), 2);
        // Binding position 2's data into row 0's holder must enable the button again.
        assertTrue(add.isEnabled());
    }

    @Test
    public void topicGridAddsTheFriendIntoATopicOrWithoutOneOnBack() {
        Intent intent = new Intent().putExtra("nickname", "安娜").putExtra("memberId", 13);
        InviteShareActivity a = open(InviteShareActivity.class, intent);
        RecyclerView list = list(a, 2);
        // Topics show in two columns. Tapping a cover finishes the screen and sends the friend and
        // the topic, in either parameter order.
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        tap(list.getChildAt(0), R.id.iv_topic_cover);
        assertTrue(a.isFinishing());
        await("/member/addFriend2?");
        assertTrue(backend.lastQuery("/member/addFriend2").matches("(friendId=13&topicId=1|topicId=1&friendId=13)&"));
        backend.reset();
        // Going back without picking a topic still adds the friend, with only friendId sent.
        open(InviteShareActivity.class, intent).onBackPressed();
        await("/member/addFriend2?");
        assertEquals("friendId=13&", backend.lastQuery("/member/addFriend2"));
    }

    @Test
    public void acceptedShareShowsTheTopicAndItsButtonRefreshesHome() {
        MainActivity main = open(MainActivity.class, null);
        RecyclerView feed = (RecyclerView) main.getHomeFragment().refreshList.findViewById(R.id.recycle_view_list_item);
        // The home feed is loaded and the backend reset first, so the freshHomeData6 request
        // awaited below can only come from the accept broadcast.
        Robo.await(() -> feed.getAdapter().getItemCount() > 1);
        backend.reset();
        AcceptShareActivity a = open(AcceptShareActivity.class, new Intent().putExtra("nickname", "莉莉").putExtra("topicName", "日本好物"));
        assertEquals(a.getString(R.string.aceept_share_title, "莉莉", "日本好物"), text(a, R.id.tv_brief));
        tap(a, R.id.btn_start);
        assertTrue(a.isFinishing() && broadcast("accept_share_note"));
        await("/cpnote/freshHomeData6");
    }
}
