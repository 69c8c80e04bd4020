/*
 * Shows a second-level ViewPager of three ProductFragment tabs, built for the forex, commodity and
 * index page types, under an IndicatedTabStrip. The root view is inflated once and reused, but the
 * tabs are built only in onVisibleFirst, so the pager has no adapter until the fragment is first
 * visible. Visibility hints are passed on to the child that the pager currently shows, and
 * selectTab maps category codes to tab indexes.
 */
package com.solbetia.xcfd.ui.instrument.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solbetia.app.R;
import com.solbetia.xcfd.Constants;
import com.solbetia.xcfd.adapter.commonAdapter.MyFragmentPagerAdapter;
import com.solbetia.xcfd.ui.fragment.BaseFragment;
import com.solbetia.xcfd.ui.widget.IndicatedTabStrip;

import java.util.ArrayList;
import java.util.List;

public class MarketingFragment extends BaseFragment {

    private View rootView;
    private ViewPager viewPager;
    private IndicatedTabStrip tabStrip;
    private List<ProductFragment> productFragments;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated and its children looked up only once, and the same root is returned
        // afterwards.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.marketing_layout, container, false);
            findViews();
        }
        return rootView;
    }

    private void findViews() {
        tabStrip = (IndicatedTabStrip) rootView.findViewById(R.id.instrument_tab);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
    }

    @Override
    public void onVisibleFirst() {
        // The tabs are built on first visibility instead of in onCreateView, so nothing is loaded
        // while the page stays off screen.
        super.onVisibleFirst();
        initTabs();
    }

    @Override
    public void setUserVisibleHint(boolean isUserVisible) {
        super.setUserVisibleHint(isUserVisible);
        if (viewPager != null) {
            // The hint goes only to the child at the pager's current index, so the other tabs keep
            // whatever hint they had.
            BaseFragment productFragment = productFragments.get(viewPager.getCurrentItem());
            if (productFragment != null) {
                productFragment.setUserVisibleHint(isUserVisible);
            }
        }
    }

    private void initTabs() {
        List<String> titles = new ArrayList<>();
        titles.add(getString(R.string.forex));
        titles.add(getString(R.string.goods));
        titles.add(getString(R.string.index_stocks));
        ProductFragment productForex = ProductFragment.newInstance(Constants.PAGE_TYPE_FOREX);
        ProductFragment productGood = ProductFragment.newInstance(Constants.PAGE_TYPE_COMMODITY);
        ProductFragment productIndex = ProductFragment.newInstance(Constants.PAGE_TYPE_INDEX);

        // The list order matches the titles order, so index 0 is forex, index 1 is commodity and
        // index 2 is index.
        productFragments = new ArrayList<>();
        productFragments.add(productForex);
        productFragments.add(productGood);
        productFragments.add(productIndex);
        viewPager.setAdapter(new MyFragmentPagerAdapter(getChildFragmentManager(), productFragments, titles));
        tabStrip.setViewPager(viewPager);
        // A limit of 1 keeps one page on each side of the current one, so with the middle tab
        // selected all three stay alive.
        viewPager.setOffscreenPageLimit(1);
    }

    public void selectTab(int category) {
        if (viewPager == null) {
            return;
        }
        // Codes 6, 7, 8 and 10 map to indexes 0, 1, 2 and 3; any other value leaves the current
        // tab unchanged.
        switch (category) {
            case 6:
                viewPager.setCurrentItem(0);
                break;
            case 7:
                viewPager.setCurrentItem(1);
                break;
            case 8:
                viewPager.setCurrentItem(2);
                break;
            case 10:
                viewPager.setCurrentItem(3);
                break;
        }

    }
}
