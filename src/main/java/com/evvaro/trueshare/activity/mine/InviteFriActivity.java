/*
 * Invites friends through WeChat by sending a web-page message whose link passes through WeChat's
 * authorize page and carries the inviter's member id. The inviter's id, name and bind state come
 * from intent extras or, when no "userType" extra is present, from MemberService. Tapping invite
 * sends at once when bindState is 3; otherwise a dialog offers to bind first through
 * AccountBinder, which reports back via onWeixinBound or onPhoneBound. The most recently created
 * binder is released in onDestroy.
 */
package com.evvaro.trueshare.activity.mine;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.evvaro.trueshare.R;
import com.evvaro.trueshare.activity.base.BaseActivity;
import com.evvaro.trueshare.service.MemberService;
import com.evvaro.trueshare.service.communicate.ResponseCallback;
import com.evvaro.trueshare.util.DisplayUtil;
import com.evvaro.trueshare.util.ImageUtil;
import com.evvaro.trueshare.util.TextUtil;
import com.google.gson.JsonObject;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.net.URLEncoder;

public class InviteFriActivity extends BaseActivity implements View.OnClickListener, AccountBinder.BindCallback {
    /**
     * Filled in onCreate from the extras or from the member-info reply; invitorId stays null until
     * that reply arrives.
     */
    private String invitorId, invitorName;
    // userType of the member; set to 3 once binding has succeeded
    private int bindState;
    private AccountBinder binder;

    /**
     * Builds and sends one WeChat chat message. Any exception, including one from the UTF-8
     * encoding, is logged together with the inviter's name and id, and nothing else happens.
     */
    private void sendInvite() {
        try {
            IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
            WXWebpageObject webpage = new WXWebpageObject();
            // The invite URL carrying the inviter id is URL-encoded and passed as the redirect_uri
            // parameter of the authorize link, so the inviter id reaches the invite page when that
            // step redirects.
            String openUrl = String.format("https://open.weixin.qq.com/connect/oauth2/authorize?appid=%s&redirect_uri=%s&response_type=code&scope=snsapi_base&state=STATE#wechat_redirect",
                    "YOUR_WX_MP_APP_ID",
                    URLEncoder.encode(String.format("http://www.share-app.example/cpshare/invite?invitorId=%s&authtype=wx_gzh", this.invitorId), "UTF-8")
            );
            webpage.webpageUrl = openUrl;

            WXMediaMessage msg = new WXMediaMessage(webpage);
            // TextUtil.truncate caps the title at 512 and the description at 1024 before they are
            // sent.
            msg.title = TextUtil.truncate(this.invitorName + " 送您￥100，全场通用哦。", 256 * 2);
            msg.description = TextUtil.truncate("好友们都在玩小行家了，TA们分享了全球精品的使用心得，精彩有趣", 512 * 2);
            Bitmap thumb = BitmapFactory.decodeResource(this.getResources(), R.drawable.app_logo);
            // The app logo is decoded and reduced by ImageUtil.compressSquare to 120 by 120, and
            // the result is sent as the thumbnail bytes.
            msg.thumbData = ImageUtil.compressSquare(thumb, false, 120, 120);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = "invite" + System.currentTimeMillis(); //transaction字段用于唯一标识一个请求
            req.message = msg;
            // WXSceneSession sends the message to a chat with a chosen contact rather than posting
            // it to moments.
            req.scene = SendMessageToWX.Req.WXSceneSession;
            api.sendReq(req);
        } catch (Exception e) {
            Log.e("invite", "error to invite invitorName= " + invitorName + ", invitorId = "+invitorId, e);
        }
    }

    @Override
    public void onWeixinBound() {
        // WeChat binding marks the member as bound and goes straight on to send the invite the
        // user asked for.
        this.bindState = 3;
        DisplayUtil.showToastTop(R.string.bound_success);

        sendInvite();
    }

    @Override
    public void onPhoneBound() {
        // Phone binding also marks the member as bound, but it does not send anything; tapping
        // invite again now sends directly.
        this.bindState = 3;
        DisplayUtil.showToastTop(R.string.bound_success);
    }

    @Override
    public void onClick(View view) {
        // The invite waits for the member info: until it has come there is no inviter to send.
        if(view.getId() == R.id.invite && this.invitorId != null) {
            if(this.bindState == 3) {
                sendInvite();
            } else {
                // The member is not yet bound. Confirming starts the binding that matches
                // bindState: 1 starts WeChat auth and 2 starts phone binding, and any other value
                // does nothing on confirm.
                AlertDialog.Builder builder = new AlertDialog.Builder(this).
                        setTitle(R.string.dialog_tip_title).
                        setMessage(R.string.bindAlert).
                        setPositiveButton(R.string.dialog_ok_edit, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if(InviteFriActivity.this.bindState == 1) {
                                    // A new binder is created on each confirm; because the field
                                    // is overwritten, only the latest one is released in
                                    // onDestroy.
                                    binder = new AccountBinder(InviteFriActivity.this, InviteFriActivity.this);
                                    binder.startWeixinAuth();
                                } else if(InviteFriActivity.this.bindState == 2) {
                                    binder = new AccountBinder(InviteFriActivity.this, InviteFriActivity.this);
                                    binder.bindPhone();
                                }
                            }
                        }).
                        setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancelling skips binding and sends the invite anyway.
                                InviteFriActivity.this.sendInvite();
                            }
                        });
                builder.show();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_fri);

        super.setTitleText("邀请好友");

        // Without a "userType" extra, the fields are filled asynchronously. Until that response
        // arrives, invitorId and invitorName are null, bindState is 0 and invite does nothing.
        if(!getIntent().hasExtra("userType")) {
            MemberService.getDisplayInfo(null, new ResponseCallback<JsonObject>() {
                @Override
                public void onSuccess(JsonObject info) {
                    // member_id arrives as a number and is stored as its decimal string, the same
                    // form the memberId extra has; for example, 57 becomes "57".
                    InviteFriActivity.this.invitorId = String.valueOf(info.get("member_id").getAsInt());
                    InviteFriActivity.this.invitorName = info.get("nickname").getAsString();
                    InviteFriActivity.this.bindState = info.get("userType").getAsInt();
                }
            });
        } else {
            // When the extras are used, all three fields are set immediately, so invite works as
            // soon as the screen opens.
            this.bindState = getIntent().getIntExtra("userType", 3);
            this.invitorName = getIntent().getStringExtra("nickname");
            this.invitorId = getIntent().getStringExtra("memberId");
        }
        findViewById(R.id.invite).setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        // A binding left unanswered still holds its receiver.
        if (binder != null) {
            binder.release();
        }
        super.onDestroy();
    }
}
