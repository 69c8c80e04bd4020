/*
 * Draws a bar whose geometry comes from a SeekBarConfig and turns touches into thumb progress.
 * onMeasure sizes the height from the thumbs and the label gap, onDraw paints the bar and each
 * thumb at xOf(value), and onTouchEvent writes the new value into the thumb object held by the
 * config before redrawing and notifying the listener. The thumb values are therefore state shared
 * between this view and whoever built the config. Nothing is drawn and no touch is taken until
 * setSeekBarConfig has been called.
 */
package com.solbetia.topholdlib.ui.view.seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * A bar with one or two draggable thumbs (A, and B when configured). Each thumb fills the bar up
 * to itself in its colour and may show the price it stands for. Dragging a thumb reports its
 * progress (0 to 1) and which thumb moved.
 */
public class DoubleThumbSeekBar extends View {
    /**
     * One Paint serves the bar, the fills and the labels; its colour is set again before each
     * shape.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private SeekBarConfig config;
    /**
     * Thumb chosen on ACTION_DOWN and moved by the following ACTION_MOVE events; null between
     * gestures.
     */
    private SeekBarConfig.SeekBarThumb dragging;
    private boolean seekBarEnabled = true;
    private OnDoubleThumbChangeListener listener;

    public DoubleThumbSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        // Label text is 11 scaled pixels, so it follows the user's font size setting.
        paint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setSeekBarConfig(SeekBarConfig config) {
        this.config = config;
        // The measured height depends on thumb sizes and the label gap, so a new config needs a
        // layout pass as well as a redraw.
        requestLayout();
        invalidate();
    }

    public void setSeekBarEnabled(boolean enabled) {
        seekBarEnabled = enabled;
    }

    public void setOnDoubleThumbChangeListener(OnDoubleThumbChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is the taller thumb plus one label line and gap above and one below, since a
        // thumb's label may sit on either side.
        int thumb = config == null ? 0 : Math.max(config.thumbA.height, config.thumbB == null ? 0 : config.thumbB.height);
        int label = (int) (paint.getFontSpacing() + (config == null ? 0 : config.labelGap));
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(thumb + 2 * label, heightMeasureSpec));
    }

    private float left() {
        // The bar starts half a label width in, so a label centred on a thumb at progress 0 still
        // fits inside the view.
        return config.paddingLeft + config.labelWidth / 2f;
    }

    private float barWidth() {
        return getWidth() - config.paddingRight - config.labelWidth / 2f - left();
    }

    private float xOf(SeekBarConfig.SeekBarThumb thumb) {
        // Linear map from progress to x; e.g. width 300, both paddings 10 and labelWidth 40 give
        // left 30 and bar width 240, so value 0.5 lands at x 150.
        return left() + barWidth() * (float) thumb.value;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (config == null) return;
        float cy = getHeight() / 2f, half = config.barHeight / 2f;
        paint.setColor(config.barColor);
        canvas.drawRect(left(), cy - half, left() + barWidth(), cy + half, paint);
        // B is painted first so A's fill, thumb and label stay on top where they overlap.
        drawThumb(canvas, config.thumbB, cy, half);
        drawThumb(canvas, config.thumbA, cy, half);
    }

    private void drawThumb(Canvas canvas, SeekBarConfig.SeekBarThumb thumb, float cy, float half) {
        if (thumb == null) return;
        float x = xOf(thumb);
        paint.setColor(thumb.color);
        canvas.drawRect(left(), cy - half, x, cy + half, paint);
        if (thumb.drawable != null) {
            thumb.drawable.setBounds((int) (x - thumb.width / 2f), (int) (cy - thumb.height / 2f),
                    (int) (x + thumb.width / 2f), (int) (cy + thumb.height / 2f));
            thumb.drawable.draw(canvas);
        }
        if (thumb.showLabel) {
            // The price comes from config.priceOf, rounded half-up to config.precision digits;
            // toPlainString keeps small values out of exponent form, e.g. 0.00001 at precision 5
            // shows as 0.00001.
            String label = BigDecimal.valueOf(config.priceOf(thumb)).setScale(config.precision, RoundingMode.HALF_UP).toPlainString();
            float offset = thumb.height / 2f + config.labelGap;
            // Above the bar the baseline is set so the text's descent ends offset above the
            // centre; below it, ascent is negative, so subtracting it puts the top of the text
            // offset below the centre.
            float y = thumb.labelAbove ? cy - offset - paint.descent() : cy + offset - paint.ascent();
            canvas.drawText(label, x, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false without a config or when disabled leaves the events to the parent.
        if (config == null || !seekBarEnabled) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = config.thumbA;
                // A press goes to whichever thumb is nearer horizontally; a tie keeps thumb A.
                if (config.thumbB != null && Math.abs(event.getX() - xOf(config.thumbB)) < Math.abs(event.getX() - xOf(config.thumbA))) {
                    dragging = config.thumbB;
                }
                // Keeps a scrolling parent from taking over the gesture mid-drag.
                getParent().requestDisallowInterceptTouchEvent(true);
            // ACTION_DOWN has no break and falls through here, so the press itself already moves
            // the chosen thumb to the finger.
            case MotionEvent.ACTION_MOVE:
                // Progress is the finger's share of the bar, clamped to 0..1 so dragging past
                // either end pins the thumb there.
                dragging.value = Math.max(0, Math.min(1, (event.getX() - left()) / barWidth()));
                invalidate();
                if (listener != null) listener.onDoubleThumbChange(this, dragging.value, dragging == config.thumbA, true);
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // Extra fingers are consumed without changing which thumb is dragged.
                return true;
            default:
                // Up, cancel and any other action end the drag.
                dragging = null;
                return true;
        }
    }

    public interface OnDoubleThumbChangeListener {
        /** order is true when thumb A moved; byManual is true for a drag. */
        void onDoubleThumbChange(DoubleThumbSeekBar seekBar, double progress, boolean order, boolean byManual);
    }
}
