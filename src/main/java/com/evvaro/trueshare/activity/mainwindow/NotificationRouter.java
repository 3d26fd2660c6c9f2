/*
 * Turns a push-notification payload into navigation to the matching screen. From the splash
 * screen, route sends a logged-out user to login with the payload. Otherwise it copies the payload
 * into an intent with putPayload and either starts MainActivity with it, when none is running, or
 * hands it straight to routeAction. route(MainActivity, Intent) dispatches on the int "type" and
 * "subtype" extras that putPayload writes, and falls back to routeAction for intents that carry an
 * "action" extra instead.
 */
package com.evvaro.trueshare.activity.mainwindow;

import android.content.Intent;

import com.evvaro.trueshare.TSApplication;
import com.evvaro.trueshare.activity.SplashActivity;
import com.evvaro.trueshare.activity.account.AccountManager;
import com.evvaro.trueshare.activity.mine.UserActivity;
import com.evvaro.trueshare.activity.mymessage.chat.ChatActivity;
import com.evvaro.trueshare.activity.note.detail.NoteDetailActivity;
import com.evvaro.trueshare.activity.shop.GoodsDetailActivity;
import com.evvaro.trueshare.activity.shop.MyCouponsActivity;
import com.evvaro.trueshare.activity.shop.SaleEventDetailActivity;
import com.evvaro.trueshare.activity.shop.groupbuy.GrouponDetailActivity;
import android.text.TextUtils;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationRouter {
	
	/**
	 * With MainActivity already running, only the payload's "action" key is acted on here, since
	 * routeAction never reads "type".
	 */
	public static void route(SplashActivity context, JSONObject msg){
		if(!AccountManager.getInstance().isLoggedIn()){
			AccountManager.getInstance().login(true, msg);
		} else {
			MainActivity mainActivity = TSApplication.getMainActivity();
			if(mainActivity == null){
				System.out.println("MainActivity is null when try to start: " + msg.toString());
				Intent intent = new Intent(context, MainActivity.class);
				intent.putExtra("newActivity", true);
				putPayload(intent, msg);
				
				context.startActivity(intent);
			} else {
				Intent intent = new Intent();
				putPayload(intent, msg);
				
				routeAction(mainActivity, intent);
			}
		}
	}
	
	/**
	 * Copies the payload into the intent's extras as route(MainActivity, Intent) reads them: "type"
	 * and "subtype" as ints, every other value as its string form. A key whose value can't be read
	 * is skipped and the rest are still copied.
	 */
	public static void putPayload(Intent intent, JSONObject msg){
		for(Iterator<String> itr = msg.keys(); itr.hasNext();){
			String key = itr.next();
			
			try {
				if("type".equals(key) || "subtype".equals(key)){
					intent.putExtra(key, msg.getInt(key));
				} else {
					intent.putExtra(key, msg.get(key).toString());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void route(MainActivity context, Intent intent){
		if(intent.hasExtra("type")){
			// The 0 default is never used because the extra was checked above; a type other than
			// 3, 5 or 6 does nothing.
			int type = intent.getIntExtra("type", 0);
			
			switch(type){
			case 6:
				// A missing subtype reads as -1 and, like any unlisted subtype, opens nothing.
				int subtype = intent.getIntExtra("subtype", -1);
				if(subtype == 3 || subtype == 4 || subtype == 7){
					String id = intent.getStringExtra("id");
					
					if(!TextUtils.isEmpty(id)){
						// Parsing and then re-stringifying normalises the id, e.g. "0012" is sent
						// as "12"; a non-numeric id throws here.
						int noteId = Integer.parseInt(id);
						Intent noteIntent = new Intent(context, NoteDetailActivity.class);
						noteIntent.putExtra("noteId", String.valueOf(noteId));
						
						context.startActivity(noteIntent);
					}
					
				} else if(subtype == 0 || subtype == 1 || subtype == 2){
					String id = intent.getStringExtra("id");
					
					// Unlike the note branches, only null is rejected, so an empty id still opens
					// the screen.
					if(id != null){
						Intent grouponIntent = new Intent(context, GrouponDetailActivity.class);
						grouponIntent.putExtra("grouponId", id);
						
						context.startActivity(grouponIntent);
					}
				} else if(subtype == 5 || subtype == 6){
					String id = intent.getStringExtra("id");
					
					if(id != null){
						Intent userIntent = new Intent(context, UserActivity.class);
						userIntent.putExtra("uname", id);
						userIntent.putExtra("nickname", "");
						
						context.startActivity(userIntent);
					}
				} else if(subtype == 8){
					String id = intent.getStringExtra("id");
					
					if(id != null){
						Intent saleEventIntent = new Intent(context, SaleEventDetailActivity.class);
						saleEventIntent.putExtra("sale_event_id", id);
						
						context.startActivity(saleEventIntent);
					}
				} else if(subtype == 14 || subtype == 15){
					// Subtypes 14 and 15 ignore the id and open the coupon list.
					context.startActivity(new Intent(context, MyCouponsActivity.class));
				} else if(subtype == 16){ // 推荐商品
					// There is no presence check here; a missing id reaches GoodsDetailActivity as
					// a null goodsId.
					String goodsId = intent.getStringExtra("id");
					Intent goodsIntent = new Intent(context, GoodsDetailActivity.class);
					goodsIntent.putExtra("goodsId", goodsId);
					goodsIntent.putExtra("goodsName", "好友推荐的商品");
					context.startActivity(goodsIntent);
				}
				break;
			case 5: // 聊天消息
				// Type 5 opens the chat screen with no payload extras.
				context.startActivity(new Intent(context, ChatActivity.class));
				break;
			case 3:
				String id = intent.getStringExtra("id");
				if(!TextUtils.isEmpty(id)){
					int noteId = Integer.parseInt(id);
					Intent noteIntent = new Intent(context, NoteDetailActivity.class);
					// Type 3 also forwards newActivity, the type and the id as an int, which the
					// type 6 note path does not.
					noteIntent.putExtra("noteId", String.valueOf(noteId));
					noteIntent.putExtra("newActivity", true);
					noteIntent.putExtra("type", type);
					noteIntent.putExtra("id", noteId);
					
					context.startActivity(noteIntent);
				}
				break;
			}
			
		} else if(intent.hasExtra("action")){
			routeAction(context, intent);
		}

	}
	
	/**
	 * The incoming intent is retargeted rather than copied, so every extra it holds, such as
	 * noteId or goodsId, reaches the detail screen. Unknown actions and empty ids open nothing.
	 */
	private static void routeAction(MainActivity activity, Intent intent){
		String action = intent.getStringExtra("action");
		if("noteDetail".equals(action)){
			String noteId = intent.getStringExtra("noteId");
			if(!TextUtils.isEmpty(noteId)){
				intent.setClass(activity, NoteDetailActivity.class);
				activity.startActivity(intent);
			}
		}  else if("goodsDetail".equals(action)){
			String goodsId = intent.getStringExtra("goodsId");
			if(!TextUtils.isEmpty(goodsId)){
				intent.setClass(activity, GoodsDetailActivity.class);
				activity.startActivity(intent);
			}
		}
	}
}
