/*
 * Pager for adapters that pad the real pages with a copy at each end, so scrolling seems endless.
 * setAdapter starts on the first real page, and each time scrolling goes idle, landing on a copy
 * jumps to the real page it copies. Auto scroll posts a runnable that moves forward and reposts
 * itself; the autoScroll flag lets it resume when the view is attached again.
 */
package com.solbetia.xcfd.ui.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Pager over pages whose first and last are copies of the last and first real page: settling on a
 * copy jumps, without animation, to the real page it copies. Auto scroll moves one page on every
 * few seconds until stopped or detached.
 */
public class LoopViewPager extends ViewPager {
    /**
     * Milliseconds between automatic page moves.
     */
    private static final long AUTO_SCROLL_DELAY = 4000;
    /**
     * Remembers that auto scroll was started, so reattaching restarts it after a detach stopped
     * the callbacks.
     */
    private boolean autoScroll;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (getAdapter() != null && getAdapter().getCount() > 1) {
                // Moving forward can land on the trailing copy; the idle state that follows makes
                // jumpFromCopy return to the first real page.
                setCurrentItem(getCurrentItem() + 1, true);
            }
            postDelayed(this, AUTO_SCROLL_DELAY);
        }
    };

    public LoopViewPager(Context context) {
        this(context, null);
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // The jump waits until scrolling is idle so it does not cut into a running
                // animation.
                if (state == SCROLL_STATE_IDLE) jumpFromCopy();
            }
        });
    }

    private void jumpFromCopy() {
        int count = getAdapter() == null ? 0 : getAdapter().getCount();
        if (count <= 1) return;
        // With 5 pages, index 0 copies the last real page and jumps to 3, and index 4 copies the
        // first and jumps to 1.
        if (getCurrentItem() == 0) {
            setCurrentItem(count - 2, false);
        } else if (getCurrentItem() == count - 1) {
            setCurrentItem(1, false);
        }
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        if (adapter != null && adapter.getCount() > 1) setCurrentItem(1, false);
    }

    public void startAutoScroll() {
        // Any pending callback is cleared first so repeated starts never queue the runnable twice.
        stopAutoScroll();
        autoScroll = true;
        postDelayed(next, AUTO_SCROLL_DELAY);
    }

    public void stopAutoScroll() {
        autoScroll = false;
        removeCallbacks(next);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoScroll) startAutoScroll();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Only the callbacks are dropped; the flag stays set so onAttachedToWindow can restart the
        // scroll.
        removeCallbacks(next);
        super.onDetachedFromWindow();
    }
}
