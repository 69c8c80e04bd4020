/*
 * Hosts a two-page ViewPager: page 0 holds an OptionalFragment and page 1 holds a
 * MarketingFragment, with titles from string resources. The pager is inflated once and kept, so
 * later onCreateView calls return the same view without rebuilding the pages. Selecting page 0
 * asks MainActivity to show edit mode, and selecting page 1 hides the edit layout and may show the
 * market guide popup. Callers switch pages by category code through selectPage, which posts its
 * work to the pager.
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
import com.solbetia.xcfd.adapter.commonAdapter.MyFragmentPagerAdapter;
import com.solbetia.xcfd.ui.activity.MainActivity;
import com.solbetia.xcfd.ui.fragment.BaseFragment;
import com.solbetia.xcfd.ui.popup.guide.GuideState;
import com.solbetia.xcfd.ui.popup.guide.MarketGuidePopup;
import com.solbetia.xcfd.ui.widget.IndicatedTabStrip;

import java.util.ArrayList;
import java.util.List;

public class InstrumentsFragment extends BaseFragment {

    private ViewPager viewPager;
    public OptionalFragment optionalFragment;
    private MarketingFragment marketingFragment;
    private IndicatedTabStrip tabStrip;

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The pager is cached so the child fragments and adapter are created only on the first
        // call.
        if (viewPager == null) {
            viewPager = (ViewPager) inflater.inflate(R.layout.instrument_layout, container, false);
            initPages();
        }
        return viewPager;
    }

    /**
     * Builds the page fragments, the adapter and the page listener.
     */
    private void initPages() {
        optionalFragment = new OptionalFragment();
        marketingFragment = new MarketingFragment();
        List<BaseFragment> fragmentList = new ArrayList<>();
        fragmentList.add(optionalFragment);
        fragmentList.add(marketingFragment);
        List<String> titles = new ArrayList<>();
        titles.add(getResources().getString(R.string.optional));
        titles.add(getResources().getString(R.string.marketing));
        viewPager.setAdapter(new MyFragmentPagerAdapter(getChildFragmentManager(), fragmentList, titles));
        // With only two pages, a limit of 1 keeps both alive.
        viewPager.setOffscreenPageLimit(1);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // These calls are made only when the hosting context is a MainActivity.
                if (getContext() != null && getContext() instanceof MainActivity) {
                    if (position == 0) {
                        ((MainActivity) getContext()).showEditMode(true);
                    } else {
                        ((MainActivity) getContext()).hideEditLayout();
                        showGuide();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Only a tab strip set before the first onCreateView is bound here; setTabStrip later does
        // not bind it.
        if (tabStrip != null) {
            tabStrip.setViewPager(viewPager);
        }
    }

    private void showGuide() {

        // 市场指引
        if (GuideState.shouldShowMarket()) {
            new MarketGuidePopup(getContext()).show(viewPager);
        }

    }

    /**
     * Returns 0 until the view has been created.
     */
    public int getCurrentPage() {
        if (viewPager != null) {
            return viewPager.getCurrentItem();
        } else {
            return 0;
        }
    }

    public void setTabStrip(IndicatedTabStrip tabStrip) {
        this.tabStrip = tabStrip;
    }

    public IndicatedTabStrip getTabStrip() {
        return tabStrip;
    }

    public void selectPage(int category) {
        if (viewPager == null) {
            return;
        }
        // Category 5 opens page 0; any other value opens page 1 and is forwarded to
        // MarketingFragment.selectTab.
        if (category == 5) {
            viewPager.post(this::showOptionalPage);
        } else {
            if (marketingFragment == null) {
                // Before the pages exist there is nothing to select.
                return;
            }
            // Both runnables are queued in order, so the tab is chosen after the page switch has
            // run.
            viewPager.post(this::showMarketingPage);
            viewPager.post(() -> marketingFragment.selectTab(category));
        }
    }

    private void showOptionalPage() {
        viewPager.setCurrentItem(0);
    }

    private void showMarketingPage() {
        viewPager.setCurrentItem(1);
    }
}
