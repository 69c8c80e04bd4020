/* Stand-in for MPAndroidChart's PieChartRenderer (not served by any registry). */
package com.github.mikephil.charting.renderer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.lang.ref.WeakReference;

/**
 * Slices are drawn into an off-screen bitmap (mBitmapCanvas); drawExtras adds the transparent
 * circle and the hole there, copies the bitmap onto the chart and writes the centre text.
 */
public class PieChartRenderer extends DataRenderer {
    /**
     * drawHighlighted is not overridden, so highlighted slices are neither drawn nor given a draw
     * position, and no slice values or entry labels are drawn, unlike the library, which draws all
     * of these.
     */
    protected PieChart mChart;
    protected Paint mHolePaint;
    protected Paint mTransparentCirclePaint;
    protected TextPaint mCenterTextPaint;
    protected WeakReference<Bitmap> mDrawBitmap;
    protected Canvas mBitmapCanvas;

    public PieChartRenderer(PieChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        mChart = chart;
        mHolePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mHolePaint.setColor(Color.WHITE);
        mTransparentCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTransparentCirclePaint.setColor(Color.WHITE);
        mTransparentCirclePaint.setAlpha(105);
        mCenterTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    public void drawData(Canvas c) {
        int width = (int) mViewPortHandler.getChartWidth();
        int height = (int) mViewPortHandler.getChartHeight();
        Bitmap bitmap = mDrawBitmap == null ? null : mDrawBitmap.get();
        if (bitmap == null || bitmap.getWidth() != width || bitmap.getHeight() != height) {
            if (width <= 0 || height <= 0) {
                return;
            }
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            mDrawBitmap = new WeakReference<>(bitmap);
            mBitmapCanvas = new Canvas(bitmap);
        }
        bitmap.eraseColor(Color.TRANSPARENT);
        for (IPieDataSet set : mChart.getData().getDataSets()) {
            if (set.isVisible() && set.getEntryCount() > 0) {
                drawDataSet(c, set);
            }
        }
    }

    /** Slices from the rotation angle on, each its share of 360 degrees, grown by the animation phases. */
    protected void drawDataSet(Canvas c, IPieDataSet dataSet) {
        RectF box = mChart.getCircleBox();
        float phase = mAnimator.getPhaseX() * mAnimator.getPhaseY();
        float gap = mChart.getRadius() > 0 ? (float) Math.toDegrees(dataSet.getSliceSpace() / mChart.getRadius()) : 0f;
        float[] drawAngles = mChart.getDrawAngles();
        float angle = mChart.getRotationAngle();
        for (int j = 0; j < dataSet.getEntryCount() && j < drawAngles.length; j++) {
            float sweep = drawAngles[j] * phase;
            if (sweep > gap) {
                mRenderPaint.setColor(dataSet.getColor(j));
                mBitmapCanvas.drawArc(box, angle + gap / 2f, sweep - gap, true, mRenderPaint);
            }
            angle += sweep;
        }
    }

    @Override
    public void drawExtras(Canvas c) {
        Bitmap bitmap = mDrawBitmap == null ? null : mDrawBitmap.get();
        if (bitmap != null && mBitmapCanvas != null) {
            MPPointF center = mChart.getCenterCircleBox();
            float radius = mChart.getRadius();
            if (mChart.getTransparentCircleRadius() > mChart.getHoleRadius()) {
                mBitmapCanvas.drawCircle(center.x, center.y, radius * mChart.getTransparentCircleRadius() / 100f, mTransparentCirclePaint);
            }
            // The hole is drawn even when the chart's hole is switched off, unlike the library,
            // which draws the hole and the transparent circle only when hole drawing is enabled.
            mBitmapCanvas.drawCircle(center.x, center.y, radius * mChart.getHoleRadius() / 100f, mHolePaint);
            c.drawBitmap(bitmap, 0, 0, null);
        }
        drawCenterText(c);
    }

    protected void drawCenterText(Canvas c) {
        CharSequence text = mChart.getCenterText();
        if (!mChart.isDrawCenterTextEnabled() || text == null || text.length() == 0) {
            return;
        }
        MPPointF center = mChart.getCenterCircleBox();
        int width = (int) (mChart.getRadius() * 2f * Math.max(mChart.getHoleRadius(), 50f) / 100f);
        if (width <= 0) {
            return;
        }
        mCenterTextPaint.setColor(mChart.getCenterTextColor());
        mCenterTextPaint.setTextSize(mChart.getCenterTextSize());
        StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), mCenterTextPaint, width)
                .setAlignment(Layout.Alignment.ALIGN_CENTER).build();
        int saveId = c.save();
        c.translate(center.x - width / 2f, center.y - layout.getHeight() / 2f);
        layout.draw(c);
        c.restoreToCount(saveId);
    }

    public void releaseBitmap() {
        if (mBitmapCanvas != null) {
            mBitmapCanvas.setBitmap(null);
            mBitmapCanvas = null;
        }
        if (mDrawBitmap != null) {
            Bitmap bitmap = mDrawBitmap.get();
            if (bitmap != null) {
                bitmap.recycle();
            }
            mDrawBitmap.clear();
            mDrawBitmap = null;
        }
    }
}
