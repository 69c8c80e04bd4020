package com.solbetia.xcfd.util;

import android.support.v4.view.ViewPager;

/**
 * Page-change listener with empty callbacks, so callers override only the ones they need.
 */
public class BaseOnPageChangeListener implements ViewPager.OnPageChangeListener {
    /**
     * Every callback is empty, so an override never needs to call super.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
