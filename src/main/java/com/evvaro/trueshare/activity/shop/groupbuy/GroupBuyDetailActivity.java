/*
 * Shows one group-buy offer and lets the user open a new group, buy the item alone, or share the
 * offer. onCreate takes the group-buy id from a URI query or from intent extras, sets the title,
 * and requests the detail through ShopApi. The JSON that comes back fills the price views, the
 * image and groupon lists and the two buy buttons. It also stores goodsId, imageUrl, shareTitle
 * and shareDesc, which the click and share paths read later, so those paths need a loaded detail.
 * A "groupon_confirmed" broadcast reloads the detail, and sharing runs ShareTask to fetch the
 * first image off the main thread before sending a webpage message through IWXAPI.
 */
package com.evvaro.trueshare.activity.shop.groupbuy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evvaro.trueshare.R;
import com.evvaro.trueshare.activity.account.AccountManager;
import com.evvaro.trueshare.activity.base.BaseActivity;
import com.evvaro.trueshare.activity.base.NormalProgressDialog;
import com.evvaro.trueshare.activity.shop.order.ConfirmOrderActivity;
import com.evvaro.trueshare.activity.view.NoScrollListView;
import com.evvaro.trueshare.service.OrderApi;
import com.evvaro.trueshare.service.ShopApi;
import com.evvaro.trueshare.service.communicate.ResponseCallback;
import com.evvaro.trueshare.util.ImageLoader;
import com.evvaro.trueshare.util.ImageUtil;
import com.evvaro.trueshare.util.TextUtil;
import android.text.TextUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

public class GroupBuyDetailActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Set once in onCreate and reused by the reload receiver, the new-group intent and the share
	 * link.
	 */
	String groupBuyId;
	String goodsId;
	String goodsName;
	String goodsDesc;
	String imageUrl;
	String shareTitle;
	String shareDesc;

	private GoodsImageAdapter imageAdapter;
	private GrouponListAdapter grouponAdapter;

	private IWXAPI wxApi;

	/**
	 * Registered in onCreate and unregistered in onDestroy, so reloads only happen while the
	 * activity exists; each broadcast refetches with the current groupBuyId.
	 */
	private BroadcastReceiver confirmReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			loadGroupBuy(groupBuyId);
		}
	};

	/**
	 * Runs once per successful load. It expects price, title, descript, goods (id, price,
	 * mktprice, intro, imageList), store and buyCount; groupons is the only key it checks for.
	 */
	private void bindGoodsDetail(JsonObject data){
		double price = data.get("price").getAsDouble();
		int priceInt = Double.valueOf(price).intValue();

		// A whole price drops its decimal in the share title: 12.0 gives "12元 …", while 12.5 gives
		// "12.5元 …".
		if(priceInt == price){
			shareTitle = priceInt + "元 " + data.get("title").getAsString();
		} else{
			shareTitle = price + "元 " + data.get("title").getAsString();
		}
		shareDesc = "【拼团】" + data.get("descript").getAsString();

		JsonObject goodsDetail = data.get("goods").getAsJsonObject();
		goodsId = goodsDetail.get("id").getAsString();
		double displayPrice = goodsDetail.get("price").getAsDouble();
		double marketPrice = goodsDetail.get("mktprice").getAsDouble();
		String intro = goodsDetail.get("intro").getAsString();
		JsonArray images = goodsDetail.get("imageList").getAsJsonArray();

		int storeCount = data.get("store").getAsInt();
		List<String> imageList = new ArrayList<>();
		if(images != null) {
			for (int i = 0; i < images.size(); i++) {
				String url = images.get(i).getAsString();
				// The first image becomes imageUrl, which shareGroupBuy uses as the thumbnail
				// source.
				if(i == 0) {
					imageUrl = url;
				}
				imageList.add(url);
			}
		}
		imageAdapter = new GoodsImageAdapter(this, imageList, storeCount);
		NoScrollListView imageListView = (NoScrollListView) findViewById(R.id.goods_detail_images);
		imageListView.setAdapter(imageAdapter);

		NoScrollListView grouponListView = (NoScrollListView) findViewById(R.id.groupon_list);
		// Without a groupons array, both the joined-groups heading and its list are hidden.
		if(data.has("groupons")) {
			grouponAdapter = new GrouponListAdapter(this, data.get("groupons").getAsJsonArray());
			grouponListView.setAdapter(grouponAdapter);
		} else{
			findViewById(R.id.joint_title).setVisibility(View.GONE);
			grouponListView.setVisibility(View.GONE);
		}

		String title = data.get("title").getAsString();
		TextView textView = (TextView) findViewById(R.id.goods_title);
		textView.setText(title);
		goodsName = title;

		textView = (TextView) findViewById(R.id.goods_desc);
		textView.setText(intro);
		goodsDesc = intro;

		TextView priceView = (TextView) findViewById(R.id.groupbuy_price);
		// One decimal place is always shown, so a price of 12 displays as "￥12.0".
		priceView.setText(String.format("￥%1$.1f", price));

		priceView = (TextView) findViewById(R.id.goods_price);
		priceView.setText(String.format("￥%1$.1f", marketPrice));
		priceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

		int buyCount = data.get("buyCount").getAsInt();
		textView = (TextView) findViewById(R.id.groupontip);
		// The tip counts the people still to invite, leaving out the opener: a buyCount of 3 gives
		// 2.
		textView.setText("支付开团并邀请 " + (buyCount - 1) + " 人参团，人数不足自动退款");

		textView = (TextView) findViewById(R.id.direct_buy);
		// The direct-buy button shows the goods' own price, and the group-buy button shows the
		// group-buy price.
		textView.setText(String.format("￥%1$.1f", displayPrice));

		textView = (TextView) findViewById(R.id.group_buy);
		textView.setText(String.format("￥%1$.1f", price));

		textView = (TextView) findViewById(R.id.group_buy_count);
		textView.setText(String.format("%d人团", buyCount));

		// Click listeners are attached only after a detail is bound, so the buttons do nothing
		// before the first load.
		findViewById(R.id.direct_buy_container).setOnClickListener(this);
		findViewById(R.id.group_buy_container).setOnClickListener(this);
	}

	/**
	 * Asynchronous: a null response leaves the screen as it is, and each later success builds new
	 * adapters in place of the old ones.
	 */
	private void loadGroupBuy(String groupBuyId){
		ShopApi.getGroupBuyDetail(groupBuyId, new ResponseCallback<JsonObject>() {
			@Override
			public void onSuccess(JsonObject data) {
				if(data != null){
					bindGoodsDetail(data);
				}
			}
		}, this);
	}

	private void shareGroupBuy(boolean toSession){
		// The dialog shown here is dismissed by ShareTask on every path, including a failed image
		// load.
		String photoUrl = "http://www.groupshop.example/static/goods/" + imageUrl;
		NormalProgressDialog.showLoading(this);
		new ShareTask(toSession).execute(new String[]{photoUrl});
	}

	@Override
	public void onShareClicked() {
		// The title-bar share button always targets a chat session, not the timeline.
		shareGroupBuy(true);
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.group_buy_container:
				/**
				 * 发起拼团
				 */
				Intent intent = new Intent(this, ConfirmGrouponActivity.class);
				intent.putExtra("groupBuyId", groupBuyId);
				// isStarting marks this as opening a new group rather than joining one.
				intent.putExtra("isStarting", true);
				startActivity(intent);
				break;
			case R.id.direct_buy_container:
				/**
				 * 单独购买
				 */
				if(!TextUtils.isEmpty(goodsId)){
					// When the activity was opened from a URI, goodsId stays empty until the
					// detail arrives, so this branch does nothing before then.
					OrderApi.createOrderWithGoodsId(goodsId, new ResponseCallback<String>() {
						@Override
						public void onSuccess(String orderSn) {
							// An empty order number is ignored, and no screen is opened.
							if(!TextUtils.isEmpty(orderSn)){
								Intent intent = new Intent(GroupBuyDetailActivity.this, ConfirmOrderActivity.class);
								intent.putExtra("orderSn", orderSn);
								startActivity(intent);
							}
						}
					}, this);
				}
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_groupbuy);
		// When opened from a URI, only id (the group buy's) and title are read; goodsId comes with
		// the detail.
		Uri uri = getIntent().getData();
		if(uri != null) {
			groupBuyId = uri.getQueryParameter("id");
			goodsName = uri.getQueryParameter("title");
		} else{
			groupBuyId = getIntent().getStringExtra("groupBuyId");
			goodsId = getIntent().getStringExtra("goodsId");
			goodsName = getIntent().getStringExtra("goodsName");
		}
		if(!TextUtils.isEmpty(goodsName)) {
			setTitleText(goodsName);
		} else{
			setTitleText("团购");
		}
		titleBar.setRightVisible(true);
		// Shows the share icon on the right of the title bar, whose click reaches onShareClicked.
		titleBar.setRightIcon(R.drawable.xy_ic_share);
		loadGroupBuy(groupBuyId);

		final ScrollView scrollView = (ScrollView) findViewById(R.id.scroll_view);
		// Posting defers the scroll until after layout, so the page opens at the top.
		scrollView.post(new Runnable() {
			@Override
			public void run() {
				scrollView.fullScroll(ScrollView.FOCUS_UP);
			}
		});
		registerReceiver(confirmReceiver, new IntentFilter("groupon_confirmed"));
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(confirmReceiver);
	}

	/**
	 * Loads the thumbnail in doInBackground, then builds and sends the share in onPostExecute on
	 * the main thread.
	 */
	private class ShareTask extends AsyncTask {
		boolean toSession = true;

		ShareTask(boolean toSession) {
			this.toSession = toSession;
		}

		protected Bitmap loadBitmap(String... data) {
			// Only the first URL is used, decoded at a 200×200 size.
			return ImageLoader.loadBitmap(GroupBuyDetailActivity.this, data[0], 200, 200);
		}

		protected void shareBitmap(Bitmap bitmap){
			// With no bitmap, the share is dropped and only the loading dialog is closed.
			if (bitmap == null) {
				NormalProgressDialog.dismissLoading();
				return;
			}

			if (wxApi == null) {
				// Created on first share and kept for later shares from this activity.
				wxApi = WXAPIFactory.createWXAPI(GroupBuyDetailActivity.this, "YOUR_WECHAT_APP_ID");
			}
			try {
				WXWebpageObject webpage = new WXWebpageObject();
				// The link carries the group-buy id and the current user as invitor, so a
				// recipient opens the same group buy.
				webpage.webpageUrl = "http://www.groupshop.example/cpgroupon/groupbuy?groupBuyId=" + groupBuyId + "&invitorId=" + AccountManager.getInstance().getUserId()
						+ "&withRecommend=false";

				WXMediaMessage msg = new WXMediaMessage(webpage);
				// Limits the title to 512 characters and the description to 1024 before they go
				// into the message.
				msg.title = TextUtil.truncate(shareTitle, 512);
				msg.description = TextUtil.truncate(shareDesc, 1024);
				// The 200×200 bitmap is recompressed to a 100×100 square for thumbData.
				msg.thumbData = ImageUtil.compressSquare(bitmap, false, 100, 100);

				SendMessageToWX.Req req = new SendMessageToWX.Req();
				// The timestamp suffix gives each request a distinct transaction tag.
				req.transaction = "groupbuydetail" + System.currentTimeMillis();
				req.message = msg;
				req.scene = toSession ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
				// The dialog is closed before sendReq, since the request may switch to another
				// app.
				NormalProgressDialog.dismissLoading();
				wxApi.sendReq(req);
			} catch(Exception ex) {
				NormalProgressDialog.dismissLoading();
				Log.e("GoodsDetailWechat", "error to share goodsid: " + goodsId, ex);
				ex.printStackTrace();
			}
		}

		// 在doInBackground 方法中进行异步任务的处理.
		@Override
		protected Object doInBackground(Object[] params) {
			return loadBitmap((String[]) params);
		}

		// 使用在doInBackground 得到的结果处理操作UI。 此方法在主线程执行，任务执行的结果作为此方法的参数返回
		@Override
		protected void onPostExecute(Object result) {
			shareBitmap((Bitmap) result);
		}

	}
}
