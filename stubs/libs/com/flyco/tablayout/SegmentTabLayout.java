/* Stand-in for FlycoTabLayout's SegmentTabLayout (not served by any registry). */
package com.flyco.tablayout;

import android.content.Context;
import android.util.AttributeSet;

import com.flyco.tablayout.listener.OnTabSelectListener;

/** Segments built from titles; a tap selects one and tells the listener. */
public class SegmentTabLayout extends TabStrip {
    private OnTabSelectListener mListener;

    public SegmentTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs, true);
    }

    public void setTabData(String[] titles) {
        setTitles(titles);
    }

    public void setCurrentTab(int currentTab) {
        select(currentTab);
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        mListener = listener;
    }

    @Override
    void onTabClick(int position) {
        if (position == mCurrentTab) {
            if (mListener != null) mListener.onTabReselect(position);
            return;
        }
        select(position);
        if (mListener != null) mListener.onTabSelect(position);
    }
}
