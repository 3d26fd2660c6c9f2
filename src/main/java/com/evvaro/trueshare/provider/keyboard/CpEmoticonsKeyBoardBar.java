/*
 * Builds its two children in code: an EditText that takes all the width the send button leaves,
 * and the button itself. Callers reach the field through getEt_chat, switch input on or off with
 * setEditableState, and register sending through setSendButton, whose wrapper drops clicks while
 * the field holds only whitespace.
 */
package com.evvaro.trueshare.provider.keyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.evvaro.trueshare.R;

/**
 * The input bar under a comment list: a text field and a send button.
 */
public class CpEmoticonsKeyBoardBar extends LinearLayout {

    private final EditText etChat;
    private final Button sendButton;

    public CpEmoticonsKeyBoardBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(getResources().getColor(R.color.base_bg_gray));
        etChat = new EditText(context);
        etChat.setBackgroundColor(getResources().getColor(R.color.white));
        // Width 0 with weight 1 makes the field fill whatever the button does not use.
        addView(etChat, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        sendButton = new Button(context);
        sendButton.setText("发送");
        addView(sendButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /** 发送按钮，输入为空时不发送 **/
    public void setSendButton(String label, final View.OnClickListener listener) {
        sendButton.setText(label);
        // Each call replaces the previous listener. Text such as "  " trims to length 0, so the
        // given listener is not called; listener must be non-null once there is text.
        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (etChat.getText().toString().trim().length() > 0) {
                    listener.onClick(v);
                }
            }
        });
    }

    public EditText getEt_chat() {
        return etChat;
    }

    /** 可编辑时输入框获得焦点 **/
    public void setEditableState(boolean editable) {
        etChat.setFocusable(editable);
        etChat.setFocusableInTouchMode(editable);
        if (editable) {
            etChat.requestFocus();
        } else {
            etChat.clearFocus();
        }
    }

    /** 清空输入 **/
    public void reset() {
        etChat.setText("");
        etChat.setHint("");
    }
}
