/* Stand-in for MPAndroidChart's Transformer (not served by any registry). */
package com.github.mikephil.charting.utils;

import android.graphics.Matrix;

/** Maps chart values to pixels: value matrix, then the touch matrix, then the content offset. */
public class Transformer {
    protected Matrix mMatrixValueToPx = new Matrix();
    protected Matrix mMatrixOffset = new Matrix();
    protected ViewPortHandler mViewPortHandler;
    private final Matrix mInverse = new Matrix();

    public Transformer(ViewPortHandler viewPortHandler) {
        mViewPortHandler = viewPortHandler;
    }

    public void prepareMatrixValuePx(float xChartMin, float deltaX, float deltaY, float yChartMin) {
        float scaleX = deltaX > 0 ? mViewPortHandler.contentWidth() / deltaX : 0f;
        float scaleY = deltaY > 0 ? mViewPortHandler.contentHeight() / deltaY : 0f;
        mMatrixValueToPx.reset();
        mMatrixValueToPx.postTranslate(-xChartMin, -yChartMin);
        mMatrixValueToPx.postScale(scaleX, -scaleY);
    }

    /**
     * This takes no inverted flag. The library's version takes one and, when it is set, flips y
     * and translates by the top offset instead of the bottom.
     */
    public void prepareMatrixOffset() {
        mMatrixOffset.reset();
        mMatrixOffset.postTranslate(mViewPortHandler.contentLeft(), mViewPortHandler.contentBottom());
    }

    public void pointValuesToPixel(float[] pts) {
        mMatrixValueToPx.mapPoints(pts);
        mViewPortHandler.getMatrixTouch().mapPoints(pts);
        mMatrixOffset.mapPoints(pts);
    }

    public void pixelsToValue(float[] pixels) {
        mMatrixOffset.invert(mInverse);
        mInverse.mapPoints(pixels);
        mViewPortHandler.getMatrixTouch().invert(mInverse);
        mInverse.mapPoints(pixels);
        mMatrixValueToPx.invert(mInverse);
        mInverse.mapPoints(pixels);
    }

    public MPPointD getPixelForValues(float x, float y) {
        float[] pts = {x, y};
        pointValuesToPixel(pts);
        return new MPPointD(pts[0], pts[1]);
    }

    public MPPointD getValuesByTouchPoint(float x, float y) {
        float[] pts = {x, y};
        pixelsToValue(pts);
        return new MPPointD(pts[0], pts[1]);
    }
}
