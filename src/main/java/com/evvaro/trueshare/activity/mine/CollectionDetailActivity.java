/*
 * Shows the user's collections in a pull-to-refresh list. onCreate inflates the layout and sets
 * the title, then hands a CollectionAdapter bound to this activity to the SwipeToRefreshList,
 * which loads and shows the items.
 */
package com.evvaro.trueshare.activity.mine;

import android.os.Bundle;

import com.evvaro.trueshare.R;
import com.evvaro.trueshare.activity.base.BaseActivity;
import com.evvaro.trueshare.activity.base.recyclelist.SwipeToRefreshList;

public class CollectionDetailActivity extends BaseActivity {
    private SwipeToRefreshList collectionList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection_detail);

        getIntent();

        setTitleText(getString(R.string.myCollectionTitle));

        collectionList = (SwipeToRefreshList)findViewById(R.id.refresh_layout);
        collectionList.setSourceAdapter(new CollectionAdapter(this));
    }
}
