/*
 * Shows whether the member's phone login and WeChat login are each bound, and lets the member bind
 * the missing one or log out. onCreate requests the member's display info. Only when it arrives
 * does updateBindStatus read "userType" and give the unbound row a click listener. A click creates
 * an AccountBinder with this activity as its callback. The callbacks then mark the row bound and
 * set userType to 3. onDestroy releases the last binder created.
 */
package com.evvaro.trueshare.activity.mine;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evvaro.trueshare.R;
import com.evvaro.trueshare.activity.account.AccountManager;
import com.evvaro.trueshare.activity.base.BaseActivity;
import com.evvaro.trueshare.service.MemberService;
import com.evvaro.trueshare.service.communicate.ResponseCallback;
import com.google.gson.JsonObject;

public class SettingActivity extends BaseActivity implements View.OnClickListener,AccountBinder.BindCallback{
    private JsonObject userInfo;
    /**
     * Holds the newest AccountBinder so that onDestroy can release its receiver.
     */
    private AccountBinder binder;

    private void updateBindStatus() {
        // userType 1 shows the phone as bound and WeChat as not bound, and 2 shows the reverse.
        // Any other value shows both as bound. Only the row shown as unbound gets a click
        // listener.
        int userType = userInfo.get("userType").getAsInt();
        if (userType == 1) {
            TextView box = (TextView) findViewById(R.id.bind_phone_status);
            box.setText(R.string.have_bound);
            box.setTextColor(getResources().getColor(R.color.cpb_grey));

            View row = findViewById(R.id.row_bind_weixin);
            row.setOnClickListener(this);

            box = (TextView) findViewById(R.id.bind_weixin_status);
            box.setText(R.string.not_bound);
        } else if (userType == 2) {
            View row = findViewById(R.id.row_bind_phone);
            row.setOnClickListener(this);

            TextView box = (TextView) findViewById(R.id.bind_phone_status);
            box.setText(R.string.not_bound);

            box = (TextView) findViewById(R.id.bind_weixin_status);
            box.setText(R.string.have_bound);
            box.setTextColor(getResources().getColor(R.color.cpb_grey));
        } else {
            TextView box = (TextView) findViewById(R.id.bind_phone_status);
            box.setText(R.string.have_bound);
            box.setTextColor(getResources().getColor(R.color.cpb_grey));

            box = (TextView) findViewById(R.id.bind_weixin_status);
            box.setText(R.string.have_bound);
            box.setTextColor(getResources().getColor(R.color.cpb_grey));
        }
    }

    @Override
    public void onWeixinBound() {
        View row = findViewById(R.id.row_bind_weixin);
        // Removing the listener stops the same screen from starting a second WeChat binding.
        row.setOnClickListener(null);

        TextView box = (TextView) findViewById(R.id.bind_weixin_status);
        box.setText(R.string.have_bound);
        box.setTextColor(getResources().getColor(R.color.cpb_grey));

        // The value 3 falls into the last branch of updateBindStatus, where both rows are shown as
        // bound.
        userInfo.addProperty("userType", 3);
    }

    @Override
    public void onPhoneBound() {
        View row = findViewById(R.id.row_bind_phone);
        row.setOnClickListener(null);

        TextView box = (TextView) findViewById(R.id.bind_phone_status);
        box.setText(R.string.have_bound);
        box.setTextColor(getResources().getColor(R.color.cpb_grey));

        // Whichever binding happens, userType becomes 3, because the other login was already bound
        // when its row was clickable.
        userInfo.addProperty("userType", 3);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.row_bind_phone:
                // Each click builds a new AccountBinder, and that new one replaces the old one in
                // binder.
                binder = new AccountBinder(this, this);
                binder.bindPhone();
                break;

            case R.id.row_bind_weixin:
                binder = new AccountBinder(this, this);
                binder.startWeixinAuth();
                break;
            case R.id.logout_button:
                // The positive button is labelled cancel and does nothing. The negative button
                // confirms, so logout runs only from the negative button.
                new AlertDialog.Builder(this)
                        .setTitle(R.string.logout)
                        .setMessage(R.string.ask_logout)
                        .setPositiveButton(R.string.cancel, null)
                        .setNegativeButton(R.string.common_btn_enter, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AccountManager.getInstance().logout();
                            }
                        })
                        .show();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        setTitleText(getString(R.string.mine));

        findViewById(R.id.logout_button).setOnClickListener(this);

        // Until this answer arrives, userInfo is null and neither bind row has a listener, so no
        // binding can start before then.
        MemberService.getDisplayInfo(null, new ResponseCallback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject result) {
                userInfo = result;
                updateBindStatus();
            }
        });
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
