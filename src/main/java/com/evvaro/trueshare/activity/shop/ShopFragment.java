/*
 * Shows the shop tab as a pager of goods lists, one page per goods category, under a scrollable
 * tab strip. onCreateView first builds an adapter that holds only the uncategorized page, so the
 * pager has something to show at once. It then calls loadGoodsTypes, which asks ShopApi for the
 * categories. On success it swaps in a new adapter with the uncategorized page followed by one
 * ShopListFragment per category. The title-bar actions open the search and cart activities, and
 * the right action scrolls the visible list back to its top.
 */
package com.evvaro.trueshare.activity.shop;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evvaro.trueshare.R;
import com.evvaro.trueshare.activity.base.PagerSlidingTabStrip;
import com.evvaro.trueshare.activity.discovery.SearchActivity;
import com.evvaro.trueshare.activity.mainwindow.PageFragment;
import com.evvaro.trueshare.activity.shop.order.CartActivity;
import com.evvaro.trueshare.model.GoodsWholeType;
import com.evvaro.trueshare.service.ShopApi;
import com.evvaro.trueshare.service.communicate.ResponseCallback;
import com.evvaro.trueshare.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

public class ShopFragment extends PageFragment {

    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    /**
     * Replaced as a whole when the category list arrives, and onRightAction reads whichever
     * adapter is current at that moment.
     */
    private ShopPagerAdapter pagerAdapter;

    /**
     * The reply comes back asynchronously, possibly after the fragment has left its activity. An
     * empty type list still yields the single uncategorized page, the same as the initial adapter.
     */
    private void loadGoodsTypes() {

        ShopApi.getWholeTypes(new ResponseCallback<List<GoodsWholeType>>() {
            @Override
            public void onSuccess(List<GoodsWholeType> types) {

                FragmentActivity activity = (FragmentActivity) getActivity();
                // The shop may have been left before the types came.
                if (activity == null)
                    return;

                // A new adapter handed to setAdapter makes the pager rebuild its pages. titles and
                // fragments stay index-aligned, with position 0 always the uncategorized page.
                ShopPagerAdapter pagerAdapter = new ShopPagerAdapter(activity.getSupportFragmentManager());

                pagerAdapter.titles.clear();
                pagerAdapter.titles.add("全部");

                pagerAdapter.fragments.clear();
                ShopListFragment listFragment = new ShopListFragment();
                // A null category id marks the first page, while every other page gets its
                // category's type_id.
                listFragment.setCategoryId(null);
                pagerAdapter.fragments.add(listFragment);

                // With types [A, B] the pager gets three pages: positions 0, 1 and 2 hold the
                // null-category list, A's list and B's list, and the titles line up the same way.
                for(GoodsWholeType type : types) {

                    pagerAdapter.titles.add(type.name);

                    ShopListFragment categoryListFragment = new ShopListFragment();
                    categoryListFragment.setCategoryId(type.type_id);
                    pagerAdapter.fragments.add(categoryListFragment);
                }

                viewPager.setAdapter(pagerAdapter);
                ShopFragment.this.pagerAdapter = pagerAdapter;
                // The strip was bound to this pager in onCreateView, and this makes it redraw its
                // tabs from the replacement adapter.
                tabStrip.notifyDataSetChanged();
            }
        });
    }

    /**
     * Keeps titles and fragments as parallel lists indexed by page position. getCount uses only
     * fragments, so every add to one list must be matched in the other for getPageTitle to find a
     * title.
     */
    class ShopPagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragments = new ArrayList<Fragment>();
        private List<String> titles = new ArrayList<String>();

        public ShopPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

    }


    @Override
    public void onTitleReset() {
        // Sets the shop title and shows both actions, with search as the first icon and cart as
        // the second.
        titleBar.setTitle(getString(R.string.tab_store));
        titleBar.setActionsVisible(true);

        titleBar.setFirstActionIcon(R.drawable.homesearch);
        titleBar.setSecondActionIcon(R.drawable.xyvg_fulishe_cart_white);
    }

    @Override
    public void onRightAction() {
        // The pager keeps showing the fragment it first made for a page, found again by its tag;
        // instantiateItem returns that one, where getItem may hold one never shown.
        ShopListFragment listFragment = (ShopListFragment)pagerAdapter.instantiateItem(viewPager, viewPager.getCurrentItem());
        // refresh only scrolls that list to its first item.
        listFragment.refresh();
    }

    @Override
    public boolean openSearch() {
        // Opens the search screen from the host activity and always returns true.
        Intent intent = new Intent(getActivity(), SearchActivity.class);
        getActivity().startActivity(intent);
        return true;
    }

    @Override
    public boolean openCart() {
        Intent intent = new Intent(getActivity(), CartActivity.class);
        getActivity().startActivity(intent);
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so no container layout params are applied to the root view.
        View rootView = inflater.inflate(R.layout.fragment_shop_layout, null);

        viewPager = (ViewPager)rootView.findViewById(R.id.viewPager);
        FragmentActivity activity = (FragmentActivity) getActivity();
        // Backed by the activity's fragment manager. This first adapter holds only the
        // null-category page until loadGoodsTypes replaces it.
        pagerAdapter = new ShopPagerAdapter(activity.getSupportFragmentManager());
        pagerAdapter.titles.add("全部");
        ShopListFragment listFragment = new ShopListFragment();
        listFragment.setCategoryId(null);
        pagerAdapter.fragments.add(listFragment);
        viewPager.setAdapter(pagerAdapter);

        tabStrip = (PagerSlidingTabStrip)rootView.findViewById(R.id.tabs);
        // Bound once here; loadGoodsTypes later calls notifyDataSetChanged on the strip when the
        // adapter is swapped.
        tabStrip.setViewPager(viewPager);
        tabStrip.setTabPaddingLeftRight(DisplayUtil.dpToPx(16.0F));
        tabStrip.setIndicatorColorResource(R.color.base_shallow_red);
        tabStrip.setIndicatorHeight(DisplayUtil.dpToPx(2.0F));
        tabStrip.setMoreImageView((ImageView) rootView.findViewById(R.id.iv_more_arrow));

        // Called only after viewPager and tabStrip are assigned, because its callback uses both
        // fields.
        loadGoodsTypes();

        return rootView;
    }
}
