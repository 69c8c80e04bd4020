/* Stand-in for MPAndroidChart's PieChart (not served by any registry). */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;
import com.github.mikephil.charting.renderer.PieChartRenderer;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Utils;

/** A pie (a ring, with its hole) centred in the view; each entry's slice is its share of the sum. */
public class PieChart extends Chart<PieData> {
    private final RectF mCircleBox = new RectF();
    private float[] mDrawAngles = new float[0];
    private CharSequence mCenterText = "";
    private boolean mDrawCenterText = true;
    private int mCenterTextColor = Color.BLACK;
    private float mCenterTextSize = Utils.convertDpToPixel(12f);
    private float mHoleRadiusPercent = 50f;
    private float mTransparentCircleRadiusPercent = 55f;
    private float mRotationAngle = 270f;

    /**
     * Only this constructor exists here; the library's PieChart also has one taking just a Context
     * and one with a style argument.
     */
    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    @Override
    protected void init() {
        super.init();
        mRenderer = new PieChartRenderer(this, mAnimator, mViewPortHandler);
    }

    @Override
    public void notifyDataSetChanged() {
        if (mData == null) {
            return;
        }
        IPieDataSet set = mData.getDataSet();
        float sum = mData.getYValueSum();
        mDrawAngles = new float[set.getEntryCount()];
        for (int i = 0; i < mDrawAngles.length; i++) {
            mDrawAngles[i] = sum == 0f ? 0f : Math.abs(set.getEntryForIndex(i).getY()) / sum * 360f;
        }
        calculateOffsets();
    }

    @Override
    protected void calculateOffsets() {
        float offset = Utils.convertDpToPixel(5f);
        mViewPortHandler.restrainViewPort(offset, offset, offset, offset);
        float radius = Math.max(0f, Math.min(mViewPortHandler.contentWidth(), mViewPortHandler.contentHeight()) / 2f);
        MPPointF c = getCenterCircleBox();
        mCircleBox.set(c.x - radius, c.y - radius, c.x + radius, c.y + radius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null) {
            return;
        }
        // Only slices and extras are drawn. Unlike the library, this stub draws no values,
        // highlights, legend, description or markers.
        mRenderer.drawData(canvas);
        mRenderer.drawExtras(canvas);
    }

    public RectF getCircleBox() {
        return mCircleBox;
    }

    public MPPointF getCenterCircleBox() {
        return new MPPointF(mViewPortHandler.getContentRect().centerX(), mViewPortHandler.getContentRect().centerY());
    }

    public float getRadius() {
        return mCircleBox.width() / 2f;
    }

    public float[] getDrawAngles() {
        return mDrawAngles;
    }

    public void setCenterText(CharSequence text) {
        mCenterText = text == null ? "" : text;
    }

    public CharSequence getCenterText() {
        return mCenterText;
    }

    public void setDrawCenterText(boolean enabled) {
        mDrawCenterText = enabled;
    }

    public boolean isDrawCenterTextEnabled() {
        return mDrawCenterText;
    }

    public void setCenterTextColor(int color) {
        mCenterTextColor = color;
    }

    public int getCenterTextColor() {
        return mCenterTextColor;
    }

    public void setCenterTextSizePixels(float sizePixels) {
        mCenterTextSize = sizePixels;
    }

    public float getCenterTextSize() {
        return mCenterTextSize;
    }

    /** Hole radius in percent of the pie's radius. */
    public void setHoleRadius(float percent) {
        mHoleRadiusPercent = percent;
    }

    public float getHoleRadius() {
        return mHoleRadiusPercent;
    }

    public void setTransparentCircleRadius(float percent) {
        mTransparentCircleRadiusPercent = percent;
    }

    public float getTransparentCircleRadius() {
        return mTransparentCircleRadiusPercent;
    }

    /** Where the first slice starts, in degrees clockwise from 3 o'clock. */
    public void setRotationAngle(float angle) {
        // Stored as given. The library normalizes it into 0 to 360, so for 450 it returns 90 where
        // this stub returns 450.
        mRotationAngle = angle;
    }

    public float getRotationAngle() {
        return mRotationAngle;
    }
}
