/*
 * Draws a row of dots or bars, one per data page of a ViewPager, and paints the current one in the
 * selected color. setViewPager attaches a listener whose onPageSelected maps the pager position to
 * an indicator index and invalidates. onDraw lays the items out from the total row width and the
 * alignment. With a LoopViewPager, the two duplicate edge pages are left out of the count and
 * positions are shifted by toIndicatorIndex.
 */
package com.solbetia.xcfd.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.solbetia.app.R;
import com.solbetia.xcfd.util.DensityUtils;

/**
 * 绘制viewpager indicator的view
 */
public class LoopPageIndicator extends View {
    private ViewPager viewPager;
    public boolean isLoop;
    private int currentPosition;

    /**
     * ARGB colors; the two paints take them in the constructor and in the color setters.
     */
    public int normalColor = 0xFFFFFFFF;
    public int selectedColor = 0xFFEC3627;
    /**
     * indicator的默认尺寸，6dp
     */
    public int defaultSize = DensityUtils.dpToPx(6.0F);

    /**
     * indicator的半径 当indicatorShape==0时有效
     */
    public int dotRadius;

    /**
     * indicator的间隔
     */
    public int spacing;

    /**
     * indicator的宽度 当indicatorShape==1时有效
     */
    public int itemWidth;

    /**
     * indicator的高度
     */
    public int itemHeight;

    public Paint normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LoopPageIndicator(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.LoopPageIndicator);
        normalColor = array.getColor(R.styleable.LoopPageIndicator_normalColor, normalColor);
        selectedColor = array.getColor(R.styleable.LoopPageIndicator_selectedColor, selectedColor);
        // Every dimension falls back to defaultSize (6dp) when its attribute is absent.
        itemHeight = array.getDimensionPixelSize(R.styleable.LoopPageIndicator_itemHeight, defaultSize);
        itemWidth = array.getDimensionPixelSize(R.styleable.LoopPageIndicator_itemWidth, defaultSize);
        dotRadius = array.getDimensionPixelSize(R.styleable.LoopPageIndicator_indicatorRadius, defaultSize);
        spacing = array.getDimensionPixelSize(R.styleable.LoopPageIndicator_spacing, defaultSize);
        indicatorShape = array.getInt(R.styleable.LoopPageIndicator_indicatorShape, 0);
        alignment = array.getInt(R.styleable.LoopPageIndicator_position, 0);
        array.recycle();

        normalPaint.setStyle(Paint.Style.FILL);
        normalPaint.setColor(normalColor);

        selectedPaint.setStyle(Paint.Style.FILL);
        selectedPaint.setColor(selectedColor);
    }

    /**
     * 0 draws circles of dotRadius; any other value draws itemWidth × itemHeight rectangles.
     */
    private int indicatorShape;
    /**
     * 0 centers the row, 1 starts it after the left padding, and any other value ends it before
     * the right padding.
     */
    private int alignment;


    public LoopPageIndicator(Context context) {
        this(context, null);
    }

    public LoopPageIndicator(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();

        //不显示只有一张图的
        if (count <= 1) {
            return;
        }

        int realCount = getRealCount();

        int viewWidth = this.getWidth();
        // Total row width is the item widths plus the gaps; for example radius 6, spacing 6 and 3
        // items give 12 × 3 + 2 × 6 = 48.
        int allWidth = (indicatorShape == 0 ? dotRadius * 2 : itemWidth) * realCount + (realCount - 1) * spacing;


        float centerY = getHeight() / 2;
        float startX;

        // startX is the center of the first item. Centered in a 200px view with the numbers above,
        // it is 100 − 24 + 6 = 82, giving centers 82, 100 and 118.
        if (alignment == 0) {
            startX = viewWidth / 2.f - allWidth / 2.f + (indicatorShape == 0 ? dotRadius : itemWidth / 2);
        } else if (alignment == 1) {
            startX = getPaddingLeft() + (indicatorShape == 0 ? dotRadius : itemWidth / 2);
        } else {
            startX = viewWidth - allWidth - getPaddingRight() + (indicatorShape == 0 ? dotRadius : itemWidth / 2);
        }

        //画满圆点
        float paddingMultiply;
        for (int i = 0; i < realCount; i++) {
            // The center of item i is startX plus i times the sum of item width and spacing.
            paddingMultiply = (indicatorShape == 0 ? dotRadius * 2 : itemWidth) * i + startX + spacing * i;
            if (indicatorShape == 0) {
                canvas.drawCircle(paddingMultiply, centerY, dotRadius, normalPaint);
            } else {
                canvas.drawRect(paddingMultiply - itemWidth / 2, centerY - itemHeight / 2, paddingMultiply
                        + itemWidth / 2,
                        centerY + itemHeight / 2, normalPaint);
            }


        }

        //画当前圆点
        float previousPaddingMultiply = startX + currentPosition * (indicatorShape == 0 ? dotRadius * 2 : itemWidth) + currentPosition *
                spacing;
        // The selected item uses the same center formula and is drawn over its unselected copy.
        if (indicatorShape == 0) {
            canvas.drawCircle(previousPaddingMultiply, centerY, dotRadius, selectedPaint);
        } else {
            canvas.drawRect(previousPaddingMultiply - itemWidth / 2, centerY - itemHeight / 2, previousPaddingMultiply +
                            itemWidth / 2,
                    centerY + itemHeight / 2, selectedPaint);
        }

    }


    /**
     * 获取ViewPager里总的页数
     * 如果{@link #viewPager}页面无效，则返回0.
     *
     * @return 页面数目
     */
    public int getCount() {
        if (viewPager == null || viewPager.getAdapter() == null)
            return 0;
        return viewPager.getAdapter().getCount();
    }

    /**
     * 获得实际页面数{@link #isLoop}为true时，实际页面总数会少于{@link ViewPager}里的总页数，
     * 因为循环周期会将第一页和最后一页各复制一遍.
     *
     * @return 实际页面数目
     */
    public int getRealCount() {
        int count = getCount();
        return isLoop && count > 1 ? count - 2 : count;
    }

    /**
     * 根据{@link LoopViewPager}给出的{@link ViewPager}实际页的下标获得Indicator对应的下标.
     * <p/>
     * 当{@link #isLoop}为true时，{@link ViewPager}复制过第一页和最后一页，并且{@link ViewPager}实际页的索引是0~getCount()-1,
     * 而数据索引是从1~getCount()-2
     * 但{@link ViewPager#setCurrentItem(int, boolean)}和{@link ViewPager.OnPageChangeListener}中给出的position
     * 都是{@link ViewPager}的实际页的索引，所以有了这个方法给调用者.
     * <p/>
     * 如果{@link #isLoop}为false，{@link ViewPager#setCurrentItem(int, boolean)}和{@link ViewPager.OnPageChangeListener}中给出的position就是indicator的当前位置.
     *
     * @param vpCurrentItem {@link ViewPager}页面的下标
     * @return indicator当前的下标
     */
    public int toIndicatorIndex(int vpCurrentItem) {
        int realCount = getRealCount();
        if (realCount == 0)
            return 0;

        // Subtracting one skips the leading duplicate page. Java's % keeps the sign, so pager item
        // 0 gives −1, which wraps to realCount − 1. With 5 pager pages (3 real), items 0, 1 and 4
        // map to 2, 0 and 0.
        int position = (vpCurrentItem - 1) % (realCount);
        return position >= 0 ? position : position + realCount;
    }


    /**
     * 设置页面和indicator数据
     *
     * @param vp ViewPager
     */
    public void setViewPager(ViewPager vp) {
        // Attaching the same pager again does nothing.
        if (this.viewPager == vp) {
            return;
        }

        if (this.viewPager != null) {
            // clearOnPageChangeListeners removes every listener on the old pager, including any
            // added elsewhere.
            this.viewPager.clearOnPageChangeListeners();
        }
        if (vp.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        this.viewPager = vp;
        isLoop = vp instanceof LoopViewPager ? true : false;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (viewPager == null || viewPager.getAdapter() == null) {
                    return;
                }

                // Non-loop pagers use the position directly as the indicator index.
                currentPosition = (isLoop ? toIndicatorIndex(position) : position);
                invalidate();
            }
        });

        invalidate();
    }

    /**
     * 设置页面，indicator数据，并设置indicator的当前位置.同{@link #setViewPager(ViewPager)}
     *
     * @param vp           {@link ViewPager}
     * @param vpCurrentPos {@link ViewPager}页下标
     */
    public void setViewPagerAt(ViewPager vp, int vpCurrentPos) {

        // 设置indicator初始位置
        currentPosition = (vp instanceof LoopViewPager) ? toIndicatorIndex(vpCurrentPos) : vpCurrentPos;
        // currentPosition is set before attaching, so the invalidate inside setViewPager draws the
        // starting item.
        setViewPager(vp);
    }


    public void setNormalColor(int color) {
        // The new color shows on the next draw; no invalidate is issued here.
        this.normalColor = color;
        this.normalPaint.setColor(normalColor);
    }

    public void setSelectedColor(int color) {
        this.selectedColor = color;
        this.selectedPaint.setColor(selectedColor);
    }

}
