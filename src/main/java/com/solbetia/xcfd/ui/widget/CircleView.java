/*
 * Draws a filled circle centred in the view, with a diameter equal to the view's height. The color
 * comes from styled attributes or a later setColor call.
 */
package com.solbetia.xcfd.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.solbetia.app.R;

public class CircleView extends View {

    private Paint paint;
    int color;

    public CircleView(Context context) {
        this(context, null);
    }

    public CircleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleView);
        color = typedArray.getColor(0, ContextCompat.getColor(context, R.color.red_standard));
        typedArray.recycle();
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // The color is applied again on every draw, so a setColor value takes effect at the next
        // redraw; setColor does not call invalidate itself.
        paint.setColor(getColor());

        // The radius is half the height: a view 40 wide and 20 high gets radius 10 at (20, 10),
        // and a view taller than it is wide loses the sides of the circle.
        canvas.drawCircle(width / 2f, height / 2f, height / 2f, paint);
    }

    public int getColor() {
        return color;
    }

    /**
     * Returns this so calls can be chained.
     */
    public CircleView setColor(int color) {
        this.color = color;
        return this;
    }
}
