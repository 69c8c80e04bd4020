/* Stand-in for FlycoTabLayout's SlidingTabLayout (not served by any registry). */
package com.flyco.tablayout;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/** Tabs linked to a ViewPager: a tap shows that page, and paging moves the underline. */
public class SlidingTabLayout extends TabStrip implements ViewPager.OnPageChangeListener {
    private ViewPager mViewPager;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs, false);
    }

    /** Tab titles are the adapter's page titles. */
    public void setViewPager(ViewPager viewPager) {
        PagerAdapter adapter = viewPager.getAdapter();
        CharSequence[] titles = new CharSequence[adapter.getCount()];
        for (int i = 0; i < titles.length; i++) titles[i] = adapter.getPageTitle(i);
        link(viewPager, titles);
    }

    public void setViewPager(ViewPager viewPager, String[] titles) {
        link(viewPager, titles);
    }

    /**
     * This stub makes no checks. The library throws IllegalStateException for a missing ViewPager
     * or adapter, and for titles whose count differs from the page count.
     */
    private void link(ViewPager viewPager, CharSequence[] titles) {
        if (mViewPager != null) mViewPager.removeOnPageChangeListener(this);
        mViewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        mCurrentTab = viewPager.getCurrentItem();
        setTitles(titles);
    }

    @Override
    void onTabClick(int position) {
        mViewPager.setCurrentItem(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        scrolled(position, positionOffset);
    }

    @Override
    public void onPageSelected(int position) {
        select(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_IDLE) select(mViewPager.getCurrentItem());
    }
}
