/*
 * Tag discovery screen. It reads the tag id, name and type from the intent, shows the name as the
 * title and fills the list through TagDiscoveryAdapter.
 */
package com.evvaro.trueshare.activity.discovery;

import android.content.Intent;
import android.os.Bundle;

import com.evvaro.trueshare.R;
import com.evvaro.trueshare.activity.base.BaseActivity;
import com.evvaro.trueshare.activity.base.recyclelist.SwipeToRefreshList;

public class TagDiscoveryActivity extends BaseActivity {

    private SwipeToRefreshList list;

    private int tagType;
    private String tagId;
    private String tagName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_explore_square);

        Intent intent = getIntent();
        tagId = intent.getStringExtra("tagId");
        tagName = intent.getStringExtra("tagName");
        // Without a "tagType" extra, tagType is 0.
        tagType = intent.getIntExtra("tagType", 0);

        // A missing tag name gives an empty title instead of null.
        setTitleText(tagName == null ? "" : tagName);

        list = (SwipeToRefreshList) findViewById(R.id.refresh_layout);
        // The adapter is given only this activity; none of the tag fields are passed to it.
        TagDiscoveryAdapter adapter = new TagDiscoveryAdapter(this);
        list.setSourceAdapter(adapter);
    }
}
