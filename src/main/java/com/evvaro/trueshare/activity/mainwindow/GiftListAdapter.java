/*
 * Lists Gift items and lets the user share an unsent coupon gift to a WeChat chat, then marks it
 * as sent when the share result arrives. getView binds each coupon row's image with its Gift as
 * the tag and this adapter as the click listener. onClick reads that tag, remembers the clicked
 * image in currentImage and sends a webpage message through an IWXAPI created on first use.
 * onGiftResult has to follow such a click: it uses currentImage to update the icon, sets the
 * matching gift's status to 1 and reports the gift id to GiftApi.
 */
package com.evvaro.trueshare.activity.mainwindow;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvaro.trueshare.R;
import com.evvaro.trueshare.activity.account.AccountManager;
import com.evvaro.trueshare.activity.base.BaseActivity;
import com.evvaro.trueshare.model.Gift;
import com.evvaro.trueshare.service.GiftApi;
import com.evvaro.trueshare.service.communicate.ResponseCallback;
import com.evvaro.trueshare.util.ImageUtil;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.List;

public class GiftListAdapter extends BaseAdapter implements View.OnClickListener {

	private Context context;
	/**
	 * Held by reference, so the status change made in onGiftResult lands in the caller's list as
	 * well.
	 */
	private List<Gift> gifts;
	private IWXAPI wxApi;
	/**
	 * Last image clicked; onGiftResult updates this view rather than one looked up by gift id.
	 */
	private ImageView currentImage;
	
	public GiftListAdapter(Context context, List<Gift> gifts){
		this.context = context;
		this.gifts = gifts;
	}
	
	public void onGiftResult(Intent intent){
		String action = intent.getAction();
		
		if(!"weixin_gift".equals(action)){
			return;
		}
		int result = intent.getIntExtra("result", -1);
		
		// Only result 0 acts; a missing "result" extra reads as -1 and is ignored like any other
		// value.
		if(result == 0){
			String giftId = intent.getStringExtra("giftId");
			if(giftId != null && currentImage != null){
				for(Gift gift : gifts){
					// Ids are matched as text, e.g. gift id 42 matches giftId "42"; only the first
					// match is updated.
					if(String.valueOf(gift.id).equals(giftId)){
						gift.status = 1; // 标记为已发送
						currentImage.setImageResource(R.drawable.like_count_def); // 更新图标
						currentImage.setEnabled(false);
						break;
					}
				}
				
				// Reached whenever giftId and currentImage are non-null, whether or not a gift
				// matched; the success callback does nothing.
				GiftApi.sendGift(giftId, new ResponseCallback<String>() {
					@Override
					public void onSuccess(String result) {
					}
				});
			}
		}
		
		
	}
	
	@Override
	public int getCount() {
		return gifts == null ? 0 : gifts.size();
	}

	@Override
	public Object getItem(int position) {
		return gifts == null ? null : gifts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(gifts == null)
			return null;
		
		Gift gift = gifts.get(position);
		
		// Type 1 rows get the heart layout with nothing bound; for types other than 1 and 2,
		// convertView is returned as passed.
		if(gift.giftType == 1){
			if(convertView == null)
				convertView = LayoutInflater.from(context).inflate(R.layout.listitem_gift_heart, null);
		} else if(gift.giftType == 2){
			if(convertView == null)
				convertView = LayoutInflater.from(context).inflate(R.layout.listitem_gift_coupon, null);
			
			if(convertView != null){
				ImageView avatar = (ImageView) convertView.findViewById(R.id.avatar);
				
				TextView giftDesc = (TextView) convertView.findViewById(R.id.gift_desc);
				giftDesc.setText(gift.desc);
				
				// Status 0 rows stay clickable, and the Gift tag is how onClick finds which gift
				// to share.
				if(gift.status == 0){
					ImageView giftImage = (ImageView) convertView.findViewById(R.id.gift_image);
					giftImage.setImageResource(R.drawable.like_count_press);
					// A recycled row may have shown a sent gift, which disabled the image.
					giftImage.setEnabled(true);
					giftImage.setTag(gift);
					giftImage.setOnClickListener(this);
				} else {
					ImageView giftImage = (ImageView) convertView.findViewById(R.id.gift_image);
					giftImage.setImageResource(R.drawable.like_count_def);
					giftImage.setEnabled(false);
				}
			}
		}
		return convertView;
	}

	@Override
	public void onClick(View v) {
		// Recorded before the id check so that onGiftResult can later update this view.
		if(v instanceof ImageView){
			currentImage = (ImageView) v;
		}
		
		switch(v.getId()){
		case R.id.gift_image:
			Gift gift = (Gift) v.getTag();
			
			if(context instanceof BaseActivity){
				if (wxApi == null) {
					wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
				}
				
				try {
				    WXWebpageObject webpage = new WXWebpageObject();
				    webpage.webpageUrl = String.format("http://www.app.example/cpshare/noteDetail?giftId=%d&invitorId=%d", 
				    		gift.id, AccountManager.getInstance().getUserId());
				    
				    WXMediaMessage msg = new WXMediaMessage(webpage);
				    msg.title = "小行家送券";
				    msg.description = "我送了一张10元优惠券给你，你能送我一张吗？";
				    // The thumbnail is the app logo squeezed to 120 by 120.
				    msg.thumbData = ImageUtil.compressSquare(((BitmapDrawable)context.getResources().getDrawable(R.drawable.app_logo)).getBitmap(), false, 120, 120);
				    SendMessageToWX.Req req = new SendMessageToWX.Req();
				    // The transaction is unique per send, e.g. "gift_7_" followed by the current
				    // milliseconds.
				    req.transaction = "gift_" + gift.id + "_" + System.currentTimeMillis();
				    req.message = msg;
				    req.scene = SendMessageToWX.Req.WXSceneSession;
				    wxApi.sendReq(req);
				} catch(Exception e){
					Log.e("gift Wechat", "error to share noteid: " + gift.id, e);
					e.printStackTrace();
				}
			}
			break;
		}
	}
}
