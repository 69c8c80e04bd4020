/*
 * Paints a right triangle over the row's top-left corner in the colour given to setCornerColor.
 * The triangle is drawn in onDraw, so the children, drawn afterwards, appear on top of it.
 */
package com.solbetia.xcfd.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Rank row with a coloured triangle in its top-left corner, under the rank number.
 */
public class UserRankItemLayout extends RelativeLayout {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path corner = new Path();

    public UserRankItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ViewGroups skip onDraw by default; clearing this flag is what makes the triangle appear.
        setWillNotDraw(false);
    }

    public void setCornerColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Both legs are 32 dp, e.g. 96 px at density 3, running from (0,0) to (size,0) and to
        // (0,size).
        float size = 32 * getResources().getDisplayMetrics().density;
        corner.reset();
        corner.lineTo(size, 0);
        corner.lineTo(0, size);
        corner.close();
        canvas.drawPath(corner, paint);
    }
}
