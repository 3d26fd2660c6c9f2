/*
 * Fragment that lays out a grid of tab titles, with an indicator under the selected tab. setTitles
 * and setTabClickListener must be called before the view is created, because onCreateView reads
 * both. selectTab may be called at any time; its index is stored until the tab views exist. One
 * shared listener serves the tabs, the root view and iv_less_tab, and each tab carries its index
 * as its tag.
 */
package com.evvaro.trueshare.activity.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.TextView;

import com.evvaro.trueshare.R;
import com.evvaro.trueshare.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

public class TabFragment extends Fragment {
    private List<String> titles = new ArrayList<>();
    private List<View> tabViews = new ArrayList<>();
    private View.OnClickListener tabClickListener;
    private GridLayout gridPanel;
    /**
     * -1 means no tab is selected; any other value is an index into tabViews.
     */
    private int selectedIndex = -1;

    /**
     * Before the tabs exist the index is only stored. After that, the previous tab is greyed and
     * its indicator hidden, then the new tab turns red with its indicator shown. Reselecting the
     * current tab changes nothing. Once tabs exist, the position must lie within the list.
     */
    public void selectTab(int position) {
        if (tabViews.isEmpty()) {
            selectedIndex = position;
        } else {
            if (selectedIndex != position) {
                if(selectedIndex != -1) {
                    View preView = tabViews.get(selectedIndex);
                    ((TextView) preView.findViewById(R.id.tv_tab_text)).setTextColor(getResources().getColor(R.color.base_black_gray));
                    preView.findViewById(R.id.indicator).setVisibility(View.INVISIBLE);
                }
                View newView = tabViews.get(position);
                ((TextView) newView.findViewById(R.id.tv_tab_text)).setTextColor(getResources().getColor(R.color.base_shallow_red));
                newView.findViewById(R.id.indicator).setVisibility(View.VISIBLE);
            }
            selectedIndex = position;
        }
    }

    public void setTabClickListener(View.OnClickListener tabClickListener) {
        this.tabClickListener = tabClickListener;
    }

    public void setTitles(List<String> titles) {
        this.titles = titles;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_grid_layout, null);
        ViewGroup.LayoutParams lp = rootView.getLayoutParams();
        if(lp == null) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
            rootView.setLayoutParams(lp);
        }
        // Height is fixed to the screen height minus 50dp, whatever the inflated layout asked for.
        lp.height = DisplayUtil.getScreenHeight() - DisplayUtil.dpToPx(50);
        rootView.setOnClickListener(tabClickListener);

        gridPanel = (GridLayout) rootView.findViewById(R.id.gridPanel);

        // A view made again (e.g. back from the back stack) drops the tabs of the one before.
        tabViews.clear();
        for(int i = 0; i < titles.size(); i++) {
            View view = inflater.inflate(R.layout.tab_title_item, null);
            // Each tab is a quarter of the screen wide.
            ViewGroup.LayoutParams lp1 = new ViewGroup.LayoutParams(DisplayUtil.getScreenWidth() / 4, ViewGroup.LayoutParams.WRAP_CONTENT);
            gridPanel.addView(view, lp1);
            // The index tag lets the shared click listener tell which tab was tapped.
            view.setTag(i);
            ((TextView)view.findViewById(R.id.tv_tab_text)).setText(titles.get(i));
            view.findViewById(R.id.indicator).setVisibility(View.INVISIBLE);
            view.setOnClickListener(tabClickListener);
            tabViews.add(view);
        }

        // Re-apply the selection requested before the tabs existed
        int tempIndex = selectedIndex;
        // Resetting to -1 makes selectTab skip its same-tab check and its un-highlight step, which
        // would otherwise touch a tab never highlighted in this view. A stored -1 leaves every tab
        // unselected.
        selectedIndex = -1;
        selectTab(tempIndex);

        rootView.findViewById(R.id.iv_less_tab).setOnClickListener(tabClickListener);
        return rootView;
    }
}
