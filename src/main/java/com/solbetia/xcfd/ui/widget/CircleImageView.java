/*
 * Draws the image clipped to a circle centred in the view, whose radius is half the smaller padded
 * side. The constructor reads border width, border colour, overlay and background colour from XML
 * and fixes the scale type to centre-crop. onDraw paints in layers: background circle, clipped
 * image, then the border stroke on top.
 */
package com.solbetia.xcfd.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.solbetia.app.R;

/**
 * Image view that shows its picture centre-cropped inside a circle, on an optional circle
 * background and with an optional border ring. Unless the border overlays the picture, the picture
 * circle shrinks by the border width.
 */
public class CircleImageView extends AppCompatImageView {
    protected int borderColor = Color.BLACK;
    protected int borderWidth;
    protected boolean borderOverlay;
    protected int circleBackgroundColor = Color.TRANSPARENT;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clip = new Path();

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Attributes may come from the given default style as well as from the XML tag.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView, defStyle, 0);
        borderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_civ_border_width, 0);
        borderColor = a.getColor(R.styleable.CircleImageView_civ_border_color, borderColor);
        borderOverlay = a.getBoolean(R.styleable.CircleImageView_civ_border_overlay, false);
        circleBackgroundColor = a.getColor(R.styleable.CircleImageView_civ_circle_background_color, circleBackgroundColor);
        a.recycle();
        // The superclass setter is called because this class's own override ignores every scale
        // type.
        super.setScaleType(ScaleType.CENTER_CROP);
    }

    /**
     * Left empty so centre-crop can never be replaced from code or XML.
     */
    @Override
    public void setScaleType(ScaleType scaleType) {
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        invalidate();
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        // The centre is the whole view's centre even when padding is uneven; only the radius
        // accounts for padding. A 100 by 80 view without padding gets radius 40.
        float radius = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // With radius 40 and border 4, the picture circle is 36 unless the border overlays it.
        float inner = borderOverlay ? radius : radius - borderWidth;
        if (circleBackgroundColor != Color.TRANSPARENT) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(circleBackgroundColor);
            canvas.drawCircle(cx, cy, inner, paint);
        }
        // Clipping is saved and restored so the border drawn afterwards is not cut off by the
        // picture circle.
        int save = canvas.save();
        clip.reset();
        clip.addCircle(cx, cy, inner, Path.Direction.CW);
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
        if (borderWidth > 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(borderWidth);
            paint.setColor(borderColor);
            // The stroke is centred half a width inside the radius, so with radius 40 and border 4
            // it covers 36 to 40.
            canvas.drawCircle(cx, cy, radius - borderWidth / 2f, paint);
        }
    }
}
