/*
 * Takes a phone number and a check code, then either logs in by phone or binds the phone,
 * depending on the isForVerifyPhone extra. A successful login hands the member to AccountManager.
 * Unless need2StartMainWindow is false, it also reopens the received intent as the main window. In
 * bind mode the outcome always reaches listeners as exactly one verify_phone broadcast: true after
 * a bind, false when the screen is destroyed without one.
 */
package com.evvaro.trueshare.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.evvaro.trueshare.R;
import com.evvaro.trueshare.activity.base.BaseActivity;
import com.evvaro.trueshare.activity.mainwindow.MainActivity;
import com.evvaro.trueshare.activity.view.CheckCodeView;
import com.evvaro.trueshare.model.Member;
import com.evvaro.trueshare.service.MemberService;
import com.evvaro.trueshare.service.communicate.ResponseCallback;
import com.evvaro.trueshare.util.DisplayUtil;
import com.google.gson.JsonObject;

/**
 * 手机号登录。带isForVerifyPhone启动时改为绑定手机号，结果以verify_phone广播（success）发出。
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Country calling code sent with every phone request.
     */
    private static final String ZONE = "86";

    private EditText phoneText;
    private EditText codeText;
    private CheckCodeView checkCodeView;
    private boolean isForVerifyPhone;
    /**
     * Set only after a successful bind, so onDestroy does not send a second, failing result.
     */
    private boolean verified;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        isForVerifyPhone = getIntent().getBooleanExtra("isForVerifyPhone", false);
        setTitleText(getString(isForVerifyPhone ? R.string.bind_phone_title : R.string.login_phone_title));

        phoneText = (EditText) findViewById(R.id.et_phone);
        codeText = (EditText) findViewById(R.id.et_code);
        checkCodeView = (CheckCodeView) findViewById(R.id.tv_check_code);
        checkCodeView.setOnClickListener(this);
        findViewById(R.id.btn_login).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Read and trimmed before the branch because both buttons check it, so whitespace-only
        // input counts as empty.
        String phone = phoneText.getText().toString().trim();
        if (v.getId() == R.id.tv_check_code) {
            if (phone.isEmpty()) {
                DisplayUtil.showToast(R.string.login_phone_empty);
            } else {
                // The countdown starts only when a phone number has been entered.
                checkCodeView.startCountdown();
            }
        } else if (v.getId() == R.id.btn_login) {
            String code = codeText.getText().toString().trim();
            if (phone.isEmpty()) {
                DisplayUtil.showToast(R.string.login_phone_empty);
            } else if (code.isEmpty()) {
                DisplayUtil.showToast(R.string.login_code_empty);
            } else if (isForVerifyPhone) {
                bindPhone(phone, code);
            } else {
                login(phone, code);
            }
        }
    }

    private void login(String phone, String code) {
        MemberService.loginByPhone(ZONE, phone, code, new ResponseCallback<Member>() {
            @Override
            public void onSuccess(Member member) {
                // The flag defaults to true, so a login screen started without it still opens the
                // main window.
                if (getIntent().getBooleanExtra("need2StartMainWindow", true)) {
                    // The same intent, extras included (such as a notification payload), is
                    // retargeted to MainActivity, so the main window receives whatever this screen
                    // was started with.
                    Intent intent = getIntent();
                    intent.setClass(LoginActivity.this, MainActivity.class);
                    startActivity(intent);
                }
                finish();
                // Saves the member and session and sends the log_in broadcast. The startActivity
                // and finish calls above only request those changes.
                AccountManager.getInstance().onLogin(member);
            }
        }, this);
    }

    private void bindPhone(String phone, String code) {
        MemberService.bindMobileAccount(ZONE, phone, code, new ResponseCallback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject result) {
                // Set before finish, so the onDestroy that finish leads to sees the bind as done.
                verified = true;
                sendVerifyResult(true);
                finish();
            }
        }, this);
    }

    @Override
    public void onDestroy() {
        // Leaving without a bound phone tells the waiting AccountBinder so.
        if (isForVerifyPhone && !verified) {
            sendVerifyResult(false);
        }
        super.onDestroy();
    }

    private void sendVerifyResult(boolean success) {
        Intent intent = new Intent("verify_phone");
        intent.putExtra("success", success);
        // Package-restricted, so only this app's receivers get the result.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }
}
