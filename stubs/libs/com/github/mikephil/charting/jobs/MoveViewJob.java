/* Stand-in for MPAndroidChart's MoveViewJob (not served by any registry). */
package com.github.mikephil.charting.jobs;

import android.graphics.Matrix;
import android.view.View;

import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

/** Pans the viewport so that its left edge sits at xValue (as far as the data allows). */
public class MoveViewJob implements Runnable {
    protected ViewPortHandler mViewPortHandler;
    protected float xValue;
    protected float yValue;
    protected Transformer mTrans;
    protected View view;

    public static MoveViewJob getInstance(ViewPortHandler viewPortHandler, float xValue, float yValue, Transformer trans, View v) {
        // Builds a new job on every call; MPAndroidChart takes it from an object pool.
        return new MoveViewJob(viewPortHandler, xValue, yValue, trans, v);
    }

    public MoveViewJob(ViewPortHandler viewPortHandler, float xValue, float yValue, Transformer trans, View v) {
        this.mViewPortHandler = viewPortHandler;
        this.xValue = xValue;
        this.yValue = yValue;
        this.mTrans = trans;
        this.view = v;
    }

    @Override
    public void run() {
        float[] pts = {xValue, yValue};
        mTrans.pointValuesToPixel(pts);
        Matrix matrix = new Matrix(mViewPortHandler.getMatrixTouch());
        matrix.postTranslate(mViewPortHandler.contentLeft() - pts[0], 0f);
        mViewPortHandler.refresh(matrix, view, true);
    }
}
