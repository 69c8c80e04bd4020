/*
 * Frame layout that paints its own rounded background: one filled shape when the border and fill
 * colours match, otherwise an outline with an optional inner fill. It uses either a uniform radius
 * or per-corner radii, plus an optional horizontal gradient. The constructor reads colours, radii
 * and stroke width from styled attributes, and setters change them later. dispatchTouchEvent swaps
 * in a pressed colour or a tint filter for the length of a touch, and onDraw reads that state on
 * every frame.
 */
package com.solbetia.xcfd.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.solbetia.app.R;
import com.solbetia.xcfd.util.DensityUtils;

public class BorderLayout extends FrameLayout {

    public Paint strokePaint;
    public int borderColor, fillColor, pressedColor, radius;
    /**
     * disabled fillColor
     */
    protected int disabledColor, gradientStart, gradientEnd;
    protected int[] shaderColors;
    /**
     * The array the current shader was built from. onDraw compares it with shaderColors by
     * reference, so the shader is rebuilt only when a different array is assigned, not when the
     * same array's contents change.
     */
    protected int[] appliedShaderColors;
    public int topLeftRadius, topRightRadius, bottomRightRadius, bottomLeftRadius;
    /**
     * 是否填充背景区域, 默认 true
     */
    private boolean fillEnabled;
    private int strokeWidth;

    private RectF bounds;
    private Path borderPath;
    /**
     * strokeWidth / 2 in whole pixels, so 3 gives 1; it insets the outline so a stroke centred on
     * the edge stays inside the view.
     */
    private int halfStrokeWidth;

    /**
     * Built once from the fill colour at the first press and reused on later presses.
     */
    public LightingColorFilter tintFilter;

    int savedBorderColor, savedFillColor;

    public BorderLayout(@NonNull Context context) {
        this(context, null);
    }

    public BorderLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BorderLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A non-null background lets this ViewGroup run onDraw, which it would otherwise skip.
        setBackgroundColor(Color.TRANSPARENT);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BorderLayout);
        disabledColor = a.getColor(2, Color.TRANSPARENT);
        fillColor = a.getColor(0, ContextCompat.getColor(context, R.color.item_division_skin));
        // The border defaults to the fill colour, which sends onDraw down its single filled-shape
        // path.
        borderColor = a.getColor(4, fillColor);
        pressedColor = a.getColor(7, Color.TRANSPARENT);

        gradientStart = a.getColor(11, Color.TRANSPARENT);
        gradientEnd = a.getColor(12, Color.TRANSPARENT);

        radius = a.getDimensionPixelSize(8, 0);
        topLeftRadius = a.getDimensionPixelSize(6, 0);
        topRightRadius = a.getDimensionPixelSize(10, 0);
        bottomRightRadius = a.getDimensionPixelSize(9, 0);
        bottomLeftRadius = a.getDimensionPixelSize(5, 0);
        strokeWidth = a.getDimensionPixelSize(1, DensityUtils.dpToPx(0.5F));
        fillEnabled = a.getBoolean(3, true);
        a.recycle();

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bounds = new RectF();

        strokePaint.setStrokeWidth(strokeWidth);
        borderPath = new Path();
        halfStrokeWidth = strokeWidth / 2;

        // Both ends must be non-zero, that is not Color.TRANSPARENT, for a gradient to be set up.
        if(gradientStart != 0 && gradientEnd != 0) {
            shaderColors = new int[2];
            shaderColors[0] = gradientStart;
            shaderColors[1] = gradientEnd;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Press feedback is applied only when super handled the event and the view is enabled.
        boolean consume = super.dispatchTouchEvent(event);
        if (!consume) {
            return consume;
        }

        if (!isEnabled()) {
            return consume;
        }

        int action = event.getAction();

        if (action == MotionEvent.ACTION_DOWN) {

            // With a pressed colour, border and fill both take it, so the view draws as one filled
            // shape. Without one, the LightingColorFilter multiplies each paint channel by the
            // fill colour's channel and adds the fill colour again.
            if (pressedColor != Color.TRANSPARENT) {
                savedBorderColor = borderColor;
                savedFillColor = fillColor;
                borderColor = pressedColor;
                fillColor = pressedColor;
            }
            else {
                if (tintFilter == null) {
                    tintFilter = new LightingColorFilter(fillColor, fillColor);
                }
                strokePaint.setColorFilter(tintFilter);
            }
            invalidate();
        }
        else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {

            if (pressedColor != Color.TRANSPARENT) {
                borderColor = savedBorderColor;
                fillColor = savedFillColor;
            }
            else {
                strokePaint.setColorFilter(null);
            }
            invalidate();
        }

        return consume;
    }

    /**
     * The gradient runs from x = 0 to the measured width along y = height / 2; a width of 200
     * spreads the colours over 0 to 200.
     */
    protected LinearGradient getShaderLinearGradient() {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        float cy = height / 2;
         LinearGradient linearGradient = new LinearGradient(0, cy, width, cy,
                shaderColors, null, Shader.TileMode.CLAMP);
         return linearGradient;
    }

    @Override
    @SuppressLint("DrawAllocation")
    protected void onDraw(Canvas canvas) {
        borderPath.reset();
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (shaderColors != null && shaderColors.length >= 2) {
            // Uses the size measured at this draw and keeps the result until a different colour
            // array is assigned.
            if (appliedShaderColors != shaderColors) {
                strokePaint.setShader(getShaderLinearGradient());
            }
            appliedShaderColors = shaderColors;
        }

        // Fill mode needs filling on and equal colours. Otherwise the first shape is an outline,
        // and with filling on a second shape fills its inside.
        boolean fillMode = this.fillEnabled && borderColor == fillColor;
        strokePaint.setStyle(Paint.Style.FILL);

        // stroke or fill
        strokePaint.setStyle(fillMode ? Paint.Style.FILL : Paint.Style.STROKE);

        // Stroke mode insets the rectangle by half the stroke. For example, width 100, height 40
        // and stroke 2 give bounds (1, 1, 99, 39).
        int start = fillMode ? 0 : halfStrokeWidth;
        width = fillMode ? width : width - halfStrokeWidth;
        height = fillMode ? height : height - halfStrokeWidth;
        bounds.set(start, start, width, height);
        strokePaint.setColor(isDisabledStyle() ? disabledColor : fillColor);
        // 绘制外部的，颜色是背景色
        if (topLeftRadius == 0 && topRightRadius == 0 && bottomRightRadius == 0
                && bottomLeftRadius == 0) {
            // Taken only when all four corner radii are zero. Any non-zero corner radius takes the
            // path branch instead, and there the uniform radius is ignored.
            canvas.drawRoundRect(bounds, radius, radius, strokePaint);
        } else {
            borderPath.addRoundRect(bounds, buildRadii(topLeftRadius, topRightRadius, bottomRightRadius, bottomLeftRadius), Path.Direction.CCW);
            canvas.drawPath(borderPath, strokePaint);
        }
        // The outer shape is painted with fillColor even when it is the outline. This inner fill
        // is inset by another half stroke, giving (2, 2, 98, 38) in the example above, and is
        // painted with borderColor.
        if(fillEnabled && borderColor != fillColor) {
            int cStart = start + halfStrokeWidth;
            int cWidth = width - halfStrokeWidth;
            int cHeight = height - halfStrokeWidth;
            bounds.set(cStart, cStart, cWidth, cHeight);
            strokePaint.setStyle(Paint.Style.FILL);
            strokePaint.setColor(isDisabledStyle() ? disabledColor : borderColor);
            if (topLeftRadius == 0 && topRightRadius == 0 && bottomRightRadius == 0
                    && bottomLeftRadius == 0) {
                canvas.drawRoundRect(bounds, radius, radius, strokePaint);
            } else {
                borderPath.reset();
                borderPath.addRoundRect(bounds, buildRadii(topLeftRadius, topRightRadius, bottomRightRadius, bottomLeftRadius), Path.Direction.CCW);
                canvas.drawPath(borderPath, strokePaint);
            }
        }
        super.onDraw(canvas);

    }

    /**
     * 四角的 radius 的组装
     *
     * @param topLeftRadius     左上的 radius
     * @param topRightRadius    右上的 radius
     * @param bottomRightRadius 右下的 radius
     * @param bottomLeftRadius  左下的 radius
     * @return 四角的 radius
     */
    protected float[] buildRadii(int topLeftRadius, int topRightRadius, int bottomRightRadius,
                                 int bottomLeftRadius) {
        // Path.addRoundRect takes eight values, an x and a y radius for each corner clockwise from
        // top-left; equal pairs make circular corners.
        float radii[] = new float[8];
        radii[0] = radii[1] = topLeftRadius;
        radii[2] = radii[3] = topRightRadius;
        radii[4] = radii[5] = bottomRightRadius;
        radii[6] = radii[7] = bottomLeftRadius;
        return radii;
    }

    /**
     * The fill always takes the new colour, and the border takes it only when the two were equal,
     * so a one-colour view stays in fill mode. The change shows at the next redraw.
     */
    public void setBorderColor(int borderColor) {
        if(this.borderColor == fillColor) {
            this.borderColor = borderColor;
        }
        fillColor = borderColor;
    }

    /**
     * Mirror of setBorderColor: the border always takes the new colour, and the fill takes it only
     * when the two were equal.
     */
    public void setFillColor(int fillColor) {
        if(this.fillColor == borderColor) {
            this.fillColor = fillColor;
        }
        this.borderColor = fillColor;
    }

    public void setFill(boolean fill) {
        fillEnabled = fill;
    }

    public void setStrokeWidth(int width) {
        strokeWidth = width;
        halfStrokeWidth = strokeWidth / 2;
        strokePaint.setStrokeWidth(width);
    }

    /**
     * An array shorter than two removes any current shader. A longer array is turned into a
     * gradient on the next draw.
     */
    public void setShaderColor(int[] shaderColor) {
        this.shaderColors = shaderColor;
        if((shaderColor == null || shaderColor.length < 2)  && strokePaint.getShader() != null) {
            strokePaint.setShader(null);
        }
        postInvalidate();
    }

    /**
     * Resolves colour resource ids into a new array, which also makes onDraw rebuild the gradient.
     */
    public void setShaderColorRes(int[] colorResIds) {
        if(colorResIds == null || colorResIds.length < 2) {
            if(strokePaint.getShader() != null) {
                strokePaint.setShader(null);
            }
            shaderColors = null;
            postInvalidate();
            return;
        }
        shaderColors = new int[colorResIds.length];
        for (int i = 0; i < colorResIds.length; i++) {
            shaderColors[i] = ContextCompat.getColor(getContext(), colorResIds[i]);
        }
        postInvalidate();
    }

    /**
     * Clearing shaderColors keeps onDraw from replacing the shader passed here.
     */
    public void setShader(Shader shader) {
        shaderColors = null;
        strokePaint.setShader(shader);
        postInvalidate();
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public boolean isDisabledStyle() {
        return !isEnabled() && disabledColor != Color.TRANSPARENT;
    }
}
