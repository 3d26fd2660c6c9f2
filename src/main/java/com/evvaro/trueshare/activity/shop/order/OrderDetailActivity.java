/*
 * Shows one order identified by the "orderSn" intent extra. onCreate reads it together with an
 * optional "grouponId", then loadOrder fetches the Order through OrderApi and, on success, fills
 * the address block and the order fields. showOrder maps the numeric status to a text, picks the
 * payment icon and formats the shipping, coupon and subtotal amounts. It also wires the click
 * targets that onClick serves: the logistics screen, a chat prefilled with the order number, and
 * the group-buy detail when a grouponId was given. The fetched order is kept in a field.
 */
package com.evvaro.trueshare.activity.shop.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvaro.trueshare.R;
import com.evvaro.trueshare.activity.base.BaseActivity;
import com.evvaro.trueshare.activity.mymessage.chat.ChatActivity;
import com.evvaro.trueshare.activity.shop.groupbuy.GrouponDetailActivity;
import com.evvaro.trueshare.activity.view.NoScrollListView;
import com.evvaro.trueshare.model.MemberAddress;
import com.evvaro.trueshare.model.Order;
import com.evvaro.trueshare.model.OrderItem;
import com.evvaro.trueshare.service.OrderApi;
import com.evvaro.trueshare.service.communicate.ResponseCallback;
import android.text.TextUtils;

import java.util.List;

public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {

    private String orderSn;
    private Order order;
    private String grouponId;

    /**
     * Fills the address rows from the order's address and hides the address_more view on this
     * screen.
     */
    private void showAddress(MemberAddress address){
        TextView fullAddressView = (TextView) findViewById(R.id.full_address);
        String province = address.province;
        String city = address.city;
        String region = address.region;
        String addr = address.addr;
        String name = address.name;
        String mobile = address.mobile;
        // Uses the same space-joined format as the rows of the address list.
        fullAddressView.setText(province + " " + city + " " + region + " " + addr);
        ((TextView) findViewById(R.id.user_name)).setText(name);
        ((TextView) findViewById(R.id.phone)).setText(mobile);
        findViewById(R.id.address_more).setVisibility(View.GONE);
    }

    private void showOrder(Order order) {
        // This default remains for any status not listed below, such as 5 or -8, and is the same
        // text used for codes -1 to -7.
        String status = "订单处理中";
        ((TextView) findViewById(R.id.orderSn)).setText(getString(R.string.order_id_str,orderSn));
        switch (order.status){
            case -1:
            case -2:
            case -3:
            case -4:
            case -5:
            case -6:
            case -7:
                status = "订单处理中";
                break;
            case 0:
                status = "订单尚未付款";
                break;
            case 1:
                status = "订单已付款";
                break;
            case 2://已发货
                status = "订单已发货";
                break;
            case 3://已完成
                status = "订单已结束";
                break;
            case 4:
                status = "订单已取消";
                break;
        }
        ((TextView) findViewById(R.id.order_status)).setText(status);

        ImageView paywayIcon = (ImageView) findViewById(R.id.payway_icon);
        TextView paywayText = (TextView) findViewById(R.id.payway_text);
        // A payment id of 1 picks the icon_alipay drawable and ali_pay string; every other id gets
        // the weixin pair.
        if (order.payment_id.intValue() == 1) {
            paywayIcon.setImageResource(R.drawable.icon_alipay);
            paywayText.setText(R.string.ali_pay);
        }else {
            paywayIcon.setImageResource(R.drawable.icon_weixinpay);
            paywayText.setText(R.string.weixin_pay);
        }

        TextView shippingFeeView = (TextView) findViewById(R.id.shipping_fee);
        // A null or non-positive shipping amount shows the free-shipping text; otherwise the
        // amount is printed after a yuan sign.
        if (order.shipping_amount==null || order.shipping_amount<=0) {
            shippingFeeView.setText("免运费");
        }else {
            shippingFeeView.setText("￥"+order.shipping_amount);
        }

        // The shipping row only opens the logistics screen when TextUtils.isEmpty(logisticSn) is false.
        if (!TextUtils.isEmpty(order.logisticSn)){
            ((TextView)findViewById(R.id.logistic_info)).setText(order.logisticSn);
            findViewById(R.id.shipping_row).setOnClickListener(this);
        }else {
            // Without a logistics number the arrow is hidden and logistic_info is aligned to the
            // parent's right edge, so it takes the arrow's place.
            findViewById(R.id.arrow_more).setVisibility(View.INVISIBLE);
            ((RelativeLayout.LayoutParams) findViewById(R.id.logistic_info).getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }

        TextView couponValueView = (TextView) findViewById(R.id.coupon_value);
        // Follows the same rule as shipping: a null, zero or negative coupon amount shows the "not
        // used" text instead of a price.
        if (order.coupon_amount == null || order.coupon_amount<=0) {
            couponValueView.setText("不使用");

        }else {
            couponValueView.setText("￥"+order.coupon_amount);

        }

        ((TextView)findViewById(R.id.subtotal_price)).setText("￥"+order.goods_amount);

        findViewById(R.id.bt_chat).setOnClickListener(this);

        //如果订单是参团生成的，显示参团详情
        if (grouponId != null) {
            // The group-buy link is wired and made visible only when a grouponId extra was passed;
            // otherwise it keeps its visibility from the layout.
            TextView grouponDetailView = (TextView) findViewById(R.id.tv_groupon_detail);
            grouponDetailView.setOnClickListener(this);
            grouponDetailView.setVisibility(View.VISIBLE);
        }
        
        showOrderItems(order.orderItemList);

    }

    private void showOrderItems(List<OrderItem> orderItems) {
        ((NoScrollListView)findViewById(R.id.order_items)).setAdapter(new OrderItemAdapter(OrderDetailActivity.this, orderItems));

    }

    private void loadOrder(String orderSn) {
        // The result is stored in order even when it is null, but only a non-null order updates
        // the views. A null address shows the input-address prompt in place of the address.
        OrderApi.getOrderDetail(orderSn, new ResponseCallback<Order>() {
            @Override
            public void onSuccess(Order data) {
                order = data;
                if (data != null) {
                    if (data.address == null) {
                        showEmptyAddress();
                    } else {
                        showAddress(data.address);
                    }

                    showOrder(data);
                }

            }
        },this);
    }

    /**
     * Shows the input_address prompt and blanks the name and phone fields.
     */
    private void showEmptyAddress() {
        ((TextView) findViewById(R.id.full_address)).setText(R.string.input_address);
        ((TextView) findViewById(R.id.user_name)).setText("");
        ((TextView) findViewById(R.id.phone)).setText("");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.shipping_row:
                Intent logisticIntent = new Intent(this, LogisticActivity.class);
                // The logistics screen receives the number under the key "orderSN", spelled with a
                // capital SN, unlike the "orderSn" key this screen reads.
                logisticIntent.putExtra("orderSN", orderSn);
                startActivity(logisticIntent);
                break;
            case R.id.bt_chat:
                //打开聊天界面
                Intent chatIntent = new Intent(this, ChatActivity.class);
                // The chat opens with the order number in the "presend" extra, so order 1001 gives
                // "订单号: 1001".
                chatIntent.putExtra("presend", "订单号: "+orderSn);
                startActivity(chatIntent);
                break;
            case R.id.tv_groupon_detail:
                Intent intent = new Intent(this, GrouponDetailActivity.class);
                intent.putExtra("grouponId", grouponId);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);

        setTitleText("订单详情");

        orderSn = getIntent().getStringExtra("orderSn");
        grouponId = getIntent().getStringExtra("grouponId");//可以为null

        // Nothing is loaded when TextUtils.isEmpty(orderSn) is true, so the screen keeps its layout defaults.
        if (!TextUtils.isEmpty(orderSn)) {
            loadOrder(orderSn);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
