/*
 * Runs a one-to-one chat screen. ChatAdapter loads both profiles and the message history into the
 * SwipeToRefreshList. This activity adds each outgoing message to that list before sending it, so
 * it shows at once, and gives it a server id only when ChatService reports success. A message
 * passed in the intent extra "presend" goes through the same path once the adapter has loaded its
 * first page.
 */
package com.evvaro.trueshare.activity.mymessage.chat;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.evvaro.trueshare.R;
import com.evvaro.trueshare.activity.base.BaseActivity;
import com.evvaro.trueshare.activity.base.recyclelist.SwipeToRefreshList;
import com.evvaro.trueshare.model.ConversationMsg;
import com.evvaro.trueshare.model.Member;
import com.evvaro.trueshare.service.ChatService;
import com.evvaro.trueshare.service.communicate.ResponseCallback;
import com.evvaro.trueshare.util.TimeUtil;

public class ChatActivity extends BaseActivity implements View.OnClickListener {
    private SwipeToRefreshList refreshList;
    private EditText inputEditText;
    private Button sendButton;
    private ChatAdapter adapter;
    private String presetMessage;

    /**
     * Builds the message locally from the adapter's two ids. Because the sender is myId,
     * getItemType places it on the own-message side. Its id stays unset until the server answers.
     */
    private void sendMessage(String text) {
        final ConversationMsg message = new ConversationMsg();
        message.msg = text;
        message.sendTime = TimeUtil.now();
        message.sender = new Member();
        message.sender.member_id = adapter.myId;
        message.receiver = new Member();
        message.receiver.member_id = adapter.yourId;
        refreshList.addItem(message);
        refreshList.scrollToLast();

        ChatService.sendChatMessage(text, adapter.yourId, new ResponseCallback<Integer>() {
            @Override
            public void onSuccess(Integer messageId) {
                message.id = messageId;
            }
        }, this);

        // The input box is cleared on every send, including when the preset message is the text
        // being sent.
        inputEditText.setText("");
    }

    private void sendInputText() {
        String text = inputEditText.getText().toString();
        // Empty input is ignored, but text made only of spaces still has a nonzero length and is
        // sent.
        if (text.length() > 0) {
            sendMessage(text);
        }
    }

    public void initViews() {
        refreshList = (SwipeToRefreshList) findViewById(R.id.refresh_layout);

        sendButton = (Button) findViewById(R.id.btn_send);
        sendButton.setOnClickListener(this);

        inputEditText = (EditText) findViewById(R.id.et_sendmessage);
    }

    /**
     * Called by ChatAdapter from a delayed callback after its first page loads. Does nothing when
     * the intent carried no "presend" extra.
     */
    public void sendPresetMessage() {
        if (presetMessage != null) {
            sendMessage(presetMessage);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_send:
                sendInputText();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_activity);
        setTitleText(getString(R.string.talk_to_captain));

        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        initViews();

        adapter = new ChatAdapter(this, refreshList);
        refreshList.setSourceAdapter(adapter);

        // Read after the adapter is attached. The adapter uses it only later, from a callback
        // posted once the first page of history has arrived.
        presetMessage = getIntent().getStringExtra("presend");
    }
}
