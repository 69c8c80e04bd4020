/*
 * Tab-style checkable button that can only be turned on by toggling and draws a coloured underline
 * along its bottom while checked.
 */
package com.solbetia.xcfd.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.solbetia.xcfd.R;

public class MyRadioButton extends CompoundButton {

    private int lineColor = Color.BLACK;
    private int lineHight = 6;
    private int lineLeftRightMargin;
    private Paint paint;

    public MyRadioButton(Context context) {
        this(context, null);
    }

    public MyRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The styleable is read by position: margin, line height, line colour; the line height
        // defaults to 6 px.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MyRadioButton);
        lineColor = ta.getColor(2, lineColor);
        lineHight = ta.getDimensionPixelSize(1, lineHight);
        lineLeftRightMargin = ta.getDimensionPixelSize(0, lineLeftRightMargin);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
    }


    @Override
    public void toggle() {
        // Toggling a checked button does nothing, so clicks never uncheck it; setChecked(false)
        // still can.
        if (!isChecked()) {
            super.toggle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int height = getMeasuredHeight();
        int width = getMeasuredWidth();
        int left = getPaddingLeft();
        // The margin moves the left end in from the padding and pulls the right end in from the
        // full width, so width 200, left padding 10 and margin 20 give a line from 30 to 180.
        if (lineLeftRightMargin > 0) {
            left = left + lineLeftRightMargin;
            width = width - lineLeftRightMargin;
        }
        if (isChecked()) {
            paint.setColor(lineColor);
            canvas.drawRect(left, height - lineHight,
                    width, height, paint);
        }
        // Drawn after the underline so the text and button drawable paint over it.
        super.onDraw(canvas);
    }

    @Override
    public CharSequence getAccessibilityClassName() {
        return MyRadioButton.class.getName();
    }
}
