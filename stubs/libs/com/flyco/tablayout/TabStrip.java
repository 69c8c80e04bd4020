/* Part of the stand-in for FlycoTabLayout (not served by any registry): the tab row its layouts share. */
package com.flyco.tablayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of equal-width title tabs with a mark on the selected one: an underline, or a box for
 * segments. Colours come from the app's tl_textSelectColor, tl_textUnselectColor and
 * tl_indicator_color attributes when it declares them.
 */
abstract class TabStrip extends LinearLayout {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final boolean mBoxed;
    private final int mSelectColor, mUnselectColor;
    protected int mCurrentTab;
    private float mScrollOffset;

    TabStrip(Context context, AttributeSet attrs, boolean boxed) {
        super(context, attrs);
        mBoxed = boxed;
        setWillNotDraw(false);
        mSelectColor = attrColor(context, attrs, "tl_textSelectColor", 0xFF333333);
        mUnselectColor = attrColor(context, attrs, "tl_textUnselectColor", 0xFF999999);
        mPaint.setColor(attrColor(context, attrs, "tl_indicator_color", mSelectColor));
        mPaint.setStyle(boxed ? Paint.Style.STROKE : Paint.Style.FILL);
        mPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    private static int attrColor(Context context, AttributeSet attrs, String name, int def) {
        int id = context.getResources().getIdentifier(name, "attr", context.getPackageName());
        if (id == 0 || attrs == null) return def;
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{id});
        int color = a.getColor(0, def);
        a.recycle();
        return color;
    }

    void setTitles(CharSequence[] titles) {
        removeAllViews();
        for (int i = 0; i < titles.length; i++) {
            TextView tab = new TextView(getContext());
            tab.setText(titles[i]);
            tab.setGravity(Gravity.CENTER);
            final int position = i;
            tab.setOnClickListener(v -> onTabClick(position));
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        select(Math.min(mCurrentTab, Math.max(titles.length - 1, 0)));
    }

    abstract void onTabClick(int position);

    void select(int position) {
        mCurrentTab = position;
        mScrollOffset = 0;
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == position ? mSelectColor : mUnselectColor);
        }
        invalidate();
    }

    void scrolled(int position, float offset) {
        mCurrentTab = position;
        mScrollOffset = offset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = getChildAt(mCurrentTab);
        if (tab == null) return;
        float left = tab.getLeft() + mScrollOffset * tab.getWidth();
        float right = left + tab.getWidth();
        if (mBoxed) {
            float half = mPaint.getStrokeWidth() / 2;
            canvas.drawRect(left + half, half, right - half, getHeight() - half, mPaint);
        } else {
            canvas.drawRect(left, getHeight() - mPaint.getStrokeWidth(), right, getHeight(), mPaint);
        }
    }
}
