/*
 * Robolectric tests drive the message tab of the main window and the chat, comment, fans, friend,
 * like and notice screens against a backend that records every request and can be told what to
 * answer. Each test starts from the login done in setUp. It opens a screen through the full
 * activity lifecycle and waits for list rows to be laid out. Then it clicks rows, buttons or
 * dialog items and checks the intent started next and the query the backend last received.
 * Recorded requests build up over a test, so a check that needs a fresh request either compares
 * against an earlier count or resets the backend first.
 */
package com.evvaro.trueshare.activity.mymessage;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvaro.trueshare.R;
import com.evvaro.trueshare.Robo;
import com.evvaro.trueshare.activity.base.WebViewActivity;
import com.evvaro.trueshare.activity.base.recyclelist.SwipeToRefreshList;
import com.evvaro.trueshare.activity.friend.AcceptShareActivity;
import com.evvaro.trueshare.activity.friend.AlertContactActivity;
import com.evvaro.trueshare.activity.mainwindow.MainActivity;
import com.evvaro.trueshare.activity.mine.UserActivity;
import com.evvaro.trueshare.activity.mymessage.chat.ChatActivity;
import com.evvaro.trueshare.activity.mymessage.mycomment.MyCommentActivity;
import com.evvaro.trueshare.activity.mymessage.myfans.MyFansActivity;
import com.evvaro.trueshare.activity.mymessage.myfriend.MyFriendActivity;
import com.evvaro.trueshare.activity.mymessage.mylike.MyLikeActivity;
import com.evvaro.trueshare.activity.mymessage.mynotice.MyNoticeActivity;
import com.evvaro.trueshare.activity.note.detail.NoteDetailActivity;
import com.evvaro.trueshare.activity.shop.GoodsDetailActivity;
import com.evvaro.trueshare.activity.shop.MyCouponsActivity;
import com.evvaro.trueshare.activity.shop.SaleEventDetailActivity;
import com.evvaro.trueshare.activity.shop.groupbuy.GrouponDetailActivity;
import com.evvaro.trueshare.provider.keyboard.CpEmoticonsKeyBoardBar;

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

import java.time.Duration;

import backend.StandInBackend;

import static com.evvaro.trueshare.Robo.next;
import static com.evvaro.trueshare.Robo.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The message tab and the chat, comment, fans, friends, likes and notices screens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class MessageJobsTest {
    /**
     * Taken fresh in every setUp; all request counts and last queries below read from this
     * instance.
     */
    private StandInBackend backend;

    /**
     * Runs before every test, so each screen opens as member 100 with uname "me"; tests that need
     * another member log in again mid-test.
     */
    @Before
    public void setUp() {
        backend = Robo.backend();
        Robo.login(100, "me");
    }

    /**
     * Waits on laid-out child views, not adapter items, so rows only count once they fit on
     * screen; a later getChildAt(i) is safe for i below rows.
     */
    private static RecyclerView list(View root, int rows) {
        RecyclerView list = (RecyclerView) root.findViewById(R.id.recycle_view_list_item);
        Robo.await(() -> list.getChildCount() >= rows);
        return list;
    }

    /**
     * setup() carries the activity through create, start, resume and visible, so list adapters and
     * first requests are already under way on return.
     */
    private static Activity open(Class<? extends Activity> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Lists live in the activity's window, so the search starts from the decor view rather than a
     * content view.
     */
    private static RecyclerView list(Activity activity, int rows) {
        return list(activity.getWindow().getDecorView(), rows);
    }

    /**
     * Matches by substring over every recorded request, so a bare path counts all calls to it
     * whatever their query; a path with its query counts only that exact call.
     */
    private long count(String request) {
        return backend.requests().stream().filter(r -> r.contains(request)).count();
    }

    /**
     * The click only schedules the fragment switch; idling the main looper commits it, so the
     * MessageFragment is attached before its view is read, and get() would throw if it were not.
     */
    private static View messagePage(MainActivity main) {
        main.findViewById(R.id.btnTabMsg).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main.getFragmentManager().getFragments().stream().filter(f -> f instanceof MessageFragment).findFirst().get().getView();
    }

    @Test
    public void messageTabShowsCountsRowsClearTheirBadgeAndPullReplaces() {
        // Starts main without an intent, so the tab opens on its default data and notifications
        // are left on.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View page = messagePage(main);
        RecyclerView list = list(page, 1);
        View fans = page.findViewById(R.id.badge_fans);
        // Badges fill in after the counts request returns, so the test waits for one to show
        // before reading any.
        Robo.await(() -> fans.getVisibility() == View.VISIBLE);
        // The notification prompt is posted with a delay, so the clock is moved past 300 ms before
        // checking that no dialog came.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertNull("notifications are on: no prompt", ShadowAlertDialog.getLatestAlertDialog());
        // what came in since the member last read each list: friend requests, fans, notices, chat
        int[] badges = {R.id.badge_friends, R.id.badge_fans, R.id.badge_notice, R.id.badge_chat};
        String[] counts = {"2", "3", "5", "1"};
        // badges[i] and counts[i] pair up by index; each badge shows the count as text.
        for (int i = 0; i < badges.length; i++) {
            assertEquals(counts[i], text(page, badges[i]));
        }
        page.findViewById(R.id.row_fans).performClick();
        // Robolectric only records a started activity, so the intent main fired for the fans row
        // is taken and launched here to run the fans screen.
        open(MyFansActivity.class, next(main, MyFansActivity.class));
        // Opening fans clears only its own badge; the notice badge must still show.
        assertEquals(View.GONE, fans.getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.badge_notice).getVisibility());
        // Waiting for the fans list request and settling lets the read of fans reach the backend
        // before the refresh below asks for new counts.
        Robo.awaitRequest(backend, "/cpfollow/myfollowed");
        Robo.settle();

        // the fans were read meanwhile; the rest still counts
        long counted = count("/cpnotice/newNotices");
        ((SwipeToRefreshList) page.findViewById(R.id.refresh_layout)).onRefresh();
        // The baseline taken before onRefresh makes this wait pass only on a new newNotices call,
        // not on the one made when the tab opened.
        Robo.await(() -> count("/cpnotice/newNotices") > counted);
        Robo.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Still one row after the pull: a refresh replaces the list rather than adding to it.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(View.GONE, fans.getVisibility());
        // Friend requests were never read, so their count of 2 survives the refresh while the fans
        // badge stays hidden.
        assertEquals("2", text(page, R.id.badge_friends));
    }

    @Test
    public void messageTabAsksToTurnOnNotificationsWhenTheyAreOff() {
        Context app = RuntimeEnvironment.getApplication();
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // AppOpsManager.OP_POST_NOTIFICATION, the op the tab checks
        shadowOf(appOps).setMode(11, app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_IGNORED);
        // With the op set to ignored before the window is built, the tab's check finds
        // notifications off.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        messagePage(main);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.needToPermitNotify), shadowOf(dialog).getMessage().toString());
        // The positive button leads to the system's per-app notification settings; idling lets the
        // start request go through.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals("com.android.settings.Settings$AppNotificationSettingsActivity", settings.getComponent().getClassName());
        // The settings screen is told which app to show through the "app_package" extra.
        assertEquals(app.getPackageName(), settings.getStringExtra("app_package"));

        // a window closed within the 300 ms prompts no more
        ShadowAlertDialog.reset();
        // Clicking the tab and then destroying the window before the delay runs out must cancel
        // the pending prompt.
        ActivityController<MainActivity> closed = Robolectric.buildActivity(MainActivity.class).setup();
        closed.get().findViewById(R.id.btnTabMsg).performClick();
        closed.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void chatShowsBothSidesSendsPresendAndTypedTextButNotEmptyAndPagesBack() {
        // No partner extra is given, so the chat falls to member 1, seen in the profile query
        // below; the presend text is sent on its own once the chat opens.
        Activity a = open(ChatActivity.class, new Intent().putExtra("presend", "订单咨询"));
        RecyclerView list = list(a, 3);
        assertEquals("yourId=1&", backend.lastQuery("/member/chatProfiles"));
        // The presend message goes out after a delay, so the clock is advanced 400 ms before
        // waiting for the addChatMsg request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        Robo.awaitRequest(backend, "/cpchat/addChatMsg");
        // The query carries the presend text in encoded form and receiverId=1, matching the
        // partner in the profile request.
        assertEquals("msg=%E8%AE%A2%E5%8D%95%E5%92%A8%E8%AF%A2&receiverId=1&", backend.lastQuery("/cpchat/addChatMsg"));
        RecyclerView.Adapter adapter = list.getAdapter();
        // 13 items: the history loaded on open plus the presend message appended at position 12.
        Robo.await(() -> adapter.getItemCount() == 13);
        // own messages on the right (type 0), the captain's on the left
        assertEquals(0, adapter.getItemViewType(11));
        assertEquals(1, adapter.getItemViewType(10));
        // findViewByPosition gives null for rows not laid out, so the positions checked must be on
        // screen.
        View last = list.getLayoutManager().findViewByPosition(12);
        assertEquals("订单咨询", text(last, R.id.tv_chatcontent));
        assertEquals("我", text(last, R.id.tv_username));
        assertEquals("船长", text(list.getLayoutManager().findViewByPosition(10), R.id.tv_username));

        EditText input = (EditText) a.findViewById(R.id.et_sendmessage);
        // The first click has an empty input; the count check below shows it sends nothing.
        a.findViewById(R.id.btn_send).performClick();
        input.setText("好的");
        a.findViewById(R.id.btn_send).performClick();
        // Only the typed text produces a second addChatMsg, so two calls in all means the empty
        // click was dropped.
        Robo.await(() -> count("/cpchat/addChatMsg?msg=%E5%A5%BD%E7%9A%84&receiverId=1&") == 1);
        assertEquals("an empty message is not sent", 2, count("/cpchat/addChatMsg"));
        // The sent text is appended as item 14 and the input is cleared for the next message.
        assertEquals(14, adapter.getItemCount());
        assertEquals("", input.getText().toString());

        // scrolling up fetches the page before the oldest message
        list.scrollToPosition(0);
        // Reaching the top asks for older messages keyed on the oldest loaded row id, 301 here.
        Robo.await(() -> backend.requests().contains("GET /cpchat/chatMsgOfUser?lastRowId=301&"));
        Robo.await(() -> adapter.getItemCount() >= 15);
    }

    @Test
    public void commentsShowKindsQuoteAndOpenNoteUserOrReply() {
        Activity a = open(MyCommentActivity.class, new Intent());
        RecyclerView list = list(a, 3);
        // Rows 0 to 2 each show one kind of entry: a comment, a reply, a mention.
        assertEquals("评论了你", text(list.getChildAt(0), R.id.text_reply_or_comment));
        assertEquals("回复了你", text(list.getChildAt(1), R.id.text_reply_or_comment));
        assertEquals("提到了你", text(list.getChildAt(2), R.id.text_reply_or_comment));
        // A plain comment has no quoted text of the member's own, so its quote block is gone; the
        // reply row shows it with a prefix.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.my_comment_wrapper).getVisibility());
        assertEquals("我的评论：补水效果真的不错", text(list.getChildAt(1), R.id.my_comment));

        list.getChildAt(0).findViewById(R.id.iv_avatar).performClick();
        assertEquals("xiaoming", next(a, UserActivity.class).getStringExtra("uname"));
        list.getChildAt(0).performClick();
        // A row click opens a choice dialog; its item with id 101 leads to the note of that row.
        ShadowDialog.getLatestDialog().findViewById(101).performClick();
        assertEquals("61", next(a, NoteDetailActivity.class).getStringExtra("noteId"));

        list.getChildAt(1).findViewById(R.id.comment_container).performClick();
        // Item 102 on the reply row opens the keyboard bar for answering instead of leaving the
        // screen.
        ShadowDialog.getLatestDialog().findViewById(102).performClick();
        CpEmoticonsKeyBoardBar bar = (CpEmoticonsKeyBoardBar) a.findViewById(R.id.kv_bar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        bar.getEt_chat().setText("谢谢");
        backend.reset();
        backend.actAs(100); // reset forgets the acting member
        // Child 1 of the bar sends the typed reply.
        bar.getChildAt(1).performClick();
        // After sending, the screen reloads its comment list; waiting on that reload makes sure
        // addcomment has been recorded.
        Robo.awaitRequest(backend, "/cpcomment/mycommented");
        String q = backend.lastQuery("/cpcomment/addcomment");
        // The reply must name the row's note, type 2 and the id of the comment answered; the whole
        // query is shown if it fails.
        assertTrue(q, q.contains("noteId=62&") && q.contains("type=2&") && q.contains("replyTo=502&"));
        // The bar hides once the reply is sent.
        assertEquals(View.GONE, bar.getVisibility());
        // the author of the comment replied to finds the reply in his comments to him
        Robo.login(11, "lily");
        // As lily, row 1 of her comment list is the reply just sent by member "me".
        View reply = list(open(MyCommentActivity.class, new Intent()), 2).getChildAt(1);
        assertEquals("我 回复了你 谢谢", text(reply, R.id.tv_name) + " " + text(reply, R.id.text_reply_or_comment) + " " + text(reply, R.id.other_comment));
    }

    @Test
    public void fansPageOnFollowIdToggleFollowAndOpenUser() {
        Activity a = open(MyFansActivity.class, new Intent());
        RecyclerView list = list(a, 2);
        assertEquals("我的粉丝", text(a.getWindow().getDecorView(), R.id.tv_title));
        // The first fans row starts its address line with that member's fan count.
        assertTrue(text(list.getChildAt(0), R.id.tv_addr).startsWith("3个粉丝, "));
        Robo.awaitRequest(backend, "/cpfollow/myMoreFollowed");
        // The next page is asked for with the id of the last loaded row, 800.
        assertEquals("lastRowId=800&", backend.lastQuery("/cpfollow/myMoreFollowed"));

        TextView follow = (TextView) list.getChildAt(1).findViewById(R.id.tv_follow_button);
        assertEquals("关注", follow.getText().toString());
        follow.performClick();
        // The button switches at once, before the follow request reaches the backend.
        assertEquals("已关注", follow.getText().toString());
        Robo.awaitRequest(backend, "/cpfollow/follow");
        assertEquals("who=lily&", backend.lastQuery("/cpfollow/follow"));
        Robo.settle();
        // viewType 1 opens the following list; after the follow above, lily is its first row.
        Activity following = open(MyFansActivity.class, new Intent().putExtra("viewType", 1));
        assertEquals("莉莉", text(list(following, 3).getChildAt(0), R.id.tv_name));
        // A second click on the same button undoes the follow and flips the label back.
        follow.performClick();
        assertEquals("关注", follow.getText().toString());
        Robo.awaitRequest(backend, "/cpfollow/defollow");
        assertEquals("who=lily&", backend.lastQuery("/cpfollow/defollow"));
        list.getChildAt(1).performClick();
        assertEquals("lily", next(a, UserActivity.class).getStringExtra("uname"));

        // The same screen with viewType 1 shows the following list, titled and paged on its own
        // last row id.
        a = open(MyFansActivity.class, new Intent().putExtra("viewType", 1));
        list(a, 2);
        assertEquals("我的关注", text(a.getWindow().getDecorView(), R.id.tv_title));
        Robo.awaitRequest(backend, "/cpfollow/myMoreFollowing");
        assertEquals("lastRowId=811&", backend.lastQuery("/cpfollow/myMoreFollowing"));
    }

    @Test
    public void newFriendsAcceptAddAndCloseOnSharedNote() {
        Activity a = open(MyFriendActivity.class, new Intent());
        RecyclerView list = list(a, 4);
        // A request found through contacts shows that source with the contact's name in the
        // address line.
        assertEquals("通讯录好友：莉莉同学", text(list.getChildAt(1), R.id.tv_addr));
        assertEquals("等待验证", text(list.getChildAt(3), R.id.tv_follow_button));
        TextView accept = (TextView) list.getChildAt(0).findViewById(R.id.tv_follow_button);
        assertEquals("接受", accept.getText().toString());
        // Accepting opens the share screen for that member and sends an accept plus a follow of
        // them.
        accept.performClick();
        assertEquals("小明", next(a, AcceptShareActivity.class).getStringExtra("nickname"));
        // The button is turned off after one click, so a second click cannot accept twice.
        assertFalse(accept.isEnabled());
        Robo.awaitRequest(backend, "/member/acceptFriend");
        assertEquals("friendId=7&", backend.lastQuery("/member/acceptFriend"));
        Robo.awaitRequest(backend, "/cpfollow/follow");
        assertEquals("who=xiaoming&", backend.lastQuery("/cpfollow/follow"));

        a.findViewById(R.id.addFriendFlowButton).performClick();
        next(a, AlertContactActivity.class);
        // The "accept_share_note" broadcast closes the friends screen; idling delivers it.
        a.sendBroadcast(new Intent("accept_share_note"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());

        // the row of a request the member sent opens the member asked, not the sender
        backend.answer("/cpcomment/mynewfriends", "[{\"type\":8,\"added\":2,\"ownerUname\":\"me\",\"ownerNickname\":\"我\","
                + "\"accepterUname\":\"lily\",\"accepterNickname\":\"莉莉\",\"accepterAvatar\":\"lily.png\"}]");
        // The screen reads the answer set just above, a single request where "me" is the owner.
        Activity sent = open(MyFriendActivity.class, new Intent());
        list(sent, 1).getChildAt(0).performClick();
        assertEquals("lily", next(sent, UserActivity.class).getStringExtra("uname"));
    }

    @Test
    public void likesRowOpensTheNote() {
        Activity a = open(MyLikeActivity.class, new Intent());
        RecyclerView list = list(a, 2);
        // The address line of a like row holds the time it was made.
        assertEquals("2016-05-21 08:30", text(list.getChildAt(1), R.id.tv_addr));
        list.getChildAt(1).performClick();
        assertEquals("62", next(a, NoteDetailActivity.class).getStringExtra("noteId"));
    }

    @Test
    @Config(qualifiers = "w360dp-h3000dp")
    public void noticesShowTitleTimeIconAndRouteBySubtype() {
        Activity a = open(MyNoticeActivity.class, new Intent());
        // The tall screen set for this test lets all seven notice rows be laid out, so getChildAt
        // reaches each one.
        RecyclerView list = list(a, 7);
        assertEquals("你领到一张满100减20优惠券", text(list.getChildAt(1), R.id.notice_content));
        assertEquals("2016-05-21 12:10", text(list.getChildAt(1), R.id.tv_timestamp));
        ImageView icon = (ImageView) list.getChildAt(1).findViewById(R.id.iv_avatar);
        // A coupon notice uses the coupon drawable as its icon, checked by the resource it was
        // built from.
        assertEquals(R.drawable.mycoupon, shadowOf(icon.getDrawable()).getCreatedFromResId());

        Class<?>[] screens = {NoteDetailActivity.class, MyCouponsActivity.class, GrouponDetailActivity.class,
                SaleEventDetailActivity.class, UserActivity.class, WebViewActivity.class, GoodsDetailActivity.class};
        // Each extras entry pairs an extra key with its expected value for the screen at the same
        // index; null marks a screen whose extras are not checked.
        String[][] extras = {{"noteId", "61"}, null, {"grouponId", "17"}, {"sale_event_id", "5"}, {"uname", "tom"},
                {"url", "cptopic/topicDetailHtml?topicId=31"}, {"goodsId", "11"}};
        // Row i must start screens[i], so row order in the answer fixes the routing checked.
        for (int i = 0; i < screens.length; i++) {
            list.getChildAt(i).performClick();
            Intent intent = next(a, screens[i]);
            if (extras[i] != null) {
                assertEquals(extras[i][1], intent.getStringExtra(extras[i][0]));
            }
        }
    }
}
