/*
 * Confirms and pays for a group buy, either opening a new group (isStarting) or joining an
 * existing one. onCreate reads the mode and id from the intent, wires the pay and payment-method
 * rows, and registers for a local pay-result broadcast. It then calls loadData, which fetches the
 * default address and the goods details. Pressing pay requires an address, creates the order once
 * and keeps its orderSn, and pay() then asks for a WeChat or Alipay signature. A successful
 * payment, reported by broadcast or by AlipayResultListener, leads to goToGrouponDetail, which for
 * a new group first calls startGroupon, then opens the group's detail page and finishes.
 */
package com.evvaro.trueshare.activity.shop.groupbuy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvaro.trueshare.R;
import com.evvaro.trueshare.activity.base.BaseActivity;
import com.evvaro.trueshare.activity.shop.order.AddressSelectActivity;
import com.evvaro.trueshare.activity.view.NoScrollListView;
import com.evvaro.trueshare.model.MemberAddress;
import com.evvaro.trueshare.provider.alipay.AlipayPayer;
import com.evvaro.trueshare.service.MemberService;
import com.evvaro.trueshare.service.OrderApi;
import com.evvaro.trueshare.service.ShopApi;
import com.evvaro.trueshare.service.communicate.ResponseCallback;
import com.evvaro.trueshare.util.DisplayUtil;
import com.evvaro.trueshare.util.FormatUtil;
import com.google.gson.JsonObject;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

public class ConfirmGrouponActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Fixed in onCreate from the intent. It selects which id the requests use and which JSON shape
     * showOrderInfo reads.
     */
    private boolean isStarting;
    /**
     * Set from the intent when joining. When starting it stays null until createGroupBuyOrder
     * returns the new group's id.
     */
    private Integer grouponId;
    private Integer groupBuyId;
    private MemberAddress selectedAddress;
    /**
     * Null until an order is created. Once set, later pay presses reuse it and address changes go
     * through modifyOrderAddress.
     */
    private String orderSn;
    private double totalPrice;
    private String goodsName;

    private ImageView weixinCheck;
    private ImageView aliCheck;

    private IWXAPI wxApi;

    /**
     * false means Alipay is selected until the user taps the WeChat row.
     */
    private boolean useWeixinPay = false;

    /**
     * Also records addr as selectedAddress, which the pay button checks. The four address parts
     * are joined with single spaces.
     */
    private void showAddress(MemberAddress addr) {

        selectedAddress = addr;

        TextView fullAddress = (TextView)findViewById(R.id.full_address);
        String fullAddr = addr.province + " " + addr.city + " "
                + addr.region + " "  + addr.addr;
        String userName = addr.name;
        String userPhone = addr.mobile;
        fullAddress.setText(fullAddr);
        ((TextView)findViewById(R.id.user_name)).setText(userName);
        ((TextView)findViewById(R.id.phone)).setText(userPhone);
    }

    /**
     * Reads two response shapes. When starting, the name is at goods.name and the price at the
     * top-level price. When joining, the name is at goodsDetail.name and the price at
     * groupon.groupBuy.price.
     */
    private void showOrderInfo(JsonObject info) {
        double price;
        if(isStarting) {
            goodsName = info.get("goods").getAsJsonObject().get("name").getAsString();
            price = info.get("price").getAsDouble();
        } else {
            goodsName = info.get("goodsDetail").getAsJsonObject().get("name").getAsString();
            price = info.getAsJsonObject("groupon").getAsJsonObject("groupBuy").get("price").getAsDouble();
        }

        // The adapter takes a list, so the single response is wrapped as a one-item list.
        List<JsonObject> orders = new ArrayList<JsonObject>();
        orders.add(info);

        NoScrollListView orderList = (NoScrollListView)findViewById(R.id.order_items);
        orderList.setAdapter(new GrouponGoodsAdapter(this, orders, isStarting));

        showPrice(price);
    }

    /**
     * The address request and the detail request run side by side, and their callbacks update
     * separate views.
     */
    private void loadData() {

        MemberService.getDefaultAddress(new ResponseCallback<MemberAddress>() {
            @Override
            public void onSuccess(MemberAddress addr) {

                if(addr == null) {
                    clearAddress();
                }
                else {
                    showAddress(addr);
                }

                // The address row becomes clickable only once the default-address reply arrives,
                // whether or not it held an address.
                View pickDefaultAddressButton = findViewById(R.id.row_default_address);
                pickDefaultAddressButton.setOnClickListener(ConfirmGrouponActivity.this);

            }
        });

        if(isStarting) {

            ShopApi.getGroupBuyDetail(String.valueOf(groupBuyId), new ResponseCallback<JsonObject>() {
                @Override
                public void onSuccess(JsonObject goodsInfo) {
                    // A null reply leaves the order list and the prices empty.
                    if(goodsInfo != null)
                        showOrderInfo(goodsInfo);
                }
            }, this);

        } else {

            ShopApi.getGrouponDetail(String.valueOf(grouponId), new ResponseCallback<JsonObject>() {
                @Override
                public void onSuccess(JsonObject goodsInfo) {
                    if(goodsInfo != null)
                        showOrderInfo(goodsInfo);
                }
            }, this);
        }
    }

    /**
     * Nulling selectedAddress makes the pay button show the choose-address dialog again.
     */
    private void clearAddress() {

        selectedAddress = null;

        TextView fullAddress = (TextView)findViewById(R.id.full_address);
        fullAddress.setText(R.string.input_address);
        ((TextView)findViewById(R.id.user_name)).setText("");
        ((TextView)findViewById(R.id.phone)).setText("");
    }

    /**
     * Needs orderSn to be set. It requests a server signature for the selected method and hands it
     * to that payment SDK. The outcome arrives later: for WeChat through the weixin_pay local
     * broadcast, for Alipay through AlipayResultListener.
     */
    private void pay() {

        if(useWeixinPay)
            OrderApi.getPrepayId(orderSn, new ResponseCallback<JsonObject>() {
                @Override
                public void onSuccess(JsonObject signInfo) {

                    // Without a prepayid nothing is sent and the user sees no message.
                    if(signInfo == null || signInfo.get("prepayid") == null)
                        return;

                    // Created on the first WeChat payment and reused for later attempts.
                    if (wxApi == null) {
                        wxApi = WXAPIFactory.createWXAPI(ConfirmGrouponActivity.this, "YOUR_WECHAT_APP_ID");
                    }

                    // All seven request fields are copied unchanged, as strings, from the server's
                    // signed reply.
                    PayReq req = new PayReq();
                    req.appId			= signInfo.get("appid").getAsString();
                    req.partnerId		= signInfo.get("partnerid").getAsString();
                    req.prepayId		= signInfo.get("prepayid").getAsString();
                    req.packageValue	= signInfo.get("package").getAsString();
                    req.nonceStr		= signInfo.get("noncestr").getAsString();
                    req.timeStamp		= signInfo.get("timestamp").getAsString();
                    req.sign			= signInfo.get("sign").getAsString();

                    wxApi.sendReq(req);
                }
            }, this);
        else
            OrderApi.getAliPaySign(orderSn, new ResponseCallback<JsonObject>() {
                @Override
                public void onSuccess(JsonObject signInfo) {
                    if (signInfo != null && signInfo.has("alipaySign")) {

                        String aliPaySign = signInfo.get("alipaySign").getAsString();
                        AlipayPayer payer = new AlipayPayer(ConfirmGrouponActivity.this, new AlipayResultListener());
                        payer.pay(aliPaySign);
                    }
                }
            }, this);
    }

    /**
     * Starting mode needs startGroupon to succeed before the detail page opens, while joining goes
     * there directly. isOwner is true exactly when this activity started a new group.
     */
    private void goToGrouponDetail() {

        if(isStarting) {
            OrderApi.startGroupon(grouponId.toString(), new ResponseCallback<String>() {
                @Override
                public void onSuccess(String value) {

                    Intent intent = new Intent(ConfirmGrouponActivity.this, GrouponDetailActivity.class);
                    intent.putExtra("grouponId", grouponId.toString());
                    intent.putExtra("isOwner", isStarting);
                    startActivity(intent);
                    sendBroadcast(new Intent("groupon_confirmed")); // 通知已付款成功
                    finish();
                }
            }, this);

        } else {

            Intent intent = new Intent(ConfirmGrouponActivity.this, GrouponDetailActivity.class);
            intent.putExtra("grouponId", grouponId.toString());
            intent.putExtra("isOwner", isStarting);
            startActivity(intent);
            sendBroadcast(new Intent("groupon_confirmed")); // 通知已付款成功
            finish();
        }
    }

    /**
     * Subtotal and total show the same formatted price, and the subtotal also carries the shipping
     * note.
     */
    public void showPrice(double price) {

        totalPrice = price;

        ((TextView)findViewById(R.id.subtotal_price)).setText("￥" + FormatUtil.formatNumber(price) + "(包邮)");
        ((TextView)findViewById(R.id.total_price)).setText("￥" + FormatUtil.formatNumber(price));
    }

    /**
     * A missing extra defaults to 1, so only an explicit 0 counts as success. Any other code is
     * ignored and no message is shown.
     */
    private BroadcastReceiver payResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            int result = intent.getIntExtra("wxpayresult", 1);
            if(result == 0) {
                goToGrouponDetail();
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 8008 is the request code used when the address row starts AddressSelectActivity.
        if(requestCode == 8008 && resultCode == Activity.RESULT_OK) {

            MemberAddress inputAddr = data.getParcelableExtra("address");

            // Once an order exists, the new address is sent to the server and the address it
            // returns is shown. Before that, the choice is only kept locally.
            if(orderSn != null) {
                OrderApi.modifyOrderAddress(orderSn, inputAddr.addr_id.toString(), new ResponseCallback<MemberAddress>() {
                    @Override
                    public void onSuccess(MemberAddress value) {
                        showAddress(value);
                    }
                }, this);
            } else
                showAddress(inputAddr);
        }
    }

    @Override
    public void onClick(View clickedView) {

        int id = clickedView.getId();

        switch (id) {

            case R.id.row_default_address:

                Intent intent = new Intent(this, AddressSelectActivity.class);
                startActivityForResult(intent, 8008);
                break;

            case R.id.pay_button:

                // An address is required even when an order already exists.
                if(selectedAddress == null) {
                    new AlertDialog.Builder(this).setTitle(R.string.dialog_tip_title).setMessage(R.string.need_choose_address)
                            .setPositiveButton(R.string.dialog_ok_edit, null).show();
                    break;
                }

                // An order from an earlier press is reused, so a failed or cancelled payment can
                // be retried without creating another order.
                if(orderSn != null) {
                    pay();
                    break;
                }

                if(isStarting) {

                    // The reply supplies both orderSn and the new grouponId, which
                    // goToGrouponDetail needs later.
                    OrderApi.createGroupBuyOrder(groupBuyId.toString(), "", new ResponseCallback<JsonObject>() {
                        @Override
                        public void onSuccess(JsonObject orderInfo) {
                            orderSn = orderInfo.get("orderSn").getAsString();
                            grouponId = orderInfo.get("grouponId").getAsInt();
                            pay();
                        }
                    }, this);

                } else {

                    // Joining returns only the order serial, because grouponId is already known.
                    OrderApi.joinGroupon(grouponId, new ResponseCallback<String>() {
                        @Override
                        public void onSuccess(String orderSN) {
                            orderSn = orderSN;
                            pay();
                        }
                    }, this);
                }

                break;

            case R.id.wixin_row:

                // 如果选择的已经是微信支付就不再处理了
                if(useWeixinPay) break;
                useWeixinPay = true;
                aliCheck.setImageResource(R.drawable.unchecked);
                weixinCheck.setImageResource(R.drawable.checked);

                break;

            case R.id.alipay_row:

                // 如果选择的已经是支付宝支付就不再处理了
                if(!useWeixinPay) break;
                useWeixinPay = false;
                weixinCheck.setImageResource(R.drawable.unchecked);
                aliCheck.setImageResource(R.drawable.checked);

                break;

            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_groupon);

        // A missing extra means joining mode.
        isStarting = getIntent().getBooleanExtra("isStarting", false);
        if(isStarting) {
            setTitleText("开团");
            // groupBuyId arrives as a string extra and is parsed here. grouponId in the other
            // branch arrives as an int and falls back to 0.
            groupBuyId = Integer.parseInt(getIntent().getStringExtra("groupBuyId"));
        } else {
            setTitleText("加入团购");
            grouponId = getIntent().getIntExtra("grouponId", 0);
        }

        ((LinearLayout)findViewById(R.id.pay_button)).setOnClickListener(this);

        weixinCheck = (ImageView) findViewById(R.id.weixin_check);
        findViewById(R.id.wixin_row).setOnClickListener(this);
        aliCheck = (ImageView) findViewById(R.id.ali_check);
        findViewById(R.id.alipay_row).setOnClickListener(this);

        // Listens for the weixin_pay action on the local broadcast manager, and onDestroy
        // unregisters it from the same manager.
        IntentFilter filter = new IntentFilter("weixin_pay");
        LocalBroadcastManager.getInstance(this).registerReceiver(payResultReceiver, filter);

        loadData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(payResultReceiver);
    }

    /**
     * Only onSuccess moves on. Pending and failure show a toast and keep the page open, so pay can
     * be pressed again with the same orderSn.
     */
    class AlipayResultListener implements AlipayPayer.AlipayCallback {
        @Override
        public void onSuccess() {
            goToGrouponDetail();
        }

        @Override
        public void onPending() {
            DisplayUtil.showToast("支付结果确认中");
        }

        @Override
        public void onFailure() {
            DisplayUtil.showToast("支付失败");
        }
    }
}
