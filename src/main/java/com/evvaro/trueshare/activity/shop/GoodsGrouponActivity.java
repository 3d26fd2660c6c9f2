/*
 * Shows one goods item's detail page from a JSON object fetched by id, together with the cart's
 * item count and countdown, and lets the user add the item to the cart or share it to WeChat.
 * onCreate reads the goodsId extra and starts both requests. When the detail arrives, bindGoods
 * fills the views and records the id, price, name, intro and first image, which the cart button
 * and the share task read later. Sharing loads a thumbnail off the main thread in WechatShareTask
 * and sends a webpage message from onPostExecute. Leaving the page through finish always brings
 * the app's launch activity forward.
 */
package com.evvaro.trueshare.activity.shop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.text.TextUtils;

import com.evvaro.trueshare.R;
import com.evvaro.trueshare.activity.base.BaseActivity;
import com.evvaro.trueshare.activity.base.NormalProgressDialog;
import com.evvaro.trueshare.activity.shop.order.CartActivity;
import com.evvaro.trueshare.activity.view.BadgeView;
import com.evvaro.trueshare.activity.view.CountTimerView;
import com.evvaro.trueshare.activity.view.NoScrollListView;
import com.evvaro.trueshare.model.note.Note;
import com.evvaro.trueshare.provider.animation.AnimationType;
import com.evvaro.trueshare.provider.animation.ViewAnimator;
import com.evvaro.trueshare.service.CartService;
import com.evvaro.trueshare.service.ShopApi;
import com.evvaro.trueshare.service.communicate.ResponseCallback;
import com.evvaro.trueshare.util.DisplayUtil;
import com.evvaro.trueshare.util.GsonUtil;
import com.evvaro.trueshare.util.ImageLoader;
import com.evvaro.trueshare.util.ImageUtil;
import com.evvaro.trueshare.util.TextUtil;
import com.evvaro.trueshare.util.TimeUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

public class GoodsGrouponActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * These stay null until bindGoods runs; the add-to-cart click checks id and price for
	 * emptiness, so it does nothing before the detail has loaded.
	 */
	String goodsId;
	String goodsPrice;
	String goodsName;
	String goodsIntro;
	String mainImage;
	private IWXAPI wxApi;
	private GoodsImageAdapter imageAdapter;
	ImageView cartIcon;
	BadgeView cartBadge;
	CountTimerView cartTimer;
	
	/**
	 * Loads the share thumbnail in the background, then builds and sends the WeChat request on the
	 * UI thread; every outcome of shareToWeChat dismisses the loading dialog that shareGoods
	 * showed.
	 */
	private class WechatShareTask extends AsyncTask<String, Void, Bitmap> {

		/**
		 * True sends to a chat session, false to the timeline.
		 */
		boolean toSession = true;
		
		WechatShareTask(boolean toSession) {
			this.toSession = toSession;
			
		}
		
		@Override
		protected Bitmap doInBackground(String... params) {
			return loadThumb(params);
		}

		/**
		 * Loads the image named by the first parameter at a 200 by 200 size; a null result makes
		 * shareToWeChat stop without sending.
		 */
		protected Bitmap loadThumb(String... params) {
			//load bitmap from image
			return ImageLoader.loadBitmap(GoodsGrouponActivity.this, params[0], 200, 200);
		}
		
		@Override
		protected void onPostExecute(Bitmap result) {
			shareToWeChat(result);
		}

		protected void shareToWeChat(Bitmap bitmap) {
			
			// A failed image load cancels the share quietly and only hides the dialog.
			if(bitmap == null) {
				NormalProgressDialog.dismissLoading();
				return;
			}
			
			// register wxapi
			if(wxApi == null) {
				// The API object is created once and kept on the activity, so later shares reuse
				// it.
				wxApi = WXAPIFactory.createWXAPI(GoodsGrouponActivity.this, "WECHAT_APP_ID_PLACEHOLDER");
			}
			
			try {
				// initial message
				WXWebpageObject webpage = new WXWebpageObject();
				webpage.webpageUrl = "http://www.shop.example/share/goodsDetail?goodsId="+goodsId;
				WXMediaMessage msg = new WXMediaMessage(webpage);
				// Title and description are truncated with limits of 512 and 1024, and the
				// thumbnail is compressed to a 200 by 200 square before the request is built.
				msg.title = TextUtil.truncate(goodsName, 512);
				msg.description = TextUtil.truncate(goodsIntro, 1024);
				msg.thumbData = ImageUtil.compressSquare(bitmap, false, 200, 200);

				SendMessageToWX.Req req = new SendMessageToWX.Req();
				// The timestamp suffix gives each share request its own transaction id.
				req.transaction = "goodsdetail" + System.currentTimeMillis();
				req.message = msg;
				req.scene = toSession ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
				// The dialog is dismissed before sending; the catch below also dismisses it when
				// any step throws.
				NormalProgressDialog.dismissLoading();
				wxApi.sendReq(req);
				
			}catch (Exception e) {
				NormalProgressDialog.dismissLoading();
				Log.e("GoodsDetailWechat", "error to share goodsid: "+goodsId, e);
				e.printStackTrace();
			}
				
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The URI parts, if any, are only logged. The goods are found through the goodsId extra
		// below.
		Uri uri = getIntent().getData();
		if (uri != null) {
			String scheme = uri.getScheme();
			String host = uri.getHost(); 
			List<String> params = uri.getPathSegments();
			System.out.println("scheme: "+scheme+", host: "+host+", params: "+params);
		}
		
		setContentView(R.layout.activity_goods_detail);

		String goodsIdExtra = getIntent().getStringExtra("goodsId");
		String goodsNameExtra = getIntent().getStringExtra("goodsName");
		if(!TextUtils.isEmpty(goodsNameExtra)) {
			setTitleText(goodsNameExtra);
		}else {
			setTitleText("");
		}
		titleBar.setRightVisible(true);
		titleBar.setRightIcon(R.drawable.xy_ic_share);
		// Without the goodsId extra, neither the detail nor the cart count is requested and the
		// page stays empty.
		if(goodsIdExtra != null) {
			loadGoods(goodsIdExtra);
			loadCartCount();
		}
		final ScrollView scrollView = ((ScrollView)findViewById(R.id.scroll_view));
		// Posted so that the scroll to the top runs after the layout pass, once the scroll view
		// has its content.
		scrollView.post(new Runnable() {
			@Override
			public void run() {
				scrollView.fullScroll(ScrollView.FOCUS_UP);
			}
		});

		((TextView)findViewById(R.id.add_to_cart_button)).setOnClickListener(this);
		findViewById(R.id.add_to_wish_button).setVisibility(View.GONE);

		cartBadge  = (BadgeView)findViewById(R.id.badge_cart);
		cartIcon = (ImageView)findViewById(R.id.shopping_cart);
		cartTimer = (CountTimerView)findViewById(R.id.cart_timer);
		cartTimer.setText("");
		// When the cart countdown runs out, the badge is set back to zero.
		cartTimer.setCallback(new CountTimerView.TimerCallback() {
			@Override
			public void onFinished() {
				cartBadge.setBadgeCount(0);
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the countdown so its callback cannot fire after the activity is gone.
		cartTimer.cancelTimer();
	}

	/**
	 * Every key read here must be present in the JSON: Gson's get returns null for a missing
	 * member, and the following getAs call then throws.
	 */
	private void bindGoods(JsonObject goodsJson) {
		goodsId = goodsJson.get("id").getAsString();
		goodsPrice = goodsJson.get("price").getAsString();
		goodsName = goodsJson.get("name").getAsString();
		JsonArray imageArray = goodsJson.getAsJsonArray("imageList");
		List<String> images = new ArrayList<String>();
		for (JsonElement imageJson : imageArray) {
			String url = imageJson.getAsString();
			images.add(url);
		}
		// Only the first image becomes mainImage, which the share thumbnail is built from.
		if (!images.isEmpty())
			mainImage = images.get(0);
		NoScrollListView imageList = (NoScrollListView) findViewById(R.id.goods_detail_images);
		// The goods' images live under the goods path; a stock of 0 or less shows the sold-out cover.
		imageAdapter = new GoodsImageAdapter(this, images, goodsJson.get("store").getAsInt(), true);
		imageList.setAdapter(imageAdapter);
		((TextView) findViewById(R.id.id_price)).setText("￥" + goodsJson.get("price").getAsString());
		TextView marketPrice = (TextView) findViewById(R.id.id_market_price);
		marketPrice.setText("￥" + goodsJson.get("mktprice").getAsString());
		// setFlags replaces all of the paint's flags with strike-through rather than adding it to
		// them.
		marketPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

		((TextView) findViewById(R.id.id_discount)).setText(goodsJson.get("discount").getAsString() + "折");
		((TextView) findViewById(R.id.goods_title)).setText(goodsJson.get("name").getAsString());
		((TextView) findViewById(R.id.goods_desc)).setText(goodsJson.get("intro").getAsString());
		goodsIntro = goodsJson.get("intro").getAsString();

		NoScrollListView relateNoteList = (NoScrollListView) findViewById(R.id.relate_note_listview);
		JsonArray userSayArray = goodsJson.getAsJsonArray("userSayList");
		// The user-say section is shown only when the list has entries; each entry is serialised
		// back to a string and parsed as a Note.
		if (userSayArray.size() > 0) {
			findViewById(R.id.userSayView).setVisibility(View.VISIBLE);
			List<Note> userSays = new ArrayList<Note>();
			for (JsonElement userSayJson : userSayArray) {
				String userSayStr = userSayJson.getAsJsonObject().toString();
				Note note = GsonUtil.fromJson(userSayStr, Note.class);
				userSays.add(note);
			}
			relateNoteList.setAdapter(new NoteRelateAdapter(this, userSays));
		} else {
			findViewById(R.id.userSayView).setVisibility(View.GONE);
		}
		String brandLogo = goodsJson.get("brandLogo").getAsString();
		String brandName = goodsJson.get("displayName").getAsString();
		String brandCountry = goodsJson.get("country").getAsString();
		String brandIntro = goodsJson.get("brandBrief").getAsString();
		ImageView brandIcon = (ImageView) findViewById(R.id.brand_icon);
		// Brand logo names are resolved under the brand static folder.
		ImageLoader.display(this, "/static/brand/" + brandLogo, brandIcon);
		((TextView) findViewById(R.id.brand_name)).setText(brandName);
		((TextView) findViewById(R.id.brand_country)).setText(brandCountry);
		((TextView) findViewById(R.id.brand_desc)).setText(brandIntro);

		findViewById(R.id.id_addtocart).setOnClickListener(this);
		cartBadge  = (BadgeView)findViewById(R.id.badge_cart);
		cartIcon = (ImageView)findViewById(R.id.shopping_cart);
	}
	/**
	 * 获取商品详情
	 */
	private void loadGoods(String goodsId) {
		ShopApi.getGoodsDetail(goodsId, new ResponseCallback<JsonObject>() {
			// A null body is ignored, which leaves the page unbound.
			public void onSuccess(JsonObject goodsJson) {
				if (goodsJson != null) {
					bindGoods(goodsJson);
				}
			}
		}, this);
	}

	private void shareGoods(boolean toSession) {

		String imagePath = "http://www.shop.example/static/goods/"+mainImage;

		// WechatShareTask closes the dialog shown here in each of its outcomes.
		NormalProgressDialog.showLoading(GoodsGrouponActivity.this);
		new WechatShareTask(toSession).execute(imagePath);

	}

	private void loadCartCount() {
		CartService.getCartCountAndTime(new ResponseCallback<JsonObject>(){
			@Override
			public void onSuccess(JsonObject result) {
				// The badge shows the count. Only a non-empty cart starts the countdown, using the
				// time left from maxTime with 30 as the second argument; nothing starts when that
				// time is zero or less.
				int count = result.get("count").getAsInt();
				cartBadge.setBadgeCount(count);
				if (count > 0) {
					long time = TimeUtil.getRemainingMillis(result.get("maxTime").getAsString(), 30);
					if (time > 0) {
						cartTimer.startTimer(time);
					}
				} else  {
					cartTimer.setText("");
				}
			}
		}, this);
	}

	@Override
	public void onRightButtonClick() {
		// The title bar's right button shares to a chat session.
		shareGoods(true);
	}

	@Override
	public void finish() {
		super.finish();
		// After finishing, the app's launch activity is started with
		// FLAG_ACTIVITY_BROUGHT_TO_FRONT, so every exit through finish lands on it.
		Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.evvaro.trueshare");
		launchIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		startActivity(launchIntent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.id_addtocart:
				// Opens the cart and then calls finish, which starts the launch activity as well,
				// after the cart activity.
				Intent cartIntent = new Intent(this, CartActivity.class);
				startActivity(cartIntent);
				finish();
				break;
			case R.id.add_to_cart_button:
				// Both checks catch a click that comes before bindGoods has filled in the id and
				// the price.
				if (TextUtils.isEmpty(goodsId)) {
					break;
				}
				if (TextUtils.isEmpty(goodsPrice)) {
					break;
				}
				CartService.addAuctionToCart(goodsId, goodsPrice, new ResponseCallback<JsonObject>(){
					@Override
					public void onSuccess(JsonObject result) {
						// Code 0 adds one to the badge locally, shakes the icon and badge for 500
						// ms and restarts the countdown at 30 minutes. Codes 3001 and 3004 show
						// the limit-buy and goods-off messages, and any other code shows nothing.
						int resultCode = result.get("resultCode").getAsInt();
						if (resultCode == 0) {
							cartBadge.setBadgeCount(cartBadge.getBadgeCount() + 1);
							ViewAnimator.with(AnimationType.Shake).duration(500L).playOn(cartIcon);
							ViewAnimator.with(AnimationType.Shake).duration(500L).playOn(cartBadge);
							DisplayUtil.showToastBottom(R.string.add_to_cart_success_tip);
							cartTimer.startTimer(TimeUtil.minutesToMillis(30));
						} else if (resultCode == 3001){
							DisplayUtil.showToastTop(getString(R.string.limitBuy));
						} else if (resultCode == 3004) {
							DisplayUtil.showToastTop(getString(R.string.goodsOff));
						}

					}
				}, this);

				break;
			default:
				break;
		}


	}
}
