/*
 * Wraps SwipeRefreshLayout so that a pull calls a SwipeRefreshListener and the spinner stays
 * between a minimum and a maximum duration. Pulling stays disabled until a listener is set.
 * onRefresh records the start time, turns off load-more on BaseRecyclerAdapter-backed
 * RecyclerViews found inside, and schedules a forced stop at maxLoadTime. finishRefreshing turns
 * load-more back on and stops the spinner no sooner than minLoadTime after the start. Both stop
 * paths share one Runnable.
 */
package com.solbetia.xcfd.ui.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.solbetia.xcfd.R;
import com.solbetia.xcfd.adapter.commonAdapter.BaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

public class RefreshLayout extends SwipeRefreshLayout implements SwipeRefreshLayout.OnRefreshListener {

    SwipeRefreshListener refreshListener;
    private List<RecyclerView> recyclerViews;
    private long lastRefreshTime;
    /**
     * Both limits are in milliseconds.
     */
    private long minLoadTime = 600; // 最短加载时长
    private long maxLoadTime = 10000; // 最长加载时长


    /**
     * removeCallbacks(this) also drops the other queued copy, such as the max timeout after an
     * early finish, so one stop does not fire later on a newer refresh.
     */
    Runnable stopRefreshTask = new Runnable() {
        @Override
        public void run() {
            setRefreshing(false);
            removeCallbacks(this);
        }
    };


    public RefreshLayout(Context context) {
        this(context, null);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColorSchemeResources(R.color.theme_color);
        // Disabled until setOnSwipeRefreshListener is called, and startRefresh does nothing while
        // it is disabled.
        setEnabled(false);
        setOnRefreshListener(this);
    }

    @Override
    public void onRefresh() {
        setLoadMoreEnable(false);
        lastRefreshTime = System.currentTimeMillis();
        if (refreshListener != null){
            refreshListener.onSwipeRefresh();
        }
        postDelayed(stopRefreshTask, maxLoadTime);
    }

    public void setLoadMoreEnable(boolean loadMoreEnable){
        // The view tree is scanned only once, so RecyclerViews added after the first call are
        // never reached.
        if (recyclerViews == null){
            recyclerViews = collectRecyclerViews(this);
        }
        for (RecyclerView recyclerView : recyclerViews){
            if (recyclerView.getAdapter() instanceof BaseRecyclerAdapter){
                ((BaseRecyclerAdapter)recyclerView.getAdapter()).setLoadMoreEnable(loadMoreEnable);
            }
        }
    }

    private List<RecyclerView> collectRecyclerViews(View view){
        if (recyclerViews == null){
            recyclerViews = new ArrayList<>();
        }
        if (view instanceof RecyclerView){
            recyclerViews.add((RecyclerView) view);
        }else if (view instanceof ViewGroup){
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectRecyclerViews(((ViewGroup) view).getChildAt(i));
            }
        }
        return recyclerViews;
    }

    public void finishRefreshing() {
        setLoadMoreEnable(true);
        // Once the spinner has stopped (the timeout, or startRefresh(false)), a call only
        // re-enables load-more.
        if (!isRefreshing()){
            return;
        }
        // For example, with minLoadTime 600, a finish after 250 ms stops the spinner 350 ms later,
        // and a finish after 800 ms stops it on the next loop pass.
        long duration = System.currentTimeMillis() - lastRefreshTime;
        if (duration > minLoadTime) {
            post(stopRefreshTask);
        } else {
            postDelayed(stopRefreshTask, minLoadTime - duration);
        }
    }

    public void autoRefresh(){
        startRefresh(true);
    }

    /**
     * Passing false runs the refresh logic and timeout without showing the spinner.
     */
    public void startRefresh(boolean isRefresh) {
        if (!isEnabled()) {
            return;
        }
        onRefresh();
        setRefreshing(isRefresh);
    }

    public void setOnSwipeRefreshListener(SwipeRefreshListener refreshListener){
        this.refreshListener = refreshListener;
        setEnabled(true);
    }

    public void setMaximumLoadTime(long maxTime){
        this.maxLoadTime = maxTime;
    }

    public void setMinLoadTime(long minTime){
        this.minLoadTime = minTime;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops the pending stop so it does not run after the view is detached.
        removeCallbacks(stopRefreshTask);
        super.onDetachedFromWindow();
    }

    public void cancelRefresh() {
        setRefreshing(false);
        removeCallbacks(stopRefreshTask);
        clearAnimation();
    }

    public interface SwipeRefreshListener {
        void onSwipeRefresh();
    }

}
