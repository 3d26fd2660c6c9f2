/*
 * Drives the shop's cart, coupon, checkout, payment, address, order and group-buy screens end to
 * end under Robolectric, against a backend that records each request's query and can be given a
 * fixed answer per path. Each test opens screens through Robolectric, waits through Robo for their
 * loads, then taps views and checks the text shown, the request sent or the next screen started.
 * Screens never launch one another here: a started intent is captured, checked against its class
 * and opened by hand, and results go back through receiveResult. setUp logs in as user 7 before
 * every test, and several tests switch to user 8 or 24 part-way.
 */
package com.evvaro.trueshare.activity.shop.order;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evvaro.trueshare.R;
import com.evvaro.trueshare.Robo;
import com.evvaro.trueshare.activity.mine.InviteFriActivity;
import com.evvaro.trueshare.activity.mine.UserActivity;
import com.evvaro.trueshare.activity.mymessage.chat.ChatActivity;
import com.evvaro.trueshare.activity.shop.CoudanGoodsListActivity;
import com.evvaro.trueshare.activity.shop.GoodsDetailActivity;
import com.evvaro.trueshare.activity.shop.MyCouponsActivity;
import com.evvaro.trueshare.activity.shop.groupbuy.ConfirmGrouponActivity;
import com.evvaro.trueshare.activity.shop.groupbuy.GroupBuyDetailActivity;
import com.evvaro.trueshare.activity.shop.groupbuy.GrouponDetailActivity;
import com.evvaro.trueshare.activity.shop.groupbuy.MyGrouponsActivity;
import com.evvaro.trueshare.model.MemberAddress;
import com.evvaro.trueshare.provider.alipay.AlipayPayer;
import com.evvaro.trueshare.wxapi.WXEntryActivity;
import com.evvaro.trueshare.wxapi.WXPayEntryActivity;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import backend.StandInBackend;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Cart, coupons, checkout and payment, addresses, orders, group buys. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h3000dp")
public class OrderJobsTest {
    /**
     * Set in setUp from Robo; sent, failAlipaySign and the tests read its recorded queries and set
     * its answers through it.
     */
    private StandInBackend backend;

    /**
     * Runs before each test: takes the backend, logs in as user 7, whose cart, coupons and
     * addresses the assertions below expect, then clears the broadcast manager singleton.
     */
    @Before
    public void setUp() throws ReflectiveOperationException {
        backend = Robo.backend();
        Robo.login(7, null);
        // The in-app broadcasts' manager outlives a test, and with it the pay screens earlier tests left open.
        Field manager = LocalBroadcastManager.class.getDeclaredField("mInstance");
        // The field is private and static, so it is opened with setAccessible and written with a
        // null receiver; the next getInstance call then builds a new manager with no receivers
        // registered.
        manager.setAccessible(true);
        manager.set(null, null);
    }

    /**
     * Some tests force Alipay payment to succeed; clearing the flag here restores the failing
     * default that payNeedsAddressAlipayUnpaidOrPaid relies on before it sets the flag itself.
     */
    @After
    public void tearDown() {
        AlipayPayer.setPaidForTest(false);
    }

    /**
     * Binding row 1 into the view first bound for row 0 checks that the adapter restores the minus
     * button when it reuses a row; if the disabled state from the line of one carried over, no
     * changeQuantity=-1 request would go out.
     */
    @Test
    public void cartRowReusedForALineOfTwoCanStepDown() {
        CartActivity cart = cart();
        ListView list = (ListView) cart.findViewById(R.id.goods_item_list);
        View row = row(cart, R.id.goods_item_list, 0); // a line of 1: minus off
        list.getAdapter().getView(1, row, list); // the row now shows the line of 2
        tap(row, R.id.minus);
        assertTrue(sent("/cpcart/modifyNumOfCart").contains("changeQuantity=-1"));
    }

    /**
     * The ￥218.0 subtotal plus the ￥10.0 shipping fee shown in
     * confirmOrderShowsOrderAndPickedAddress gives the ￥228.0 total, so the subtotal leaves
     * shipping out.
     */
    @Test
    public void confirmOrderSubtotalIsTheGoodsAmount() {
        ConfirmOrderActivity order = confirmOrder();
        assertEquals("￥218.0 ￥228.0", text(order, R.id.subtotal_price) + " " + text(order, R.id.total_price));
    }

    /**
     * Two plus taps take the count to 3, and 29.9 times 3 must show as ￥89.7, one decimal, rather
     * than as the raw double product; one minus tap then gives 29.9 times 2, ￥59.8.
     */
    @Test
    public void groupTotalOfThreeIsRounded() {
        ConfirmGrouponActivity start = open(ConfirmGrouponActivity.class,
                new Intent().putExtra("groupBuyId", "21").putExtra("isStarting", true));
        awaitText(start, R.id.total_price, "￥29.9");
        View line = row(start, R.id.order_items, 0);
        tap(line, R.id.plus);
        tap(line, R.id.plus);
        assertEquals("￥89.7", text(start, R.id.total_price));
        tap(line, R.id.minus);
        assertEquals("￥59.8", text(start, R.id.total_price));
    }

    /**
     * setup() runs create, start, resume and makes the screen visible, so the returned screen has
     * its views inflated and its first loads already started.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Takes either a screen or a row view, so the same helpers work on whole screens and on
     * adapter rows that are attached to no window.
     */
    private static View find(Object root, int id) {
        return root instanceof Activity ? ((Activity) root).findViewById(id) : ((View) root).findViewById(id);
    }

    /**
     * Throws ClassCastException if the id names a view that is not a TextView, and
     * NullPointerException if the root holds no view with that id.
     */
    private static String text(Object root, int id) {
        return ((TextView) find(root, id)).getText().toString();
    }

    /**
     * performClick runs the click listener at once; any request it starts is awaited separately by
     * the caller.
     */
    private static void tap(Object root, int id) {
        find(root, id).performClick();
    }

    /**
     * The match is exact, so a screen still showing an older value keeps the wait going instead of
     * passing early.
     */
    private static void awaitText(Activity activity, int id, String expected) {
        Robo.await(() -> expected.equals(text(activity, id)));
    }

    /**
     * Checks only the view's own visibility, not its parents'; tests that need the view really on
     * screen use isShown instead.
     */
    private static void awaitShown(Activity activity, int id) {
        Robo.await(() -> find(activity, id).getVisibility() == View.VISIBLE);
    }

    /** Row i of a list, as its adapter binds it once the data is in. */
    private static View row(Activity activity, int list, int i) {
        // The adapter may only be set once the data arrives, so both its presence and its count
        // are awaited; getView with a null convertView then inflates a fresh row that is not among
        // the ListView's children, and taps on it reach its listeners directly.
        ListView view = (ListView) activity.findViewById(list);
        Robo.await(() -> view.getAdapter() != null && view.getAdapter().getCount() > i);
        return view.getAdapter().getView(i, null, view);
    }

    /** The next screen the activity starts, checked against its class. */
    private static Intent started(Activity activity, Class<?> screen) {
        // A one-element array carries the intent out of the lambda, which cannot assign a local;
        // getNextStartedActivity removes the intent it returns, so each call consumes one started
        // screen in order and a later assertNull sees whatever is left.
        Intent[] next = new Intent[1];
        Robo.await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(screen.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /**
     * Consumes the next started intent like started, so it also fails if the next screen is of
     * another class.
     */
    private static String extra(Activity activity, Class<?> screen, String key) {
        return started(activity, screen).getStringExtra(key);
    }

    /**
     * Waits for a request on the path, then returns that path's last query, which tests compare in
     * the key=value& form, for example cartId=503&.
     */
    private String sent(String path) {
        Robo.awaitRequest(backend, path);
        return backend.lastQuery(path);
    }

    /**
     * Only the latest toast is compared, so a toast replaced by another before the check is never
     * seen.
     */
    private static void awaitToast(String text) {
        Robo.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Clicks the positive button of the most recent alert; delete prompts send nothing until this
     * click, as the assertNull checks before it show.
     */
    private static void confirmDialog() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /**
     * Used where an alert takes the place of the expected next step, such as paying with no
     * address or picking a coupon before binding.
     */
    private static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Scans every broadcast the application has recorded, not only the last, so the check holds
     * even when other broadcasts follow.
     */
    private static boolean broadcast(String action) {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().anyMatch(i -> action.equals(i.getAction()));
    }

    /**
     * A non-empty total is the sign that the cart's first load is on screen; every cart test
     * starts from this point.
     */
    private static CartActivity cart() {
        CartActivity cart = open(CartActivity.class, new Intent());
        Robo.await(() -> text(cart, R.id.total_price).length() > 0);
        return cart;
    }

    /**
     * Order 20261214001 is the unpaid order the pay and detail tests reuse.
     */
    private static ConfirmOrderActivity confirmOrder() {
        ConfirmOrderActivity order = open(ConfirmOrderActivity.class, new Intent().putExtra("orderSn", "20261214001"));
        Robo.await(() -> text(order, R.id.total_price).length() > 0);
        return order;
    }

    /**
     * In user 7's cart, row 1 is the second goods line and the expired list's first row offers
     * re-adding. The gap text is a worked pair: 218 of goods plus the 81.0 still to buy makes 299,
     * and in twoGoodsAddedSettleIntoMyOrdersAndLeaveTheCart 228 plus 71.0 also makes 299; the
     * ￥228.0 total is the goods plus ￥10.0 shipping.
     */
    @Test
    public void cartShowsLinesTotalsAndCountdown() {
        CartActivity cart = cart();
        assertEquals("日本抹茶饼干", text(row(cart, R.id.goods_item_list, 1), R.id.title));
        assertEquals(View.VISIBLE, find(row(cart, R.id.expired_goods_item_list, 0), R.id.re_add_to_cart).getVisibility());
        assertEquals("￥10.0 再买 81.0元免运费 不使用 ￥228.0 50.0", text(cart, R.id.shipping_fee) + " " + text(cart, R.id.coudan)
                + " " + text(cart, R.id.coupon_value) + " " + text(cart, R.id.total_price) + " " + text(cart, R.id.saved_money));
        // The cart timer reads minutes and seconds below thirty minutes, so any seconds after 29
        // are accepted.
        Robo.await(() -> text(cart, R.id.cart_timer).matches("29:\\d+"));
        tap(cart, R.id.coudan_container);
        started(cart, CoudanGoodsListActivity.class);
    }

    @Test
    public void cartLineStepsReAddsDeletesAndOpensGoods() {
        CartActivity cart = cart();
        View line = row(cart, R.id.goods_item_list, 1);
        tap(line, R.id.plus);
        // The two parameters may arrive in either order, so the pattern accepts both.
        assertTrue(sent("/cpcart/modifyNumOfCart").matches("(cartId=502&changeQuantity=1&|changeQuantity=1&cartId=502&)"));
        tap(line, R.id.minus);
        // The path was already requested by the plus tap, so the wait is on the query's content
        // rather than on the request alone.
        Robo.await(() -> backend.lastQuery("/cpcart/modifyNumOfCart").contains("changeQuantity=-1"));
        tap(row(cart, R.id.expired_goods_item_list, 0), R.id.re_add_to_cart);
        assertEquals("cartId=503&", sent("/cpcart/reAddToCart"));
        awaitToast(cart.getString(R.string.limitBuy));
        tap(line, R.id.delete_goods);
        // Tapping delete only opens the confirm dialog; no removal is sent before it is confirmed.
        assertNull(backend.lastQuery("/cpcart/removeItem"));
        confirmDialog();
        assertEquals("cartId=502&", sent("/cpcart/removeItem"));
        tap(line, R.id.iv_img);
        assertEquals("102", extra(cart, GoodsDetailActivity.class, "goodsId"));
    }

    @Test
    public void cartStepperToasts3001And3004() {
        CartActivity cart = cart();
        View line = row(cart, R.id.goods_item_list, 1);
        // The fixed answer replaces the normal reply for this path; with 3001 the screen toasts
        // limitBuy, keeps the count at 2 and re-enables the stepper so it can be used again.
        backend.answer("/cpcart/modifyNumOfCart", "{\"resultCode\":3001}");
        tap(line, R.id.plus);
        awaitToast(cart.getString(R.string.limitBuy));
        assertTrue(find(line, R.id.quantity_view).isEnabled());
        assertEquals("2", text(line, R.id.number_of_goods));
        // With 3004 the minus tap toasts goodsOff and again leaves the stepper enabled.
        backend.answer("/cpcart/modifyNumOfCart", "{\"resultCode\":3004}");
        tap(line, R.id.minus);
        awaitToast(cart.getString(R.string.goodsOff));
        assertTrue(find(line, R.id.quantity_view).isEnabled());
    }

    @Test
    public void cartCouponCountsInTotalAndSettles() {
        // The controller is kept so the screen can be paused and resumed around the picker's
        // result, as when returning from another screen.
        ActivityController<CartActivity> controller = Robolectric.buildActivity(CartActivity.class).setup();
        CartActivity cart = controller.get();
        awaitText(cart, R.id.total_price, "￥228.0");
        tap(cart, R.id.row_coupon);
        // The first coupon tap brings up the bind alert that
        // cartOffersBindingZeroCannotSettleEmptyView checks, and confirming it goes on to the
        // account binding.
        confirmDialog();
        Robo.await(() -> true);
        // The WeChat entry screen is opened by hand with a success code and an auth code; the
        // bindAccount request must follow before the coupon row opens the picker.
        open(WXEntryActivity.class, new Intent().putExtra(WXAPIFactory.EXTRA_ERR_CODE, 0)
                .putExtra(WXAPIFactory.EXTRA_TRANSACTION, "login1").putExtra(WXAPIFactory.EXTRA_AUTH_CODE, "wx9"));
        Robo.awaitRequest(backend, "/member/bindAccount");
        Robo.settle();
        tap(cart, R.id.row_coupon);
        Intent pick = started(cart, CouponPickActivity.class);
        CouponPickActivity picker = open(CouponPickActivity.class, pick);
        tap(row(picker, R.id.coupon_list, 0), R.id.row_item);
        tap(picker, R.id.ok_button);
        controller.pause();
        // Delivered between pause and resume, as the platform does when a started screen returns a
        // result.
        shadowOf(cart).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        controller.resume();
        // ￥228.0 less the ￥10 coupon gives ￥218.0, the same figure the confirm screen then shows.
        awaitText(cart, R.id.total_price, "￥218.0");
        assertEquals("￥10", text(cart, R.id.coupon_value));
        tap(cart, R.id.settle_button);
        // The order request carries the picked coupon's id c1 as a URL-encoded list.
        assertTrue(sent("/cporder/createOrder").contains("coupons=%5B%22c1%22%5D"));
        awaitText(open(ConfirmOrderActivity.class, started(cart, ConfirmOrderActivity.class)), R.id.total_price, "￥218.0");
        // After settling, the coupon leaves the unused list: its first row is now the one
        // myCouponsThreeTabs finds at row 1, and the used tab leads with ￥10 instead of ￥20.
        MyCouponsActivity coupons = open(MyCouponsActivity.class, new Intent());
        assertEquals("满300减50", text(row(coupons, R.id.coupon_list, 0), R.id.tv_description));
        tap(coupons, R.id.usedCoupons);
        assertEquals("￥10", text(row(coupons, R.id.coupon_list, 0), R.id.tv_value));
    }

    @Test
    public void cartOffersBindingZeroCannotSettleEmptyView() {
        CartActivity cart = cart();
        for (String left : new String[]{"￥129.0", "￥0.0"}) {
            tap(row(cart, R.id.goods_item_list, 0), R.id.delete_goods);
            confirmDialog();
            awaitText(cart, R.id.total_price, left);
        }
        // With nothing to buy, settle is disabled, and the coupon row still shows the bind alert
        // and starts no screen.
        assertFalse(find(cart, R.id.settle_button).isEnabled());
        tap(cart, R.id.row_coupon);
        assertEquals(cart.getString(R.string.bindAlert), dialogMessage());
        assertNull(shadowOf(cart).getNextStartedActivity());
        // The empty view replaces the main layout only after the expired line is deleted too.
        tap(row(cart, R.id.expired_goods_item_list, 0), R.id.delete_goods);
        confirmDialog();
        awaitShown(cart, R.id.cart_is_empty_container);
        assertFalse(find(cart, R.id.main).isShown());
    }

    @Test
    public void couponAboveSubtotalMutedNoneInvites() {
        // The picker is given a subtotal of 218.0; row 1's coupon needs 300, so its text is grey,
        // its tap toasts the limit with 300, and OK returns an intent with no coupon extra.
        CouponPickActivity picker = open(CouponPickActivity.class, new Intent().putExtra("subTotalPrice", 218.0));
        View high = row(picker, R.id.coupon_list, 1);
        assertEquals(picker.getColor(R.color.base_gray60), ((TextView) find(high, R.id.tv_description)).getCurrentTextColor());
        tap(high, R.id.row_item);
        assertEquals(picker.getString(R.string.not_reach_the_limitation, 300), ShadowToast.getTextOfLatestToast());
        tap(picker, R.id.ok_button);
        assertFalse(shadowOf(picker).getResultIntent().hasExtra("coupon"));
        // User 8 has no coupons, so the empty view shows and its invite button opens the invite
        // screen.
        Robo.login(8, "amu");
        CouponPickActivity none = open(CouponPickActivity.class, new Intent());
        awaitShown(none, R.id.no_coupon_container);
        tap(none, R.id.invite_friends);
        started(none, InviteFriActivity.class);
    }

    @Test
    public void myCouponsThreeTabs() {
        // The three tabs refill the same list: row 1 of the unused tab, then row 0 of the used tab
        // at ￥20 and of the expired tab at ￥5.
        MyCouponsActivity coupons = open(MyCouponsActivity.class, new Intent());
        assertEquals("满300减50", text(row(coupons, R.id.coupon_list, 1), R.id.tv_description));
        tap(coupons, R.id.usedCoupons);
        assertEquals("￥20", text(row(coupons, R.id.coupon_list, 0), R.id.tv_value));
        tap(coupons, R.id.expiredCoupons);
        assertEquals("￥5", text(row(coupons, R.id.coupon_list, 0), R.id.tv_value));
        // A new screen for user 8 shows the empty state; the screen opened for user 7 stays open.
        Robo.login(8, "amu");
        awaitShown(open(MyCouponsActivity.class, new Intent()), R.id.no_coupon_container);
    }

    @Test
    public void confirmOrderShowsOrderAndPickedAddress() {
        ConfirmOrderActivity order = confirmOrder();
        assertEquals("北京 北京市 朝阳区 建国路88号", text(order, R.id.full_address));
        assertEquals("订单号：20261214001", text(order, R.id.orderSn));
        assertEquals("日本抹茶饼干", text(row(order, R.id.order_items, 1), R.id.title));
        assertEquals("￥228.0 ￥10.0", text(order, R.id.total_price) + " " + text(order, R.id.shipping_fee));
        tap(order, R.id.row_default_address);
        Intent pick = started(order, AddressSelectActivity.class);
        AddressSelectActivity select = open(AddressSelectActivity.class, pick);
        // The edit button hands the whole address to the edit screen as a parcel, read back here
        // by its name field.
        tap(row(select, R.id.address_list, 0), R.id.edit_button);
        assertEquals("张三", started(select, AddressEditActivity.class).<MemberAddress>getParcelableExtra("memberAddress").name);
        tap(select, R.id.add_address_button);
        started(select, AddressCreateActivity.class);
        // Tapping row 1 first makes address 2 the default, then finishes the select screen with it
        // as the result.
        tap(row(select, R.id.address_list, 1), R.id.row);
        assertEquals("addressId=2&", sent("/member/setAddressToDefault"));
        Robo.await(select::isFinishing);
        // Handing that result back makes the order screen send modifyOrderAddress with the new id
        // and redraw the address.
        shadowOf(order).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        assertTrue(sent("/cporder/modifyOrderAddress").contains("addressId=2"));
        awaitText(order, R.id.full_address, "上海 上海市 浦东新区 世纪大道100号");
    }

    @Test
    public void payNeedsAddressAlipayUnpaidOrPaid() {
        // User 8 has no address, so the order made by direct buy cannot be paid: the pay tap shows
        // the need_choose_address alert.
        Robo.login(8, "amu");
        GroupBuyDetailActivity buy = open(GroupBuyDetailActivity.class, new Intent().putExtra("groupBuyId", "21").putExtra("goodsId", "104"));
        awaitText(buy, R.id.goods_title, "澳洲蜂蜜 3人团");
        tap(buy, R.id.direct_buy_container);
        ConfirmOrderActivity noAddress = open(ConfirmOrderActivity.class, started(buy, ConfirmOrderActivity.class));
        Robo.await(() -> text(noAddress, R.id.total_price).length() > 0);
        tap(noAddress, R.id.pay_button);
        assertEquals(noAddress.getString(R.string.need_choose_address), dialogMessage());
        Robo.login(7, null);
        ConfirmOrderActivity order = confirmOrder();
        tap(order, R.id.pay_button);
        // With the payer left unpaid, the sign request for this order goes out, the screen toasts
        // the failure and starts nothing.
        assertTrue(sent("/cporder/getAliPaySign").contains("orderNumber=20261214001"));
        awaitToast("支付失败");
        assertNull(shadowOf(order).getNextStartedActivity());
        // The chosen pay way is stored on the order even though paying failed, so the detail
        // screen shows Alipay.
        awaitText(open(OrderDetailActivity.class, new Intent().putExtra("orderSn", "20261214001")), R.id.payway_text, "支付宝");
        AlipayPayer.setPaidForTest(true);
        // Once the payer succeeds, the same tap starts PaySuccess with the order number, toasts,
        // broadcasts order_confirmed and finishes the screen.
        tap(order, R.id.pay_button);
        assertEquals("20261214001", extra(order, PaySuccessActivity.class, "orderSn"));
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertTrue(broadcast("order_confirmed"));
        assertTrue(order.isFinishing());
    }

    @Test
    public void weChatPayAnswerConfirmsOrder() {
        ConfirmOrderActivity order = confirmOrder();
        // A failed Alipay attempt comes first and leaves the screen ready to pay again, before the
        // WeChat row is chosen.
        failAlipaySign(order);
        tap(order, R.id.wixin_row);
        tap(order, R.id.pay_button);
        assertTrue(sent("/cporder/getPrepayId").contains("orderNumber=20261214001"));
        // A pay result broadcast from outside the app must leave the screen open.
        outsidePayAnswer();
        // An entry screen with error code -2 leaves the order screen open as well; only code 0
        // finishes the entry screen and starts PaySuccess.
        open(WXPayEntryActivity.class, new Intent().putExtra(WXAPIFactory.EXTRA_ERR_CODE, -2));
        Robo.await(() -> true);
        assertFalse(order.isFinishing());
        assertTrue(open(WXPayEntryActivity.class, new Intent().putExtra(WXAPIFactory.EXTRA_ERR_CODE, 0)).isFinishing());
        assertEquals("20261214001", extra(order, PaySuccessActivity.class, "orderSn"));
    }

    /** An Alipay sign answered with no result leaves the screen to pay again. */
    private void failAlipaySign(Activity screen) {
        // Pay is tapped once with this reply in place; the request is then awaited and Robo.settle
        // run, so callers go on once the failed attempt has been handled.
        backend.answer("/cporder/getAliPaySign", "{\"rCode\":0,\"msg\":\"\"}");
        tap(screen, R.id.pay_button);
        Robo.awaitRequest(backend, "/cporder/getAliPaySign");
        Robo.settle();
    }

    /** Another app's broadcast of a WeChat pay success, which must not reach the pay screens. */
    private static void outsidePayAnswer() {
        // Sent through the application's global broadcast rather than the in-app manager, carrying
        // result 0; callers then check the pay screen did not finish.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("weixin_pay").putExtra("wxpayresult", 0));
        Robo.await(() -> true);
    }

    /** Taps a region row, picks the first region the picker lists and hands it back. */
    private static void pickRegion(AddressCreateActivity create, int rowId) {
        // Each region row starts the picker; the picker's first row is tapped and its result
        // returned by hand, since Robolectric starts no screen on its own.
        tap(create, rowId);
        Intent pick = started(create, AddressPickActivity.class);
        AddressPickActivity picker = open(AddressPickActivity.class, pick);
        tap(row(picker, R.id.listview, 0), R.id.row_region_item);
        shadowOf(create).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    @Test
    public void addressCreateChecksFieldsAndSaves() {
        AddressCreateActivity create = open(AddressCreateActivity.class, new Intent());
        int[] toasts = {R.string.pls_input_receiver, R.string.input_phone, R.string.pls_input_province,
            R.string.pls_input_city, R.string.pls_input_region, R.string.receiver_address_placeholder};
        Runnable[] fill = {
            () -> ((EditText) find(create, R.id.receiver_name)).setText("王五"),
            () -> ((EditText) find(create, R.id.receiver_phone)).setText("13900000003"),
            () -> pickRegion(create, R.id.row_province),
            () -> pickRegion(create, R.id.row_city),
            () -> pickRegion(create, R.id.row_region),
            () -> ((EditText) find(create, R.id.receiver_address)).setText("人民路1号")};
        // Each pass taps create with field i still empty, expects that field's toast, then fills
        // it, so the checks must run in the order name, phone, province, city, region, address; a
        // different order fails on that pass.
        for (int i = 0; i < toasts.length; i++) {
            tap(create, R.id.create_address_button);
            assertEquals(create.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
            fill[i].run();
        }
        assertFalse(text(create, R.id.region).isEmpty());
        // The phone field must use the phone input type on both the create and the edit screens.
        assertEquals(InputType.TYPE_CLASS_PHONE, ((EditText) find(create, R.id.receiver_phone)).getInputType());
        tap(create, R.id.create_address_button);
        // With every field filled the request goes out, and the screen finishes with RESULT_OK for
        // its caller.
        assertTrue(sent("/member/createAddress").contains("mobile=13900000003"));
        Robo.await(create::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
    }

    @Test
    public void addressEditSavesAndDeletes() {
        AddressSelectActivity select = open(AddressSelectActivity.class, new Intent());
        tap(row(select, R.id.address_list, 0), R.id.edit_button);
        Intent intent = started(select, AddressEditActivity.class);
        AddressEditActivity edit = open(AddressEditActivity.class, intent);
        // The edit screen is filled from the parcel: the phone and region of address 1.
        assertEquals("13800000001 朝阳区", text(edit, R.id.receiver_phone) + " " + text(edit, R.id.region));
        assertEquals(InputType.TYPE_CLASS_PHONE, ((EditText) find(edit, R.id.receiver_phone)).getInputType());
        tap(edit, R.id.save_address_button);
        assertTrue(sent("/member/modifyAddress").contains("addressId=1"));
        Robo.await(edit::isFinishing);
        // The same intent opens a second edit screen, used for deleting.
        AddressEditActivity delete = open(AddressEditActivity.class, intent);
        tap(delete, R.id.delete_address_button);
        assertNull(backend.lastQuery("/member/deleteAddress"));
        confirmDialog();
        assertEquals("addressId=1&", sent("/member/deleteAddress"));
        Robo.await(delete::isFinishing);
        // With address 1 gone, the second address's receiver moves up to row 0 of a fresh list.
        assertEquals("李四", text(row(open(AddressSelectActivity.class, new Intent()), R.id.address_list, 0), R.id.user_name));
    }

    @Test
    public void myOrdersPayOrOpenAndReload() {
        MyOrdersActivity orders = open(MyOrdersActivity.class, new Intent());
        View unpaid = row(orders, R.id.order_list, 0);
        View paid = row(orders, R.id.order_list, 2);
        // Row 0 is the unpaid ￥228.0 order and row 2 a paid group order of ￥29.9.
        assertEquals("￥228.0 ￥29.9", text(unpaid, R.id.tv_all_price) + " " + text(paid, R.id.tv_all_price));
        // The status picks the buttons: an unpaid order hides tracking, a paid one hides the pay
        // button.
        assertEquals(View.GONE, find(unpaid, R.id.logistic_trace).getVisibility());
        assertEquals(View.GONE, find(paid, R.id.tv_paid_money).getVisibility());
        tap(unpaid, R.id.tv_paid_money);
        assertEquals("20261214001", extra(orders, ConfirmOrderActivity.class, "orderSn"));
        tap(paid, R.id.order_content);
        assertEquals("300", extra(orders, OrderDetailActivity.class, "grouponId"));
        tap(paid, R.id.tv_groupon_detail);
        assertEquals("300", extra(orders, GrouponDetailActivity.class, "grouponId"));
        tap(paid, R.id.logistic_trace);
        assertEquals("20261201002", extra(orders, LogisticActivity.class, "orderSN"));
        // The backend is reset before the broadcast; the order list must then be requested again
        // for the test to end.
        backend.reset();
        orders.sendBroadcast(new Intent("order_confirmed"));
        Robo.awaitRequest(backend, "/cporder/orderlistOfUser");
    }

    @Test
    public void orderDetailShowsAndOpensLinks() {
        // A grouponId in the intent adds the groupon link to the detail of the unpaid order.
        OrderDetailActivity detail = open(OrderDetailActivity.class,
                new Intent().putExtra("orderSn", "20261214001").putExtra("grouponId", "301"));
        awaitText(detail, R.id.order_status, "订单尚未付款");
        assertEquals("微信支付 张三 ￥10.0 不使用 ￥218.0", text(detail, R.id.payway_text) + " " + text(detail, R.id.user_name) + " "
                + text(detail, R.id.shipping_fee) + " " + text(detail, R.id.coupon_value) + " " + text(detail, R.id.subtotal_price));
        tap(row(detail, R.id.order_items, 1), R.id.row_item);
        assertEquals("102", extra(detail, GoodsDetailActivity.class, "goodsId"));
        tap(detail, R.id.bt_chat);
        // The chat screen is started with the order number ready to send.
        assertEquals("订单号: 20261214001", extra(detail, ChatActivity.class, "presend"));
        tap(detail, R.id.tv_groupon_detail);
        assertEquals("301", extra(detail, GrouponDetailActivity.class, "grouponId"));
        // A paid order shows its tracking code, and its shipping row opens the tracking screen.
        OrderDetailActivity paid = open(OrderDetailActivity.class, new Intent().putExtra("orderSn", "20261201002"));
        awaitText(paid, R.id.logistic_info, "SF1234567890");
        tap(paid, R.id.shipping_row);
        assertEquals("20261201002", extra(paid, LogisticActivity.class, "orderSN"));
    }

    @Test
    public void logisticTracesOrNone() {
        LogisticActivity logistic = open(LogisticActivity.class, new Intent().putExtra("orderSN", "20261201002"));
        awaitText(logistic, R.id.shipper, "顺丰速运");
        assertEquals("SF1234567890", text(logistic, R.id.logisticCode));
        // Row 2 of the trace list is read after the shipper is shown, which means the traces have
        // loaded.
        assertEquals("【上海浦东】已揽收", text(row(logistic, R.id.trace_list, 2), R.id.station));
        // The unpaid order has no traces, so the no-logistic view shows.
        awaitShown(open(LogisticActivity.class, new Intent().putExtra("orderSN", "20261214001")), R.id.tv_no_logistic);
    }

    @Test
    public void groupBuyDetailBuysStartsSharesReloads() {
        GroupBuyDetailActivity buy = open(GroupBuyDetailActivity.class,
                new Intent().putExtra("groupBuyId", "21").putExtra("goodsId", "104"));
        awaitText(buy, R.id.goods_title, "澳洲蜂蜜 3人团");
        assertEquals("￥29.9 ￥59.0 3人团", text(buy, R.id.groupbuy_price) + " " + text(buy, R.id.goods_price) + " " + text(buy, R.id.group_buy_count));
        // Read without waiting, because the title wait already means the detail has loaded; the
        // adapter holds 2 images.
        assertEquals(2, ((ListView) buy.findViewById(R.id.goods_detail_images)).getAdapter().getCount());
        tap(row(buy, R.id.groupon_list, 0), R.id.groupon_item_container);
        assertEquals("301", extra(buy, GrouponDetailActivity.class, "grouponId"));
        tap(buy, R.id.group_buy_container);
        assertEquals("21", extra(buy, ConfirmGrouponActivity.class, "groupBuyId"));
        tap(buy, R.id.direct_buy_container);
        // Direct buy creates an order from the goods id alone and opens its confirm screen with
        // the new order number.
        assertEquals("goodsId=104&", sent("/cporder/createOrderWithGoodsId"));
        assertNotNull(extra(buy, ConfirmOrderActivity.class, "orderSn"));
        // The reset clears earlier requests, so the image checks below only see what sharing
        // fetched while its loading dialog was up.
        backend.reset();
        tap(buy, R.id.tv_right);
        Dialog loading = ShadowDialog.getLatestDialog();
        Robo.await(() -> !loading.isShowing());
        assertNull(backend.lastQuery("/static/groupbuy/g104.jpg")); // the thumbnail is a goods image
        assertNotNull(backend.lastQuery("/static/goods/g104.jpg"));
        // The groupon_confirmed broadcast makes the detail load group buy 21 again.
        buy.sendBroadcast(new Intent("groupon_confirmed"));
        assertEquals("groupBuyId=21&", sent("/cpshop/groupBuyDetail"));
        // Opened from a view URI, the id parameter alone is enough to load group buy 21.
        GroupBuyDetailActivity linked = open(GroupBuyDetailActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("trueshare://groupbuy?id=21&title=蜂蜜")));
        awaitText(linked, R.id.goods_title, "澳洲蜂蜜 3人团");
    }

    @Test
    public void startGrouponCountsAndPaysByAlipay() {
        AlipayPayer.setPaidForTest(true);
        ConfirmGrouponActivity start = open(ConfirmGrouponActivity.class,
                new Intent().putExtra("groupBuyId", "21").putExtra("isStarting", true));
        awaitText(start, R.id.total_price, "￥29.9");
        awaitText(start, R.id.user_name, "张三");
        View line = row(start, R.id.order_items, 0);
        // One plus step: 29.9 times 2 gives ￥59.8.
        tap(line, R.id.plus);
        assertEquals("￥59.8", text(start, R.id.total_price));
        tap(line, R.id.title);
        assertEquals("104", extra(start, GoodsDetailActivity.class, "goodsId"));
        // The pay tap creates the group order, pays, sends startGroupon with the id of the groupon
        // that opens next, broadcasts groupon_confirmed and finishes.
        tap(start, R.id.pay_button);
        assertTrue(sent("/cporder/createGroupBuyOrder").contains("groupBuyId=21"));
        String groupon = extra(start, GrouponDetailActivity.class, "grouponId");
        assertEquals("grouponId=" + groupon + "&", backend.lastQuery("/cporder/startGroupon"));
        assertTrue(broadcast("groupon_confirmed"));
        assertTrue(start.isFinishing());
        assertEquals("开团成功", text(groupon(groupon), R.id.result_title));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void joinGrouponPaysByWeChat() {
        // Joining passes grouponId as an int, the form GrouponDetailActivity's share button sends,
        // unlike the string ids elsewhere.
        ConfirmGrouponActivity join = open(ConfirmGrouponActivity.class, new Intent().putExtra("grouponId", 301));
        awaitText(join, R.id.total_price, "￥29.9");
        awaitText(join, R.id.user_name, "张三");
        failAlipaySign(join);
        // By the time the failed attempt is handled, the join request for groupon 301 has gone
        // out.
        assertEquals("grouponId=301&", sent("/cpgroupon/joinAAGroupon"));
        tap(join, R.id.wixin_row);
        tap(join, R.id.pay_button);
        Robo.awaitRequest(backend, "/cporder/getPrepayId");
        outsidePayAnswer();
        assertFalse(join.isFinishing());
        open(WXPayEntryActivity.class, new Intent().putExtra(WXAPIFactory.EXTRA_ERR_CODE, 0));
        assertEquals("301", extra(join, GrouponDetailActivity.class, "grouponId"));
        // Joining never sends startGroupon; only starting a groupon does.
        assertNull(backend.lastQuery("/cporder/startGroupon"));
        assertTrue(join.isFinishing());
        GrouponDetailActivity joined = groupon("301");
        assertEquals("团购成功", text(joined, R.id.result_title));
        // The third seat, empty in grouponShowsSeatsAndJoins, now shows the joining user's
        // nickname.
        assertEquals("小明", text(((ViewGroup) ((ViewGroup) joined.findViewById(R.id.avatar_list)).getChildAt(0)).getChildAt(2), R.id.tv_nickname));
    }

    private static GrouponDetailActivity groupon(String id) {
        GrouponDetailActivity groupon = open(GrouponDetailActivity.class, new Intent().putExtra("grouponId", id));
        // The white mask covers the page until it is filled, so its hiding marks a loaded groupon.
        Robo.await(() -> !find(groupon, R.id.white_mask).isShown());
        return groupon;
    }

    @Test
    public void grouponShowsSeatsAndJoins() {
        GrouponDetailActivity groupon = groupon("301");
        // Groupon 301 has 3 seats and one still free, so one more person is needed.
        assertEquals("还差 1 人，让小伙伴们都来组团吧!", text(groupon, R.id.need_person));
        ViewGroup seats = (ViewGroup) ((ViewGroup) groupon.findViewById(R.id.avatar_list)).getChildAt(0);
        assertEquals(3, seats.getChildCount());
        assertTrue(find(seats.getChildAt(0), R.id.tv_tuanzhang).isShown());
        assertEquals("", text(seats.getChildAt(2), R.id.tv_nickname));
        // Under an hour is left; the optional zero accepts hours written with one digit or two.
        assertTrue(text(groupon, R.id.countTimer).matches("0?0:59:\\d+"));
        tap(seats.getChildAt(1), R.id.avatar_container);
        assertEquals("ajie", extra(groupon, UserActivity.class, "uname"));
        tap(groupon, R.id.share_button);
        Intent join = started(groupon, ConfirmGrouponActivity.class);
        assertEquals(301, join.getIntExtra("grouponId", 0));
        // The default given is true, so false proves the flag was set to false, not merely left
        // out.
        assertFalse(join.getBooleanExtra("isStarting", true));
        groupon.sendBroadcast(new Intent("groupon_confirmed"));
        // A confirmed groupon closes this page.
        Robo.await(groupon::isFinishing);
        Robo.login(24, null); // the captain is offered the share sheet, and can close it
        groupon("301");
        ShadowDialog.getLatestDialog().findViewById(1010).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // it slides out first
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void grouponResultStamp() {
        GrouponDetailActivity done = groupon("300");
        // Groupon 300 is complete, so it shows the success title and the result stamp.
        assertEquals("团购成功", text(done, R.id.result_title));
        assertTrue(find(done, R.id.result_stamp).isShown());
    }

    @Test
    public void myGrouponsPayOrOpen() {
        MyGrouponsActivity groupons = open(MyGrouponsActivity.class, new Intent());
        tap(row(groupons, R.id.groupon_list, 0), R.id.tv_paid_money);
        Intent pay = started(groupons, ConfirmOrderActivity.class);
        // An unpaid groupon's pay button opens the confirm screen with both its order number and
        // its groupon id.
        assertEquals("20261214003 302", pay.getStringExtra("orderSn") + " " + pay.getStringExtra("grouponId"));
        tap(row(groupons, R.id.groupon_list, 1), R.id.groupon_container);
        assertEquals("300", extra(groupons, GrouponDetailActivity.class, "grouponId"));
    }

    /**
     * Fills every field the create screen checks, so the first tap succeeds and the screen
     * finishes.
     */
    private static void addAddress(String name, String address) {
        AddressCreateActivity create = open(AddressCreateActivity.class, new Intent());
        ((EditText) find(create, R.id.receiver_name)).setText(name);
        ((EditText) find(create, R.id.receiver_phone)).setText("13900000003");
        for (int region : new int[]{R.id.row_province, R.id.row_city, R.id.row_region}) {
            pickRegion(create, region);
        }
        ((EditText) find(create, R.id.receiver_address)).setText(address);
        tap(create, R.id.create_address_button);
        Robo.await(create::isFinishing);
    }

    @Test
    public void addedAddressesListAndTheOneMadeDefaultGoesOnTheOrder() {
        addAddress("王五", "人民路1号");
        addAddress("赵六", "人民路2号");
        AddressSelectActivity select = open(AddressSelectActivity.class, new Intent());
        // Two addresses existed already, so the first added lands at row 2 and the second at row
        // 3.
        assertEquals("王五", text(row(select, R.id.address_list, 2), R.id.user_name));
        // Tapping row 3 makes it the default and closes the list; the order made from the cart
        // then uses it.
        tap(row(select, R.id.address_list, 3), R.id.row);
        Robo.await(select::isFinishing);
        CartActivity cart = cart();
        tap(cart, R.id.settle_button);
        ConfirmOrderActivity order = open(ConfirmOrderActivity.class, started(cart, ConfirmOrderActivity.class));
        awaitText(order, R.id.user_name, "赵六");
        assertTrue(text(order, R.id.full_address).endsWith(" 人民路2号"));
    }

    @Test
    public void twoGoodsAddedSettleIntoMyOrdersAndLeaveTheCart() {
        // Both goods are added as user 8, then listed in the cart with the second at row 1.
        Robo.login(8, "amu");
        for (String goods : new String[]{"201", "202"}) {
            GoodsDetailActivity detail = open(GoodsDetailActivity.class, new Intent().putExtra("goodsId", goods));
            Robo.await(() -> text(detail, R.id.goods_title).length() > 0);
            tap(detail, R.id.add_to_cart_button);
            Robo.settle();
        }
        CartActivity cart = cart();
        assertEquals("纯棉睡衣", text(row(cart, R.id.goods_item_list, 1), R.id.title));
        // 228 of goods plus 10 of shipping gives ￥238.0, and the 71.0 gap again adds up with the
        // goods to 299.
        assertEquals("￥10.0 再买 71.0元免运费 ￥238.0", text(cart, R.id.shipping_fee) + " " + text(cart, R.id.coudan) + " " + text(cart, R.id.total_price));
        tap(cart, R.id.settle_button);
        // Settling creates an order whose number the confirm screen receives; that order then
        // heads My Orders.
        String sn = extra(cart, ConfirmOrderActivity.class, "orderSn");
        MyOrdersActivity orders = open(MyOrdersActivity.class, new Intent());
        View first = row(orders, R.id.order_list, 0);
        assertEquals("￥238.0", text(first, R.id.tv_all_price));
        tap(first, R.id.tv_paid_money);
        assertEquals(sn, extra(orders, ConfirmOrderActivity.class, "orderSn"));
        // Settled lines leave the cart, so a new cart screen shows the empty view.
        awaitShown(open(CartActivity.class, new Intent()), R.id.cart_is_empty_container);
    }
}
