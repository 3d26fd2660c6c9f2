/*
 * Robolectric tests of the discovery tab, keyword search and its results, the related-goods grid,
 * tag pages and the interest-tag picker, all run against the backend. setUp gives each test a
 * reset backend and a logged-in member 7. Each test builds its screen directly or through
 * MainActivity, then waits until the RecyclerView has enough attached rows before reading texts,
 * drawable resource ids or the intents that taps start. Requests are checked through the queries
 * the backend recorded; the search JSON is URL-decoded before comparison. The 3000 dp tall screen
 * lets whole lists lay out, so rows can be reached with getChildAt.
 */
package com.evvaro.trueshare.activity.discovery;

import android.app.Activity;
import android.os.Looper;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvaro.trueshare.R;
import com.evvaro.trueshare.Robo;
import com.evvaro.trueshare.activity.base.WebViewActivity;
import com.evvaro.trueshare.activity.base.recyclelist.SwipeToRefreshList;
import com.evvaro.trueshare.activity.mainwindow.MainActivity;
import com.evvaro.trueshare.activity.note.detail.NoteDetailActivity;
import com.evvaro.trueshare.activity.note.view.ClearableEditText;
import com.evvaro.trueshare.activity.shop.GoodsDetailActivity;
import com.evvaro.trueshare.activity.shop.LeadingSeriesDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import backend.StandInBackend;

import static com.evvaro.trueshare.Robo.next;
import static com.evvaro.trueshare.Robo.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The discovery tab, search, related goods, the tag page and the interest picker. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h3000dp")
public class DiscoveryJobsTest {
    /**
     * Replaced in setUp before every test, so answers set in one test never reach another.
     */
    private StandInBackend backend;

    @Before
    public void setUp() {
        backend = Robo.backend();
        // Logged in before any screen is built, so the backend treats every request the screens
        // send as member 7's.
        Robo.login(7, "u7");
    }

    /**
     * Returns the resource id Robolectric records for the ImageView's current drawable, so tests
     * can compare it against R.drawable ids.
     */
    private static int drawn(View view, int id) {
        return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The i-th child of a TSHorizontalScrollView's row of items. */
    private static View strip(View scroll, int i) {
        // Assumes the scroll view has one ViewGroup child holding the items in order.
        return ((ViewGroup) ((ViewGroup) scroll).getChildAt(0)).getChildAt(i);
    }

    /**
     * Waits for attached child views, not the adapter count, so it only works for rows that fit on
     * screen; the tall screen qualifier is what makes this hold here.
     */
    private static RecyclerView list(View root, int rows) {
        RecyclerView list = (RecyclerView) root.findViewById(R.id.recycle_view_list_item);
        Robo.await(() -> list.getChildCount() >= rows);
        return list;
    }

    /**
     * Idling after the tab click runs the pending fragment transaction, so DiscoveryFragment has a
     * view. Waiting for 9 rows, and then for both items of row 3's nested list, means that row's
     * answer has been shown as well.
     */
    private View openDiscovery(MainActivity main) {
        main.findViewById(R.id.btnTabSearch).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View page = main.getFragmentManager().getFragments().stream().filter(f -> f instanceof DiscoveryFragment).findFirst().get().getView();
        RecyclerView board = list(page, 9);
        Robo.await(() -> ((RecyclerView) board.getChildAt(3).findViewById(R.id.recycle_scroll_view)).getChildCount() == 2);
        return page;
    }

    /**
     * Returns the i-th attached item of the nested horizontal list inside the given row.
     */
    private static View inner(RecyclerView list, int row, int i) {
        return ((RecyclerView) list.getChildAt(row).findViewById(R.id.recycle_scroll_view)).getChildAt(i);
    }

    @Test
    public void discoveryTabShowsStripsBoardAndPages() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View page = openDiscovery(main);
        RecyclerView list = (RecyclerView) page.findViewById(R.id.recycle_view_list_item);
        // titles[0] belongs to row 0 and is checked after the loop; titles[1..3] belong to rows 1
        // to 3.
        String[] titles = {"旗舰保健品系列", "保健品热销榜", "按类别浏览", "热门专辑"};
        int[] medals = {R.drawable.gold, R.drawable.silver, R.drawable.bronze};
        // For i = 0..2, row i+1 carries titles[i+1], and item i of row 1, the ranking strip, shows
        // medals[i], so the first three places get gold, silver and bronze in that order.
        for (int i = 0; i < 3; i++) {
            assertEquals(titles[i + 1], text(list.getChildAt(i + 1), R.id.scroll_title_view));
            assertEquals(medals[i], drawn(inner(list, 1, i), R.id.crop_view));
        }
        assertEquals(titles[0], text(list.getChildAt(0), R.id.scroll_title_view));
        // Row 4 is the first board row: it is numbered "1" and is the only one with the board
        // title view shown; row 5 has that view gone.
        View first = list.getChildAt(4);
        assertEquals("1", text(first, R.id.goods_board_number));
        assertEquals("玻尿酸原液", text(first, R.id.title));
        assertEquals("销量：980件", text(first, R.id.sold_count));
        assertEquals(View.VISIBLE, first.findViewById(R.id.beauty_board_title_view).getVisibility());
        assertEquals(View.GONE, list.getChildAt(5).findViewById(R.id.beauty_board_title_view).getVisibility());

        // the board pages on from its last row
        Robo.await(() -> list.getAdapter().getItemCount() >= 11);
        // Eleven items means a second page arrived after the first nine. The empty answer set
        // afterwards makes any further page request return "[]", so paging stops. The recorded
        // query shows the page was requested with lastRowId=105.
        backend.answer("/cpleadingseries/findMoreLeadingSeries", "[]");
        assertTrue(backend.requests().contains("GET /cpleadingseries/findMoreLeadingSeries?lastRowId=105&"));
        // Row 9 is the first row beyond the nine initial items, so it came from the second page.
        assertEquals("螺旋藻片", text(list.getChildAt(9), R.id.title));

        // a pull replaces the rows
        ((SwipeToRefreshList) page.findViewById(R.id.refresh_layout)).onRefresh();
        // onRefresh is called directly instead of through a swipe gesture. Getting back exactly 9
        // items shows the 11 earlier items were replaced, not kept.
        Robo.await(() -> list.getAdapter().getItemCount() == 9);
    }

    @Test
    public void discoveryTapsOpenSeriesGoodsCategoryTopicAndSearch() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Set before the page opens, so the board stops after its first page and row positions
        // stay fixed during the taps.
        backend.answer("/cpleadingseries/findMoreLeadingSeries", "[]");
        View page = openDiscovery(main);
        RecyclerView list = (RecyclerView) page.findViewById(R.id.recycle_view_list_item);
        // next() removes each intent it checks, so each assertion sees only the screen started by
        // the tap just before it.
        inner(list, 0, 0).performClick();
        assertEquals("1", next(main, LeadingSeriesDetailActivity.class).getStringExtra("leadingSeries_id"));
        inner(list, 1, 1).performClick();
        assertEquals("12", next(main, GoodsDetailActivity.class).getStringExtra("goodsId"));
        inner(list, 2, 0).performClick();
        // goodsType is the category's id and name joined by a comma.
        assertEquals("21,维生素", next(main, SearchResultActivity.class).getStringExtra("goodsType"));
        inner(list, 3, 1).performClick();
        // The web screen receives a relative path that carries the topic id as a query parameter.
        assertEquals("cptopic/topicDetailHtml?topicId=32", next(main, WebViewActivity.class).getStringExtra("url"));
        list.getChildAt(5).performClick();
        assertEquals("112", next(main, GoodsDetailActivity.class).getStringExtra("goodsId"));
        page.findViewById(R.id.search_textview).performClick();
        next(main, SearchActivity.class);
    }

    @Test
    public void searchOpensResultsOnlyForNonBlankText() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        TextView box = ((ClearableEditText) search.findViewById(R.id.et_text)).getEditTextView();
        // Text made only of spaces counts as blank, so the search action starts nothing.
        box.setText("   ");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertNull(shadowOf(search).getNextStartedActivity());
        // The text is passed on exactly as typed, space included; the results screen splits it
        // into keywords, as the next test's recorded query shows.
        box.setText("面膜 韩国");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("面膜 韩国", next(search, SearchResultActivity.class).getStringExtra("searchText"));
    }

    /**
     * Builds the results screen for the given search text and waits until `rows` rows are
     * attached.
     */
    private SearchResultActivity results(String text, int rows) {
        Intent intent = new Intent().putExtra("searchText", text);
        SearchResultActivity a = Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
        list(a.getWindow().getDecorView(), rows);
        return a;
    }

    /**
     * lastQuery returns the form-encoded query. Decoding it as UTF-8 makes the JSON and the
     * Chinese keywords comparable with contains.
     */
    private String searched() throws Exception {
        return URLDecoder.decode(backend.lastQuery("/cpsearch/searchAll"), "UTF-8");
    }

    @Test
    public void searchResultShowsChipsTagsGoodsNotesAndOpensThem() throws Exception {
        SearchResultActivity a = results("面膜 韩国", 5);
        // The typed text is split on the space into two keywords of type 7. The decoded query is
        // used as the assertion message, so a failure shows what was actually sent.
        assertTrue(searched(), searched().contains("{\"keywords\":[{\"name\":\"面膜\",\"type\":7},{\"name\":\"韩国\",\"type\":7}]}"));
        View chips = a.findViewById(R.id.keyword_scrollview);
        assertEquals("韩国", text(strip(chips, 1), R.id.name));
        // a chip view handed back for another row shows that row's keyword
        List<Map<String, Object>> words = new ArrayList<>();
        // The adapter is built directly with a null second argument. The view made for position 0
        // is then passed back as convertView for position 1, and it must show position 1's word,
        // so a reused chip is rebound rather than returned unchanged.
        for (String word : new String[]{"面膜", "韩国"}) words.add(Collections.singletonMap("name", word));
        SearchKeywordAdapter chipAdapter = new SearchKeywordAdapter(a, null, words);
        assertEquals("韩国", text(chipAdapter.getView(1, chipAdapter.getView(0, null, null), null), R.id.name));
        RecyclerView list = (RecyclerView) a.findViewById(R.id.recycle_view_list_item);
        // Row 0 holds the tag strip, row 1 the related-goods strip, and rows from 2 on are notes.
        assertEquals("补水面膜", text(strip(list.getChildAt(0).findViewById(R.id.scroll_view), 1), R.id.tag_name));
        View goods = list.getChildAt(1).findViewById(R.id.related_goods_scroll_view);
        assertEquals("面膜", text(strip(goods, 1), R.id.title));
        // A note cell is half the list's width, so notes are laid out two per line while the
        // strips above span the full width.
        assertEquals(list.getWidth() / 2, list.getChildAt(3).getWidth());
        assertEquals("首尔买的面膜合集", text(list.getChildAt(3), R.id.tv_name));

        list.getChildAt(2).performClick();
        assertEquals("61", next(a, NoteDetailActivity.class).getStringExtra("noteId"));
        strip(goods, 0).findViewById(R.id.row).performClick();
        assertEquals("103", next(a, GoodsDetailActivity.class).getStringExtra("goodsId"));
        // The intent built by "more goods" is used as-is to open the grid below, so its extras are
        // whatever the results screen put in.
        list.getChildAt(1).findViewById(R.id.more_goods).performClick();
        Intent more = next(a, SearchRelateGoodsActivity.class);

        // the related goods grid, opened with the intent "more" built
        SearchRelateGoodsActivity grid = Robolectric.buildActivity(SearchRelateGoodsActivity.class, more).setup().get();
        // Item 0 of the grid is a full-width header and item 1 is the first goods cell, at half
        // width.
        RecyclerView goodsList = list(grid.getWindow().getDecorView(), 2);
        assertEquals(goodsList.getWidth() / 2, goodsList.getChildAt(1).getWidth());
        assertEquals("面膜", text(goodsList.getChildAt(1), R.id.top_title));
        goodsList.getChildAt(1).performClick();
        assertEquals("306", next(grid, GoodsDetailActivity.class).getStringExtra("goodsId"));
    }

    @Test
    public void tagAddsAKeywordAndRemovingChipsSearchesAgainUntilTheLastClosesThePage() throws Exception {
        SearchResultActivity a = results("面膜", 5);
        RecyclerView list = (RecyclerView) a.findViewById(R.id.recycle_view_list_item);
        // Cleared after the first results loaded, so awaitRequest and searched() can only match
        // the search the tag tap triggers.
        backend.reset();
        // Tapping tag 1 adds it as a type 3 keyword, with its count and id, after the typed
        // keyword; the search runs again with both.
        strip(list.getChildAt(0).findViewById(R.id.scroll_view), 1).performClick();
        Robo.awaitRequest(backend, "/cpsearch/searchAll");
        assertTrue(searched(), searched().contains("{\"name\":\"面膜\",\"type\":7},{\"name\":\"补水面膜\",\"count\":6,\"id\":44,\"type\":3}"));
        View chips = a.findViewById(R.id.keyword_scrollview);
        Robo.await(() -> ((ViewGroup) ((ViewGroup) chips).getChildAt(0)).getChildCount() == 2);
        // Settled so the answer to this search cannot arrive after the next reset and be mistaken
        // for the next search's answer.
        Robo.settle();

        backend.reset();
        // Removing the first chip searches again with only the tag keyword left.
        strip(chips, 0).findViewById(R.id.remove).performClick();
        Robo.awaitRequest(backend, "/cpsearch/searchAll");
        assertTrue(searched(), searched().startsWith("searchText={\"keywords\":[{\"name\":\"补水面膜\""));
        Robo.await(() -> ((ViewGroup) ((ViewGroup) chips).getChildAt(0)).getChildCount() == 1);
        Robo.settle();
        // With one chip left, removing it closes the page instead of searching with no keywords.
        strip(chips, 0).findViewById(R.id.remove).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void removingTheWordThatFoundGoodsLeavesNoGoodsShown() {
        // With both words the goods strip in row 1 is shown; removing chip 0 searches with the
        // second word alone, which holds no goods, so the strip must end up hidden.
        SearchResultActivity a = results("面膜 首尔", 4);
        RecyclerView list = (RecyclerView) a.findViewById(R.id.recycle_view_list_item);
        assertTrue(list.getChildAt(1).findViewById(R.id.related_goods_scroll_view).isShown());
        backend.reset();
        strip(a.findViewById(R.id.keyword_scrollview), 0).findViewById(R.id.remove).performClick();
        Robo.awaitRequest(backend, "/cpsearch/searchAll");
        Robo.settle();
        // isShown is read only after the rebound list has finished its pending layout.
        Robo.await(() -> !list.isLayoutRequested());
        assertFalse(list.getChildAt(1).findViewById(R.id.related_goods_scroll_view).isShown());
    }

    @Test
    public void tagPageShowsTheTagsNotes() throws Exception {
        // The tag id goes in as a string and the type as an int; the recorded search must carry
        // the id quoted ("41") and the type as the number 3.
        Intent intent = new Intent().putExtra("tagId", "41").putExtra("tagName", "面膜").putExtra("tagType", 3);
        TagDiscoveryActivity a = Robolectric.buildActivity(TagDiscoveryActivity.class, intent).setup().get();
        RecyclerView list = list(a.getWindow().getDecorView(), 3);
        assertEquals("面膜", text(a.getWindow().getDecorView(), R.id.tv_title));
        assertTrue(searched(), searched().contains("\"id\":\"41\"") && searched().contains("\"type\":3"));
        assertEquals("熬夜后的急救面膜", text(list.getChildAt(2), R.id.tv_name));
        list.getChildAt(2).performClick();
        assertEquals("63", next(a, NoteDetailActivity.class).getStringExtra("noteId"));
    }

    @Test
    public void interestButtonCountsDownFromFiveThenFollowsAndOpensMain() {
        InterestTagSelectActivity a = Robolectric.buildActivity(InterestTagSelectActivity.class).setup().get();
        // Each cell is a third of the list's width, so the picker has three columns; ten cells are
        // attached before any taps.
        RecyclerView list = list(a.getWindow().getDecorView(), 10);
        assertEquals(list.getWidth() / 3, list.getChildAt(1).getWidth());
        assertEquals("美妆", text(list.getChildAt(1), R.id.tv_title));
        TextView button = (TextView) a.findViewById(R.id.follow_button);
        // One tick shows the button with four more still needed. Tapping it then starts nothing,
        // and unticking the same cell brings the count back to five.
        list.getChildAt(1).performClick();
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals("还需选择4个", button.getText().toString());
        button.performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
        list.getChildAt(1).performClick();
        assertEquals("还需选择5个", button.getText().toString());
        // Ticking cells 1 to 5 reaches the required five, so the label changes from the countdown
        // to the follow label.
        for (int i = 1; i <= 5; i++) {
            list.getChildAt(i).performClick();
        }
        assertEquals("关注", button.getText().toString());
        // a sixth tag ticked and unticked leaves five: the button still follows
        list.getChildAt(6).performClick();
        // Unticking undoes the sixth tick, so the count is exactly five again.
        list.getChildAt(6).performClick();
        assertEquals("关注", button.getText().toString());
        // a redrawn cell keeps its tick
        list.getAdapter().notifyDataSetChanged();
        // notifyDataSetChanged rebinds every cell; cell 1 still showing the checked drawable shows
        // the tick is kept with the data, not only in the view.
        Robo.await(() -> !list.isLayoutRequested());
        assertEquals(R.drawable.checked, drawn(list.getChildAt(1), R.id.iv_checked));
        button.performClick();
        // The follow tap opens MainActivity and sends the ticked ids comma-joined (%2C is the
        // encoded comma): tags 1 to 5, matching cells 1 to 5.
        next(a, MainActivity.class);
        Robo.awaitRequest(backend, "/cpme/addInterestTagPair");
        assertEquals("interestTagIdList=1%2C2%2C3%2C4%2C5&", backend.lastQuery("/cpme/addInterestTagPair"));
        // the picker opened again shows the chosen tags ticked
        Robo.settle();
        // The add request is settled before the picker opens again, so the new picker loads the
        // saved choices: cell 5 ticked, cell 6 not.
        RecyclerView again = list(Robolectric.buildActivity(InterestTagSelectActivity.class).setup().get().getWindow().getDecorView(), 10);
        assertEquals(R.drawable.checked, drawn(again.getChildAt(5), R.id.iv_checked));
        assertTrue(drawn(again.getChildAt(6), R.id.iv_checked) != R.drawable.checked);
    }

    @Test
    public void aWordOneGoodsHoldsFindsThatGoodsAloneAndAWordNoneHoldsFindsNothing() {
        // A word that matches one goods item gives exactly that item in the strip, and only two
        // rows in total, so no notes are shown.
        RecyclerView list = (RecyclerView) results("巧克力", 2).findViewById(R.id.recycle_view_list_item);
        View goods = list.getChildAt(1).findViewById(R.id.related_goods_scroll_view);
        assertEquals(1, ((ViewGroup) ((ViewGroup) goods).getChildAt(0)).getChildCount());
        assertEquals("进口黑巧克力礼盒", text(strip(goods, 0), R.id.title));
        assertEquals(2, list.getAdapter().getItemCount());

        // A word that matches nothing still gives the two strip rows, but with the related label
        // gone and an empty tag strip.
        list = (RecyclerView) results("火星", 2).findViewById(R.id.recycle_view_list_item);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.related_label).getVisibility());
        View tags = list.getChildAt(0).findViewById(R.id.scroll_view);
        assertEquals(0, ((ViewGroup) ((ViewGroup) tags).getChildAt(0)).getChildCount());
    }
}
