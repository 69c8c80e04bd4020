/*
 * Image span that sizes the line around its drawable and draws the drawable vertically centered in
 * the line box, so inline icons sit level with the text.
 */
package com.solbetia.xcfd.nim.ui.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class CenterImageSpan extends ImageSpan {
    public CenterImageSpan(Drawable drawable) {
        super(drawable);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable drawable = getDrawable();
        Rect rect = drawable.getBounds();
        // Adjusts metrics only when layout asks for them: with font top -30, bottom 8 and a 40px
        // drawable, centerY is 19 and halfY 20, so ascent becomes -29 and descent 11, a 40px line.
        if (fm != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            int fontHeight = fmPaint.bottom - fmPaint.top;
            int drHeight = rect.bottom - rect.top;
            int centerY = fontHeight / 2;
            int halfY = drHeight / 2;
            int dytop = halfY - centerY / 2;
            int dybottom = dytop;
            fm.ascent = -(halfY + centerY / 2);
            fm.top = fm.ascent;
            fm.bottom = dybottom;
            fm.descent = dybottom;
        }
        return rect.right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable drawable = getDrawable();
        canvas.save();
        // Shifts down by half the spare line height: top 0, bottom 50 and drawable bottom 40 give
        // a 5px offset.
        int transY = (bottom - top - drawable.getBounds().bottom) / 2 + top;
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }
}
