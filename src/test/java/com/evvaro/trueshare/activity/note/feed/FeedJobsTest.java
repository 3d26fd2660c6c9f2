/*
 * Robolectric tests that drive the home tab's feed inside MainActivity against a backend that
 * records every request and can be told what to answer. setUp logs in as member 7 before each
 * test, and openFeed then builds the main screen and fills the main and list fields that every
 * other helper reads. card and holder scroll the RecyclerView until a position's view holder is
 * bound. opens taps a view and takes the intent the tap started, and sent polls the backend until
 * the last request to a path holds the expected parameters. Because answers arrive asynchronously,
 * every check of a request or a row goes through Robo.await instead of asserting at once.
 */
package com.evvaro.trueshare.activity.note.feed;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evvaro.trueshare.R;
import com.evvaro.trueshare.Robo;
import com.evvaro.trueshare.activity.base.InputWindowActivity;
import com.evvaro.trueshare.activity.base.WebViewActivity;
import com.evvaro.trueshare.activity.discovery.SearchActivity;
import com.evvaro.trueshare.activity.discovery.TagDiscoveryActivity;
import com.evvaro.trueshare.activity.friend.AlertContactActivity;
import com.evvaro.trueshare.activity.friend.InviteShareActivity;
import com.evvaro.trueshare.activity.mainwindow.MainActivity;
import com.evvaro.trueshare.activity.mine.UserActivity;
import com.evvaro.trueshare.activity.note.detail.NoteDetailActivity;
import com.evvaro.trueshare.activity.note.imageprocess.ImageProcessActivity;
import com.evvaro.trueshare.activity.shop.GoodsDetailActivity;
import com.evvaro.trueshare.activity.shop.groupbuy.GroupBuyDetailActivity;
import com.evvaro.trueshare.provider.photoview.sample.CropImageActivity;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.StandInBackend;
import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home tab's feed, its cards and their actions, against the stand-in's feed. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class FeedJobsTest {
    /**
     * The toast text the in-app share shows, expected for both the note card and the page-post
     * card.
     */
    private static final String SHARED = "分享成功,好友们将收到你的分享";
    /**
     * backend is set in setUp, while main and list are set only by openFeed, so every card helper
     * needs openFeed first; calling openFeed again replaces both with a fresh screen.
     */
    private StandInBackend backend;
    private MainActivity main;
    private RecyclerView list;

    @Before
    public void setUp() {
        // Logging in here, before any screen is built, means the first feed request already
        // carries member 7.
        backend = Robo.backend();
        Robo.login(7, "u7");
    }

    /** Lets answers on their way arrive: the static Volley queue holds a same-URL GET until the last one is delivered. */
    /** Starts the main screen (home tab first) and waits for the feed's first page. */
    private void openFeed(int rows) {
        // setup() runs create, start and resume, so the home fragment and its refreshList exist by
        // the time the next line reads them.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = (RecyclerView) main.getHomeFragment().refreshList.findViewById(R.id.recycle_view_list_item);
        // The adapter count alone could be reached before the first layout pass, so the wait also
        // needs laid-out children before any card is looked up.
        Robo.await(() -> list.getAdapter().getItemCount() >= rows && list.getChildCount() > 0);
    }

    private View card(int pos) {
        // scrollToPosition only asks for a scroll, and the holder is bound on a later layout pass,
        // hence the wait on the next line.
        list.scrollToPosition(pos);
        Robo.await(() -> list.findViewHolderForAdapterPosition(pos) != null);
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    private String holder(int pos) {
        card(pos);
        // The holder's simple class name shows which card type the adapter chose for that
        // position's data.
        return list.findViewHolderForAdapterPosition(pos).getClass().getSimpleName();
    }

    /** Taps the view and returns the screen it started, checked to be this one. */
    private Intent opens(Class<?> screen, View view) {
        // performClick returns true only when a click listener ran, so a view with no handler
        // fails here rather than at the intent check.
        assertTrue(view.performClick());
        // getNextStartedActivity removes the intent from the application's queue, so each call to
        // opens takes the next one; if the tap started nothing, intent is null and the next line
        // throws.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Waits until the last request to this path carries all these parameters. */
    private void sent(String path, String... params) {
        // lastQuery is null until the path has been requested. Each expected parameter ends with
        // '&', so for example "noteId=31&" does not match a query holding "noteId=310&".
        Robo.await(() -> backend.lastQuery(path) != null && Arrays.stream(params).allMatch(backend.lastQuery(path)::contains));
    }

    @Test
    public void feedBuildsCardsByDataTypeAndRefreshesFromTheNewestIds() {
        // In this feed the first page fills 30 adapter rows: positions 0 to 28 are cards, and the
        // paging test shows the last position to be the footer.
        openFeed(30);
        // The first load has no ids to start from, so its query is empty.
        assertEquals("", backend.lastQuery("/cpnote/freshHomeData6"));
        List<String> cards = new ArrayList<>();
        for (int pos = 0; pos < 29; pos++) {
            cards.add(holder(pos));
        }
        // Each card's data type picks one holder class; repeated runs such as the three
        // GoodsReviewHolder rows show that a type can recur back to back. The card positions used
        // by the later tests come from this order.
        assertEquals(Arrays.asList("NoteHolder", "NoteLikeHolder", "NoteReviewHolder", "NoteShareHolder",
                "GroupBuyHolder", "AdsBannerHolder", "FriendCandidateHolder", "GoodsReviewHolder",
                "GoodsReviewHolder", "GoodsReviewHolder", "GoodsNoteHolder", "ActivityCardHolder",
                "ActivityCardHolder", "ActivityCardHolder", "GoodsOrderHolder", "LikeOrderHolder",
                "OrderReviewHolder", "GoodsShareHolder", "GoodsRecommendHolder", "SendGiftHolder",
                "ReceiveGiftHolder", "PageHolder", "PageLikeHolder", "PageReviewHolder", "PageShareHolder",
                "VideoCardHolder", "VideoLikeHolder", "VideoReviewHolder", "VideoShareHolder"), cards);
        assertEquals("今天的手冲咖啡", ((TextView) card(0).findViewById(R.id.tv_content)).getText().toString());

        SwipeRefreshLayout spinner = (SwipeRefreshLayout) main.findViewById(R.id.inner_refresh_layout);
        // onRefresh is called directly instead of through a swipe gesture, and the next assert
        // shows that the call turns the spinner on by itself.
        main.getHomeFragment().refreshList.onRefresh();
        assertTrue(spinner.isRefreshing());
        Robo.await(() -> !spinner.isRefreshing());
        // A refresh asks only for what is newer than the top of the list, sending firstInfoId 1001
        // and firstAdvId 2002 taken from the first page.
        sent("/cpnote/freshHomeData6", "firstInfoId=1001&", "firstAdvId=2002&");
    }

    /** Flings the feed to its end; returns the last row. */
    private View scrollToEnd() {
        // The big scroll is repeated inside the wait because a page loading at the end can make
        // the list scrollable again; the loop stops only when nothing is left below.
        Robo.await(() -> {
            list.scrollBy(0, 100000);
            return !list.canScrollVertically(1);
        });
        // The last laid-out child is the bottom row on screen, which is the footer once the list
        // has ended.
        return list.getChildAt(list.getChildCount() - 1);
    }

    @Test
    public void scrollingToTheEndPagesOnFromTheOldestIdsUntilAnEmptyPageShowsTheEnd() {
        openFeed(30);
        scrollToEnd();
        // Reaching the end asks for the next page from the ids of the first page's last items,
        // lastAdvId 2023 and lastInfoId 1026.
        Robo.awaitRequest(backend, "/cpnote/moreHomeData6");
        assertTrue(backend.requests().contains("POST /cpnote/moreHomeData6?lastAdvId=2023&lastInfoId=1026&"));
        // The second page adds two rows, taking the count from 30 to 32 and putting the goods card
        // with its description at position 30.
        Robo.await(() -> list.getAdapter().getItemCount() >= 32);
        assertEquals("夏季预告", ((TextView) card(30).findViewById(R.id.tv_goods_desc)).getText().toString());

        // the next page starts from the oldest ids of the page before
        Robo.await(() -> backend.requests().contains("POST /cpnote/moreHomeData6?lastAdvId=1990&lastInfoId=990&"));
        // The footer's progress bar hides only once the last page request has been answered, and
        // that request's answer is empty.
        Robo.await(() -> scrollToEnd().findViewById(R.id.circle_progress_bar).getVisibility() == View.GONE);
        View footer = scrollToEnd();
        // The footer is always the adapter's last position, so the count minus one must equal its
        // adapter position.
        assertEquals(list.getAdapter().getItemCount() - 1, list.getChildAdapterPosition(footer));
        assertTrue("the end text is not shown", footer.findViewById(R.id.tv_white_ending).isShown());
        // each card once: the first page, the second, the footer
        assertEquals(32, list.getAdapter().getItemCount());
    }

    @Test
    public void aFailedLoadStopsTheSpinnerAndLoginOrPostBroadcastsReload() {
        // Every first-page request now gets an error with rCode 1, so the initial load fails.
        backend.answer("/cpnote/freshHomeData6", "{\"rCode\":1,\"msg\":\"服务器错误\"}");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SwipeRefreshLayout spinner = (SwipeRefreshLayout) main.findViewById(R.id.inner_refresh_layout);
        Robo.awaitRequest(backend, "/cpnote/freshHomeData6");
        Robo.await(() -> !spinner.isRefreshing());
        list = (RecyclerView) main.getHomeFragment().refreshList.findViewById(R.id.recycle_view_list_item);
        // After the failure the adapter holds a single row, which is the footer and no cards.
        assertEquals(1, list.getAdapter().getItemCount());

        // After the reset the feed answers normally again, as the wait for 30 rows on the next
        // lines shows.
        backend.reset();
        // The post_success broadcast makes the feed reload its first page without any user action.
        main.sendBroadcast(new Intent("post_success"));
        Robo.await(() -> list.getAdapter().getItemCount() == 30 && !spinner.isRefreshing());
        backend.reset();
        // The log_in broadcast also reloads the feed, and this time the list already has cards, so
        // the request starts from the newest info id, 1001.
        main.sendBroadcast(new Intent("log_in"));
        sent("/cpnote/freshHomeData6", "firstInfoId=1001&");
        Robo.await(() -> !spinner.isRefreshing());
    }

    @Test
    public void cardTapsOpenTheirScreens() {
        openFeed(30);
        View note = card(0);
        // Card 0 is note 31, so its image opens the note detail with that id. Its name, level
        // badge and first tag chip each open a different screen.
        assertEquals("31", opens(NoteDetailActivity.class, note.findViewById(R.id.iv_image)).getStringExtra("noteId"));
        assertEquals("alice", opens(UserActivity.class, note.findViewById(R.id.tv_name)).getStringExtra("uname"));
        assertEquals("member/memberCardHtml", opens(WebViewActivity.class, note.findViewById(R.id.user_level)).getStringExtra("url"));
        // The tags view holds a row group, and the first chip is that group's first child, hence
        // the two levels of getChildAt.
        View chip = ((ViewGroup) ((ViewGroup) note.findViewById(R.id.tags)).getChildAt(0)).getChildAt(0);
        assertEquals("咖啡", opens(TagDiscoveryActivity.class, chip).getStringExtra("tagName"));

        // Following the holder order above, position 4 is the group buy, 5 the ad banner, 10 the
        // goods note and 21 the page card.
        assertEquals("g1", opens(GroupBuyDetailActivity.class, card(4).findViewById(R.id.groupbuy_item)).getStringExtra("groupBuyId"));
        assertEquals("http://www.shop-api.example/static/banner/spring.html",
                opens(WebViewActivity.class, card(5).findViewById(R.id.iv_image)).getStringExtra("url"));
        assertEquals("102", opens(GoodsDetailActivity.class, card(10).findViewById(R.id.buy_button)).getStringExtra("goodsId"));
        assertEquals("101", opens(GoodsDetailActivity.class, card(21).findViewById(R.id.goods_container)).getStringExtra("goodsId"));
    }

    @Test
    public void likesGoToTheNoteOrStatisticsPathAndSelectTheIcon() {
        openFeed(30);
        View note = card(0);
        // A note's like goes to the comment service keyed by noteId, and selecting the icon shows
        // the like was taken.
        note.findViewById(R.id.ly_likes).performClick();
        sent("/cpcomment/like", "noteId=31&");
        assertTrue(note.findViewById(R.id.iv_like).isSelected());

        View banner = card(5);
        banner.findViewById(R.id.ly_likes).performClick();
        // Ad and page cards like through the statistics service, with a type per card kind: 3 for
        // the banner here and 19 for the page post below.
        sent("/adsstatistic/like", "type=3&", "objectId=301&");
        assertTrue(banner.findViewById(R.id.iv_like).isSelected());
        // A second tap on a selected like sends delike and clears the selection, so the control
        // toggles.
        banner.findViewById(R.id.ly_likes).performClick();
        sent("/adsstatistic/delike", "type=3&", "objectId=301&");
        assertFalse(banner.findViewById(R.id.iv_like).isSelected());

        View post = card(21);
        post.findViewById(R.id.ly_likes).performClick();
        sent("/adsstatistic/like", "type=19&", "objectId=601&");
        assertTrue(post.findViewById(R.id.iv_like).isSelected());
    }

    private long requestsWith(String query) {
        // This counts every recorded request holding the fragment, including repeats, so the tests
        // can tell whether a read was sent again.
        return backend.requests().stream().filter(r -> r.contains(query)).count();
    }

    @Test
    public void aRecycledCardShowsOnlyItsOwnGoodsImageAndReads() {
        openFeed(30);
        card(7);
        // Binding the goods review card at position 7 reports a read of type 11 for object 31.
        // Settling first lets any repeat of that read arrive before the count is taken.
        Robo.await(() -> requestsWith("type=11&objectId=31&") > 0);
        Robo.settle();
        long reads = requestsWith("type=11&objectId=31&");
        // Calling bind on an already bound holder plays the part of a recycled view receiving
        // another item's data.
        GoodsReviewHolder goods = (GoodsReviewHolder) list.findViewHolderForAdapterPosition(7);
        // an item with two goods shows neither and reports no read; the next item with one does
        goods.bind(JsonParser.parseString("{\"member\":{\"uname\":\"bob\"},\"actionDesc\":\"推荐了\",\"isLike\":0,"
                + "\"adsGoodsList\":[{\"id\":34},{\"id\":35}]}"), 7);
        // An item carrying two goods shows no goods container at all.
        assertEquals(View.GONE, goods.itemView.findViewById(R.id.goods_container).getVisibility());
        goods.bind(JsonParser.parseString("{\"dataType\":5,\"member\":{\"uname\":\"bob\"},\"actionDesc\":\"推荐了\",\"isLike\":0,"
                + "\"likeCount\":0,\"reviewCount\":0,\"adsGoodsList\":[{\"id\":36,\"goods\":{\"id\":103,\"name\":\"雨伞\","
                + "\"brief\":\"折叠伞\",\"mainImage\":\"umbrella.jpg\"}}]}"), 7);
        assertEquals(View.VISIBLE, goods.itemView.findViewById(R.id.goods_container).getVisibility());
        // Only the newly bound item, 36, has its read reported, and the count for 31 staying the
        // same shows the old item's read is not sent again.
        Robo.await(() -> requestsWith("type=11&objectId=36&") > 0);
        Robo.settle();
        assertEquals(reads, requestsWith("type=11&objectId=31&"));

        // a page post without images after one with an image
        card(21);
        PageHolder page = (PageHolder) list.findViewHolderForAdapterPosition(21);
        // A page post with an empty imageList must hide the image view left showing by the
        // previously bound post.
        page.bindViews(JsonParser.parseString("{\"id\":602,\"page\":{\"id\":501,\"name\":\"生活好物\",\"avatar\":\"page501.png\"},"
                + "\"content\":\"新品\",\"imageList\":[],\"brief\":\"\",\"relatedUrl\":\"\",\"isLike\":0,\"likeCount\":0}"), 21);
        assertEquals(View.GONE, page.itemView.findViewById(R.id.iv_image).getVisibility());
    }

    /** The card's share, then the sheet's in-app item (the second). */
    private void shareInApp(View card) {
        card.findViewById(R.id.ly_share).performClick();
        // The sheet's item is looked up by id 102 in the latest dialog, so the share sheet must be
        // the most recently shown dialog.
        ShadowDialog.getLatestDialog().findViewById(102).performClick();
    }

    @Test
    public void inAppShareRecordsTheShareAndToasts() {
        openFeed(30);
        shareInApp(card(0));
        // A note share is recorded through the note service by noteId, while the page post is
        // recorded through the statistics service by type and objectId.
        sent("/cpnote/shareNote", "noteId=31&");
        Robo.await(() -> SHARED.equals(ShadowToast.getTextOfLatestToast()));

        // Without this reset the latest toast would still hold the first share's text, and the
        // second wait would pass at once.
        ShadowToast.reset();
        shareInApp(card(21));
        sent("/adsstatistic/share", "type=19&", "objectId=601&");
        Robo.await(() -> SHARED.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Opens the input window as the card starts it, sends a review and waits until it closes. */
    private void review(View button) {
        // The input screen is built from the very intent the card started, so the extras the card
        // put in decide where the review is posted.
        Intent intent = opens(InputWindowActivity.class, button);
        Activity input = Robolectric.buildActivity(InputWindowActivity.class, intent).setup().get();
        ((EditText) input.findViewById(R.id.et_input)).setText("真不错");
        input.findViewById(R.id.btn_send).performClick();
        // isFinishing turns true once sending closes the input screen.
        Robo.await(input::isFinishing);
    }

    @Test
    public void reviewFromACardPostsTheTextForThatCardAndCloses() {
        openFeed(30);
        review(card(21).findViewById(R.id.ly_review));
        // The review parameter is the percent-encoded UTF-8 form of the text typed in review(),
        // sent with the page post's type and id.
        sent("/adsstatistic/addReview", "review=%E7%9C%9F%E4%B8%8D%E9%94%99&", "type=19&", "objectId=601&");
        review(card(5).findViewById(R.id.ly_review));
        sent("/adsstatistic/addReview", "type=3&", "objectId=301&");
        review(card(0).findViewById(R.id.ly_review));
        // Note reviews go to the comment service with noteId and type 1, while ad and page reviews
        // go to addReview.
        sent("/cpcomment/addcomment", "noteId=31&", "type=1&");
    }

    @Test
    public void friendCandidatesInviteDismissAndOpenContacts() {
        openFeed(30);
        View row = card(6);
        // The candidates are a RecyclerView nested inside card 6, so they are laid out separately
        // and waited for on their own.
        RecyclerView candidates = (RecyclerView) row.findViewById(R.id.candidate_list);
        Robo.await(() -> candidates.findViewHolderForAdapterPosition(1) != null);
        // the phone book's member first, then the friend of two friends
        View anna = candidates.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("安娜 通讯录好友：安娜同事", Robo.text(anna, R.id.tv_nickname) + " " + Robo.text(anna, R.id.common_friend_count));
        // Inviting opens the invite screen for member 13. It also turns the button into a pending,
        // disabled state so it cannot be tapped again, and it sends a follow request.
        assertEquals(13, opens(InviteShareActivity.class, anna.findViewById(R.id.add_friend_button_container)).getIntExtra("memberId", 0));
        assertEquals("等待回应", ((TextView) anna.findViewById(R.id.add_friend_button)).getText().toString());
        assertFalse(anna.findViewById(R.id.add_friend_button_container).isEnabled());
        sent("/cpfollow/follow", "who=anna&");

        // Removing the second candidate sends removeFriend for member 14 and drops that row from
        // the nested list.
        candidates.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.removeItem).performClick();
        sent("/member/removeFriend", "friendId=14&");
        assertEquals(1, candidates.getAdapter().getItemCount());

        opens(AlertContactActivity.class, row.findViewById(R.id.all_contacts));

        // a member of the seeded card is offered his own candidates, not himself
        Robo.login(21, "dave");
        openFeed(7);
        RecyclerView offered = (RecyclerView) card(6).findViewById(R.id.candidate_list);
        Robo.await(() -> offered.findViewHolderForAdapterPosition(0) != null);
        assertEquals(1, offered.getAdapter().getItemCount());
        assertEquals("艾琳", Robo.text(offered.findViewHolderForAdapterPosition(0).itemView, R.id.tv_nickname));
    }

    @Test
    public void giftsSendRegiftAndDecline() {
        openFeed(30);
        // Card 19 is the send-gift card, and the heart sits on the first row of its inner
        // ListView.
        View heart = ((ListView) card(19).findViewById(R.id.inner_list)).getChildAt(0).findViewById(R.id.iv_heart);
        heart.performClick();
        sent("/member/sendGift", "giftId=61&", "receiverId=16&");
        // After sending, the heart stops taking clicks, so the same gift cannot be sent twice.
        assertFalse(heart.isClickable());

        // a card above goes first, so the gift card no longer stands where it was bound
        card(18).findViewById(R.id.button_cancel).performClick();
        assertEquals("ReceiveGiftHolder", holder(19));
        View gift = ((ListView) card(19).findViewById(R.id.inner_list)).getChildAt(0);
        gift.findViewById(R.id.button_cancel).performClick();
        // Declining only tells the server the gift was ignored, and the card stays, so the count
        // is still 29.
        sent("/member/regift", "giftId=63&", "ignored=true&");
        assertEquals(29, list.getAdapter().getItemCount());

        gift.findViewById(R.id.button_ok).performClick();
        sent("/member/regift", "giftId=63&", "ignored=false&");
        // Accepting sends ignored=false and removes the card, leaving 28 rows, with the send-gift
        // and page cards now at 18 and 19.
        Robo.await(() -> list.getAdapter().getItemCount() == 28);
        assertEquals(Arrays.asList("SendGiftHolder", "PageHolder"), Arrays.asList(holder(18), holder(19)));

        // the sender is sent the gift back
        Robo.settle();
        Robo.login(15, "alice");
        openFeed(20);
        assertEquals("ReceiveGiftHolder", holder(18));
        View back = ((ListView) card(18).findViewById(R.id.inner_list)).getChildAt(0);
        assertEquals("小明 我送了一张 咖啡券给你，你能送我一张吗？", Robo.text(back, R.id.tv_nickname) + " " + Robo.text(back, R.id.tv_goods_desc));
    }

    @Test
    public void goodsRecommendationOkAndCancelRemoveTheCardAndSendTheStatus() {
        openFeed(30);
        // Cancelling a recommendation sends status 2 for recommendation 51 and removes the card,
        // so the send-gift card moves up to 18.
        card(18).findViewById(R.id.button_cancel).performClick();
        sent("/cpshop/updateGoodsRecommendStatus", "id=51&", "status=2&");
        assertEquals("SendGiftHolder", holder(18));
        // answered, the card stays out of the feed
        openFeed(29);
        assertEquals("SendGiftHolder", holder(18));
        assertEquals(29, list.getAdapter().getItemCount());

        // Resetting the backend brings the recommendation back, so the ok path can be run on a
        // fresh feed. It sends status 1 and shows a thank-you toast.
        backend.reset();
        Robo.login(7, "u7");
        openFeed(30);
        card(18).findViewById(R.id.button_ok).performClick();
        sent("/cpshop/updateGoodsRecommendStatus", "id=51&", "status=1&");
        assertEquals("SendGiftHolder", holder(18));
        Robo.await(() -> "有你这样的朋友真好！".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void videoCardPlaysAndPausesWhenScrolledAway() {
        openFeed(30);
        ViewGroup box = (ViewGroup) card(25).findViewById(R.id.video_container);
        VideoCardHolder holder = (VideoCardHolder) list.findViewHolderForAdapterPosition(25);
        // The play control is the video container's last child.
        box.getChildAt(box.getChildCount() - 1).performClick();
        assertTrue(holder.player.isPlaying());
        // A one-pixel scroll keeps the card on screen, so the player keeps playing. idleFor runs
        // the main looper long enough for the smooth scroll to finish.
        list.smoothScrollBy(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(holder.player.isPlaying());
        // Scrolling back 3000 pixels moves the card out of view, which pauses the player.
        list.smoothScrollBy(0, -3000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(holder.player.isPlaying());
    }

    @Test
    public void titleBarSearchAndCameraStartANewPost() {
        // Only the title bar is needed, so one row is enough to wait for.
        openFeed(1);
        opens(SearchActivity.class, main.findViewById(R.id.tv_left));
        Intent picker = opens(MultiImageSelectorActivity.class, main.findViewById(R.id.tv_right));
        // The picked path is a real file, so the crop screen has an image to read and write out.
        ArrayList<String> picked = new ArrayList<>(Arrays.asList("src/main/res/drawable/homesearch.png"));
        // Handing the picker's result back to main makes it start the crop screen next, with the
        // picked path.
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", picked));
        Intent crop = shadowOf(main).getNextStartedActivity();
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        Intent editor = opens(ImageProcessActivity.class, cropper.findViewById(R.id.btn_crop_ok));
        // The editor is told to go on to posting a note and receives the path of a cropped file
        // that exists on disk.
        assertTrue(editor.getBooleanExtra("go2NotePush", false));
        assertTrue(new File(editor.getStringExtra("path")).exists());
    }
}
