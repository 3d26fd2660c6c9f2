/*
 * Shows one pull-to-refresh list of shop goods, filtered by the category id that must be set
 * before the view is created. A null id is used for the uncategorized page.
 */
package com.evvaro.trueshare.activity.shop;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvaro.trueshare.R;
import com.evvaro.trueshare.activity.base.recyclelist.SwipeToRefreshList;
import com.evvaro.trueshare.util.DisplayUtil;

public class ShopListFragment extends Fragment {

    private SwipeToRefreshList refreshList;
    private Integer categoryId;

    /**
     * Only scrolls to the first item, and refreshList stays null until onCreateView has run.
     */
    public void refresh() {
        refreshList.scrollToFirst();
    }

    public void setCategoryId(Integer categoryId) {
        this.categoryId = categoryId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_explore_square, null);
        refreshList = (SwipeToRefreshList)rootView.findViewById(R.id.refresh_layout);
        // categoryId is read only here, so changing it after the view exists has no effect on the
        // list.
        refreshList.setSourceAdapter(new HomeShopListAdapter(getActivity(), categoryId));
        refreshList.setPadding(0, 0, 0, DisplayUtil.dpToPx(50.0F));

        return rootView;
    }

}
