/*
 * Turns the intent extras into a numeric object type and id. When send is pressed, it posts the
 * trimmed text and closes once the request succeeds. Empty text sends nothing, and a tap on the
 * rl_floor view closes without sending.
 */
package com.evvaro.trueshare.activity.base;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.evvaro.trueshare.R;
import com.evvaro.trueshare.model.Comment;
import com.evvaro.trueshare.service.AdStatisticsService;
import com.evvaro.trueshare.service.CommentService;
import com.evvaro.trueshare.service.communicate.ResponseCallback;

/**
 * 评论输入框。extra "type"是对象类型（int），objectId是对象id；也可以是"goods_review"（adsGoodsId，
 * 类型11）或"adsbanner_review"（adsBannerId，类型3）。笔记（类型1）的评论发到笔记下，其它的发给广告统计。
 */
public class InputWindowActivity extends BaseActivity implements View.OnClickListener {

    private int type;
    private int objectId;
    private EditText inputText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_window);

        // Read untyped because "type" is either a String marker or an int. The intent must carry
        // extras, or getExtras returns null here.
        Object typeExtra = getIntent().getExtras().get("type");
        if ("goods_review".equals(typeExtra)) {
            type = 11;
            objectId = getIntent().getIntExtra("adsGoodsId", 0);
        } else if ("adsbanner_review".equals(typeExtra)) {
            type = 3;
            objectId = getIntent().getIntExtra("adsBannerId", 0);
        } else {
            // A missing "type", or a string other than the two markers, gives type 0.
            type = getIntent().getIntExtra("type", 0);
            objectId = getIntent().getIntExtra("objectId", 0);
        }

        inputText = (EditText) findViewById(R.id.et_input);
        findViewById(R.id.btn_send).setOnClickListener(this);
        findViewById(R.id.rl_floor).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_send) {
            String review = inputText.getText().toString().trim();
            // Type 1 goes to the comment service. Every other type, 0 included, goes to ad
            // statistics unchanged; for example, goods_review sends type 11 with the adsGoodsId.
            if (!review.isEmpty() && type == 1) {
                // 笔记的评论和笔记详情页一样写到笔记下
                Comment comment = new Comment();
                comment.noteid = objectId;
                comment.type = 1;
                comment.comment = review;
                CommentService.addComment(comment, new ResponseCallback<Comment>() {
                    @Override
                    public void onSuccess(Comment result) {
                        finish();
                    }
                }, this);
            } else if (!review.isEmpty()) {
                // The screen finishes only on success, so after a failed send the text stays in
                // the box for another try.
                AdStatisticsService.addReview(type, objectId, review, new ResponseCallback<Integer>() {
                    @Override
                    public void onSuccess(Integer result) {
                        finish();
                    }
                }, this);
            }
        } else if (v.getId() == R.id.rl_floor) {
            finish();
        }
    }
}
