/*
 * Draws separators between the items of a RecyclerView that uses a LinearLayoutManager.
 * getItemOffsets reserves space after each item (below it when vertical, to its right when
 * horizontal), and onDraw paints a rectangle or the optional drawable into that space, with
 * gapColor strips where insets leave room. Any other layout manager gets no offsets and no
 * drawing. Settings are changed through setters that return this, so calls can be chained.
 */
package com.solbetia.xcfd.ui.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.solbetia.xcfd.util.DensityUtils;

public class DividerDecoration extends RecyclerView.ItemDecoration {
    private Paint paint;
    /**
     * When non-null, its intrinsic size replaces dividerSize and it is drawn instead of a plain
     * rectangle.
     */
    private Drawable divider;
    /**
     * The default of 0.5dp is converted to pixels when the decoration is constructed.
     */
    private int dividerSize = DensityUtils.dp2px(0.5f);
    protected int dividerColor = 0xffebebeb;
    private int leftInset;
    private int rightInset;
    private int topInset;
    private int bottomInset;
    /**
     * Color used for the strips left by insets; the default of 0 is fully transparent.
     */
    private int gapColor = 0;

    /**
     * Reused on every draw to avoid allocating a new Rect per child.
     */
    private final Rect bounds = new Rect();
    private boolean drawFirst = true;
    private boolean drawLast = true;
    /**
     * Only drawing is turned off; getItemOffsets still reserves the space, so a disabled
     * decoration gives plain spacing.
     */
    private boolean disabled;

    public DividerDecoration() {
    }

    public DividerDecoration(int color) {
        this.dividerColor = color;
    }

    public DividerDecoration(int dividerSize, int dividerColor) {
        this.dividerSize = dividerSize;
        this.dividerColor = dividerColor;
    }

    public DividerDecoration(int dividerSize, boolean disabled) {
        this.dividerSize = dividerSize;
        this.disabled = disabled;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        if (lm instanceof LinearLayoutManager) {
            LinearLayoutManager llm = (LinearLayoutManager) lm;
            if (llm.getOrientation() == LinearLayout.VERTICAL) {
                outRect.set(0, 0, 0, divider == null ? dividerSize : divider.getIntrinsicHeight());
            } else {
                outRect.set(0, 0, divider == null ? dividerSize : divider.getIntrinsicWidth(), 0);
            }
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (disabled) {
            return;
        }
        // The paint is created lazily on the first draw that is not disabled.
        if (paint == null) {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
        }
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        if (lm instanceof LinearLayoutManager) {
            int orientation = ((LinearLayoutManager) lm).getOrientation();
            if (orientation == LinearLayout.VERTICAL) {
                drawVertical(c, parent);
            } else {
                drawHorizontal(c, parent);
            }
        }
    }

    private void drawVertical(Canvas canvas, RecyclerView parent) {
        canvas.save();
        final int right = parent.getWidth() - rightInset;
        final int last = parent.getChildCount() - 1;
        // First and last refer to the currently attached children, not adapter positions, so the
        // skip rules follow scrolling.
        for (int i = 0; i < last + 1; i++) {
            if ((i == 0 && !drawFirst) || (i == last && !drawLast)) {
                continue;
            }
            View child = parent.getChildAt(i);
            parent.getDecoratedBoundsWithMargins(child, bounds);
            // The line sits at the lower edge of the decorated bounds, which include the reserved
            // offset, plus any translation, so it follows animating items; bounds.bottom 200 with
            // size 1 fills rows 199 to 200.
            final int top = bounds.bottom + Math.round(child.getTranslationY());
            final int bottom = top - (divider == null ? dividerSize : divider.getIntrinsicHeight());
            if (divider != null) {
                divider.setBounds(leftInset, bottom, right, top);
                divider.draw(canvas);
            } else {
                paint.setColor(dividerColor);
                canvas.drawRect(leftInset, bottom, right, top, paint);
            }
            // Fills the areas beside the insets with gapColor, so the background behind them does
            // not show through.
            if (leftInset > 0 || rightInset > 0) {
                paint.setColor(gapColor);
                if (leftInset > 0) {
                    canvas.drawRect(0, bottom, leftInset, top, paint);
                }
                if (rightInset > 0) {
                    canvas.drawRect(right, bottom, parent.getWidth(), top, paint);
                }
            }
        }
        canvas.restore();
    }

    private void drawHorizontal(Canvas canvas, RecyclerView parent) {
        canvas.save();
        final int bottom = parent.getHeight() - bottomInset;
        final int last = parent.getChildCount() - 1;
        for (int i = 0; i < last + 1; i++) {
            if ((i == 0 && !drawFirst) || (i == last && !drawLast)) {
                continue;
            }
            View child = parent.getChildAt(i);
            parent.getLayoutManager().getDecoratedBoundsWithMargins(child, bounds);
            // Same scheme turned sideways: the line ends at the decorated right edge plus
            // translationX and extends left by the divider width.
            final int right = bounds.right + Math.round(child.getTranslationX());
            final int left = right - (divider == null ? dividerSize : divider.getIntrinsicWidth());
            if (divider != null) {
                divider.setBounds(left, topInset, right, bottom);
                divider.draw(canvas);
            } else {
                paint.setColor(dividerColor);
                canvas.drawRect(left, topInset, right, bottom, paint);
            }

            if (topInset > 0 || bottomInset > 0) {
                paint.setColor(gapColor);
                // Fills the strip above the top inset with gapColor.
                if (topInset > 0) {
                    canvas.drawRect(left, 0, right, topInset, paint);
                }
                if (rightInset > 0) {
                    canvas.drawRect(left, bottom, right, parent.getHeight(), paint);
                }
            }
        }
        canvas.restore();
    }

    public DividerDecoration setColor(int color) {
        this.dividerColor = color;
        return this;
    }

    public DividerDecoration setGapColor(int color) {
        this.gapColor = color;
        return this;
    }

    public DividerDecoration setLeftInset(int leftInset) {
        this.leftInset = leftInset;
        return this;
    }

    public DividerDecoration setRightInset(int rightInset) {
        this.rightInset = rightInset;
        return this;
    }

    /**
     * Sets only the left and right insets; the top and bottom insets are left unchanged.
     */
    public DividerDecoration setInsets(int inset) {
        this.leftInset = inset;
        this.rightInset = inset;
        return this;
    }

    public DividerDecoration setSize(int dividerSize) {
        this.dividerSize = dividerSize;
        return this;
    }

    /**
     * drawFirst and drawLast only skip painting; the space for those dividers is still reserved.
     */
    public DividerDecoration setDrawLast(boolean drawLast) {
        this.drawLast = drawLast;
        return this;
    }

    public DividerDecoration setDrawFirst(boolean drawFirst) {
        this.drawFirst = drawFirst;
        return this;
    }
}
