/* Stand-in for SmartRefreshLayout's SmartRefreshLayout (not served by any registry). */
package com.scwang.smartrefresh.layout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshInternal;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Pulling the content down past the header's height (or autoRefresh) starts a refresh and calls
 * the OnRefreshListener; finishRefresh slides the header away. With load-more enabled the content
 * can be pulled up to show the footer, which springs back on release.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private static final float DRAG_RATE = 0.5f, MAX_DRAG_RATE = 2.5f;

    protected RefreshState mState = RefreshState.None;
    private RefreshHeader mRefreshHeader;
    private RefreshFooter mRefreshFooter;
    private OnRefreshListener mRefreshListener;
    private boolean mEnableLoadMore;
    private boolean mInitialized;

    private int mSpinner;
    private float mTouchY;
    private boolean mDragging;
    private boolean mPullUp;
    private ValueAnimator mAnimator;
    private final int mTouchSlop;

    /**
     * The attrs go only to FrameLayout; unlike the library, options such as enabling load-more are
     * not read from XML, so they must be set in code.
     */
    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public SmartRefreshLayout setRefreshHeader(RefreshHeader header) {
        if (mRefreshHeader != null) removeView(mRefreshHeader.getView());
        mRefreshHeader = header;
        addView(header.getView(), 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        mInitialized = false;
        return this;
    }

    public SmartRefreshLayout setRefreshFooter(RefreshFooter footer) {
        if (mRefreshFooter != null) removeView(mRefreshFooter.getView());
        mRefreshFooter = footer;
        addView(footer.getView(), 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        mInitialized = false;
        return this;
    }

    public SmartRefreshLayout setEnableLoadMore(boolean enabled) {
        mEnableLoadMore = enabled;
        return this;
    }

    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
        return this;
    }

    /** Starts a refresh as if the user had pulled: the header slides in and the listener is called. */
    public boolean autoRefresh() {
        if (mState != RefreshState.None || mRefreshHeader == null) return false;
        setStateRefreshing();
        return true;
    }

    /** Enters the refreshing state: the header opens, starts its animation and the listener runs. */
    protected void setStateRefreshing() {
        notifyState(RefreshState.Refreshing);
        post(() -> {
            if (mState == RefreshState.Refreshing) animSpinner(height(mRefreshHeader), null);
        });
        mRefreshHeader.onStartAnimator(this, height(mRefreshHeader), maxDrag(mRefreshHeader));
        if (mRefreshListener != null) mRefreshListener.onRefresh(this);
    }

    @Override
    public SmartRefreshLayout finishRefresh() {
        return finishRefresh(true);
    }

    public SmartRefreshLayout finishRefresh(boolean success) {
        if (mState != RefreshState.Refreshing) return this;
        int delay = mRefreshHeader.onFinish(this, success);
        notifyState(RefreshState.RefreshFinish);
        postDelayed(() -> {
            if (mState == RefreshState.RefreshFinish) animSpinner(0, () -> notifyState(RefreshState.None));
        }, Math.max(delay, 0));
        return this;
    }

    /** Closes the header or footer at once, ending any refresh without telling the header. */
    public SmartRefreshLayout closeHeaderOrFooter() {
        if (mAnimator != null) mAnimator.cancel();
        moveSpinner(0);
        notifyState(RefreshState.None);
        return this;
    }

    private void notifyState(RefreshState state) {
        RefreshState old = mState;
        if (old == state) return;
        mState = state;
        if (mRefreshHeader != null) mRefreshHeader.onStateChanged(this, old, state);
        if (mRefreshFooter != null) mRefreshFooter.onStateChanged(this, old, state);
    }

    private static int height(RefreshInternal part) {
        return part == null ? 0 : part.getView().getHeight();
    }

    private static int maxDrag(RefreshInternal part) {
        return (int) (height(part) * MAX_DRAG_RATE);
    }

    private boolean isPart(View child) {
        return (mRefreshHeader != null && child == mRefreshHeader.getView()) || (mRefreshFooter != null && child == mRefreshFooter.getView());
    }

    /** Moves the content by spinner pixels (down when positive) with the header above it and the footer below. */
    private void moveSpinner(int spinner) {
        mSpinner = spinner;
        translate();
        if (mRefreshHeader != null && spinner >= 0 && height(mRefreshHeader) > 0) {
            int h = height(mRefreshHeader);
            mRefreshHeader.onMoving(mDragging, spinner / (float) h, spinner, h, maxDrag(mRefreshHeader));
        }
        if (mRefreshFooter != null && spinner <= 0 && height(mRefreshFooter) > 0) {
            int h = height(mRefreshFooter);
            mRefreshFooter.onMoving(mDragging, -spinner / (float) h, -spinner, h, maxDrag(mRefreshFooter));
        }
    }

    /**
     * Header and footer always move with the content, which is the library's Translate behaviour;
     * getSpinnerStyle is never asked here, while the library also offers styles that stay fixed
     * behind or scale.
     */
    private void translate() {
        int spinner = mSpinner;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (mRefreshHeader != null && child == mRefreshHeader.getView()) {
                child.setTranslationY(spinner - child.getHeight());
            } else if (mRefreshFooter != null && child == mRefreshFooter.getView()) {
                child.setTranslationY(spinner + child.getHeight());
            } else {
                child.setTranslationY(spinner);
            }
        }
    }

    private void animSpinner(int target, Runnable end) {
        if (mAnimator != null) mAnimator.cancel();
        mAnimator = ValueAnimator.ofInt(mSpinner, target).setDuration(250);
        mAnimator.addUpdateListener(a -> moveSpinner((Integer) a.getAnimatedValue()));
        if (end != null) {
            mAnimator.addListener(new AnimatorListenerAdapter() {
                private boolean cancelled;

                @Override
                public void onAnimationCancel(Animator animation) {
                    cancelled = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!cancelled) end.run();
                }
            });
        }
        mAnimator.start();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        translate();
        if (!mInitialized) {
            mInitialized = true;
            // The library can also pass headers their primary colours and horizontal drags; here
            // setPrimaryColors, onHorizontalDrag and isSupportHorizontalDrag are never called.
            if (mRefreshHeader != null) mRefreshHeader.onInitialized(() -> this, height(mRefreshHeader), maxDrag(mRefreshHeader));
            if (mRefreshFooter != null) mRefreshFooter.onInitialized(() -> this, height(mRefreshFooter), maxDrag(mRefreshFooter));
        }
    }

    // ---- dragging

    private boolean contentCanScroll(int direction) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!isPart(child) && canScroll(child, direction)) return true;
        }
        return false;
    }

    private static boolean canScroll(View view, int direction) {
        if (view.getVisibility() != VISIBLE || !view.getLocalVisibleRect(new Rect())) return false;
        if (view.canScrollVertically(direction)) return true;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (canScroll(group.getChildAt(i), direction)) return true;
            }
        }
        return false;
    }

    private boolean startsDrag(float dy) {
        if (!isEnabled() || mState != RefreshState.None) return false;
        mPullUp = dy < 0;
        if (dy > mTouchSlop) return mRefreshHeader != null && !contentCanScroll(-1);
        if (dy < -mTouchSlop) return mEnableLoadMore && mRefreshFooter != null && !contentCanScroll(1);
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTouchY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (startsDrag(ev.getY() - mTouchY)) {
                    mDragging = true;
                    mTouchY = ev.getY();
                }
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled()) return false;
        float dy = ev.getY() - mTouchY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTouchY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging) {
                    if (startsDrag(dy)) {
                        mDragging = true;
                        mTouchY = ev.getY();
                    }
                    return true;
                }
                onDrag(dy);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    onRelease();
                }
                return true;
        }
        return true;
    }

    private void onDrag(float dy) {
        // The offset is a plain half of the finger travel, clipped at 2.5 heights (200 px of
        // finger gives 100 px); the library instead damps the pull more and more past the header
        // height.
        int offset = (int) (dy * DRAG_RATE);
        if (mPullUp) {
            notifyState(RefreshState.PullUpToLoad);
            moveSpinner(Math.max(Math.min(offset, 0), -maxDrag(mRefreshFooter)));
            return;
        }
        moveSpinner(Math.min(Math.max(offset, 0), maxDrag(mRefreshHeader)));
        int h = height(mRefreshHeader);
        notifyState(mSpinner >= h && h > 0 ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh);
    }

    private void onRelease() {
        if (mState == RefreshState.ReleaseToRefresh) {
            mRefreshHeader.onReleased(this, height(mRefreshHeader), maxDrag(mRefreshHeader));
            setStateRefreshing();
        } else {
            // Unlike the library, a released pull-up enters no loading state and calls no
            // load-more listener.
            animSpinner(0, () -> notifyState(RefreshState.None));
        }
    }
}
