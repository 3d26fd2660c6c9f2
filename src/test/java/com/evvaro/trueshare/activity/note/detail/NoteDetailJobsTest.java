/*
 * Robolectric tests that drive NoteDetailActivity against the StandInBackend that setUp takes from
 * Robo, and read the results back from the activity's views and from the queries the backend
 * received. Every test starts logged out and with no leftover started-activity intents, and logs
 * in itself when it needs a member. open() builds the activity and blocks until the asynchronous
 * loads have filled the likers, related goods, comments and image rows, so later assertions can
 * read fixed counts. tap() pairs a click with the request it must cause. next() turns the next
 * started intent into a short string for one-line assertions.
 */
package com.evvaro.trueshare.activity.note.detail;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evvaro.trueshare.R;
import com.evvaro.trueshare.Robo;
import com.evvaro.trueshare.activity.account.AccountManager;
import com.evvaro.trueshare.model.Comment;
import com.evvaro.trueshare.activity.note.view.ImageTagView;
import com.evvaro.trueshare.activity.note.view.TagView;
import com.evvaro.trueshare.provider.keyboard.CpEmoticonsKeyBoardBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import backend.StandInBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The note detail screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class NoteDetailJobsTest {
    /**
     * Receives every request the activity makes; tests both script its answers and read back the
     * queries it got.
     */
    private StandInBackend backend;

    @Before
    public void setUp() {
        backend = Robo.backend();
        // Ends any session a previous test left, so member-only behaviour shows only after an
        // explicit Robo.login.
        AccountManager.getInstance().logout(false, null);
        // Empties the application's queue of started activities, so next() sees only intents
        // started during this test.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    /**
     * Waits until there is at least one liker item, at least one related-goods item, at least one
     * comment row and more than one image row. A test whose note or comments fail to load cannot
     * use this helper, because the wait would not be met, so it builds the activity itself.
     */
    private static NoteDetailActivity open(Intent intent) {
        NoteDetailActivity a = Robolectric.buildActivity(NoteDetailActivity.class, intent).setup().get();
        Robo.await(() -> items(a, R.id.liker_list) > 0 && items(a, R.id.related_goods_scroll_view) > 0
                && list(a, R.id.comments).getChildCount() > 0 && list(a, R.id.note_detail_images).getChildCount() > 1);
        return a;
    }

    private static ListView list(Activity a, int id) {
        return (ListView) a.findViewById(id);
    }

    /** Items shown by a TSHorizontalScrollView, -1 before its adapter ran. */
    private static int items(Activity a, int id) {
        // The item views sit in the scroll view's first child. That child's child count is the
        // result, for example 3 for the liker list in detailLoadsAndShowsNote.
        ViewGroup v = (ViewGroup) a.findViewById(id);
        return v.getChildCount() == 0 ? -1 : ((ViewGroup) v.getChildAt(0)).getChildCount();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Returns the query of the last request to path, with each parameter followed by '&'.
     * Assertions therefore match whole parameters such as "who=lily&".
     */
    private String tap(Activity a, int id, String path) {
        a.findViewById(id).performClick();
        Robo.awaitRequest(backend, path);
        return backend.lastQuery(path);
    }

    private static String next(Activity a, String extra) {
        // Throws a NullPointerException when nothing was started. An extra that is absent gives
        // "null" after the class name, which is why one caller keeps only the first word.
        Intent i = shadowOf(a).getNextStartedActivity();
        return i.getComponent().getShortClassName() + " " + i.getStringExtra(extra);
    }

    @Test
    public void detailLoadsAndShowsNote() {
        NoteDetailActivity a = open(new Intent().putExtra("noteId", "1"));
        // The first page of comments is requested with lastRowId=-1.
        assertTrue(backend.lastQuery("/cpcomment/commentOfNote").contains("lastRowId=-1&"));
        // Joins the header fields in view order with single spaces, so one comparison covers name,
        // level, address, follow label, text, time and like count.
        assertEquals("莉莉 金卡会员 上海 关注 在东京买到的面霜，很好用！ 2016-05-20 14:30 3人喜欢", text(a, R.id.tv_name) + " "
                + text(a, R.id.user_level) + " " + text(a, R.id.tv_addr) + " " + text(a, R.id.tv_follow_button) + " "
                + text(a, R.id.note_content) + " " + text(a, R.id.note_time) + " " + text(a, R.id.how_many_likes));
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_follow_button).getVisibility());
        assertEquals(2, items(a, R.id.tag_rels));
        assertEquals(3, items(a, R.id.liker_list));
        // Counts the adapter's items rather than rendered rows, because the ListView may not lay
        // out every row.
        assertEquals(2, list(a, R.id.comments).getAdapter().getCount());
        assertEquals(View.VISIBLE, a.findViewById(R.id.more_goods).getVisibility());
        assertEquals(8, items(a, R.id.related_goods_scroll_view));
        // goods and text tags are ImageTagViews, the audio tag a TagView; the second image has none
        ViewGroup row = (ViewGroup) list(a, R.id.note_detail_images).getChildAt(0);
        assertTrue(row.getChildAt(1) instanceof ImageTagView && row.getChildAt(2) instanceof ImageTagView);
        assertTrue(row.getChildAt(3) instanceof TagView);
        // The second image row holds a single child, so no tag view was added for it.
        assertEquals(1, ((ViewGroup) list(a, R.id.note_detail_images).getChildAt(1)).getChildCount());
    }

    @Test
    public void followLikeCollectToggleAndLinksOpen() {
        // Logs in as a member other than the note's author, so follow, like and collect act for
        // this member.
        Robo.login(7, "xiaoming");
        // a data URI wins over the extra
        NoteDetailActivity a = open(new Intent(Intent.ACTION_VIEW, Uri.parse("ts://note?id=1")).putExtra("noteId", "2"));
        // The note is loaded with id 1 even though the extra says 2, proving the URI's id is used.
        assertTrue(backend.lastQuery("/cpnote/noteInfo").contains("noteId=1&"));
        assertEquals("who=lily&", tap(a, R.id.tv_follow_button, "/cpfollow/follow"));
        assertEquals("已关注", text(a, R.id.tv_follow_button));
        // A second tap sends defollow instead of follow and restores the label.
        tap(a, R.id.tv_follow_button, "/cpfollow/defollow");
        assertEquals("关注", text(a, R.id.tv_follow_button));
        // the member likes and collected the note already
        tap(a, R.id.like_container, "/cpcomment/delike");
        // After delike the like icon is no longer selected; the next tap sends like and selects it
        // again.
        assertTrue(!a.findViewById(R.id.iv_like).isSelected());
        tap(a, R.id.like_container, "/cpcomment/like");
        assertTrue(a.findViewById(R.id.iv_like).isSelected());
        // Removing the note sends collectionId=7, while adding it back sends collectionId=0. The
        // label changes only after the answer, hence the waits.
        assertTrue(tap(a, R.id.collectNote, "/collection/deleteNoteFromCollection").contains("collectionId=7&"));
        Robo.await(() -> text(a, R.id.collectNote).equals("收藏"));
        assertTrue(tap(a, R.id.collectNote, "/collection/addNoteToCollection").contains("collectionId=0&"));
        Robo.await(() -> text(a, R.id.collectNote).equals("已收藏"));

        a.findViewById(R.id.iv_avatar).performClick();
        assertEquals(".activity.mine.UserActivity lily", next(a, "uname"));
        a.findViewById(R.id.user_level).performClick();
        // No extra is read here, so only the started class is compared.
        assertEquals(".activity.base.WebViewActivity", next(a, "").split(" ")[0]);
        a.findViewById(R.id.more_goods).performClick();
        String more = next(a, "goodsInfo");
        // The started intent must be the related-goods search, with goodsInfo carrying the note's
        // goods name.
        assertTrue(more, more.startsWith(".activity.discovery.SearchRelateGoodsActivity") && more.contains("粉底液"));
    }

    @Test
    public void commentAndReplyAppendToList() {
        // comments fail to load: the first posted comment starts the list
        backend.answer("/cpcomment/commentOfNote", "{\"rCode\":1,\"msg\":\"x\"}");
        Robo.login(100, "me");
        // Built without open(), whose wait for a comment row would never be met after the failed
        // comment load.
        NoteDetailActivity a = Robolectric.buildActivity(NoteDetailActivity.class, new Intent().putExtra("noteId", "1")).setup().get();
        Robo.awaitRequest(backend, "/cpcomment/commentOfNote");
        CpEmoticonsKeyBoardBar bar = (CpEmoticonsKeyBoardBar) a.findViewById(R.id.kv_bar);
        EditText et = bar.getEt_chat();
        // The bar's second child is taken as the send button.
        View send = bar.getChildAt(1);
        a.findViewById(R.id.comment_container).performClick();
        assertEquals(View.VISIBLE, bar.getVisibility());
        // This click happens with an empty field and must send nothing, which the request count
        // below checks.
        send.performClick();
        et.setText("好看");
        send.performClick();
        Robo.awaitRequest(backend, "/cpcomment/addcomment");
        int posts = 0;
        // Counts every addcomment POST the backend received, so exactly one means the empty send
        // was dropped.
        for (String r : backend.requests()) {
            posts += r.startsWith("POST /cpcomment/addcomment") ? 1 : 0;
        }
        assertEquals("an empty text sends nothing", 1, posts);
        assertTrue(backend.lastQuery("/cpcomment/addcomment").contains("type=1&"));
        ListView comments = list(a, R.id.comments);
        // The list was empty, so the posted comment becomes its only row.
        Robo.await(() -> comments.getChildCount() == 1);
        // The input is cleared after a successful send.
        assertEquals("", et.getText().toString());

        // a tap on a comment row replies to it; the prompt is not sent
        comments.getChildAt(0).performClick();
        // The reply prompt is prefilled into the input.
        assertEquals("回复 我: ", et.getText().toString());
        et.append("谢谢");
        send.performClick();
        Robo.await(() -> comments.getAdapter().getCount() == 2);
        String q = backend.lastQuery("/cpcomment/addcomment");
        int first = ((Comment) comments.getAdapter().getItem(0)).id;
        // The posted text is only the appended reply, percent-encoded, without the prompt. type=2
        // marks a reply, and replyTo carries the id of the comment at adapter position 0.
        assertTrue(q, q.contains("comment=%E8%B0%A2%E8%B0%A2&") && q.contains("type=2&") && q.contains("replyTo=" + first + "&"));
    }

    @Test
    public void titleBarSharesOthersNoteAndDeletesOwnNote() {
        Robo.login(11, "lily");
        // the note failed to load: share has nothing to share
        backend.answer("/cpnote/noteInfo", "{\"rCode\":1,\"msg\":\"x\"}");
        // Built without open(), because a note that failed to load never yields the image rows
        // open() waits for.
        NoteDetailActivity failed = Robolectric.buildActivity(NoteDetailActivity.class, new Intent().putExtra("noteId", "1")).setup().get();
        Robo.awaitRequest(backend, "/cpnote/noteInfo");
        // Lets the failure handling run before share is tapped.
        Robo.settle();
        failed.findViewById(R.id.tv_right).performClick();
        // Sharing a note that failed to load starts no activity.
        assertNull(shadowOf(failed).getNextStartedActivity());
        // Reset before the note is opened again below.
        backend.reset();

        NoteDetailActivity a = open(new Intent().putExtra("noteId", "1"));
        a.findViewById(R.id.tv_right).performClick();
        String share = next(a, "webpageUrl");
        // The share target receives a webpage URL containing the note id.
        assertTrue(share, share.startsWith(".activity.base.WeixinShareActivity") && share.contains("noteId=1&"));

        // With isMyNote set to "1", the right title button opens a dialog of actions instead of
        // sharing.
        NoteDetailActivity mine = open(new Intent().putExtra("noteId", "1").putExtra("isMyNote", "1"));
        mine.findViewById(R.id.tv_right).performClick();
        // The dialog view with id 102 is clicked, which starts the deleteNote request checked
        // below.
        ShadowDialog.getLatestDialog().findViewById(102).performClick();
        Robo.awaitRequest(backend, "/cpnote/deleteNote");
        assertEquals("noteId=1&", backend.lastQuery("/cpnote/deleteNote"));
        Robo.await(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void audioTagPlaysAndPausesOnSecondTap() {
        // Registers a 60000 ms media entry for the note's audio URL, so ShadowMediaPlayer can
        // prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://media.example/static/audio/note1.m4a"),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Collects the shadow of every MediaPlayer created, so the tests can count players and
        // read their states.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        NoteDetailActivity a = open(new Intent().putExtra("noteId", "1"));
        TagView tag = (TagView) ((ViewGroup) list(a, R.id.note_detail_images).getChildAt(0)).getChildAt(3);
        TextView label = (TextView) tag.findViewById(R.id.textOfTag);
        // The label's left drawable before playback; the wait below detects playback by its
        // change.
        Object resting = label.getCompoundDrawables()[0];
        tag.performClick();
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        Robo.await(() -> label.getCompoundDrawables()[0] != resting);
        // A second tap pauses, and a third resumes the same player: one player is created in all.
        tag.performClick();
        assertEquals(ShadowMediaPlayer.State.PAUSED, players.get(0).getState());
        tag.performClick();
        assertEquals(1, players.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
    }

    @Test
    public void audioTagPlaysOnceItsSourceLoadsAfterAFailure() {
        DataSource audio = DataSource.toDataSource("http://media.example/static/audio/note1.m4a");
        // Every attempt to load the audio source now throws this IOException.
        ShadowMediaPlayer.addException(audio, new IOException("offline"));
        NoteDetailActivity a = open(new Intent().putExtra("noteId", "1"));
        TagView tag = (TagView) ((ViewGroup) list(a, R.id.note_detail_images).getChildAt(0)).getChildAt(3);
        tag.performClick();
        // Both taps meet the failing source.
        tag.performClick();
        // the source loads now
        ShadowMediaPlayer.resetStaticState();
        ShadowMediaPlayer.addMediaInfo(audio, new ShadowMediaPlayer.MediaInfo(60000, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        tag.performClick();
        // The third tap creates exactly one new player and starts it, so the earlier failures
        // leave no stuck state.
        assertEquals(1, players.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
    }

    @Test
    public void typedCommentsShowWithTheirTextWhenTheNoteIsOpenedAgain() {
        Robo.login(7, "xiaoming");
        NoteDetailActivity a = open(new Intent().putExtra("noteId", "1"));
        CpEmoticonsKeyBoardBar bar = (CpEmoticonsKeyBoardBar) a.findViewById(R.id.kv_bar);
        a.findViewById(R.id.comment_container).performClick();
        for (String typed : new String[]{"好看吗", "在哪买的"}) {
            // Reads the count before each send, so the wait requires exactly one new row per typed
            // comment.
            int shown = list(a, R.id.comments).getAdapter().getCount();
            bar.getEt_chat().setText(typed);
            bar.getChildAt(1).performClick();
            Robo.await(() -> list(a, R.id.comments).getAdapter().getCount() == shown + 1);
        }
        ListView again = list(open(new Intent().putExtra("noteId", "1")), R.id.comments);
        // The two loaded comments plus the two typed ones. Positions 2 and 3 hold the typed texts
        // in the order they were sent.
        assertEquals(4, again.getAdapter().getCount());
        assertEquals("好看吗", Robo.text(again.getAdapter().getView(2, null, again), R.id.comment_content));
        assertEquals("在哪买的", Robo.text(again.getAdapter().getView(3, null, again), R.id.comment_content));
    }
}
