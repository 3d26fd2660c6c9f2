/*
 * Lists the user's wishes. loadWishes asks CollectionService for the list on create and whenever
 * refresh is called, and showWishes switches between an empty-state message and the list
 * container.
 */
package com.evvaro.trueshare.activity.mine;

import android.os.Bundle;
import android.view.View;

import com.evvaro.trueshare.R;
import com.evvaro.trueshare.activity.base.BaseActivity;
import com.evvaro.trueshare.activity.view.NoScrollListView;
import com.evvaro.trueshare.service.CollectionService;
import com.evvaro.trueshare.service.communicate.ResponseCallback;
import com.google.gson.JsonObject;

import java.util.List;

public class MyWishesActivity extends BaseActivity {
    private NoScrollListView wishList;

    private void showWishes(List<JsonObject> wishes) {
        // A null or empty list shows the no-wish text and hides the container, so any previous
        // adapter stays in place but is not visible.
        if(wishes == null || wishes.isEmpty()) {
            findViewById(R.id.tv_no_wish).setVisibility(View.VISIBLE);
            findViewById(R.id.main_container).setVisibility(View.GONE);
        } else {
            findViewById(R.id.tv_no_wish).setVisibility(View.GONE);
            findViewById(R.id.main_container).setVisibility(View.VISIBLE);

            // Each load that returns items replaces the adapter with a new WishAdapter over the
            // latest list; this activity is passed to it as the context.
            wishList.setAdapter(new WishAdapter(MyWishesActivity.this, wishes));
        }
    }

    private void loadWishes() {
        CollectionService.getWishList(new ResponseCallback<List<JsonObject>>() {
            @Override
            public void onSuccess(List<JsonObject> wishes) {
                showWishes(wishes);
            }
        });
    }

    /**
     * Public entry point for reloading; it reruns loadWishes, which replaces the shown list when
     * the reply arrives.
     */
    public void refresh() {
        loadWishes();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wish_list);
        wishList = (NoScrollListView)findViewById(R.id.wish_list);

        setTitleText(getString(R.string.myWishesTitle));

        loadWishes();
    }
}
