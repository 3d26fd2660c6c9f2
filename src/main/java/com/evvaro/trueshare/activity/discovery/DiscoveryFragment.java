/*
 * Builds the discovery tab. A tap on the search box opens SearchActivity, and a swipe-to-refresh
 * list is filled through DiscoveryAdapter.
 */
package com.evvaro.trueshare.activity.discovery;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.evvaro.trueshare.R;
import com.evvaro.trueshare.activity.base.recyclelist.SwipeToRefreshList;
import com.evvaro.trueshare.activity.mainwindow.PageFragment;
import com.evvaro.trueshare.util.DisplayUtil;

public class DiscoveryFragment extends PageFragment {

    //搜索框
    private TextView searchView;

    private SwipeToRefreshList list;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.search_discovery_layout, null);

        // Keeps 50dp clear at the bottom of the page.
        view.setPadding(0, 0, 0, DisplayUtil.dpToPx(50.0F));

        searchView = (TextView) view.findViewById(R.id.search_textview);
        searchView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), SearchActivity.class);
                getActivity().startActivity(intent);
            }
        });

        list = (SwipeToRefreshList) view.findViewById(R.id.refresh_layout);
        // The adapter gets the host activity, which its holders use to start detail screens.
        list.setSourceAdapter(new DiscoveryAdapter(getActivity()));
        list.setDisplayRefreshCount(false);

        return view;
    }

    @Override
    public void onHeaderClick() {

        // A header tap only scrolls the list back to its first row; it fetches nothing.
        list.scrollToFirst();
    }

    @Override
    public void disableRefresh() {

        // Turns refresh off on the inherited host object, not on this fragment's list.
        host.setRefreshEnabled(false);
    }

    @Override
    public void onErrorResponse(VolleyError error) {

        super.onErrorResponse(error);
    }
}
