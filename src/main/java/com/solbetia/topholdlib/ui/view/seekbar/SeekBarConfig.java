package com.solbetia.topholdlib.ui.view.seekbar;

import android.graphics.drawable.Drawable;

/**
 * What a DoubleThumbSeekBar shows: its price range, bar height and colour, one or two thumbs, and
 * the label layout.
 */
public class SeekBarConfig {
    public final double min, max;
    public final int barHeight, barColor;
    public final SeekBarThumb thumbA, thumbB;
    public boolean isBuyDirection;
    public int precision;
    public int labelWidth, labelGap, paddingLeft, paddingRight;

    /** thumbB may be null for a one-thumb bar. */
    public SeekBarConfig(double min, double max, int barHeight, int barColor, SeekBarThumb thumbA, SeekBarThumb thumbB) {
        this.min = min;
        this.max = max;
        this.barHeight = barHeight;
        this.barColor = barColor;
        this.thumbA = thumbA;
        this.thumbB = thumbB;
    }

    /** The price at a thumb's progress (0 to 1). */
    public double priceOf(SeekBarThumb thumb) {
        // The price runs up from min when isBuyDirection equals inverted, otherwise down from max.
        // With min 10, max 20 and value 0.25, that gives 12.5 or 17.5.
        double share = isBuyDirection == thumb.inverted ? thumb.value : 1 - thumb.value;
        return min + (max - min) * share;
    }

    /**
     * One thumb: its progress value (0 to 1), the colour of the bar it fills and of its label,
     * whether its price label shows above (labelAbove) or below the bar, and its picture and size.
     */
    public static class SeekBarThumb {
        public final boolean labelAbove;
        public final int color;
        public double value;
        public boolean showLabel;
        public boolean inverted;
        /**
         * Package-private; callers set these through the setters below.
         */
        Drawable drawable;
        int width, height;

        public SeekBarThumb(boolean labelAbove, int color) {
            this.labelAbove = labelAbove;
            this.color = color;
        }

        public void setDrawable(Drawable drawable) {
            this.drawable = drawable;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public void setHeight(int height) {
            this.height = height;
        }
    }
}
