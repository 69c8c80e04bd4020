package com.solbetia.xcfd.chart;

import android.graphics.Canvas;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * X axis of time charts. With custom labels on, the full timestamps the axis formatter gives
 * ("yyyy-MM-dd'T'HH:mm:ss") are shortened to suit the chart's period: times of day for minute and
 * hour bars, dates for day bars, months for week and month bars.
 */
public class TimeAxisRenderer extends XAxisRenderer {
    private final SimpleDateFormat full = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
    private SimpleDateFormat shortFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.US);
    private boolean customLabelsEnabled;

    public TimeAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
        super(viewPortHandler, xAxis, trans);
    }

    public TimeAxisRenderer setCustomLabelsEnabled(boolean enabled) {
        customLabelsEnabled = enabled;
        return this;
    }

    /** Period of the bars, e.g. "1m", "1h", "1d", "1w", "1mon". */
    public void setPeriod(String period) {
        String pattern = period == null ? "MM-dd HH:mm" : period.endsWith("mon") || period.endsWith("w") ? "yyyy-MM"
                : period.endsWith("d") ? "MM-dd" : "HH:mm";
        shortFormat = new SimpleDateFormat(pattern, Locale.US);
    }

    @Override
    protected void drawLabel(Canvas c, String label, float x, float y, MPPointF anchor) {
        if (customLabelsEnabled && label != null && !label.isEmpty()) {
            try {
                label = shortFormat.format(full.parse(label));
            } catch (ParseException ignored) {
            }
        }
        super.drawLabel(c, label, x, y, anchor);
    }
}
