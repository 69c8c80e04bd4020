/* Stand-in for MPAndroidChart's DataRenderer (not served by any registry). */
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.ViewPortHandler;

/** Draws a chart's data; charts call drawData, drawHighlighted (clipped to the content) and drawExtras. */
public abstract class DataRenderer extends Renderer {
    protected ChartAnimator mAnimator;
    protected Paint mRenderPaint;
    protected Paint mHighlightPaint;

    public DataRenderer(ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(viewPortHandler);
        mAnimator = animator;
        mRenderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mRenderPaint.setStyle(Paint.Style.FILL);
        mHighlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mHighlightPaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * There is no drawValues here, unlike MPAndroidChart, so value labels are never drawn.
     */
    public abstract void drawData(Canvas c);

    public void drawExtras(Canvas c) {
    }

    /** Draws the highlights and sets where each was drawn (Highlight.setDraw). */
    public void drawHighlighted(Canvas c, Highlight[] indices) {
    }
}
