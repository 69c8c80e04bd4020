/*
 * RecyclerView with scroll-triggered paging: when the last visible item comes within
 * autoLoadMoreSize of the end and hasMore is true, it sets loading and posts
 * loadMoreListener.loadMore after loadDelayMillis. loading blocks further triggers until
 * setHasMore clears it, and setHasMore also copies hasMore into a BaseRecyclerAdapter. Touch
 * events are also passed to an optional listener before normal dispatch.
 */
package com.solbetia.xcfd.ui.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.solbetia.xcfd.adapter.commonAdapter.BaseRecyclerAdapter;
import com.solbetia.xcfd.callback.LoadMoreListener;
import com.solbetia.xcfd.im.ui.adapter.TopicAdapter;

public class LoadMoreRecyclerView extends RecyclerView {

    OnDispatchTouchListener touchListener;
    private LoadMoreListener loadMoreListener;
    public boolean hasMore;
    public boolean loading = false;
    public int autoLoadMoreSize = 1;
    public long loadDelayMillis = 200;

    public LoadMoreRecyclerView(Context context) {
        this(context, null);
    }

    public LoadMoreRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        //添加加载更多监听
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // This guard allows only one pending request; only setHasMore resets loading.
                if (!hasMore || loading) {
                    return;
                }

                LayoutManager manager = recyclerView.getLayoutManager();
                if (manager instanceof LinearLayoutManager) {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) manager;
                    int lastVisibleItemPos = linearLayoutManager.findLastVisibleItemPosition();
                    // Example: with 20 items and autoLoadMoreSize 1 the load triggers once item 19
                    // is visible; with 3, once item 17 is.
                    if (lastVisibleItemPos >= linearLayoutManager.getItemCount() - autoLoadMoreSize && loadMoreListener != null && loadMoreRunnable != null) {
                        loading = true;
                        postDelayed(loadMoreRunnable, loadDelayMillis);
                    }
                    // Also reports the first visible position to a TopicAdapter on every scroll
                    // that passes the guard.
                    if (getAdapter() instanceof TopicAdapter) {
                        ((TopicAdapter) getAdapter()).setVisiblePos(linearLayoutManager.findFirstVisibleItemPosition());
                    }
                }
            }
        });
    }

    Runnable loadMoreRunnable = new Runnable() {
        @Override
        public void run() {
            loadMoreListener.loadMore();
        }
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        // The listener sees every event but cannot consume it; the super call below still handles
        // each one.
        if (touchListener != null) {
            touchListener.onDispatchTouchEvent(e);
        }
        return super.dispatchTouchEvent(e);
    }

    public interface OnDispatchTouchListener {
        void onDispatchTouchEvent(MotionEvent e);
    }

    public void setDispatchTouchListener(OnDispatchTouchListener dispatchTouchListener) {
        touchListener = dispatchTouchListener;
    }

    /**
     * 设置是否有更多的item
     */
    public void setHasMore(boolean hasMore) {
        // Clearing loading here re-arms the scroll trigger, so this must be called after each load
        // completes before another can start.
        loading = false;
        this.hasMore = hasMore;
        if (getAdapter() instanceof BaseRecyclerAdapter) {
            ((BaseRecyclerAdapter) getAdapter()).setHasMore(hasMore);
        }
    }

    /**
     * 把当前的hasMore同步给BaseRecyclerAdapter
     */
    @Override
    public void setAdapter(Adapter adapter) {
        // Copies the current hasMore into the adapter before attaching it, so a newly set adapter
        // matches the view.
        if (adapter instanceof BaseRecyclerAdapter) {
            ((BaseRecyclerAdapter) adapter).hasMore = hasMore;
        }
        super.setAdapter(adapter);
    }

    public void addOnLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void setAutoLoadMoreSize(int autoLoadMoreSize) {
        // Values below 1 become 1.
        this.autoLoadMoreSize = autoLoadMoreSize > 1 ? autoLoadMoreSize : 1;
    }

    public void setLoadDelayMillis(long loadDelayMillis) {
        this.loadDelayMillis = loadDelayMillis;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops a pending load so loadMore does not fire after detach; loading stays true.
        if (loadMoreRunnable != null) {
            removeCallbacks(loadMoreRunnable);
        }
    }
}
