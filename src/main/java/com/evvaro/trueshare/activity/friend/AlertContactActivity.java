/*
 * Asks for READ_CONTACTS when the start button is tapped, either through an explaining dialog or
 * at once, depending on the "alert" extra. When the avatar extra is missing, the screen first
 * fetches the user's own display info, and only then fills in the views and wires the button. A
 * granted permission starts an asynchronous query of phone numbers through
 * ContactPermission.ContactQueryHandler, which uploads them and opens MyContactActivity. A refusal
 * or the dialog's cancel button goes straight to MyContactActivity.
 */
package com.evvaro.trueshare.activity.friend;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvaro.trueshare.R;
import com.evvaro.trueshare.util.ImageLoader;
import com.evvaro.trueshare.util.GsonUtil;
import com.evvaro.trueshare.activity.base.BaseActivity;
import com.evvaro.trueshare.service.MemberService;
import com.evvaro.trueshare.service.communicate.ResponseCallback;
import com.google.gson.JsonObject;

/**
 * Shown when READ_CONTACTS is not granted. In alert mode a dialog explains first and then asks
 * for the permission; otherwise the screen's explanation stands and the button asks at once.
 */
public class AlertContactActivity  extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback, View.OnClickListener {
    /**
     * Comes from the intent or, when the avatar extra is absent and no nickname was passed, from
     * the fetched display info.
     */
    String nickname;
    /**
     * Read from the "alert" extra; when true, the button shows the dialog and the detailed
     * explanation text is left unset.
     */
    boolean alertMode;
    /**
     * Matched in onRequestPermissionsResult, so only this activity's contacts request is handled
     * there.
     */
    private final int requestCode = 101;    //requestCode为读写手机联系人设置的code


    private void showFriendInfo(String nickname, String avatar) {
        TextView nicknameView = (TextView)findViewById(R.id.nickname_friend_tv);
        nicknameView.setText(getString(R.string.nickname_friend, nickname));

        ImageView avatarView = (ImageView)findViewById(R.id.avatar);
        String imgUrl = "/static/avatar/" + avatar;
        ImageLoader.display(this, imgUrl, avatarView, false);

        // Only the direct-request mode fills the explanation text; in alert mode the dialog
        // carries the explanation instead.
        if (!alertMode) {
            TextView info = (TextView)findViewById(R.id.detail_explanation_tv);
            info.setText(R.string.detail_explanation);
        }

        //初始化btn
        Button startButton = (Button)findViewById(R.id.btn_start);
        // The button is wired only here, so while the display info is still being fetched, tapping
        // it does nothing.
        startButton.setOnClickListener(this);
    }


    private void goToMyContacts() {
        //跳转到通讯录。显示我的所有朋友
        Intent intent = new Intent(this, MyContactActivity.class);
        startActivity(intent);
        finish();
    }


    @Override
    public void onClick(View view){
        switch (view.getId()){
            case R.id.btn_start:

                if (alertMode) {
                    // The dialog's positive button leads to the system prompt; its negative button
                    // skips the prompt and opens the contacts list.
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.findContactTitle)
                            .setMessage(R.string.findContactContent)
                            .setPositiveButton(R.string.dialog_ok_edit, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    //在onRequestPermissionsRusult回调函数中接收结果
                                    ActivityCompat.requestPermissions(AlertContactActivity.this, new String[]{Manifest.permission.READ_CONTACTS}, requestCode);
                                }
                            })
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                    goToMyContacts();
                                }
                            })
                            .show();
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, requestCode);
                }

                break;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert_contact);
        setTitleText(getString(R.string.searchFriends));

        nickname = getIntent().getStringExtra("nickname");
        String avatar = getIntent().getStringExtra("avatar");
        alertMode = getIntent().getBooleanExtra("alert", false);
        // ContactPermission.queryContacts sets only the "alert" extra, so screens started from
        // there always take this fetching branch.
        if (avatar == null) {
            MemberService.getDisplayInfo(null, new ResponseCallback<JsonObject>() {
                @Override
                public void onSuccess(JsonObject data) {
                    String url = GsonUtil.getString(data, "avatar", null);
                    // A nickname from the intent wins; the fetched one is used only when none was
                    // passed, with an empty string as the default.
                    if (nickname == null) nickname = GsonUtil.getString(data, "nickname", "");

                    showFriendInfo(nickname, url);
                }
            });
        } else {
            showFriendInfo(nickname, avatar);
        }
    }




    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[],
                                           @NonNull int[] grantResults) {

        // Results for other request codes are ignored.
        if (requestCode == this.requestCode) {
            // An empty result array counts as a refusal, the same as an explicit denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //查询通讯录, 回调函数中上传通讯录
                Uri dataUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
                String[] projection = {
                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER
                };

                // finishOnLoad is true, so this activity closes once the handler opens
                // MyContactActivity.
                ContactPermission.ContactQueryHandler handler
                        = new ContactPermission.ContactQueryHandler(getContentResolver(), this, true);

                // Runs in the background with token 0, no cookie, selection or sort order;
                // onQueryComplete receives the cursor later.
                handler.startQuery(0, null, dataUri, projection, null, null, null);
            } else {
                //跳转到通讯录。显示我的所有朋友
                goToMyContacts();
            }
        }

    }

}
