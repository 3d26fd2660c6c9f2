/*
 * Receives push SDK broadcasts and acts on two actions: a payload message opens or raises
 * MainActivity, and a client id is saved in AccountManager. The payload's JSON "type", "subtype"
 * and "id" are copied into a new intent. Types 3, 5 and 6 also set "newActivity" so that the
 * intent is passed on to NotificationRouter.
 */
package com.evvaro.trueshare.activity.mainwindow;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evvaro.trueshare.TSApplication;
import com.evvaro.trueshare.activity.account.AccountManager;
import com.evvaro.trueshare.util.GsonUtil;
import com.google.gson.JsonObject;

/**
 * 继承 BroadcastReceiver，用于接收推送消息
 */
public class TsBroadcastReceiver extends BroadcastReceiver {
    /**
     * A receiver context is not an activity, so starting one needs FLAG_ACTIVITY_NEW_TASK;
     * setFlags replaces any flags the intent already had.
     */
    private void startMainActivity(Context context, Intent intent) {
        intent.setClass(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();

        switch (bundle.getInt("action")) {
            case 10001:
                // 获取透传数据
                byte[] payload = bundle.getByteArray("payload");

                if (payload != null) {
                    // The bytes are decoded with the platform's default charset.
                    String json = new String(payload);
                    JsonObject jsonObject = GsonUtil.parseJsonObject(json);
                    Intent payloadIntent = new Intent();
                    // Missing fields fall back to type 0, which takes the default branch, subtype
                    // -1 and id "".
                    int payloadType = GsonUtil.getInt(jsonObject, "type", 0);
                    payloadIntent.putExtra("type", payloadType);
                    payloadIntent.putExtra("subtype", GsonUtil.getInt(jsonObject, "subtype", -1));
                    String id = GsonUtil.getString(jsonObject, "id", "");
                    payloadIntent.putExtra("id", id);
                    switch (payloadType) {
                        case 3:
                        case 5:
                        case 6:
                            // MainActivity.onCreate reads this flag to decide whether to route the
                            // intent.
                            payloadIntent.putExtra("newActivity", true);

                            MainActivity activity = TSApplication.getMainActivity();
                            // MainActivity 仍存活时，将其带到前台并转交 intent
                            if(activity != null) {
                                Intent it = new Intent(activity, MainActivity.class);
                                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                // SINGLE_TOP brings the existing window forward without running
                                // onCreate again, so the payload is routed here directly.
                                activity.startActivity(it);
                                NotificationRouter.route(activity, payloadIntent);
                            } else {
                                // A new MainActivity receives the payload intent and routes it
                                // itself from onCreate.
                                startMainActivity(context, payloadIntent);
                            }
                            break;
                        default:
                            // MainActivity 仍存活时，只将其带到前台
                            activity = TSApplication.getMainActivity();
                            // payloadIntent lacks "newActivity" here, so a new MainActivity opens on
                            // its home tab without routing.
                            if(activity != null) {
                                Intent it = new Intent(activity, MainActivity.class);
                                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                activity.startActivity(it);
                            } else {
                                startMainActivity(context, payloadIntent);
                            }
                    }
                }
                break;

            case 10002:
                // 获取ClientID(CID)
                String cid = bundle.getString("clientid");
                // The client id is stored on each such broadcast, replacing any earlier value.
                AccountManager.getInstance().setClientId(cid);
                break;

			default:
				break;
		}
	}
	
}
