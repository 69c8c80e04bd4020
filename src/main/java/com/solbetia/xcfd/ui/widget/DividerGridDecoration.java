/*
 * Spaces out, and can paint dividers between, the items of a RecyclerView laid out by a
 * GridLayoutManager or StaggeredGridLayoutManager. getItemOffsets asks the column and row helpers
 * where an item sits and turns the answers into left, top and right insets. Those helpers use
 * header and real-item counts from a BaseRecyclerAdapter so that header and footer positions count
 * as edges. The bottom inset is always one full divider height. onDraw paints a strip under every
 * attached child and a strip to the right of each child not judged to be in the last column. It
 * uses mDivider when set and otherwise a lazily made Paint in mDividerColor, and the divider
 * thickness comes from the drawable's intrinsic size or, without one, from mDividerSize.
 */
package com.solbetia.xcfd.ui.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import com.solbetia.xcfd.adapter.commonAdapter.BaseRecyclerAdapter;
import com.solbetia.xcfd.util.DensityUtils;

public class DividerGridDecoration extends RecyclerView.ItemDecoration {
    /**
     * Divider thickness in pixels, used for both insets and painted strips whenever mDivider is
     * null; by default half a dp converted to pixels.
     */
    private int mDividerSize = DensityUtils.dp2px(0.5f);
    private int mDividerColor = 0xffebebeb;
    /**
     * When non-null, its intrinsic width sizes vertical insets and strips, its intrinsic height
     * sizes horizontal ones, and it is drawn in place of the paint.
     */
    private Drawable mDivider;
    /**
     * Created on the first onDraw call that gets past mSkipDraw; both draw methods rely on that,
     * because they use it whenever mDivider is null.
     */
    private Paint mPaint;
    /**
     * Scratch rectangle reused for every child during drawing, so no Rect is allocated per frame.
     */
    private final Rect mBounds = new Rect();

    /**
     * Edge overrides: a nonzero mLeftSize replaces the divider size as the first column's left
     * inset, and a nonzero mTopSize does the same for the first row's top inset; at 0 the divider
     * size is used.
     */
    private int mLeftSize, mTopSize;
    /**
     * Same rule as mLeftSize, applied to the last column's right inset.
     */
    private int mRightSize;

    /**
     * While true, which is its initial value, onDraw returns before painting, so only the insets
     * from getItemOffsets take effect.
     */
    private boolean mSkipDraw = true;  //默认不绘制分割线
    /**
     * When false, the left, top and right insets are all zero and only the bottom inset remains.
     */
    private boolean mDrawOffsets = false; //默认不绘制firstLine距离

    public DividerGridDecoration() {
        mDrawOffsets = false;
    }

    /**
     * dividerSize is taken as pixels and is used directly, without any dp conversion.
     */
    public DividerGridDecoration(int dividerSize, boolean drawOffsets) {
        mDividerSize = dividerSize;
        mDrawOffsets = drawOffsets;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Horizontal insets use the divider's width and vertical ones its height, so a non-square
        // drawable gives different gaps on each axis.
        final int leftSize = mDivider == null ? mDividerSize : mDivider.getIntrinsicWidth();
        final int topSize = mDivider == null ? mDividerSize : mDivider.getIntrinsicHeight();
        final int pos = parent.getChildAdapterPosition(view);
        final int left = getLeftOffset(parent, pos, leftSize);
        final int right = getRightOffset(parent, pos, leftSize);
        final int top = getTopOffset(parent, pos, topSize);
        // Example with a 2 px divider, 3 grid columns, no headers and offsets on: position 0 gets
        // left 2, right 1; position 1 gets 1 and 1; position 2 gets 1 and 2; only positions 0 to 2
        // get top 2; every item gets bottom 2, headers included.
        outRect.set(left, top, right, topSize);
    }

    /**
     * Inner columns get half the size on each side, so two neighbours' halves add up to one full
     * gap, while the outer edges get a full size.
     */
    private int getLeftOffset(final RecyclerView parent, final int pos, final int leftSize) {
        int left = 0;
        if (mDrawOffsets && !isHeader(parent, pos)) {
            if (isFirstColumn(parent, pos)) {
                left = mLeftSize != 0 ? mLeftSize : leftSize;
            } else {
                left = leftSize / 2;
            }
        }
        return left;
    }
    private int getRightOffset(final RecyclerView parent, final int pos, final int leftSize) {
        int right = 0;
        if (mDrawOffsets &&
                !isHeader(parent, pos)) {
            if (isLastColumn(parent, pos)) {
                right = mRightSize != 0 ? mRightSize : leftSize;
            } else {
                right = leftSize / 2;
            }
        }
        return right;
    }
    /**
     * Only the first row gets a top inset; the gap between later rows comes from the bottom inset
     * of the row above.
     */
    private int getTopOffset(final RecyclerView parent, final int pos, final int topSize) {
        int top = 0;

        if (mDrawOffsets && !isHeader(parent, pos)) {
            if (isFirstRow(parent, pos)) {
                top = mTopSize != 0 ? mTopSize : topSize;
            } else {
                top = 0;
            }
        }
        return top;
    }

    /**
     * Returns -1 for any other layout manager; pos % -1 is always 0 in Java, so isFirstColumn then
     * reports every item as first column.
     */
    private int getSpanCount(RecyclerView parent) {
        // 列数
        int spanCount = -1;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            spanCount = ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
        }
        return spanCount;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mSkipDraw) return;

        if (mPaint == null) {
            mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mPaint.setStyle(Paint.Style.FILL);
        }
        // Vertical strips are painted first, so where strips cross, the horizontal one is drawn on
        // top.
        drawVerticalDividers(c, parent);
        drawHorizontalDividers(c, parent);
    }

    private void drawHorizontalDividers(Canvas canvas, RecyclerView parent) {
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);

            parent.getDecoratedBoundsWithMargins(child, mBounds);
            // Adding the translation makes the strip follow an item while it is being animated.
            final int bottom = mBounds.bottom + Math.round(child.getTranslationY());
            final int top = bottom - (mDivider == null ? mDividerSize : mDivider.getIntrinsicHeight());
            // The strip spans only the child's own left and right, so it does not cover the side
            // insets.
            final int right = child.getRight();
            final int left = child.getLeft();
            if (mDivider != null) {
                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(canvas);
            } else {
                mPaint.setColor(mDividerColor);
                canvas.drawRect(left, top, right, bottom, mPaint);
            }
        }
    }

    private void drawVerticalDividers(Canvas canvas, RecyclerView parent) {
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            // The child's index among the attached views, not its adapter position, is passed as
            // the position for the column check.
            if (isLastColumn(parent, i)) {
                // 忽略最后一列的竖直分割线
                continue;
            }

            RecyclerView.LayoutManager lm = parent.getLayoutManager();
            lm.getDecoratedBoundsWithMargins(child, mBounds);

            final int dividerSize = mDivider == null ? mDividerSize : mDivider.getIntrinsicWidth();
            // The strip is centred on the decorated right edge: with that edge at 300 and a 2 px
            // divider, right becomes 301 and left 299; with 1 px, 1 / 2 is 0, so the strip runs
            // from 299 to 300.
            final int right = mBounds.right + Math.round(child.getTranslationX()) + dividerSize / 2;
            final int left = right - (mDivider == null ? mDividerSize : mDivider.getIntrinsicWidth());
            final int top = child.getTop();
            // The strip runs down to the decorated bottom, so it reaches into the bottom inset.
            final int bottom = mBounds.bottom;
            if (mDivider != null) {
                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(canvas);
            } else {
                mPaint.setColor(mDividerColor);
                canvas.drawRect(left, top, right, bottom, mPaint);
            }
        }
    }


    /**
     * True only for header positions reported by a BaseRecyclerAdapter; with any other adapter
     * nothing counts as a header.
     */
    private boolean isHeader(RecyclerView parent, int pos) {
        if (parent.getAdapter() instanceof BaseRecyclerAdapter) {
            int spanCount = getSpanCount(parent);
            BaseRecyclerAdapter a = (BaseRecyclerAdapter) parent.getAdapter();
            if (a.isHeaderViewPos(pos)) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Header positions and positions past the real items count as first column. Other positions
     * are rebased to the first real item, so with 2 headers, position 5 is tested as 3.
     */
    private boolean isFirstColumn(RecyclerView parent, int pos) {
        int spanCount = getSpanCount(parent);
        if (parent.getAdapter() instanceof BaseRecyclerAdapter) {
            BaseRecyclerAdapter a = (BaseRecyclerAdapter) parent.getAdapter();
            int realItemCnt = a.getRealItemCount();
            int headerCnt = a.getHeaderLayoutCount();
            if (pos < headerCnt) return true;
            pos = pos - headerCnt;
            if (pos >= realItemCnt) return true;
        }
        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            return pos % spanCount == 0 ? true : false;
        } else if (parent.getLayoutManager() instanceof StaggeredGridLayoutManager) {
            int orientation = ((StaggeredGridLayoutManager) parent.getLayoutManager()).getOrientation();
            if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                return pos % spanCount == 0 ? true : false;
            } else {
                // In a horizontal staggered grid, the first spanCount positions are all treated as
                // first column, as are later multiples of spanCount.
                if (pos < spanCount) {//第一行
                    return true;
                } else { //也有可能是第二行首位
                    return pos % spanCount == 0 ? true : false;
                }
            }
        }
        return pos % spanCount == 0 ? true : false;
    }

    /**
     * Header and footer positions count as last column, so they get a full right inset and no
     * vertical strip.
     */
    private boolean isLastColumn(RecyclerView parent, int pos) {
        int spanCount = getSpanCount(parent);
        // The attached-child count is used only when the adapter is not a BaseRecyclerAdapter;
        // otherwise it is replaced by the real item count.
        int childCount = parent.getChildCount();
        if (parent.getAdapter() instanceof BaseRecyclerAdapter) {
            BaseRecyclerAdapter a = (BaseRecyclerAdapter) parent.getAdapter();
            childCount = a.getRealItemCount();
            int headerCnt = a.getHeaderLayoutCount();
            if (pos < headerCnt) return true;
            pos = pos - headerCnt;
            if (pos >= childCount) return true;
        }
        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            if ((pos + 1) % spanCount == 0) {// 如果是最后一列，则不需要绘制右边
                return true;
            }
        } else if (parent.getLayoutManager() instanceof StaggeredGridLayoutManager) {
            int orientation = ((StaggeredGridLayoutManager) parent.getLayoutManager()).getOrientation();// 如果是最后一行，则不需要绘制底部
            if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                if ((pos + 1) % spanCount == 0) {//最后一列
                    return true;
                }
            } else {
                // Horizontal staggered: positions from childCount - childCount % spanCount on
                // count as last; with 7 items and 3 spans that is position 6 only, and with 6
                // items none.
                if (pos < childCount - (childCount % spanCount)) {
                    // 不处于最后一列
                    return false;
                } else {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * No header check here: header positions become negative after rebasing and so satisfy pos <
     * spanCount.
     */
    private boolean isFirstRow(RecyclerView parent, int pos) {
        int spanCount = getSpanCount(parent);
        int childCount = parent.getAdapter().getItemCount();
        if (parent.getAdapter() instanceof BaseRecyclerAdapter) {
            BaseRecyclerAdapter a = (BaseRecyclerAdapter) parent.getAdapter();
            childCount = a.getRealItemCount();
            pos = pos - a.getHeaderLayoutCount();
        }
        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            return pos < spanCount ? true : false;
        } else if (parent.getLayoutManager() instanceof StaggeredGridLayoutManager) {
            int orientation = ((StaggeredGridLayoutManager) parent.getLayoutManager()).getOrientation();
            if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                return pos < spanCount ? true : false;
            } else {
                // Horizontal staggered: positions past the real items and multiples of spanCount
                // count as first row.
                return (pos >= childCount || pos % spanCount == 0) ? true : false;
            }
        }
        return false;
    }

    /**
     * Only affects painting without a drawable; it returns this so calls can be chained after
     * construction.
     */
    public DividerGridDecoration setDividerColor(int color) {
        mDividerColor = color;
        return this;
    }

}
