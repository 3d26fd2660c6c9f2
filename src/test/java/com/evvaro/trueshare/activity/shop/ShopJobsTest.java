/*
 * Robolectric tests for the shop tab in MainActivity and for the sale-event, series, goods-detail
 * and make-up goods screens, run against a backend that records requests as "METHOD path?query"
 * strings and can be told what to answer. setUp logs in as member 7 before each test. The helpers
 * start screens through setup(), read the next started intent from an activity's shadow, and wait
 * through Robo.await until rows are laid out or a request is seen. The tall screen set in the
 * config lets many rows lay out at once, which the child-count waits and the getChildAt positions
 * rely on.
 */
package com.evvaro.trueshare.activity.shop;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evvaro.trueshare.R;
import com.evvaro.trueshare.Robo;
import com.evvaro.trueshare.activity.SplashActivity;
import com.evvaro.trueshare.activity.base.WeixinShareActivity;
import com.evvaro.trueshare.activity.base.recyclelist.SwipeToRefreshList;
import com.evvaro.trueshare.activity.discovery.SearchActivity;
import com.evvaro.trueshare.activity.mainwindow.MainActivity;
import com.evvaro.trueshare.activity.note.detail.NoteDetailActivity;
import com.evvaro.trueshare.activity.shop.groupbuy.GroupBuyDetailActivity;
import com.evvaro.trueshare.activity.shop.order.CartActivity;
import com.evvaro.trueshare.util.TimeUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.StandInBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The shop tab, sale events, series, goods detail and make-up goods. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h3000dp")
public class ShopJobsTest {
    /**
     * Set before each test in setUp and read by the tests to inspect requests and override
     * answers.
     */
    private StandInBackend backend;

    @Before
    public void setUp() {
        backend = Robo.backend();
        Robo.login(7, "u7");
    }

    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup() runs the screen through create, start and resume, so its views and first
        // requests exist on return.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static Intent next(Activity activity) {
        // Each call takes the next started intent off the activity's queue, so calls must follow
        // the order of the taps.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void assertStarted(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The 全部 page's list (its fragment's view is rebuilt once the types arrive). */
    private static RecyclerView allList(MainActivity main) {
        // A FragmentPagerAdapter tags its fragments "android:switcher:" followed by the pager id
        // and the position, so position 0 is the 全部 page. Its view can be null before it is
        // created or while it is being rebuilt.
        View page = ((FragmentActivity) main).getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewPager + ":0").getView();
        return page == null ? null : (RecyclerView) page.findViewById(R.id.recycle_view_list_item);
    }

    /** Opens the shop tab as a user does and waits until the 全部 list shows all its rows. */
    private MainActivity openShop() {
        MainActivity main = start(MainActivity.class, new Intent());
        // The tab is tapped as a user would, so the shop page opens and asks for its types.
        main.findViewById(R.id.btnTabShop).performClick();
        // Four pager pages mean the types have arrived. A non-null list with at least seven
        // laid-out children means the 全部 page has been rebuilt and filled.
        Robo.await(() -> main.findViewById(R.id.viewPager) != null
                && ((ViewPager) main.findViewById(R.id.viewPager)).getAdapter().getCount() == 4 && allList(main) != null
                && allList(main).getChildCount() >= 7);
        return main;
    }

    /** A detail screen's list, once it shows at least this many rows. */
    private static RecyclerView list(Activity activity, int rows) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycle_view_list_item);
        // The wait is on laid-out children rather than on the adapter count, so the rows can be
        // read by position straight away.
        Robo.await(() -> list.getChildCount() >= rows);
        return list;
    }

    /** With no goods left on the server, a pull leaves only the header image. */
    private void pullToRefreshReplaces(Activity activity, String fresh, String more) {
        // Both the fresh and the more answers are empty, so after the pull no goods remain and
        // paging cannot add any, leaving a count of 1 for the header image.
        backend.answer(fresh, "[]");
        backend.answer(more, "[]");
        ((SwipeToRefreshList) activity.findViewById(R.id.refresh_layout)).onRefresh();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycle_view_list_item);
        Robo.await(() -> list.getAdapter().getItemCount() == 1);
    }

    private GoodsDetailActivity goods(String id) {
        // goodsName is passed as well, but the wait is on goods_title, which is filled only once
        // the goods detail answer arrives.
        Intent intent = new Intent().putExtra("goodsId", id).putExtra("goodsName", "今日明星面霜");
        GoodsDetailActivity activity = start(GoodsDetailActivity.class, intent);
        Robo.await(() -> text(activity, R.id.goods_title).length() > 0);
        return activity;
    }

    @Test
    public void shopTabShowsTypeTabsSectionsGoodsAndPages() {
        MainActivity main = openShop();
        // The tab strip's first child holds the tab views, one per page, giving four.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(0);
        assertEquals(4, tabs.getChildCount());
        assertEquals("服妆", ((TextView) tabs.getChildAt(1)).getText().toString());
        // Every page first asks for fresh goods with an empty firstRowId; the type pages also send
        // their wholeTypeId, 1 here.
        assertTrue(backend.requests().contains("GET /cpshop/findFreshGoods?firstRowId=&"));
        assertTrue(backend.requests().contains("GET /cpshop/findFreshGoods?firstRowId=&wholeTypeId=1&"));

        // star, sale event, group buy across both columns, then goods two by two; the last ones page on
        RecyclerView list = allList(main);
        // The list is a two-column grid: the first three rows span the full width, and each goods
        // row takes half.
        int width = list.getWidth();
        for (int i = 0; i < 3; i++) {
            assertEquals(width, list.getChildAt(i).getWidth());
        }
        assertEquals(width / 2, list.getChildAt(3).getWidth());
        Robo.await(() -> list.getAdapter().getItemCount() >= 9);
        // Paging starts after the last shown goods, 204, and then asks again from 207. That page
        // is empty, so the count stays at 9.
        assertTrue(backend.requests().contains("GET /cpshop/findMoreGoods?lastRowId=204&"));
        // the list ends after its six goods: the next page is empty
        Robo.await(() -> "lastRowId=207&".equals(backend.lastQuery("/cpshop/findMoreGoods")));
        // Settling lets the empty answer arrive, so the count check is final.
        Robo.settle();
        assertEquals(9, list.getAdapter().getItemCount());

        main.findViewById(R.id.iv_first_action).performClick();
        assertStarted(SearchActivity.class, next(main));
        main.findViewById(R.id.iv_second_action).performClick();
        assertStarted(CartActivity.class, next(main));
        // There is no assert here; the tap only has to complete without throwing.
        main.findViewById(R.id.tv_right).performClick(); // the right action goes to the page shown
    }

    @Test
    public void shopLeftBeforeItsTypesComeIsLetGo() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.btnTabShop).performClick();
        // Idling the looper opens the shop page and sends the types request before the screen is
        // torn down.
        shadowOf(Looper.getMainLooper()).idle(); // the shop page opens and asks for the types
        // The screen is destroyed before the types answer arrives. The test asserts nothing and
        // passes as long as delivering that late answer throws nothing.
        controller.pause().stop().destroy();
        Robo.awaitRequest(backend, "/cpshop/wholeTypes");
        Robo.settle();
    }

    @Test
    public void shopTabTapsOpenGoodsSaleEventsAndGroupBuys() {
        MainActivity main = openShop();
        RecyclerView list = allList(main);
        // Row 0 is today's star goods, 201.
        list.getChildAt(0).findViewById(R.id.iv_img).performClick();
        assertEquals("201", next(main).getStringExtra("goodsId"));

        View event = list.getChildAt(1);
        event.findViewById(R.id.iv_img).performClick();
        Intent intent = next(main);
        assertStarted(SaleEventDetailActivity.class, intent);
        assertEquals("11", intent.getStringExtra("sale_event_id"));
        // The sale event's goods strip has four children: the first opens goods 221, and the
        // fourth opens the sale event instead of a goods.
        ViewGroup strip = (ViewGroup) ((ViewGroup) event.findViewById(R.id.goodsList)).getChildAt(0);
        assertEquals(4, strip.getChildCount());
        strip.getChildAt(0).performClick();
        intent = next(main);
        assertStarted(GoodsDetailActivity.class, intent);
        assertEquals("221", intent.getStringExtra("goodsId"));
        strip.getChildAt(3).performClick();
        assertStarted(SaleEventDetailActivity.class, next(main));

        list.getChildAt(2).findViewById(R.id.groupbuy_item).performClick();
        intent = next(main);
        assertStarted(GroupBuyDetailActivity.class, intent);
        assertEquals("21", intent.getStringExtra("groupBuyId"));

        // Row 4 holds goods 202, the second goods row after the three full-width rows.
        list.getChildAt(4).findViewById(R.id.goods_info_row).performClick();
        intent = next(main);
        assertStarted(GoodsDetailActivity.class, intent);
        assertEquals("202", intent.getStringExtra("goodsId"));
    }

    @Test
    public void refreshWithoutTodaysStarKeepsGoodsInOneColumn() {
        MainActivity main = openShop();
        // A null answer for today's sale means the refreshed list has no star row at the top.
        backend.answer("/cpsaleevent/findTodaySale", "null");
        RecyclerView list = allList(main);
        // The refresh layout is found from the list's grandparent, which contains the list.
        SwipeToRefreshList swipe = (SwipeToRefreshList) ((View) list.getParent().getParent()).findViewById(R.id.refresh_layout);
        swipe.onRefresh();
        // The inner spinner stopping marks the end of the refresh, after which the span lookup
        // reflects the new rows.
        Robo.await(() -> !((SwipeRefreshLayout) swipe.findViewById(R.id.inner_refresh_layout)).isRefreshing());
        GridLayoutManager grid = (GridLayoutManager) list.getLayoutManager();
        // After the refresh, position 1 spans both columns and position 2 takes one.
        assertEquals(2, grid.getSpanSizeLookup().getSpanSize(1));
        assertEquals(1, grid.getSpanSizeLookup().getSpanSize(2));
    }

    @Test
    public void failedGoodsPageDoesNotStopPaging() {
        // Every more-goods request now fails with rCode 500, and each failure shows a toast.
        backend.answer("/cpshop/findMoreGoods", "{\"rCode\":500,\"msg\":\"\"}");
        MainActivity main = openShop();
        // every shown page asks its next page; the 全部 list's answer is in once each ask has its toast
        Robo.await(() -> backend.requests().contains("GET /cpshop/findMoreGoods?lastRowId=204&")
                && ShadowToast.shownToastCount() >= backend.requests().stream().filter(r -> r.startsWith("GET /cpshop/findMoreGoods?")).count());
        // The reset lifts the error. notifyDataSetChanged rebinds the rows, and the new more-goods
        // request shows that paging still runs after a failed page.
        backend.reset();
        RecyclerView list = allList(main);
        list.getAdapter().notifyDataSetChanged();
        Robo.awaitRequest(backend, "/cpshop/findMoreGoods");
    }

    @Test
    public void saleEventShowsImageAndGoodsPagesAndRefreshReplacesThem() {
        Intent intent = new Intent().putExtra("sale_event_id", "11").putExtra("sale_event_name", "冬季特卖");
        SaleEventDetailActivity activity = start(SaleEventDetailActivity.class, intent);
        assertEquals("冬季特卖", text(activity, R.id.tv_title));
        // Four laid-out rows, the header image request and the page from lastRowId 3 together show
        // the image is loaded and paging has started.
        RecyclerView list = list(activity, 4);
        Robo.awaitRequest(backend, "/static/saleevent/event11.png");
        Robo.await(() -> list.getAdapter().getItemCount() >= 5);
        assertTrue(backend.requests().contains("GET /cpsaleevent/findMoreGoodsOfSaleEvent?lastRowId=3&saleEventId=11&"));

        // Pulling with both answers empty leaves only the header image, so the refresh replaces
        // the goods instead of adding to them.
        pullToRefreshReplaces(activity, "/cpsaleevent/findFreshGoodsOfSaleEvent", "/cpsaleevent/findMoreGoodsOfSaleEvent");
    }

    @Test
    public void seriesShowsImageAndGoodsPages() {
        Intent intent = new Intent().putExtra("leadingSeries_id", "1").putExtra("leadingSeries_name", "日本保健系列");
        LeadingSeriesDetailActivity activity = start(LeadingSeriesDetailActivity.class, intent);
        assertEquals("日本保健系列", text(activity, R.id.tv_title));
        RecyclerView list = list(activity, 4);
        // The series screen is checked the same way as the sale event, with its own image path and
        // paging parameters.
        Robo.awaitRequest(backend, "/static/leadingseries/series1.png");
        Robo.await(() -> list.getAdapter().getItemCount() >= 5);
        assertTrue(backend.requests().contains("GET /cpleadingseries/findMoreGoodsOfLeadingSeries?lastRowId=3&leadingSeriesId=1&"));
        pullToRefreshReplaces(activity, "/cpleadingseries/findFreshGoodsOfLeadingSeries", "/cpleadingseries/findMoreGoodsOfLeadingSeries");
    }

    @Test
    public void goodsDetailFromALinkShowsGoodsCartNotesBrandAndShares() {
        // maxTime is the current time, so the cart timer shows a value starting with 29: and the
        // badge shows a count of 2.
        backend.answer("/cpcart/cartCountAndTime", "{\"count\":2,\"maxTime\":\"" + TimeUtil.now() + "\"}");
        // The goods id and title come from the link's query, not from extras, as the goodsDetail
        // query and the title text show.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("trueshare://goods?id=201&title=面霜"));
        GoodsDetailActivity activity = start(GoodsDetailActivity.class, intent);
        Robo.await(() -> text(activity, R.id.goods_title).length() > 0);
        assertEquals("面霜", text(activity, R.id.tv_title));
        assertEquals("goodsId=201&", backend.lastQuery("/cpshop/goodsDetail"));
        assertEquals("￥99", text(activity, R.id.id_price));
        assertEquals("￥199", text(activity, R.id.id_market_price));
        assertEquals("5折", text(activity, R.id.id_discount));
        assertEquals("今日明星面霜，品质之选", text(activity, R.id.goods_desc));
        assertEquals("Evvaro", text(activity, R.id.brand_name));
        assertEquals(2, ((ListView) activity.findViewById(R.id.goods_detail_images)).getAdapter().getCount());
        Robo.await(() -> "2".equals(text(activity, R.id.badge_cart)));
        Robo.await(() -> text(activity, R.id.cart_timer).startsWith("29:"));

        ListView notes = (ListView) activity.findViewById(R.id.relate_note_listview);
        ListAdapter adapter = notes.getAdapter();
        assertEquals(2, adapter.getCount());
        // The row is built straight from the adapter with getView, so its click can be tested
        // without the ListView laying it out.
        adapter.getView(0, null, notes).findViewById(R.id.row).performClick();
        Intent note = next(activity);
        assertStarted(NoteDetailActivity.class, note);
        assertEquals("301", note.getStringExtra("noteId"));

        activity.findViewById(R.id.tv_right).performClick();
        Intent share = next(activity);
        assertStarted(WeixinShareActivity.class, share);
        // The share link carries the goods id and invitorId 7, the member logged in by setUp.
        assertTrue(share.getStringExtra("webpageUrl").endsWith("goodsId=201&invitorId=7"));
        // With items already in the cart, the add-to-cart bar button opens the cart screen.
        activity.findViewById(R.id.id_addtocart).performClick();
        assertStarted(CartActivity.class, next(activity));
    }

    @Test
    public void addToCartAnswersBumpTheBadgeOrTellWhy() {
        GoodsDetailActivity activity = goods("201");
        // the pieces in the cart: one goods once, another twice
        Robo.await(() -> "3".equals(text(activity, R.id.badge_cart)));
        View buy = activity.findViewById(R.id.add_to_cart_button);
        buy.performClick();
        Robo.await(() -> "4".equals(text(activity, R.id.badge_cart)));
        assertTrue(backend.lastQuery("/auction/newCart").contains("201"));
        assertEquals("已加入购物车", ShadowToast.getTextOfLatestToast());
        Robo.await(() -> text(activity, R.id.cart_timer).startsWith("29:"));

        // The result codes 3001 and 3004 each produce their own toast, and the badge stays at 4.
        backend.answer("/auction/newCart", "{\"resultCode\":3001}");
        buy.performClick();
        Robo.await(() -> "超出限购数量".equals(ShadowToast.getTextOfLatestToast()));
        backend.answer("/auction/newCart", "{\"resultCode\":3004}");
        buy.performClick();
        Robo.await(() -> "商品已下架".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("4", text(activity, R.id.badge_cart));
        // A second goods screen shows the same badge count, so the cart count is not tied to one
        // goods.
        GoodsDetailActivity next = goods("202");
        Robo.await(() -> "4".equals(text(next, R.id.badge_cart)));
    }

    @Test
    public void outOfStockOrOffSaleGoodsCannotBeBought() {
        // Goods 204 and 208 are answered as not buyable, so the buy button shows its waiting text
        // and is disabled.
        for (String id : new String[]{"204", "208"}) {
            GoodsDetailActivity activity = goods(id);
            TextView buy = (TextView) activity.findViewById(R.id.add_to_cart_button);
            assertEquals("等待上线", buy.getText().toString());
            assertFalse(buy.isEnabled());
        }
    }

    @Test
    public void wishButtonTogglesTheWishListThatReopeningShows() {
        start(GoodsDetailActivity.class, new Intent()).findViewById(R.id.add_to_wish_button).performClick();
        // A screen without a goodsId sends no wish request at all.
        assertNull(backend.lastQuery("/collection/addWishItem")); // no goods, no wish
        goods("201").findViewById(R.id.add_to_wish_button).performClick();
        Robo.settle();
        // Reopening the screen shows the wish state read back from the server, and tapping again
        // removes it.
        GoodsDetailActivity activity = goods("201");
        assertEquals("已加入心愿单", text(activity, R.id.add_to_wish_button));
        activity.findViewById(R.id.add_to_wish_button).performClick();
        Robo.settle();
        assertEquals("加入心愿单", text(goods("201"), R.id.add_to_wish_button));
    }

    @Test
    public void linkedGoodsPageHasNoWishSharesToWeChatAndLeavesToTheLauncher() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("trueshare://goods/201")).putExtra("goodsId", "201");
        GoodsGrouponActivity activity = start(GoodsGrouponActivity.class, intent);
        Robo.await(() -> text(activity, R.id.goods_title).length() > 0);
        // The groupon screen hides the wish button.
        assertEquals(View.GONE, activity.findViewById(R.id.add_to_wish_button).getVisibility());
        ListView images = (ListView) activity.findViewById(R.id.goods_detail_images);
        // Building the first image row through the adapter starts that image's download, which the
        // next line waits for.
        images.getAdapter().getView(0, null, images);
        Robo.awaitRequest(backend, "/static/goods/goods201.png");

        activity.findViewById(R.id.tv_right).performClick();
        // Sharing shows a loading dialog that hides again once the share is prepared.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        Robo.await(() -> !loading.isShowing());

        // A screen opened from a link starts SplashActivity when finished. The same screen started
        // in-app with only an extra still loads its goods.
        activity.finish();
        assertStarted(SplashActivity.class, next(activity));
        GoodsGrouponActivity inApp = start(GoodsGrouponActivity.class, new Intent().putExtra("goodsId", "202"));
        Robo.await(() -> text(inApp, R.id.goods_title).length() > 0);
    }

    @Test
    public void makeUpGoodsListPagesAndOpensGoods() {
        // cartAmount is the cart total the make-up goods list starts from.
        Intent intent = new Intent().putExtra("cartAmount", 80.0);
        CoudanGoodsListActivity activity = start(CoudanGoodsListActivity.class, intent);
        assertEquals("凑单", text(activity, R.id.tv_title));
        RecyclerView list = list(activity, 3);
        // Goods take half the width, as on the shop tab's grid.
        assertEquals(list.getWidth() / 2, list.getChildAt(0).getWidth());
        Robo.await(() -> list.getAdapter().getItemCount() >= 4);
        // Paging starts after the third goods, and tapping the first row opens goods 231.
        assertTrue(backend.requests().contains("GET /cpshop/findMoreCoudanGoods?lastRowId=3&"));
        list.getChildAt(0).findViewById(R.id.goods_info_row).performClick();
        Intent goods = next(activity);
        assertStarted(GoodsDetailActivity.class, goods);
        assertEquals("231", goods.getStringExtra("goodsId"));
    }
}
