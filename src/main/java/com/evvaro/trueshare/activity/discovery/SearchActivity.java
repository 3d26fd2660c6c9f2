/*
 * Search entry screen. It fills the search box from an optional "searchText" extra, starts
 * SearchResultActivity when an editor action fires on non-blank text, and closes when cancel is
 * tapped.
 */
package com.evvaro.trueshare.activity.discovery;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.text.TextUtils;

import com.evvaro.trueshare.R;
import com.evvaro.trueshare.activity.base.BaseActivity;
import com.evvaro.trueshare.activity.note.view.ClearableEditText;

public class SearchActivity extends BaseActivity implements View.OnClickListener {

    private String searchText = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search);

        // The extra may be missing; initSearchView treats null the same as empty.
        initSearchView(getIntent().getStringExtra("searchText"));
    }

    private void initSearchView(String initialText) {

        //返回按钮
        findViewById(R.id.btn_cancel).setOnClickListener(this);

        //搜索框的初始化
        ClearableEditText searchEdit = (ClearableEditText) findViewById(R.id.et_text);

        // When the incoming extra is empty, the box is set to an empty string rather than left
        // as inflated.
        if (!TextUtils.isEmpty(initialText)) {
            searchEdit.setText(initialText);
        } else {
            searchEdit.setText("");
        }
        //搜索框添加回车事件
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // This local holds the box's text at the moment the action fires.
                String searchText = v.getText().toString();

                // The text is tested both as typed and trimmed; if either is empty, no search
                // starts.
                if (TextUtils.isEmpty(searchText) || TextUtils.isEmpty(searchText.trim())) {
                    //do nothing
                } else {
                    Intent intent = new Intent(SearchActivity.this, SearchResultActivity.class);
                    intent.putExtra("searchText", searchText);
                    startActivity(intent);
                }
                // Returning true marks every editor action as handled, even when no search starts.
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.btn_cancel:
                finish();
                break;

            default:

        }
    }
}
