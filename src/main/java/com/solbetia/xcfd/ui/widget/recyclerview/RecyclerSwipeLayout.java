package com.solbetia.xcfd.ui.widget.recyclerview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solbetia.xcfd.R;
import com.solbetia.xcfd.interfaces.PullDownRefreshListener;
import com.solbetia.xcfd.interfaces.PullUpLoadListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Pull-to-refresh layout wrapping a HeaderFooterRecyclerView, with load-more when scrolling near
 * the end. The fields isPullingDown, isPullingUp and isPulling are shared by the refresh listener,
 * the scroll listener and the public methods. While any pull is active, the swipe gesture is
 * disabled and new refresh and load-more triggers are ignored. After onPullDown or onPullUp fires,
 * the caller must call stopRefreshing or noMore to clear the state. Two footer views, a loading
 * row and a no-more row, are swapped so at most one of them shows.
 */
public class RecyclerSwipeLayout extends SwipeRefreshLayout {
    /**
     * Inflated once in init and reused; it is added to and removed from the list as the load state
     * changes.
     */
    private View loadingMore;
    private View noMore;
    private HeaderFooterRecyclerView headerFooterRecyclerView;
    /**
     * Delayed reset posted by stopRefreshing; it hides the spinner and clears all pull flags.
     */
    private Runnable runnable;
    private PullDownRefreshListener pullDownRefreshListener;
    private PullUpLoadListener pullUpLoadListener;
    public boolean isPullingDown = false;
    public boolean isPullingUp = false;
    public boolean isPulling = false;
    private OnRefreshListener onRefreshListener;
    /**
     * When false, load-more still sets the pull state but shows no loading footer.
     */
    private boolean needPullingUpAnim = true;
    /**
     * Only setPullUpLoadListener sets this, so load-more stays off until a listener is given.
     */
    private boolean needPullUp = false;
    /**
     * Set by the caller; load-more only fires while this is true.
     */
    public boolean hasMore = false;


    public RecyclerSwipeLayout(Context context) {
        super(context);
        init(context);
    }

    public RecyclerSwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setColorSchemeResources(R.color.theme_color);
        headerFooterRecyclerView = new HeaderFooterRecyclerView(context);
        headerFooterRecyclerView.setBackgroundColor(getResources().getColor(R.color.gray_item));
        // Starts with an empty-list default adapter so the footer helpers work before the caller
        // installs its own adapter.
        headerFooterRecyclerView.setAdapter(new DefaultAdapter(new ArrayList<>()));
        headerFooterRecyclerView.setHasFixedSize(true);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(headerFooterRecyclerView, layoutParams);
        // Inflating with the recycler as parent but not attaching gives the footer proper layout
        // params.
        loadingMore = LayoutInflater.from(context).inflate(R.layout.footer_loading, headerFooterRecyclerView, false);
        noMore = LayoutInflater.from(context).inflate(R.layout.footer_no_more, headerFooterRecyclerView, false);

        onRefreshListener = new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Skips the callback while a pull or load is already running, so loads never
                // overlap.
                if (!isPulling && pullDownRefreshListener != null) {
                    setRefreshState(true, false);
                    pullDownRefreshListener.onPullDown();
                }
            }
        };
        setOnRefreshListener(onRefreshListener);

        headerFooterRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                                                         @Override
                                                         public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                                             super.onScrolled(recyclerView, dx, dy);
                                                             // Fires when scrolling down with the last visible
                                                             // position within four of the end. Example with 20
                                                             // items: last visible 15 gives 16 >= 16, so it
                                                             // loads.
                                                             if (needPullUp && hasMore && headerFooterRecyclerView.getLayoutManager().findLastVisibleItemPosition() + 1 >= headerFooterRecyclerView.getLayoutManager().getItemCount() - 4 && dy > 0 && !isPulling && pullUpLoadListener != null) {
                                                                 // When the animation is off, the pull state is still
                                                                 // set, so further scrolls do not fire onPullUp again.
                                                                 if (needPullingUpAnim) {
                                                                     loadingMore();
                                                                 } else {
                                                                     setRefreshState(false, true);
                                                                 }
                                                                 pullUpLoadListener.onPullUp();
                                                             }
                                                         }
                                                     }
        );

        // Clears the spinner and the pull flags together, so the swipe gesture is re-enabled.
        runnable = new Runnable() {
            @Override
            public void run() {
                setRefreshing(false);
                setRefreshState(false, false);
            }
        };
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        // Refuses nested scroll while the spinner is showing.
        return !isRefreshing() && super.onStartNestedScroll(child, target, nestedScrollAxes);
    }

    /**
     * setRefreshing(true) does not call the refresh listener, so the listener is called directly.
     * Showing the spinner is posted so it runs on the next pass of the message queue.
     */
    public void autoRefresh() {
        if (!isPulling) {
            post(new Runnable() {
                @Override
                public void run() {
                    setRefreshing(true);
                }
            });
            onRefreshListener.onRefresh();
        }
    }

    /**
     * Footers are removed at once, but the flags clear only after 700 ms. Until then isPulling
     * stays true and new pulls are ignored.
     */
    public void stopRefreshing() {
        if (headerFooterRecyclerView.getAdapter() != null)
            stopLoadingMore();
        //结束刷新加延时
        postDelayed(runnable, 700);
    }

    public void loadingMore() {
        if (!isPulling) {
            setRefreshState(false, true);
            // Both footers are removed before adding, so the list never holds duplicates; removing
            // a footer that is absent does nothing.
            headerFooterRecyclerView.removeFooter(noMore);
            headerFooterRecyclerView.removeFooter(loadingMore);
            headerFooterRecyclerView.addFooter(loadingMore);
        }
    }

    private void stopLoadingMore() {
        headerFooterRecyclerView.removeFooter(noMore);
        headerFooterRecyclerView.removeFooter(loadingMore);
    }

    /**
     * Clears the pull state immediately, unlike stopRefreshing, and leaves the no-more footer as
     * the only footer.
     */
    public void noMore() {
        setRefreshState(false, false);
        headerFooterRecyclerView.removeFooter(noMore);
        headerFooterRecyclerView.removeFooter(loadingMore);
        headerFooterRecyclerView.addFooter(noMore);
    }

    private void setRefreshState(boolean PullingDown, boolean PullingUp) {
        isPullingDown = PullingDown;
        isPullingUp = PullingUp;
        isPulling = PullingDown | PullingUp;
        // Disabling the layout turns off the swipe gesture while a pull or load is active.
        setEnabled(!isPulling);
    }

    public HeaderFooterRecyclerView getRecyclerView() {
        return headerFooterRecyclerView;
    }

    public void setPullDownRefreshListener(PullDownRefreshListener pullDownRefreshListener) {
        this.pullDownRefreshListener = pullDownRefreshListener;
    }

    public void setPullUpLoadListener(PullUpLoadListener pullUpLoadListener) {
        this.needPullUp = true;
        this.pullUpLoadListener = pullUpLoadListener;
    }

    public void setNeedPullingUpAnim(boolean needPullingUpAnim) {
        this.needPullingUpAnim = needPullingUpAnim;
    }

    private class DefaultAdapter extends HeaderFooterRecyclerView.HeaderFooterAdapter<Object> {

        public DefaultAdapter(List<Object> d) {
            super(d);
        }

        @Override
        public RecyclerView.ViewHolder onCreateHolder(ViewGroup parent, int viewType) {
            // Returns no holder; the default adapter's list starts empty, so this is only reached
            // if data is added to it.
            return null;
        }

        @Override
        public void onBindHolder(RecyclerView.ViewHolder holder, int position, Object data) {

        }
    }

}
