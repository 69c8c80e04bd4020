/*
 * Marker drawn at a highlighted point on a line chart that shows the entry's attached data
 * formatted to 2 decimals, or hides its text when the entry carries none. The text view is sized
 * by measuring the string with a Paint that uses the same text size. The marker is drawn above and
 * to the left of the point. When the chart's first data set holds a single entry, it moves right
 * by half the content width.
 */
package com.solbetia.xcfd.chart;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.MPPointF;
import com.solbetia.app.R;
import com.solbetia.xcfd.util.DensityUtils;
import com.solbetia.xcfd.util.NumberFormatUtil;

/**
 * The only constructor takes a layout resource, so it cannot be inflated from XML.
 */
@SuppressLint("ViewConstructor")
public class FundHistoryChartMarkerView extends MarkerView {

    private final TextView markerText;

    MPPointF offset = new MPPointF();
    private LineChart chart;

    /**
     * Added once to the measured width, so the 10dp is split across both sides.
     */
    private int padding = DensityUtils.dp2px(10);
    private Paint textPaint = new Paint();

    public FundHistoryChartMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);

        markerText = findViewById(R.id.tv_marker_text);

        textPaint.setTextSize(markerText.getTextSize());

    }

    @Override
    public void refreshContent(Entry entry, Highlight highlight) {

        // Entries without attached data show only the marker's layout, with the text view gone.
        if (entry.getData() != null) {
            String text = NumberFormatUtil.formatDecimal(2, entry.getData());
            float markerTextWidth = textPaint.measureText(text);

            // Width is the measured text plus the padding.
            int markerViewWidth = (int) (markerTextWidth + padding);
            markerText.layout(0, 0, markerViewWidth, markerText.getMeasuredHeight());
            markerText.setVisibility(VISIBLE);
            markerText.setText(text);
        } else {
            markerText.setVisibility(GONE);
        }

        super.refreshContent(entry, highlight);

    }

    @Override
    public MPPointF getOffsetForDrawingAtPoint(float posX, float posY) {

        // Puts the marker's bottom-right corner 8dp above the touched point.
        offset.y = -getHeight() - DensityUtils.dp2px(8);
        offset.x = -getWidth();

        if (chart != null && chart.getData() != null) {
            ILineDataSet dataSet = ((LineData) chart.getData()).getDataSetByIndex(0);
            // For a single-point series, moves the marker right by half the chart's content width.
            if (dataSet != null && dataSet.getEntryCount() == 1) {
                offset.x = offset.x + chart.getContentRect().width() / 2;
            }
        }

        return offset;
    }

    /**
     * Has to be set for the single-point adjustment, because without a chart the default offset is
     * used.
     */
    public void setChart(LineChart chart) {
        this.chart = chart;
    }
}
