/*
 * Text view that paints a rounded shape behind its text: a single filled shape when border and
 * fill colours match, otherwise an outline with an optional inner fill. It uses either a uniform
 * radius or per-corner radii and an optional horizontal gradient. Styled attributes give the
 * starting values, and setters change them later. Touch handling swaps in a pressed colour or a
 * tint filter while the finger is down, and onDraw paints from that state before TextView draws
 * the text.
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
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.solbetia.app.R;
import com.solbetia.xcfd.util.DensityUtils;

public class BorderTextView extends AppCompatTextView {

    public Paint strokePaint;
    public int borderColor, fillColor, pressedColor, radius;
    /**
     * disabled fillColor
     */
    protected int disabledColor;
    protected int[] shaderColors;
    /**
     * Reference to the colour array the current shader came from. Assigning a different array
     * triggers a rebuild; changing the same array's contents does not.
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
     * Integer half of the stroke width, so 3 gives 1; it is used to inset the outline and the
     * inner fill.
     */
    private int halfStrokeWidth;

    /**
     * Created from the fill colour at the first press and reused afterwards.
     */
    public LightingColorFilter tintFilter;

    int savedBorderColor, savedFillColor;

    public BorderTextView(Context context) {
        this(context, null);
    }

    public BorderTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public BorderTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BorderTextView);
        disabledColor = a.getColor(3, Color.TRANSPARENT);
        fillColor = a.getColor(0, ContextCompat.getColor(context, R.color.white));
        // A missing border colour falls back to the fill colour, which selects fill mode in
        // onDraw.
        borderColor = a.getColor(5, fillColor);
        pressedColor = a.getColor(8, Color.TRANSPARENT);

        int gradientStart = a.getColor(11, Color.TRANSPARENT);
        int gradientEnd = a.getColor(12, Color.TRANSPARENT);

        radius = a.getDimensionPixelSize(1, 0);
        topLeftRadius = a.getDimensionPixelSize(7, 0);
        topRightRadius = a.getDimensionPixelSize(10, 0);
        bottomRightRadius = a.getDimensionPixelSize(9, 0);
        bottomLeftRadius = a.getDimensionPixelSize(6, 0);
        strokeWidth = a.getDimensionPixelSize(2, DensityUtils.dpToPx(0.5F));
        fillEnabled = a.getBoolean(4, true);
        a.recycle();

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bounds = new RectF();
        strokePaint.setStrokeWidth(strokeWidth);
        borderPath = new Path();
        halfStrokeWidth = strokeWidth / 2;

        // A gradient is set up only when both ends are non-zero, that is not transparent.
        if(gradientStart != 0 && gradientEnd != 0) {
            shaderColors = new int[2];
            shaderColors[0] = gradientStart;
            shaderColors[1] = gradientEnd;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // No feedback unless super consumed the event and the view is enabled.
        boolean consume = super.dispatchTouchEvent(event);
        if (!consume) {
            return consume;
        }

        if (!isEnabled()) {
            return consume;
        }

        int action = event.getAction();

        if (action == MotionEvent.ACTION_DOWN) {

            // A pressed colour replaces both colours, saving the old ones for release. Without
            // one, a LightingColorFilter multiplies the paint by the fill colour and adds it
            // again.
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

            // Restores the saved colours, or removes the filter, on release or cancel.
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

    @Override
    @SuppressLint("DrawAllocation")
    protected void onDraw(Canvas canvas) {
        borderPath.reset();
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (shaderColors != null && shaderColors.length >= 2) {
            // The gradient spans x = 0 to the measured width at half the height, and lasts until a
            // different array is assigned.
            if (appliedShaderColors != shaderColors) {
                int width1 = getMeasuredWidth();
                float cy = height / 2;
                strokePaint.setShader(new LinearGradient(0, cy, width1, cy,
                        shaderColors, null, Shader.TileMode.CLAMP));
            }
            appliedShaderColors = shaderColors;
        }

        // Both colours equal with filling on gives one filled shape. Otherwise an outline is
        // stroked, and with filling on a filled inner shape follows.
        boolean fillMode = this.fillEnabled && borderColor == fillColor;
        strokePaint.setStyle(Paint.Style.FILL);

        // stroke or fill
        strokePaint.setStyle(fillMode ? Paint.Style.FILL : Paint.Style.STROKE);

        // The outline is inset by half the stroke. A 120 by 48 view with stroke 4 gives bounds (2,
        // 2, 118, 46).
        int start = fillMode ? 0 : halfStrokeWidth;
        width = fillMode ? width : width - halfStrokeWidth;
        height = fillMode ? height : height - halfStrokeWidth;
        bounds.set(start, start, width, height);
        strokePaint.setColor(isDisabledStyle() ? disabledColor : fillColor);
        // 绘制外部的，颜色是背景色
        if (topLeftRadius == 0 && topRightRadius == 0 && bottomRightRadius == 0
                && bottomLeftRadius == 0) {
            // Used when no corner radius is set; any non-zero corner radius draws the path instead
            // and ignores the uniform radius.
            canvas.drawRoundRect(bounds, radius, radius, strokePaint);
        } else {
            borderPath.addRoundRect(bounds, buildRadii(topLeftRadius, topRightRadius, bottomRightRadius, bottomLeftRadius), Path.Direction.CCW);
            canvas.drawPath(borderPath, strokePaint);
        }
        // The inner fill uses borderColor, while the outline above used fillColor. It is inset one
        // more half stroke, so the example gives (4, 4, 116, 44).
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
        // Called after the shapes so the text is drawn on top of them.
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
    private float[] buildRadii(int topLeftRadius, int topRightRadius, int bottomRightRadius,
                               int bottomLeftRadius) {
        // Eight values, an x and a y radius per corner, clockwise from top-left, in the form
        // Path.addRoundRect expects.
        float radii[] = new float[8];
        radii[0] = radii[1] = topLeftRadius;
        radii[2] = radii[3] = topRightRadius;
        radii[4] = radii[5] = bottomRightRadius;
        radii[6] = radii[7] = bottomLeftRadius;
        return radii;
    }

    public void setBorderColor(int borderColor) {
        if(this.borderColor == fillColor) {
            this.borderColor = borderColor;
        }
        fillColor = borderColor;
    }

    /**
     * Same colour rule as setBorderColor, and also applies the colour to the text. The fill always
     * takes the new colour, and the border takes it only if it matched the fill before.
     */
    public void setBorderAndTextColor(int borderAndTextColor) {
        if(this.borderColor == fillColor) {
            this.borderColor = borderAndTextColor;
        }
        setTextColor(borderAndTextColor);
        fillColor = borderAndTextColor;
    }

    /**
     * The border always takes the new colour; the fill takes it only if the two matched.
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
     * Fewer than two colours removes any current shader; otherwise the next draw builds a
     * gradient.
     */
    public void setShaderColor(int[] shaderColor) {
        this.shaderColors = shaderColor;
        if((shaderColor == null || shaderColor.length < 2)  && strokePaint.getShader() != null) {
            strokePaint.setShader(null);
        }
        postInvalidate();
    }

    /**
     * Resolves each resource id into a colour in a new array.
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
     * shaderColors is cleared so onDraw does not overwrite this shader.
     */
    public void setShader(Shader shader) {
        shaderColors = null;
        strokePaint.setShader(shader);
        postInvalidate();
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    /**
     * True only when the view is disabled and a non-transparent disabled colour was set.
     */
    public boolean isDisabledStyle() {
        return !isEnabled() && disabledColor != Color.TRANSPARENT;
    }
}
