/*
 * Shows one goods item, with cart and wish-list actions and sharing. onCreate takes the id and
 * name from a deep-link URI or from extras, then requests the detail and the cart count. bindGoods
 * fills the page from the detail JSON and stores id, price, name, intro, first image and wish
 * state. onClick and shareGoods read those fields later, so cart and wish actions do nothing until
 * the detail has arrived. The cart countdown is started by loading or adding, clears the badge
 * when it finishes, and is cancelled in onDestroy.
 */
package com.evvaro.trueshare.activity.shop;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evvaro.trueshare.R;
import com.evvaro.trueshare.activity.account.AccountManager;
import com.evvaro.trueshare.activity.base.BaseActivity;
import com.evvaro.trueshare.activity.base.WeixinShareActivity;
import com.evvaro.trueshare.activity.shop.order.CartActivity;
import com.evvaro.trueshare.activity.view.BadgeView;
import com.evvaro.trueshare.activity.view.CountTimerView;
import com.evvaro.trueshare.activity.view.NoScrollListView;
import com.evvaro.trueshare.model.note.Note;
import com.evvaro.trueshare.provider.animation.AnimationType;
import com.evvaro.trueshare.provider.animation.ViewAnimator;
import com.evvaro.trueshare.service.CartService;
import com.evvaro.trueshare.service.CollectionService;
import com.evvaro.trueshare.service.ShopApi;
import com.evvaro.trueshare.service.communicate.ResponseCallback;
import com.evvaro.trueshare.util.DisplayUtil;
import com.evvaro.trueshare.util.GsonUtil;
import com.evvaro.trueshare.util.ImageLoader;
import com.evvaro.trueshare.util.TextUtil;
import com.evvaro.trueshare.util.TimeUtil;
import android.text.TextUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class GoodsDetailActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Starts as the id from the intent. bindGoods replaces it with the server's "id".
	 */
	String goodsId;
	/**
	 * Stays null until bindGoods runs. Cart and wish actions check it to know the detail has
	 * loaded.
	 */
	String price;
	String goodsName;
	String intro;
	String imageUrl;

	boolean inWishList;

	private GoodsImageAdapter imageAdapter;
	CountTimerView cartTimer;
	BadgeView cartBadge;
	ImageView shoppingCartIcon;

	@Override
	public void onShareClicked() {
		shareGoods();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// This listener is only attached in bindGoods, so the cart link works only after the
		// detail has loaded.
		case R.id.id_addtocart:
			Intent intent = new Intent(this, CartActivity.class);
			startActivity(intent);
			break;
		case R.id.add_to_cart_button:
			// Both values come from bindGoods, so a tap before the detail arrives sends nothing.
			if (!TextUtils.isEmpty(goodsId) && !TextUtils.isEmpty(price)) {
				CartService.addAuctionToCart(goodsId, price,
						new ResponseCallback<JsonObject>() {

							@Override
							public void onSuccess(JsonObject object) {
								int resultCode = object.get("resultCode").getAsInt();
								// On 0 the badge is bumped locally rather than reloaded, and the
								// countdown restarts from minutesToMillis(30). Codes other than
								// 0, 3001 and 3004 show nothing.
								if (resultCode == 0) {
									cartBadge
											.setBadgeCount(cartBadge
													.getBadgeCount().intValue() + 1);
									ViewAnimator
											.with(AnimationType.Shake)
											.duration(500L)
											.playOn(GoodsDetailActivity.this.shoppingCartIcon);
									ViewAnimator.with(AnimationType.Shake).duration(500L)
											.playOn(GoodsDetailActivity.this.cartBadge);
									DisplayUtil
											.showToastBottom(R.string.add_to_cart_success_tip);
									cartTimer.startTimer(TimeUtil.minutesToMillis(30));
								} else if (resultCode == 3001) {
									DisplayUtil.showToastTop(getString(R.string.limitBuy));
								} else if (resultCode == 3004) {
									DisplayUtil.showToastTop(getString(R.string.goodsOff));
								}
							}

						}, this);
			}
			break;
		case R.id.add_to_wish_button:
			// inWishList flips only when a response arrives, so the flag and the button text
			// change together. As with the cart, nothing is sent before the detail arrives.
			if (TextUtils.isEmpty(price)) {
				break;
			}
			if (inWishList) {
				// goodsId must be numeric here, or Integer.parseInt throws NumberFormatException.
				CollectionService.removeWishItem(Integer.parseInt(goodsId),
						new ResponseCallback<String>() {

							@Override
							public void onSuccess(String object) {
								inWishList = false;
								((TextView) GoodsDetailActivity.this
										.findViewById(R.id.add_to_wish_button))
										.setText("加入心愿单");
							}
						}, this);
			} else {
				CollectionService.addWishItem(Integer.parseInt(goodsId),
						new ResponseCallback<String>() {

							@Override
							public void onSuccess(String object) {
								((TextView) GoodsDetailActivity.this
										.findViewById(R.id.add_to_wish_button))
										.setText("已加入心愿单");
								inWishList = true;
							}

						}, this);
			}
			break;
		default:
			break;

		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_detail);

		Intent intent = getIntent();
		// A deep link carries the id and title as the query parameters "id" and "title".
		Uri uri = intent.getData();
		if (uri != null) {
			// 支持从url进入
			goodsId = uri.getQueryParameter("id");
			goodsName = uri.getQueryParameter("title");
		} else {
			goodsId = getIntent().getStringExtra("goodsId");
			goodsName = getIntent().getStringExtra("goodsName");
		}

		if (!TextUtils.isEmpty(goodsName)) {
			setTitleText(goodsName);
		} else {
			setTitleText("");
		}

		titleBar.setRightVisible(true);
		titleBar.setRightIcon(R.drawable.xy_ic_share);
		// With no id, nothing is requested and the page stays unfilled.
		if (goodsId != null) {
			loadGoods(goodsId);
			loadCartCount();
		}

		final ScrollView scrollView = (ScrollView) findViewById(R.id.scroll_view);
		// Posting runs the scroll after layout, so the page opens at the top.
		scrollView.post(new Runnable() {
			public void run() {
				scrollView.fullScroll(ScrollView.FOCUS_UP);
			}
		});
		((TextView) findViewById(R.id.add_to_cart_button))
				.setOnClickListener(this);
		((TextView) findViewById(R.id.add_to_wish_button))
				.setOnClickListener(this);

		cartBadge = (BadgeView) findViewById(R.id.badge_cart);
		shoppingCartIcon = (ImageView) findViewById(R.id.shopping_cart);
		cartTimer = (CountTimerView) findViewById(R.id.cart_timer);
		// The timer shows nothing until loadCartCount or a cart add starts it.
		cartTimer.setText("");
		cartTimer.setCallback(new CountTimerView.TimerCallback() {

			@Override
			public void onFinished() {
				// When the countdown ends, the badge count is reset to 0.
				cartBadge.setBadgeCount(0);
			}
		});

	}

	private void loadGoods(String goodsId) {
		ShopApi.getGoodsDetail(goodsId, new ResponseCallback<JsonObject>() {
			@Override
			public void onSuccess(JsonObject obj) {
				if (obj != null) {
					bindGoods(obj, false);
				}
			}
		}, this);
	}

	private void loadCartCount() {
		CartService.getCartCountAndTime(new ResponseCallback<JsonObject>() {
					@Override
					public void onSuccess(JsonObject obj) {
						// The response must hold "count", and "maxTime" too whenever count is
						// positive.
						int count = obj.get("count").getAsInt();
						cartBadge.setBadgeCount(count);
						if (count > 0) {
							// Only a positive remaining time starts the timer. Otherwise the timer
							// keeps its empty text.
							long timerLeft = TimeUtil.getRemainingMillis(obj.get("maxTime")
									.getAsString(), 30);
							if(timerLeft > 0){
								cartTimer.startTimer(timerLeft);
							}
							
						} else {
							cartTimer.setText("");
						}
					}
				}, this);
	}

	private void shareGoods() {
		String shareImageUrl = "http://www.shop.example/static/goods/" + imageUrl;
		Intent intent = new Intent(this, WeixinShareActivity.class);
		// %d takes the user id, so getUserId must return an integer type, or String.format throws.
		String formattedUrl = String.format(
				"http://www.shop.example/share/goodsDetail?goodsId=%s&invitorId=%d",
				goodsId, AccountManager.getInstance().getUserId());

		intent.putExtra("webpageUrl", formattedUrl);
		// The title is cut to 512 and the description to 1024 by TextUtil.truncate.
		intent.putExtra("title", TextUtil.truncate(goodsName, 512));
		intent.putExtra("description", TextUtil.truncate(intro, 1024));
		intent.putExtra("imgUrl", shareImageUrl);
		// The current time in millis gives each share request its own transaction string.
		intent.putExtra("transaction", "notedetail" + System.currentTimeMillis());
		startActivity(intent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the countdown started by loadCartCount or a cart add.
		cartTimer.cancelTimer();
	}

	private void bindGoods(JsonObject result, boolean isPreview) {
		List<String> imageUrls = new ArrayList<String>();
		// JsonObject.get returns null for a missing key, so the detail must contain every key read
		// with getAs*, or this throws NullPointerException.
		goodsId = result.get("id").getAsString();
		price = result.get("price").getAsString();
		goodsName = result.get("name").getAsString();
		inWishList = result.get("inWishList").getAsBoolean();

		// The first image name is kept for the share image URL.
		for (JsonElement ele : result.getAsJsonArray("imageList")) {
			imageUrls.add(ele.getAsString());
		}

		if (!imageUrls.isEmpty()) {
			imageUrl = imageUrls.get(0);
		}

		((TextView) findViewById(R.id.id_price)).setText("￥"
				+ result.get("price").getAsString());
		TextView mktPriceText = ((TextView) findViewById(R.id.id_market_price));
		mktPriceText.setText("￥" + result.get("mktprice").getAsString());
		mktPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

		((TextView) findViewById(R.id.id_discount)).setText(result
				.get("discount").getAsString() + "折");
		((TextView) findViewById(R.id.goods_title)).setText(result.get("name")
				.getAsString());
		((TextView) findViewById(R.id.goods_desc)).setText(result.get("intro")
				.getAsString());

		intro = result.get("intro").getAsString();
		JsonArray userSayList = result.getAsJsonArray("userSayList");

		// 购物车
		findViewById(R.id.id_addtocart).setOnClickListener(this);
		cartBadge = (BadgeView) findViewById(R.id.badge_cart);
		this.shoppingCartIcon = (ImageView) findViewById(R.id.shopping_cart);

		// These optional fields fall back to "", and an empty displayName hides the brand block.
		String brandLogo = GsonUtil.getString(result, "brandLogo", "");
		String displayName = GsonUtil.getString(result, "displayName", "");
		String country = GsonUtil.getString(result, "country", "");
		String brandBrief = GsonUtil.getString(result, "brandBrief", "");

		NoScrollListView imageListView = (NoScrollListView) findViewById(R.id.goods_detail_images);
		int store = result.get("store").getAsInt();
		int marketEnable = result.get("market_enable").getAsInt();
		
		// Out of stock or off market disables the buy button. For example, store 5 with
		// market_enable 0 disables it, and store is then forced to 0.
		if (store <= 0 || marketEnable == 0) {
			TextView buyButton = (TextView)findViewById(R.id.add_to_cart_button);
			buyButton.setText("等待上线");
			buyButton.setEnabled(false);
			buyButton.setBackgroundResource(R.color.base_deep_yellow);
		} 
		
		// The adapter sees an off-market item as having zero stock.
		if(marketEnable == 0){
			store = 0;
		}
		
		
		
		// The last argument is !isPreview, which is always true here because bindGoods is only
		// called with false.
		imageAdapter = new GoodsImageAdapter(this, imageUrls, store,
				!isPreview);
		imageListView.setAdapter(imageAdapter);

		NoScrollListView relateNoteListView = (NoScrollListView) findViewById(R.id.relate_note_listview);

		// userSayList is required. Each element becomes a Note for the related-notes list.
		if (userSayList.size() > 0) {

			// 用户评价
			findViewById(R.id.userSayView).setVisibility(View.VISIBLE);
			List<Note> notes = new ArrayList<Note>();
			for (JsonElement element : userSayList) {
				Note note = GsonUtil.fromJson(element.getAsJsonObject().toString(),
						Note.class);
				notes.add(note);
			}

			NoteRelateAdapter userSayAdapter = new NoteRelateAdapter(this, notes);
			relateNoteListView.setAdapter(userSayAdapter);
		} else {
			findViewById(R.id.userSayView).setVisibility(View.GONE);
		}

		if (TextUtils.isEmpty(displayName)) {
			findViewById(R.id.brandView).setVisibility(View.GONE);
		} else {
			ImageView brandIcon = (ImageView) findViewById(R.id.brand_icon);
			// The logo is passed to ImageLoader as a relative "/static/brand/" path.
			String url = "/static/brand/" + brandLogo;
			ImageLoader.display(this, url, brandIcon);
			((TextView) findViewById(R.id.brand_name)).setText(displayName);
			((TextView) findViewById(R.id.brand_country)).setText(country);
			((TextView) findViewById(R.id.brand_desc)).setText(brandBrief);
		}

		// 心愿单
		TextView wishButton = (TextView) findViewById(R.id.add_to_wish_button);
		// The button text follows the server's inWishList flag, and the wish click handler keeps
		// it in step afterwards.
		if (inWishList) {
			wishButton.setText("已加入心愿单");
		} else {
			wishButton.setText("加入心愿单");
		}

	}
}
