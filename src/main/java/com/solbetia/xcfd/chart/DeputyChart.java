/*
 * Draws a secondary technical-indicator chart under a price chart, showing MACD, KDJ or RSI as one
 * chart that combines line and bar data. setValues derives all three indicators from the quotes'
 * closing prices and refreshes every data set. It then keeps only the active indicator's sets in
 * the shared LineData and BarData. setIndexType swaps the visible indicator without recomputing
 * anything. A transparent base line, which is always present, receives touch highlights, and the
 * selection listener then rewrites the legend with the indicator values at the touched x.
 */
package com.solbetia.xcfd.chart;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.solbetia.xcfd.chart.enums.AxisMode;
import com.solbetia.xcfd.chart.enums.IndexType;
import com.solbetia.xcfd.model.Quotes;
import com.solbetia.xcfd.util.DensityUtils;
import org.apache.commons.lang3.math.NumberUtils;
import com.solbetia.xcfd.util.NumberFormatUtil;

import java.util.ArrayList;
import java.util.List;

public class DeputyChart extends BaseChart {

    private CombinedData combinedData;
    private BarData barData;
    private LineData lineData;

    /**
     * MACD histogram values are split by sign into two lists so that each half gets its own bar
     * colour; both use the quote index as x.
     */
    private List<BarEntry> riseBars;
    private List<BarEntry> dropBars;

    private List<Entry> difEntries;
    private List<Entry> deaEntries;
    private List<Entry> macdEntries;
    /**
     * Each RSI list starts at x = its period (6, 12 or 24), so list position = x - period.
     */
    private List<Entry> rsiValues1;
    private List<Entry> rsiValues2;
    private List<Entry> rsiValues3;
    /**
     * K, D and J start at x = 8, the first index with a full 9-quote window, so list position = x
     * - 8.
     */
    private List<Entry> kValues;
    private List<Entry> dValues;
    private List<Entry> jValues;

    /**
     * Transparent line over the MACD values, one point per quote, and the only highlight-enabled
     * set, so a touch always yields an entry whose x is the quote index whatever indicator is
     * shown.
     */
    private LineDataSet baseLineDataSet;

    private BarDataSet riseBarDataSet;
    private BarDataSet dropBarDataSet;

    private LineDataSet difDataSet;
    private LineDataSet deaDataSet;
    private LineDataSet kDataSet;
    private LineDataSet dDataSet;
    private LineDataSet jDataSet;
    private LineDataSet rsiDataSet1;
    private LineDataSet rsiDataSet2;
    private LineDataSet rsiDataSet3;

    /**
     * Active indicator; it picks which data sets are attached, the legend, the axis decimals and
     * how a selection is labelled.
     */
    IndexType indexType = IndexType.INDEX_MACD;

    private String difText, deaText, macdText;
    private String rsiText1;
    private String rsiText2;
    private String rsiText3;
    private String kText, dText, jText;

    /**
     * Title-only legends shown while nothing is selected; a selection replaces them with
     * legendEntries carrying the values.
     */
    LegendEntry[] macdLegend = {
            new LegendEntry("MACD(12,26,9)", Legend.LegendForm.NONE,
                    10f, 1f, null, axisTextColor)
    };

    LegendEntry[] kdjLegend = {
            new LegendEntry("KDJ(9,3,3)", Legend.LegendForm.NONE,
                    10f, 1f, null, axisTextColor)
    };
    /**
     * Left unset here because the period fields below are initialised after it; setupChart builds
     * it once the periods hold their values.
     */
    LegendEntry[] rsiLegend;
    private int rsiPeriod1 = 6;
    private int rsiPeriod2 = 12;
    private int rsiPeriod3 = 24;

    public DeputyChart(Context context) {
        this(context, null);
    }

    public DeputyChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DeputyChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Skips the setup in the layout editor preview.
        if (isInEditMode()) {
            return;
        }

        setupChart();
    }

    private void setupChart() {
        // Rebuilt on every setupChart call, so applySkin picks up the current axisTextColor for
        // the RSI title.
        rsiLegend = new LegendEntry[]{
                new LegendEntry("RSI(" + rsiPeriod1 + "," + rsiPeriod2 + "," + rsiPeriod3 + ")", Legend.LegendForm.NONE,
                        10f, 1f, null, axisTextColor)
        };

        // Null checks keep the existing containers on a reskin, so data sets already attached stay
        // attached.
        if (lineData == null) {
            lineData = new LineData();
        }

        if (barData == null) {
            barData = new BarData();
            barData.setBarWidth(0.7f);
        }

        // The x axis is shared with the chart above, so only the right axis labels are drawn.
        mXAxis.setDrawLabels(false);

        mAxisRight.setSpaceTop(0);
        mAxisRight.setSpaceBottom(0);
        mAxisRight.setDrawTopYLabelEntry(true);
        // Forces exactly two labels, at the top and bottom of the value range.
        mAxisRight.setLabelCount(2, true);
        mAxisRight.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // MACD values are small differences of averages, so they get 4 decimals; KDJ and
                // RSI get 2.
                if (indexType == IndexType.INDEX_MACD) {
                    return NumberFormatUtil.formatDecimal(4, value);
                }
                return NumberFormatUtil.formatDecimal(2, value);
            }
        });

        markerView.setDrawType(AxisMode.NONE);

        // Left 10dp, top 1px, right markerOffset, bottom 5dp.
        setViewPortOffsets(DensityUtils.dp2px(10), 1, markerOffset, DensityUtils.dp2px(5));

        setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight highlight) {
                // Works as an index into the MACD lists because the base set has one entry per
                // quote at x = quote index.
                int index = (int) e.getX();

                if (indexType == IndexType.INDEX_MACD) {
                    if (difEntries == null || deaEntries == null) {
                        return;
                    }

                    // Skips selections past the end of the computed lists, which can happen if the
                    // data shrank after the highlight was made.
                    if (difEntries.size() - 1 < index || deaEntries.size() - 1 < index) {
                        return;
                    }

                    float dif = difEntries.get(index).getY();
                    float dea = deaEntries.get(index).getY();

                    difText = NumberFormatUtil.formatDecimal(4, dif);
                    deaText = NumberFormatUtil.formatDecimal(4, dea);
                    // Same (DIF - DEA) * 2 histogram value that calculateMacd stores, so the label
                    // matches the bar.
                    macdText = NumberFormatUtil.formatDecimal(4, (dif - dea) * 2);

                    indicator1Entry.label = "DIF " + difText;
                    indicator2Entry.label = "DEA " + deaText;
                    indicator3Entry.label = "MACD " + macdText;
                } else if (indexType == IndexType.INDEX_KDJ) {

                    // Quotes 0..7 have no KDJ value. For x = 20, the value is read at list
                    // position 12, and positions before the start show "- -".
                    if (e.getX() - 8 < 0 || kValues.size() - 1 < index - 8 || dValues.size() - 1 < index - 8 || jValues.size() - 1 < index - 8) {
                        kText = "- -";
                        dText = "- -";
                        jText = "- -";
                    } else {
                        kText = NumberFormatUtil.formatDecimal(2, kValues.get(index - 8).getY());
                        dText = NumberFormatUtil.formatDecimal(2, dValues.get(index - 8).getY());
                        jText = NumberFormatUtil.formatDecimal(2, jValues.get(index - 8).getY());

                    }

                    indicator1Entry.label = "K " + kText;
                    indicator2Entry.label = "D " + dText;
                    indicator3Entry.label = "J " + jText;
                } else if (indexType == IndexType.INDEX_RSI) {

                    // Same offset rule per RSI period: with period 6, x = 4 gives "- -", and x =
                    // 10 reads position 4.
                    if (e.getX() - rsiPeriod1 < 0 || rsiValues1.size() - 1 < index - rsiPeriod1) {
                        rsiText1 = "- -";
                    } else {
                        rsiText1 = NumberFormatUtil.formatDecimal(2, rsiValues1.get(index - rsiPeriod1).getY());
                    }

                    if (e.getX() - rsiPeriod2 < 0 || rsiValues2.size() - 1 < index - rsiPeriod2) {
                        rsiText2 = "- -";
                    } else {
                        rsiText2 = NumberFormatUtil.formatDecimal(2, rsiValues2.get(index - rsiPeriod2).getY());
                    }

                    if (e.getX() - rsiPeriod3 < 0 || rsiValues3.size() - 1 < index - rsiPeriod3) {
                        rsiText3 = "- -";
                    } else {
                        rsiText3 = NumberFormatUtil.formatDecimal(2, rsiValues3.get(index - rsiPeriod3).getY());
                    }

                    indicator1Entry.label = "RSI" + rsiPeriod1 + " " + rsiText1;
                    indicator2Entry.label = "RSI" + rsiPeriod2 + " " + rsiText2;
                    indicator3Entry.label = "RSI" + rsiPeriod3 + " " + rsiText3;
                }

                // Reference check, so the legend is switched to the value entries and re-laid out
                // only on the first selection, not on every move.
                if (mLegend.getEntries() != legendEntries) {
                    mLegend.setCustom(legendEntries);
                    mLegendRenderer.computeLegend(mData);
                }
            }

            @Override
            public void onNothingSelected() {
                // Restores the active indicator's title legend only if the value legend is
                // currently showing.
                if (getLegend().getEntries() == legendEntries) {
                    if (indexType == IndexType.INDEX_MACD) {
                        mLegend.setCustom(macdLegend);
                    } else if (indexType == IndexType.INDEX_KDJ) {
                        mLegend.setCustom(kdjLegend);
                    } else if (indexType == IndexType.INDEX_RSI) {
                        mLegend.setCustom(rsiLegend);
                    }
                    mLegendRenderer.computeLegend(mData);
                }
            }
        });

        // Fresh containers and lists on each setupChart call, including from applySkin; setValues
        // later hands the new lists to the existing data sets.
        combinedData = new CombinedData();

        riseBars = new ArrayList<>();
        dropBars = new ArrayList<>();

        difEntries = new ArrayList<>();
        deaEntries = new ArrayList<>();
        macdEntries = new ArrayList<>();
        rsiValues1 = new ArrayList<>();
        rsiValues2 = new ArrayList<>();
        rsiValues3 = new ArrayList<>();
        kValues = new ArrayList<>();
        dValues = new ArrayList<>();
        jValues = new ArrayList<>();
    }

    /**
     * Only reattaches data sets that setValues has already built, then refreshes on the next
     * message-queue pass. Makes the chart visible for every case handled.
     */
    public void setIndexType(IndexType indexType) {
        this.indexType = indexType;
        switch (indexType) {
            case INDEX_MACD:
                markerView.setDrawType(AxisMode.NONE);
                if (getVisibility() != View.VISIBLE) {
                    setVisibility(View.VISIBLE);
                }
                setupMacdSeries();
                post(refreshRunnable);
                break;
            case INDEX_KDJ:
                markerView.setDrawType(AxisMode.NONE);
                if (getVisibility() != View.VISIBLE) {
                    setVisibility(View.VISIBLE);
                }
                setupKdjSeries();
                post(refreshRunnable);
                break;
            case INDEX_RSI:
                markerView.setDrawType(AxisMode.NONE);
                if (getVisibility() != View.VISIBLE) {
                    setVisibility(View.VISIBLE);
                }
                setupRsiSeries();
                post(refreshRunnable);
                break;

        }
    }

    /**
     * Expects a non-empty list, because calculateKdj reads quotes.get(0). Indicators are computed
     * first, then every data set is created or repointed at the new lists, and only then are the
     * active sets attached.
     */
    public void setValues(List<Quotes> vals) {
        calculateMacd(vals);
        calculateKdj(vals, 9);
        calculateRsi(vals);

        updateBaseDataSet();
        updateBarDataSets();
        updateMacdDataSets();
        updateKdjDataSets();
        updateRsiDataSets();

        if (indexType == IndexType.INDEX_MACD) {
            setupMacdSeries();
        } else if (indexType == IndexType.INDEX_KDJ) {
            setupKdjSeries();
        } else if (indexType == IndexType.INDEX_RSI) {
            setupRsiSeries();
        }

        // The first call hands the combined data to the chart. Later calls reuse the same LineData
        // and BarData, so they only need change notification and a redraw.
        if (getData() == null) {
            combinedData.setData(lineData);
            combinedData.setData(barData);
            setData(combinedData);
        } else {
            CombinedData combinedData = getData();
            combinedData.notifyDataChanged();

            notifyDataSetChanged();
            invalidate();
        }
    }

    /**
     * Each setup method sets the title legend, detaches the other two indicators' sets, and
     * attaches its own. The add and remove helpers check contains, so repeated calls do not
     * duplicate sets.
     */
    private void setupMacdSeries() {
        mLegend.setCustom(macdLegend);

        removeKdjDataSets();
        removeRsiDataSets();
        addMacdDataSets();
    }

    private void setupKdjSeries() {
        mLegend.setCustom(kdjLegend);

        removeMacdDataSets();
        removeRsiDataSets();
        addKdjDataSets();
    }

    private void setupRsiSeries() {
        mLegend.setCustom(rsiLegend);

        removeMacdDataSets();
        removeKdjDataSets();
        addRsiDataSets();
    }

    private void addMacdDataSets() {
        if (!barData.contains(riseBarDataSet)) {
            barData.addDataSet(riseBarDataSet);
        }
        if (!barData.contains(dropBarDataSet)) {
            barData.addDataSet(dropBarDataSet);
        }

        // DIF and DEA are always added and removed together, so checking one of them stands for
        // both.
        if (!lineData.contains(difDataSet)) {
            lineData.addDataSet(difDataSet);
            lineData.addDataSet(deaDataSet);
        }
    }

    /**
     * Adds K, D and J together behind one contains check on kDataSet.
     */
    public void addKdjDataSets() {

        if (!lineData.contains(kDataSet)) {
            lineData.addDataSet(kDataSet);
            lineData.addDataSet(dDataSet);
            lineData.addDataSet(jDataSet);
        }
    }

    private void addRsiDataSets() {
        if (!lineData.contains(rsiDataSet1)) {
            lineData.addDataSet(rsiDataSet1);
            lineData.addDataSet(rsiDataSet2);
            lineData.addDataSet(rsiDataSet3);
        }
    }

    private void removeMacdDataSets() {
        if (barData.contains(riseBarDataSet)) {
            barData.removeDataSet(riseBarDataSet);
        }
        if (barData.contains(dropBarDataSet)) {
            barData.removeDataSet(dropBarDataSet);
        }

        if (lineData.contains(difDataSet)) {
            lineData.removeDataSet(difDataSet);
            lineData.removeDataSet(deaDataSet);
        }
    }

    /**
     * Removes K, D and J together behind one contains check on kDataSet.
     */
    public void removeKdjDataSets() {

        if (lineData.contains(kDataSet)) {
            lineData.removeDataSet(kDataSet);
            lineData.removeDataSet(dDataSet);
            lineData.removeDataSet(jDataSet);
        }
    }

    private void removeRsiDataSets() {
        if (lineData.contains(rsiDataSet1)) {
            lineData.removeDataSet(rsiDataSet1);
            lineData.removeDataSet(rsiDataSet2);
            lineData.removeDataSet(rsiDataSet3);
        }
    }

    /**
     * Posted so the refresh runs after the current call returns. It recomputes data bounds and
     * redraws.
     */
    Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            CombinedData data = getData();
            data.notifyDataChanged();
            notifyDataSetChanged();
            invalidate();
        }
    };

    /**
     * Each set is created and styled once and later only given the new value list, so its colour
     * and attachment survive a data update.
     */
    private void updateKdjDataSets() {

        if (kDataSet == null) {
            kDataSet = new LineDataSet(kValues, "k DataSet");
            kDataSet.setHighlightEnabled(false);
            kDataSet.setColor(indicator1Color);
            styleLineDataSet(kDataSet);
        } else {
            kDataSet.setValues(kValues);
        }
        if (dDataSet == null) {
            dDataSet = new LineDataSet(dValues, "d DataSet");
            dDataSet.setHighlightEnabled(false);
            dDataSet.setColor(indicator2Color);
            styleLineDataSet(dDataSet);
        } else {
            dDataSet.setValues(dValues);
        }
        if (jDataSet == null) {
            jDataSet = new LineDataSet(jValues, "j DataSet");
            jDataSet.setHighlightEnabled(false);
            jDataSet.setColor(indicator3Color);
            styleLineDataSet(jDataSet);
        } else {
            jDataSet.setValues(jValues);
        }
    }

    private void updateRsiDataSets() {
        if (rsiDataSet1 == null) {
            rsiDataSet1 = new LineDataSet(rsiValues1, "rsi" + rsiPeriod1 + " DataSet");
            rsiDataSet1.setHighlightEnabled(false);
            rsiDataSet1.setColor(indicator1Color);
            styleLineDataSet(rsiDataSet1);
        } else {
            rsiDataSet1.setValues(rsiValues1);
        }
        if (rsiDataSet2 == null) {
            rsiDataSet2 = new LineDataSet(rsiValues2, "rsi" + rsiPeriod2 + " DataSet");
            rsiDataSet2.setHighlightEnabled(false);
            rsiDataSet2.setColor(indicator2Color);
            styleLineDataSet(rsiDataSet2);
        } else {
            rsiDataSet2.setValues(rsiValues2);
        }
        if (rsiDataSet3 == null) {
            rsiDataSet3 = new LineDataSet(rsiValues3, "rsi" + rsiPeriod3 + " DataSet");
            rsiDataSet3.setHighlightEnabled(false);
            rsiDataSet3.setColor(indicator3Color);
            styleLineDataSet(rsiDataSet3);
        } else {
            rsiDataSet3.setValues(rsiValues3);
        }
    }

    // KDJ over an N-period window of closing prices; K and D start at 50
    private void calculateKdj(List<Quotes> quotes, int N) {
        // Lists are cleared because each call recomputes over the whole quote list.
        kValues.clear();
        dValues.clear();
        jValues.clear();
        // Tracks the lowest and highest close within the last N quotes together with their
        // positions. Closes that NumberUtils cannot parse count as 0.
        ValueIndex lowNine = new ValueIndex(NumberUtils.toFloat(quotes.get(0).realmGet$c()), 0);
        ValueIndex highNine = new ValueIndex(NumberUtils.toFloat(quotes.get(0).realmGet$c()), 0);
        float K = 50, D = 50;
        for (int i = 0; i < quotes.size(); i++) {
            // A new close below the current minimum becomes the minimum right away.
            if (NumberUtils.toFloat(quotes.get(i).realmGet$c()) < lowNine.value) {
                lowNine.value = NumberUtils.toFloat(quotes.get(i).realmGet$c());
                lowNine.index = i;
            }
            // When the stored minimum has left the window [i-N+1, i], that window is rescanned.
            // With N = 9 and i = 10, the window is quotes 2..10.
            if (lowNine.index < i - N + 1) {
                lowNine.value = NumberUtils.toFloat(quotes.get(i - N + 1).realmGet$c());
                for (int w = i - N + 1; w <= i; w++) {
                    if (NumberUtils.toFloat(quotes.get(w).realmGet$c()) < lowNine.value) {
                        lowNine.value = NumberUtils.toFloat(quotes.get(w).realmGet$c());
                        lowNine.index = w;
                    }
                }
            }

            if (highNine.value < NumberUtils.toFloat(quotes.get(i).realmGet$c())) {
                highNine.value = NumberUtils.toFloat(quotes.get(i).realmGet$c());
                highNine.index = i;
            }
            if (highNine.index < i - N + 1) {
                highNine.value = NumberUtils.toFloat(quotes.get(i - N + 1).realmGet$c());
                for (int w = i - N + 1; w <= i; w++) {
                    if (highNine.value < NumberUtils.toFloat(quotes.get(w).realmGet$c())) {
                        highNine.value = NumberUtils.toFloat(quotes.get(w).realmGet$c());
                        highNine.index = w;
                    }
                }
            }

            // Values start once N quotes exist, at i = N - 1.
            if (i + 1 >= N) {
                // RSV places the close within the window's range from 0 to 100; a flat window
                // gives 50 so the division by zero is avoided.
                float RSV = lowNine.value == highNine.value ? 50 : ((NumberUtils.toFloat(quotes.get(i).realmGet$c()) - lowNine.value) / (float) (highNine.value - lowNine.value) * 100);
                // K and D are smoothed with weight 1/3 from a start of 50. For RSV = 80, K =
                // 50*2/3 + 80/3 = 60, D = 50*2/3 + 60/3 ≈ 53.33, and J = 3*60 - 2*53.33 ≈ 73.33.
                K = K * 2 / 3f + RSV / 3f;
                D = D * 2 / 3f + K / 3f;
                float J = 3 * K - 2 * D;
                kValues.add(new Entry(i, K));
                dValues.add(new Entry(i, D));
                jValues.add(new Entry(i, J));
            }
        }
    }

    /**
     * Mutable value and position pair for the window extremes in calculateKdj.
     */
    private class ValueIndex {
        float value = 0;
        int index = 0;

        ValueIndex(float value, int index) {
            this.value = value;
            this.index = index;
        }
    }

    private void calculateRsi(List<Quotes> quotes) {
        rsiValues1.clear();
        rsiValues2.clear();
        rsiValues3.clear();

        computeRsi(rsiValues1, quotes, rsiPeriod1);
        computeRsi(rsiValues2, quotes, rsiPeriod2);
        computeRsi(rsiValues3, quotes, rsiPeriod3);
    }

    // RSI from rolling sums of gains and losses over the last rsiPeriod changes
    private void computeRsi(List<Entry> data, List<Quotes> quotes, int rsiPeriod) {
        // The target list has to exist, because results are appended to it.
        if (data == null) {
            throw new RuntimeException("entries mustn't be null!!");
        }
        float ups = 0;
        float downs = 0;
        // Each step from i-1 to i adds its gain to ups or its loss, as a positive amount, to
        // downs.
        for (int i = 0; i < quotes.size(); i++) {
            if (i > 0) {
                float difference = NumberUtils.toFloat(quotes.get(i).realmGet$c()) - NumberUtils.toFloat(quotes.get(i - 1).realmGet$c());
                if (difference >= 0) {
                    ups += difference;
                } else {
                    downs -= difference;
                }
                // After the first rsiPeriod changes, the change that has left the window is taken
                // back out of the running sums. With rsiPeriod 6 and i = 7 that is the change from
                // quote 0 to quote 1.
                if (i + 1 > rsiPeriod) {
                    difference = i == rsiPeriod ? 0 : NumberUtils.toFloat(quotes.get(i - rsiPeriod).realmGet$c()) - NumberUtils.toFloat(quotes.get(i - rsiPeriod - 1).realmGet$c());
                    if (difference >= 0) {
                        ups -= difference;
                    } else {
                        downs += difference;
                    }
                    // Share of gains in the total movement, as a percentage. With ups 3 and downs
                    // 1 it is 3 / 4 * 100 = 75. The value is stored at x = i, starting at i =
                    // rsiPeriod.
                    float down = ups / (ups + downs) * 100;
                    data.add(new Entry(i, down));
                }
            }
        }
    }


    // MACD(12,26,9) from closing prices
    private void calculateMacd(List<Quotes> quotes) {
        // Fills the bar lists, the base line's macdEntries, and the DIF and DEA lists with one
        // entry per quote.
        riseBars.clear();
        dropBars.clear();
        difEntries.clear();
        deaEntries.clear();
        macdEntries.clear();

        // All three averages are seeded with the first quote's values, so the first DIF, DEA and
        // histogram value are 0.
        float ema12 = 0;
        float ema25 = 0;
        float dea = 0;
        for (int i = 0; i < quotes.size(); i++) {

            if (i == 0) {
                ema12 = NumberUtils.toFloat(quotes.get(i).realmGet$c());
                ema25 = NumberUtils.toFloat(quotes.get(i).realmGet$c());
            } else {
                // Exponential averages with weights 2/13 and 2/27, the standard smoothing for 12
                // and 26 periods.
                ema12 = 11 * ema12 / 13f + 2 * NumberUtils.toFloat(quotes.get(i).realmGet$c()) / 13f;
                ema25 = 25 * ema25 / 27f + 2 * NumberUtils.toFloat(quotes.get(i).realmGet$c()) / 27f;
            }
            float dif = ema12 - ema25;
            if (i == 0) {
                dea = dif;
            } else {
                // DEA smooths DIF with weight 1/5 (2/(9+1)).
                dea = 4 * dea / 5f + dif / 5f;
            }

            // A zero histogram value goes to riseBars.
            float macd = (dif - dea) * 2;
            if (macd >= 0) {
                riseBars.add(new BarEntry(i, macd));
            } else {
                dropBars.add(new BarEntry(i, macd));
            }

            macdEntries.add(new Entry(i, macd));
            difEntries.add(new Entry(i, dif));
            deaEntries.add(new Entry(i, dea));
        }
    }

    /**
     * The base set is added to lineData once and is never removed by the series switches, so
     * highlighting keeps working for every indicator.
     */
    private void updateBaseDataSet() {
        if (baseLineDataSet == null) {
            baseLineDataSet = new LineDataSet(macdEntries, "default DataSet");
            baseLineDataSet.setColor(Color.TRANSPARENT);
            baseLineDataSet.setHighlightEnabled(true);
            baseLineDataSet.setDrawHorizontalHighlightIndicator(false);
            baseLineDataSet.setHighLightColor(grayColor);
            styleLineDataSet(baseLineDataSet);
            lineData.addDataSet(baseLineDataSet);
        } else {
            baseLineDataSet.setValues(macdEntries);
        }
    }

    /**
     * Bar highlight is off, so a touch falls through to the base line set.
     */
    private void updateBarDataSets() {
        if (riseBarDataSet == null) {
            riseBarDataSet = new BarDataSet(riseBars, "RiseBar DataSet");
            riseBarDataSet.setColor(riseColor);
            riseBarDataSet.setDrawValues(false);
            riseBarDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
            riseBarDataSet.setHighLightColor(grayColor);
            riseBarDataSet.setHighlightEnabled(false);
        } else {
            riseBarDataSet.setValues(riseBars);
        }

        if (dropBarDataSet == null) {
            dropBarDataSet = new BarDataSet(dropBars, "DropBar DataSet");
            dropBarDataSet.setColor(dropColor);
            dropBarDataSet.setDrawValues(false);
            dropBarDataSet.setHighLightColor(grayColor);
            dropBarDataSet.setHighlightEnabled(false);
        } else {
            dropBarDataSet.setValues(dropBars);
        }
    }

    /**
     * Created once, then repointed at the fresh DIF and DEA lists on every setValues call.
     */
    private void updateMacdDataSets() {
        if (difDataSet == null) {
            difDataSet = new LineDataSet(difEntries, "dif DataSet");
            difDataSet.setColor(indicator1Color);
            difDataSet.setHighlightEnabled(false);
            styleLineDataSet(difDataSet);
        } else {
            difDataSet.setValues(difEntries);
        }

        if (deaDataSet == null) {
            deaDataSet = new LineDataSet(deaEntries, "dea DataSet");
            deaDataSet.setColor(indicator2Color);
            deaDataSet.setHighlightEnabled(false);
            styleLineDataSet(deaDataSet);
        } else {
            deaDataSet.setValues(deaEntries);
        }
    }

    /**
     * Shared look for every indicator line: thin, straight, no point circles or value labels,
     * plotted on the left axis.
     */
    protected LineDataSet styleLineDataSet(LineDataSet set) {
        set.setDrawCircles(false);
        set.setLineWidth(0.5f);
        set.setMode(LineDataSet.Mode.LINEAR);
        set.setAxisDependency(YAxis.AxisDependency.LEFT);
        set.setDrawValues(false);
        set.setCubicIntensity(1f);
        return set;
    }

    public IndexType getIndexType() {
        return indexType;
    }

    @Override
    public void applySkin() {
        super.applySkin();
        setupChart();
    }
}
