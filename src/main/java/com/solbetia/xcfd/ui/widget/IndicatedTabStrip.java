/*
 * Horizontally scrolling strip that builds one tab per ViewPager page and paints a moving
 * indicator under the tabs. setViewPager registers TabPageChangeListener and calls populateTabs,
 * which creates the tab views and, after the next layout, scrolls to the pager's current item.
 * While the pager scrolls, the listener stores currentPosition and positionOffset, scrolls the
 * strip through scrollIndicatorTo and invalidates. onDraw reads those two fields to place the
 * indicator between the current tab and the next one. indicatorStyle and tabStyle are read once
 * from XML attributes in the constructor; they choose the indicator shape and whether tabs are
 * TextViews or DepositTabViews.
 */
package com.solbetia.xcfd.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solbetia.app.R;
import com.solbetia.xcfd.util.DensityUtils;

/**
 * 通用的tabStrip 支持tab，text,带图标的tabStrip
 */
public class IndicatedTabStrip extends HorizontalScrollView {

    /**
     * Default is in pixels; the constructor turns whatever size it reads into a dp number, and
     * that number is later passed to TextView.setTextSize, which treats it as sp.
     */
    private int textSize = 48;
    protected int normalTextColor = Color.BLACK;
    protected int selectedTextColor = Color.BLACK;
    protected int indicatorColor = Color.BLACK; //indicator的颜色
    protected int underlineColor = Color.BLACK; //下划线的颜色
    private int indicatorHeight = 8;
    private int indicatorPadding = 0;
    private int indicatorBottomOffset = 0;
    private int underlineHeight = 0;
    private boolean equalTabWidth = false;
    private int tabPadding = 13 * 4;//滚动时选中tab距左边的偏移
    /**
     * 0 draws a plain rectangle, 1 a rounded rectangle that stretches across two tabs while
     * paging, and 3 a triangle (plus a divider line when tabStyle is 1); 2 only switches textPaint
     * to stroke, and onDraw has no indicator branch for it.
     */
    private int indicatorStyle = 0;
    /**
     * 1 builds DepositTabView tabs that are driven by setState and have no click handling; any
     * other value builds clickable single-line TextViews.
     */
    private int tabStyle = 0;
    /**
     * addTab picks one of these for each tab based on equalTabWidth.
     */
    private LinearLayout.LayoutParams wrapTabParams, weightTabParams;
    /**
     * textPaint paints both the underline and the indicator, with its color swapped before each;
     * dividerPaint exists only when indicatorStyle is 3.
     */
    private Paint textPaint, dividerPaint;
    /**
     * Allocated only for indicatorStyle 1, the only drawing branch that uses it.
     */
    private RectF indicatorRect;

    private LinearLayout tabContainer;
    private int tabCount;
    /**
     * Written by the page listener and the global-layout callback, and read by onDraw to find the
     * tab under the indicator.
     */
    private int currentPosition;
    /**
     * Fraction from 0 to 1 of the way from currentPosition toward the next page, as reported by
     * ViewPager.onPageScrolled.
     */
    private float positionOffset;
    /**
     * Last value passed to scrollTo, so repeated callbacks that ask for the same position do not
     * scroll again.
     */
    private int lastScrollX;
    private ViewPager viewPager;
    private TabPageChangeListener pageChangeListener = new TabPageChangeListener();

    /**
     * Optional callback, invoked after the strip has handled each scroll or selection event.
     */
    public OnTabChangeListener tabChangeListener;

    public interface OnTabChangeListener {
        void onTabSelected(int position);

        void onTabScrolled(int position, float positionOffset, int positionOffsetPixels);
    }

    /**
     * The pager must already have an adapter, because populateTabs reads its page count and
     * titles; each call rebuilds all tabs.
     */
    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        if (viewPager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }

        viewPager.addOnPageChangeListener(pageChangeListener);
        populateTabs();
    }

    /**
     * Corner radius of the style 1 rounded indicator: 2dp converted to pixels.
     */
    int cornerRadius = DensityUtils.dpToPx(2.0F);

    public IndicatedTabStrip(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        // Fill viewport stretches tabContainer to at least the strip's width, so weighted
        // equal-width tabs share the whole visible width; setWillNotDraw(false) lets onDraw run
        // for this ViewGroup.
        setFillViewport(true);
        setWillNotDraw(false);

        tabContainer = new LinearLayout(context);
        tabContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabContainer.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(tabContainer);


        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IndicatedTabStrip);
        indicatorColor = a.getColor(R.styleable.IndicatedTabStrip_indicatorColor, indicatorColor);
        underlineColor = a.getColor(R.styleable.IndicatedTabStrip_underlineColor, underlineColor);

        indicatorHeight = a.getDimensionPixelSize(R.styleable.IndicatedTabStrip_indicatorHeight, indicatorHeight);
        underlineHeight = a.getDimensionPixelSize(R.styleable.IndicatedTabStrip_underlineHeight, underlineHeight);
        indicatorPadding = a.getDimensionPixelSize(R.styleable.IndicatedTabStrip_indicatorPadding, indicatorPadding);
        indicatorBottomOffset = a.getDimensionPixelSize(R.styleable.IndicatedTabStrip_indicatorBottomOffset, indicatorBottomOffset);
        equalTabWidth = a.getBoolean(R.styleable.IndicatedTabStrip_equalTabWidth, equalTabWidth);
        tabPadding = a.getDimensionPixelSize(R.styleable.IndicatedTabStrip_tabPadding, tabPadding);

        // The pixel size is rounded back to dp: at density 3 a 48px attribute becomes 16, which is
        // later applied as 16sp on the TextViews and as dpToPx(16) = 48px on textPaint.
        textSize = pxToDp(a.getDimensionPixelSize(R.styleable.IndicatedTabStrip_textSize, textSize));
        normalTextColor = a.getColor(R.styleable.IndicatedTabStrip_textColor, normalTextColor);
        selectedTextColor = a.getColor(R.styleable.IndicatedTabStrip_selectedTextColor, selectedTextColor);
        indicatorStyle = a.getInt(R.styleable.IndicatedTabStrip_indicatorStyle, indicatorStyle);
        tabStyle = a.getInt(R.styleable.IndicatedTabStrip_tabStyle, tabStyle);


        a.recycle();

        wrapTabParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Width 1 with weight 1 makes LinearLayout give every tab an equal share of the container
        // width.
        weightTabParams = new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(dpToPx(textSize));
        // Paint setup depends on the style: style 2 strokes, style 3 adds a light grey 1dp divider
        // paint, and styles 0 and 1 fill, with style 1 also getting the reusable rect.
        if (indicatorStyle == 2) {
            textPaint.setStyle(Paint.Style.STROKE);
        } else if (indicatorStyle == 3) {
            dividerPaint = new Paint();
            dividerPaint.setColor(Color.rgb(212, 212, 212));
            dividerPaint.setAntiAlias(true);
            dividerPaint.setStyle(Paint.Style.STROKE);
            dividerPaint.setStrokeWidth(dpToPx(1));
        } else {
            if (indicatorStyle == 1) {
                indicatorRect = new RectF();
            }
            textPaint.setStyle(Paint.Style.FILL);
        }
    }

    public IndicatedTabStrip(Context context) {
        this(context, null);
    }

    public IndicatedTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Divides by the display density and rounds to the nearest integer: 48px at density 3 gives
     * 16.
     */
    private int pxToDp(float px) {
        float density = getContext().getResources().getDisplayMetrics().density;
        return (int) (px / density + 0.5f);
    }

    /**
     * Multiplies by the density and rounds: 16dp at density 2.75 gives 44.5, which is truncated to
     * 44.
     */
    public int dpToPx(float dipValue) {
        float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * Rebuilds every tab from scratch, so it can run again after the adapter's page count or
     * titles change; every page title must be non-null because toString is called on it.
     */
    public void populateTabs() {
        tabContainer.removeAllViews();
        tabCount = viewPager.getAdapter().getCount();

        for (int i = 0; i < tabCount; i++) {
            addTabWithTitle(i, viewPager.getAdapter().getPageTitle(i).toString());
        }

        applyTabStyles();
        // Child left edges are known only after layout, so the first scroll to the pager's current
        // item waits for the next global layout. The listener removes itself so it runs once,
        // using the older removal method below Jelly Bean.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

                currentPosition = viewPager.getCurrentItem();
                scrollIndicatorTo(currentPosition, 0);
            }
        });
    }

    /**
     * position is both the child index in tabContainer and the page index used by the click
     * handler.
     */
    private void addTabWithTitle(final int position, String title) {
        if (tabStyle == 1) {
            DepositTabView depositTabView = new DepositTabView(getContext());
            depositTabView.setText(title);
            addTab(position, depositTabView);
        } else {
            final TextView textView = new TextView(getContext());
            textView.setText(title);
            textView.setGravity(Gravity.CENTER);
            textView.setSingleLine();
            addTab(position, textView);
        }
    }

    /**
     * 把任意的view做成tab添加到tabContainer
     */
    public void addTab(final int position, View tabView) {
        tabView.setFocusable(true);
        // DepositTabView tabs get no click handler, so they change only when the pager moves.
        if (tabStyle != 1) {
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
        }
        // The insert index must not exceed the current child count, which holds because
        // populateTabs adds tabs in order 0, 1, 2 and so on.
        tabContainer.addView(tabView, position, equalTabWidth ? weightTabParams : wrapTabParams);
    }

    /**
     * Colors tab 0 as selected whichever page the pager shows; selectTab recolors the tabs once
     * onPageSelected fires. Only TextView children are styled.
     */
    private void applyTabStyles() {
        for (int i = 0; i < tabCount; i++) {
            View v = tabContainer.getChildAt(i);
            if (v instanceof TextView) {
                TextView tab = (TextView) v;
                if (i == 0) {
                    tab.setTextColor(selectedTextColor);
                } else {
                    tab.setTextColor(normalTextColor);
                }
                // setTextSize(float) works in sp, so the dp number from the constructor is used
                // here as an sp size.
                tab.setTextSize(textSize);
            }
        }

    }

    /**
     * Every child is cast to the type that matches tabStyle without a check. For tabStyle 1, the
     * tab at position gets state 1, earlier tabs get state 2 unless isFinished is true, and later
     * tabs get state 0; selecting 2 of 4 unfinished tabs gives 2, 2, 1, 0.
     */
    public void selectTab(int position) {
        for (int i = 0; i < tabCount; i++) {
            if (tabStyle == 1) {
                DepositTabView depositTabView = (DepositTabView) tabContainer.getChildAt(i);
                if (i == position) {
                    depositTabView.setState(1);
                } else if (i < position) {
                    if (!depositTabView.isFinished()) {
                        depositTabView.setState(2);
                    }
                } else {
                    depositTabView.setState(0);
                }

            } else {
                TextView textView = (TextView) tabContainer.getChildAt(i);
                if (i == position) {
                    textView.setTextColor(selectedTextColor);
                } else {
                    textView.setTextColor(normalTextColor);
                }
            }
        }
    }

    /**
     * Scrolls so that the tab at position, moved right by offset pixels, sits tabPadding from the
     * left edge, while tab 0 with no offset stays at 0. Example: tab left 300, offset 0 and
     * tabPadding 52 give scrollTo(248). With no tabs it does nothing.
     */
    private void scrollIndicatorTo(int position, int offset) {
        if (tabCount <= 0) {
            return;
        }

        View view = tabContainer.getChildAt(position);
        int newScrollX = view.getLeft() + offset;
        if (position > 0 || offset > 0) {
            newScrollX -= tabPadding;
        }

        if (newScrollX != lastScrollX) {
            lastScrollX = newScrollX;
            scrollTo(newScrollX, 0);
        }
    }


    /**
     * Reused triangle path; it is reset after each draw so shapes do not pile up.
     */
    Path path = new Path();

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Returns early in the layout editor and before any tabs exist, since the code below needs
        // a child at currentPosition.
        if (isInEditMode() || tabCount == 0) {
            return;
        }

        final int height = getHeight();
        View currentTab = tabContainer.getChildAt(currentPosition);
        float lineLeft = currentTab.getLeft();
        float lineRight = currentTab.getRight();

        // Interpolates only while moving toward a next tab that exists; at the last tab, or at
        // offset 0, the indicator just covers the current tab.
        if (positionOffset > 0f && currentPosition < (tabCount - 1)) {
            View nextTab = tabContainer.getChildAt(currentPosition + 1);
            final float nextTabLeft = nextTab.getLeft();
            final float nextTabRight = nextTab.getRight();

            // Style 1 first stretches the right edge across the next tab, then pulls the left edge
            // after it. With tabs spanning 0–100 and 100–220, offset 0.25 gives 0–160, offset 0.75
            // gives 50–220, and offset 1 would give 100–220.
            if (indicatorStyle == 1) {
                if (positionOffset >= 0.5) {
                    lineLeft = lineLeft + (positionOffset / 0.5f) * currentTab.getWidth() - currentTab.getWidth();
                    lineRight = lineRight + nextTab.getWidth();
                } else {
                    lineRight = lineRight + (positionOffset / 0.5f) * nextTab.getWidth();
                }
            } else {
                // Other styles slide both edges linearly; offset 0.25 on the same tabs gives
                // 25–130.
                lineLeft = (positionOffset * nextTabLeft + (1f - positionOffset) * lineLeft);
                lineRight = (positionOffset * nextTabRight + (1f - positionOffset) * lineRight);
            }
        }

        // Narrows the indicator by indicatorPadding on each side.
        if (indicatorPadding > 0) {
            lineLeft += indicatorPadding;
            lineRight -= indicatorPadding;
        }

        //绘制下划线
        if (underlineHeight > 0) {
            textPaint.setColor(underlineColor);
            // The underline spans the whole container width, so it scrolls along with the tabs.
            canvas.drawRect(0, height - underlineHeight, tabContainer.getWidth(), height, textPaint);
        }

        textPaint.setColor(indicatorColor);
        // The rectangle styles are indicatorHeight tall and sit indicatorBottomOffset above the
        // bottom edge.
        if (indicatorStyle == 0) {
            //绘制indicator样式0,矩形模式
            canvas.drawRect(lineLeft, height - indicatorHeight - indicatorBottomOffset, lineRight, height - indicatorBottomOffset, textPaint);
        } else if (indicatorStyle == 1) {
            //绘制indicator样式1
            indicatorRect.set(lineLeft, height - indicatorHeight - indicatorBottomOffset, lineRight, height - indicatorBottomOffset);
            canvas.drawRoundRect(indicatorRect, cornerRadius, cornerRadius, textPaint);
        } else if (indicatorStyle == 3) {

            if (tabStyle == 1) {
                // The divider uses fixed dp positions across the screen width, independent of
                // where the tabs are.
                canvas.drawLine(dpToPx(51), dpToPx(40), DensityUtils.getScreenWidth() - dpToPx(51), dpToPx(40), dividerPaint);
            }

            //三角形indicator
            float centerX = (lineRight + lineLeft) / 2;
            // Triangle with a base of 2 × indicatorHeight on the bottom edge and its apex
            // indicatorHeight above, centered under the indicator span.
            path.moveTo(centerX - indicatorHeight, height);
            path.lineTo(centerX, height - indicatorHeight);
            path.lineTo(centerX + indicatorHeight, height);
            path.close();
            canvas.drawPath(path, textPaint);
            path.reset();
        }

    }

    @Override
    public void onRestoreInstanceState(Parcelable state1) {
        // The cast expects state created by onSaveInstanceState; only currentPosition is restored
        // here, and the pager's own page is not changed.
        SavedState state = (SavedState) state1;
        super.onRestoreInstanceState(state.getSuperState());
        currentPosition = state.position;
        requestLayout();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);
        savedState.position = currentPosition;
        return savedState;
    }


    /**
     * Forwards ViewPager callbacks to the strip's scroll position, its indicator redraw and
     * tabChangeListener.
     */
    private class TabPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            currentPosition = position;
            IndicatedTabStrip.this.positionOffset = positionOffset;

            // The fraction times the current tab's width gives a pixel offset, so the strip
            // scrolls in step toward the next tab.
            int offset = (int) (positionOffset * tabContainer.getChildAt(position).getWidth());
            scrollIndicatorTo(position, offset);
            invalidate();

            if (tabChangeListener != null) {
                tabChangeListener.onTabScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                // When paging settles, snaps the strip to the selected tab with no partial offset.
                scrollIndicatorTo(viewPager.getCurrentItem(), 0);
            }

        }

        @Override
        public void onPageSelected(int position) {
            // Recoloring is skipped when both colors match. Tab style 1 always updates its tab
            // states.
            if (tabStyle == 1 || selectedTextColor != normalTextColor) {
                selectTab(position);
            }

            if (tabChangeListener != null) {
                tabChangeListener.onTabSelected(position);
            }
        }

    }

    /**
     * Parcels only the selected position on top of the superclass state; Android needs CREATOR to
     * rebuild it from a Parcel.
     */
    static class SavedState extends BaseSavedState {

        int position;

        public SavedState(Parcelable parcel) {
            super(parcel);
        }

        private SavedState(Parcel parcel) {
            super(parcel);
            position = parcel.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(position);
        }

        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel parcel) {
                return new SavedState(parcel);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };


    }
}
