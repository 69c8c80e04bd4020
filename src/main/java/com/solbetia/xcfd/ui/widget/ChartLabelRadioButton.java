/*
 * Draws a compound button that, when checked, paints a colored bar along its top or bottom edge
 * and can add a white notch triangle with an outline at the bottom centre, before the normal
 * button content is drawn. The constructor reads the sizes, color and position once from styled
 * attributes. onDraw works out the geometry from the measured size on every pass. toggle only
 * switches the button on, so unchecking has to go through setChecked.
 */
package com.solbetia.xcfd.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.solbetia.app.R;

public class ChartLabelRadioButton extends CompoundButton {
    /**
     * The color of the indicator drawn in the checked state.
     */
    protected int indicatorColor = 0xffec3627;
    private int indicatorWidth;
    /**
     * The thickness of the indicator in pixels.
     */
    private int indicatorThickness = 6;
    /**
     * Chooses the edge for the bar: 0 draws it along the top and 1 along the bottom. Any other
     * value draws no bar, but the triangle can still appear.
     */
    private int indicatorPosition;
    private Paint fillPaint;
    /**
     * Inset in pixels from both horizontal edges; only a positive value changes the drawn span.
     */
    private int indicatorOffset;
    private Path trianglePath;
    /**
     * Half the base width and the full height of the bottom triangle, in pixels; 0 turns the
     * triangle off.
     */
    private int triangleSize = 0;

    public ChartLabelRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The numbers passed below are positions in this styleable array. Each read falls back to
        // the field's current value, so the field initialisers act as the defaults.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ChartLabelRadioButton);
        indicatorColor = typedArray.getColor(1, indicatorColor);
        indicatorThickness = typedArray.getDimensionPixelSize(2, indicatorThickness);
        indicatorWidth = typedArray.getDimensionPixelSize(5, indicatorWidth);
        triangleSize = typedArray.getDimensionPixelSize(0, triangleSize);
        indicatorOffset = typedArray.getDimensionPixelSize(3, indicatorOffset);
        indicatorPosition = typedArray.getInt(4, 0);
        // Recycling has to come after the last read, because the TypedArray must not be used once
        // it is released.
        typedArray.recycle();

        fillPaint = new Paint();
        trianglePath = new Path();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setTextSize(13f);

        // strokePaint is declared further down but assigned here. Its color is set again on every
        // onDraw.
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
    }

    public ChartLabelRadioButton(Context context) {
        this(context, null);
    }

    private Paint strokePaint;

    /**
     * Toggles the button only if it is unchecked; a checked button stays checked.
     */
    @Override
    public void toggle() {
        // A checked button ignores toggle, so clicking it again leaves it checked, as a radio
        // button does.
        if (!isChecked()) {
            super.toggle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {

        strokePaint.setColor(getResources().getColor(R.color.color_cc));

        int height = getMeasuredHeight();

        int width = getMeasuredWidth();

        int left = getPaddingLeft();
        int right = width;

        // Example: width 200, left padding 10 and offset 20 give left 30 and right 180. With
        // offset 0, right stays at the full width and the padding moves only left.
        if (indicatorOffset > 0) {
            left += indicatorOffset;
            right = width - indicatorOffset;
        }

        if (isChecked()) {
            // Draw the indicator

            fillPaint.setColor(indicatorColor);
            if (indicatorPosition == 0) {
                canvas.drawRect(left, 0, right, indicatorThickness, fillPaint);
            } else if (indicatorPosition == 1) {
                if (indicatorWidth == 0) {
                    // The full-width bottom bar starts at the raw offset, not at left, so left
                    // padding has no effect here.
                    canvas.drawRect(indicatorOffset, height - indicatorThickness, right, height, fillPaint);
                } else {
                    // A fixed-width bar centred in the view: width 200 with indicatorWidth 60
                    // spans 70 to 130, and the integer division rounds down.
                    canvas.drawRect((getMeasuredWidth() - indicatorWidth) / 2,
                            height - indicatorThickness,
                            (getMeasuredWidth() + indicatorWidth) / 2,
                            height, fillPaint);
                }
            }

            if (triangleSize > 0) {
                trianglePath.reset();
                fillPaint.setColor(getResources().getColor(R.color.white));
                // end is right plus left, so center falls midway between them. For example, left
                // 30 and right 180 give end 210 and center 105, and the last outline line then
                // runs on to 210.
                int end = right + left;
                int center = end / 2;
                trianglePath.moveTo(center - triangleSize, height);
                trianglePath.lineTo(center + triangleSize, height);
                trianglePath.lineTo(center, height - triangleSize);
                trianglePath.close();
                // 绘制三角形
                canvas.drawPath(trianglePath, fillPaint);
                // The lines sit a quarter pixel above the bottom. They trace the edge from left to
                // the triangle, up its left side, down its right side and on to end, so the
                // triangle's base gets no stroke.
                canvas.drawLine(left, height - 0.25f, center - triangleSize, height - 0.25f, strokePaint);
                canvas.drawLine(center - triangleSize, height - 0.25f, center, height - triangleSize, strokePaint);
                canvas.drawLine(center, height - triangleSize, center + triangleSize, height, strokePaint);
                canvas.drawLine(center + triangleSize, height - 0.25f, end, height - 0.25f, strokePaint);
            }

        }
        // super.onDraw runs last, so the button's own drawable and text paint over the indicator.
        super.onDraw(canvas);
    }

    @Override
    public CharSequence getAccessibilityClassName() {
        return ChartLabelRadioButton.class.getName();
    }
}
