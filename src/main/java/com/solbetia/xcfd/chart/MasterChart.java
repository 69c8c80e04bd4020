/*
 * A combined price chart view that draws quotes as a close-price line, as candles, or as candles
 * with moving averages, Bollinger bands or both, and keeps a dashed last-price limit line and its
 * label on the right axis. setQuotes rebuilds every entry list and indicator, the chart type
 * decides which data sets sit in the shared LineData and CandleData, and addQuote and
 * updateLastPrice then append or patch the newest bar. Position state comes from setHold,
 * setDelegate, setAdjustType and setProductData. onDraw paints the average-price, take-profit and
 * stop-loss lines from pixel fields and rects that onTouchEvent also moves while the user drags a
 * line in landscape. On release a dialog asks for confirmation, and its buttons cancel and place
 * orders through OrderManager.
 */
package com.solbetia.xcfd.chart;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.SimpleArrayMap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.CandleData;
import com.github.mikephil.charting.data.CandleDataSet;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.renderer.CombinedChartRenderer;
import com.github.mikephil.charting.renderer.DataRenderer;
import com.github.mikephil.charting.utils.MPPointD;
import com.github.mikephil.charting.utils.Utils;
import com.solbetia.app.R;
import com.solbetia.app.SolbeTiaApplication;
import com.solbetia.xcfd.Constants;
import com.solbetia.xcfd.chart.enums.AxisMode;
import com.solbetia.xcfd.chart.enums.ChartType;
import com.solbetia.xcfd.chart.enums.PositionAdjustType;
import com.solbetia.xcfd.trade.OrderConstants;
import com.solbetia.xcfd.trade.OrderManager;
import com.solbetia.xcfd.event.CandleEvent;
import com.solbetia.xcfd.event.CandleUpdate;
import com.solbetia.xcfd.model.OrderModel;
import com.solbetia.xcfd.model.ProductModel;
import com.solbetia.xcfd.model.ProductSimpleArticles;
import com.solbetia.xcfd.model.Quotes;
import com.solbetia.xcfd.model.WildDogDataModel;
import com.solbetia.xcfd.model.websocket.WsPrice;
import com.solbetia.xcfd.ui.activity.DealActivity;
import com.solbetia.xcfd.ui.activity.TrendChartActivity;
import com.solbetia.xcfd.ui.popup.ProductInfoPopup;
import com.solbetia.xcfd.ui.toast.StaticToast;
import com.solbetia.xcfd.util.DensityUtils;
import com.solbetia.xcfd.util.Logger;
import com.solbetia.xcfd.util.MathUtils;
import com.solbetia.xcfd.util.NumberFormatUtil;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class MasterChart extends BaseChart {

    public final String logTag = MasterChart.class.getSimpleName();
    /**
     * Chart type used by setQuotes and by the selection listener to pick data sets and legend;
     * setChartType changes it and reapplies the data sets.
     */
    ChartType chartType = ChartType.TYPE_MA;
    List<Quotes> quotes;
    protected final int maxLegendCount = 5;
    Context context;

    /*持仓*/
    double profitPrice;
    /**
     * Take-profit and stop-loss prices shown by the lines; they come from existing orders in
     * setDelegate, from the default spacing in refreshLimitPrices, or from the pixel position
     * while a line is dragged.
     */
    double lossPrice;
    private String buyText;
    private String sellText;
    String profitPriceText;
    String lossPriceText;
    String adjustPriceText;
    String profitPercentText;
    String lossPercentText;
    String profitAmountText;
    String lossAmountText;
    /**
     * Screen y of the drawn average-price line; while the hold line is dragged it follows the
     * finger, otherwise it is copied from holdLineYPixel on each draw.
     */
    float holdLineY;
    /**
     * Pixel y of holdPrice on the right axis; it is recomputed in drawPositionLines unless the
     * hold line is being dragged.
     */
    float holdLineYPixel;
    /**
     * Pixel y of the take-profit line (its baseline) and of the top of its label; profitRect is
     * padded around these two values.
     */
    float profitLineY;
    float profitLineTop;
    float lossLineY;
    float lossLineTop;
    /**
     * Pixel y of the dashed last-price limit line, used to bound the hold-line drag and to place
     * the default profit and loss lines.
     */
    float limitLineY;
    /**
     * Pixel bounds for the hold-line drag, set from the average price and the last price on every
     * move event; minLineY is the upper edge on screen.
     */
    float minLineY;
    float maxLineY;
    /**
     * Finger y at ACTION_DOWN and the distance from it to the touched line, so a drag moves the
     * line by the finger's travel instead of snapping it under the finger.
     */
    float dragStartY;
    float dragOffset;
    /**
     * Price and quantity taken from a released drag; the dialog shows them and the confirm button
     * submits them.
     */
    double editedPrice, editedQty;
    double holdPrice;
    String holdText;
    /**
     * Height of a line label, the text size plus labelPadding; it stays zero until the first draw
     * with a position sets up limitPaint.
     */
    private float limitLabelHeight;
    float labelPadding;
    float labelInset;
    float labelX;
    float rectPadding;

    /**
     * When true, drawPositionLines keeps the profit and loss lines inside the content rect with
     * room for the label above them.
     */
    boolean clampLines = true;
    /**
     * Smallest quantity for the add-to-position suggestion, 1 divided by the hold's si value as
     * set in setHold; stays 1 before a hold arrives.
     */
    double minQty = 1;
    /**
     * Fraction used by checkProfitPrice and checkStopPrice to bound edited prices; 0.05 means five
     * percent either side, replaced by setProduct.
     */
    double delegateLimitPercent = 0.05;
    /**
     * Conversion rate multiplied into every amount text; zero until getUsdRate finds a product,
     * and while zero every amount reads as zero.
     */
    private double usdRate;
    /**
     * Scale passed to NumberFormatUtil.scale when the dialog shows quantities, taken from the
     * hold.
     */
    int precisionScale = 1;
    /**
     * Which dialog the last released drag opened, compared against the three action constants
     * below by the confirm button and by resetAdjust.
     */
    private int actionType;
    private final int actionHoldType = 1; //修改持仓均价
    private final int actionProfitType = 2; //修改止盈
    private final int actionLossType = 3; //修改止损
    /**
     * Price limits last computed by checkProfitPrice and checkStopPrice.
     */
    double profitThreshold, lossThreshold;
    /**
     * Latest ask and bid from setProductData; the hold-line quantity uses ask for a long position
     * and bid for a short one.
     */
    double askPrice, bidPrice;
    /**
     * Set while the confirm button cancels existing orders, and setDelegate returns at once while
     * it is set.
     */
    boolean updatingOrders;

    /**
     * Confirmation dialog built lazily on the first drag release and reused; the views below are
     * looked up from it once.
     */
    private Dialog adjustDialog;
    private View adjustContainer;
    private TextView holdContentView;
    private TextView remindView;
    private TextView titleView;
    private TextView modifyPriceView;
    private TextView qtyView;
    private TextView profitLossView;

    /**
     * Current position, or null; most drawing and touch handling checks it and its qty before
     * doing anything.
     */
    WildDogDataModel.Holds hold;
    /*委托单*/
    List<OrderModel> orders;
    /**
     * Orders split by setDelegate: custom_typ 2 goes to profitOrders and 3 to lossOrders; the
     * confirm button cancels one list before placing a replacement.
     */
    List<OrderModel> profitOrders = new ArrayList<>();
    List<OrderModel> lossOrders = new ArrayList<>();
    /**
     * Quantity-weighted average price of the profit or loss orders, with the sums it is built
     * from; zero means no order of that kind.
     */
    double profitLimitValue, profitCostSum;
    double profitQtySum;
    double lossLimitValue, lossCostSum;
    double lossQtySum;

    /**
     * In portrait no take-profit or stop-loss line is computed, touch goes to the article and
     * order handling only, and setDelegate ignores calls.
     */
    boolean portrait;
    PositionAdjustType adjustType; //设置为仓位操作类型,会显示止盈止损线
    /**
     * Flags from setAdjustType; showProfitLimit and showLossLimit decide whether
     * drawPositionLabels paints those lines.
     */
    boolean showProfitLimit, showLossLimit, showProfitLine;

    /**
     * Touch targets and highlight areas around each line label, padded by rectPadding; top and
     * bottom of -1 make an empty rect that RectF.contains never matches.
     */
    private RectF holdRect, profitRect, lossRect;
    Paint limitPaint;
    float touchX, touchY;

    /**
     * Set on ACTION_DOWN over a line's rect and cleared by endDrag; at most one is set per
     * gesture.
     */
    boolean draggingHold;
    boolean draggingProfit;
    boolean draggingLoss;

    /*图表*/
    // 图表相关字段
    private CandleData candleData;
    private LineData lineData;
    /**
     * Close-price and candle entries, indexed by bar position so an entry's x equals its index;
     * rebuilt by buildCandleData.
     */
    private List<Entry> closeEntries;
    private List<CandleEntry> candleEntries;
    private CombinedData combinedData;

    private CandleDataSet candleDataSet;

    // MA数据点
    private List<Entry> ma1Values;
    private List<Entry> ma2Values;
    private List<Entry> ma3Values;

    //BOLL数据点
    private List<Entry> bollMidValues;
    private List<Entry> bollTopValues;
    private List<Entry> bollBottomValues;

    /**
     * Line data sets for the three moving averages and the three Bollinger bands, created once and
     * later fed fresh value lists.
     */
    private LineDataSet ma1DataSet;
    private LineDataSet ma2DataSet;
    private LineDataSet ma3DataSet;

    private LineDataSet bollMidDataSet; //mid
    private LineDataSet bollTopDataSet; //top
    private LineDataSet bollBottomDataSet; //Bottom

    /**
     * Tells the combined data, the chart and the view that data changed; it is posted so it runs
     * on the UI thread after the data-set membership has been changed.
     */
    Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            ((CombinedData) getData()).notifyDataChanged();
            notifyDataSetChanged();
            invalidate();
        }
    };

    /*参数区*/
    private int bollPeriod = 26;   //BOLL线的参数
    /**
     * Indicator periods; a moving-average or band list starts at bar index period - 1, so bar pos
     * maps to list index pos - (period - 1).
     */
    private int ma1Period = 5; // MA 周期参数
    private int ma2Period = 10; // MA 周期参数
    private int ma3Period = 20; // MA 周期参数

    /**
     * Colors for the label highlight, the long-position and take-profit text, the short-position
     * and stop-loss text, and the hold line while it is dragged.
     */
    protected final int transparentColor = ContextCompat.getColor(getContext(), R.color.transparent_75_cc);
    protected final int themeColor = ContextCompat.getColor(getContext(), R.color.theme_color);
    private int lossColor = ContextCompat.getColor(getContext(), R.color.chart_loss_touched_color);
    private int holdTouchedColor = ContextCompat.getColor(getContext(), R.color.chart_hold_touched_color);
    private String ma1Text;
    private String ma2Text;
    private String ma3Text;
    private String bollMidText;
    private String bollTopText;
    private String bollBottomText;

    private LegendEntry[] maLegend;
    private LegendEntry[] bollLegend;
    private LegendEntry[] maAndBollLegend;
    /**
     * Legend for the MA+BOLL view: entry 0 carries the band values in indicator3Color and entry 1
     * the averages in indicator2Color, matching the colors set in showMaAndBollChart.
     */
    protected final LegendEntry[] legendEntries2 = new LegendEntry[]{
            new LegendEntry("", Legend.LegendForm.CIRCLE, 5f, 1f, null, indicator3Color),
            new LegendEntry("", Legend.LegendForm.CIRCLE, 5f, 1f, null, indicator2Color)
    };

    // 收盘价线
    private ArticleLineDataSet closeLineSet;

    // 最新价格线
    private LimitLine limitLine;
    /**
     * Newest quote; updateLastPrice writes the patched open, close, high and low back into it.
     */
    Quotes lastQuote;

    /**
     * Decimal count passed to NumberFormatUtil for every price text and axis label.
     */
    private int precision;

    public MasterChart(Context context) {
        this(context, null);
    }

    public MasterChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    /**
     * All constructors end here; the two shorter ones pass a null AttributeSet and a zero style.
     */
    public MasterChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // In the layout editor the context and data lists are not set up, so the other methods
        // must not be called there.
        if (isInEditMode()) {
            return;
        }
        this.context = context;
        initChartData();
    }

    /**
     * Builds the static legends, empty entry lists, the right-axis formatter and the selection
     * listener; it must run before setQuotes, which clears and fills these lists.
     */
    private void initChartData() {
        // 设置图例标签
        final String ma1Label = "MA(" + ma1Period + "," + ma2Period + "," + ma3Period + ")";
        final String bollLabel = "BOLL(" + bollPeriod + ")";
        final String mixMaBollLabel = bollLabel + "&" + ma1Label;

        // Each summary legend has a single text entry without a form, for example "MA(5,10,20)",
        // shown while nothing is selected.
        maLegend = new LegendEntry[]{
                new LegendEntry(ma1Label, Legend.LegendForm.NONE, 10f, 1f, null, axisTextColor)
        };

        bollLegend = new LegendEntry[]{
                new LegendEntry(bollLabel, Legend.LegendForm.NONE, 10f, 1f, null, axisTextColor)};

        maAndBollLegend = new LegendEntry[]{
                new LegendEntry(mixMaBollLabel, Legend.LegendForm.NONE, 10f, 1f, null, axisTextColor)
        };

        // Smaller legend offset used when nothing is selected; a selection raises it to 15.
        mLegend.setYOffset(10f);
        buyText = getContext().getString(R.string.buy);
        sellText = getContext().getString(R.string.sell);

        //设置BothMarkView
        markerView.setDrawType(AxisMode.BOTH);
        // Content insets in pixels; the right inset is markerOffset, leaving room for the marker
        // and axis labels.
        setViewPortOffsets(DensityUtils.dp2px(10), DensityUtils.dp2px(5), markerOffset, DensityUtils.dp2px(10f + 3));
        combinedData = new CombinedData();
        quotes = new ArrayList<>();
        closeEntries = new ArrayList<>();
        candleEntries = new ArrayList<>();

        // 均线
        ma1Values = new ArrayList<>();
        ma2Values = new ArrayList<>();
        ma3Values = new ArrayList<>();

        //BOLL线
        bollMidValues = new ArrayList<>();
        bollTopValues = new ArrayList<>();
        bollBottomValues = new ArrayList<>();

        // 右侧Y轴数值格式
        mAxisRight.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Right-axis labels use the same precision as the price texts.
                return NumberFormatUtil.format(precision, value);
            }
        });

        // 选中时更新图例中的指标数值
        setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            // On selection, publishes the candle at that bar and swaps the short legend for one
            // holding each indicator's value at that bar.
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                // Entry x is the bar index because every entry is created with x equal to its
                // position in the list.
                int pos = (int) e.getX();

                // A highlight may point past the candle list after the data shrank; nothing is
                // done then.
                if (candleEntries == null || candleEntries.size() - 1 < pos) {
                    return;
                }
                CandleEntry candleEntry = candleEntries.get(pos);
                // A DealActivity host receives CandleUpdate events and any other host receives
                // CandleEvent.
                if (getContext() instanceof DealActivity) {
                    Constants.bus.post(new CandleUpdate(candleEntry));
                } else {
                    Constants.bus.post(new CandleEvent(candleEntry));
                }

                // Only the three indicator views change the legend; line and candle views have it
                // disabled.
                if (chartType == ChartType.TYPE_MA) {
                    updateMaLegendText(e, pos);

                    indicator1Entry.label = "MA" + ma1Period + " " + ma1Text;
                    indicator2Entry.label = "MA" + ma2Period + " " + ma2Text;
                    indicator3Entry.label = "MA" + ma3Period + " " + ma3Text;

                    // Legend entries are compared by reference, so the custom legend is only set
                    // and recomputed once per switch rather than on every move.
                    if (mLegend.getEntries() != legendEntries) {
                        // getYOffset returns pixels, so it is compared with the converted 15 dp
                        // before resetting it.
                        if (Utils.convertDpToPixel(15f) != mLegend.getYOffset()) {
                            mLegend.setYOffset(15f);
                        }
                        mLegend.setCustom(legendEntries);
                        mLegendRenderer.computeLegend(mData);
                    }

                } else if (chartType == ChartType.TYPE_BOLL) {

                    updateBollLegendText(e, pos);
                    indicator1Entry.label = "UPPER " + bollTopText;
                    indicator2Entry.label = "MID " + bollMidText;
                    indicator3Entry.label = "LOWER " + bollBottomText;

                    if (mLegend.getEntries() != legendEntries) {
                        if (Utils.convertDpToPixel(15f) != mLegend.getYOffset()) {
                            mLegend.setYOffset(15f);
                        }
                        mLegend.setCustom(legendEntries);
                        mLegendRenderer.computeLegend(mData);
                    }

                } else if (chartType == ChartType.TYPE_MA_AND_BOLL) {
                    // The mixed view needs both texts, joined into the two entries of
                    // legendEntries2.
                    updateMaLegendText(e, pos);
                    updateBollLegendText(e, pos);
                    // Example: "UPPER 1.2345 MID 1.2300 LOWER 1.2255", with each number formatted
                    // to the chart precision.
                    legendEntries2[0].label = "UPPER " + bollTopText + " MID " + bollMidText + " LOWER " + bollBottomText;
                    legendEntries2[1].label = "MA" + ma1Period + " " + ma1Text + " MA " + ma2Period + " " + ma2Text + " MA " + ma3Period + " " + ma3Text;

                    if (mLegend.getEntries() != legendEntries2) {
                        if (Utils.convertDpToPixel(15f) != mLegend.getYOffset()) {
                            mLegend.setYOffset(15f);
                        }
                        mLegend.setCustom(legendEntries2);
                        mLegendRenderer.computeLegend(mData);
                    }
                }
            }

            // Restores the short legend and posts a null candle event so listeners can clear their
            // display.
            @Override
            public void onNothingSelected() {
                if (Utils.convertDpToPixel(10f) != mLegend.getYOffset()) {
                    mLegend.setYOffset(10f);
                }

                // Uses the stored context here while onValueSelected uses getContext(); both
                // compare the host with DealActivity.
                if (context instanceof DealActivity) {
                    Constants.bus.post(new CandleUpdate(null));
                } else {
                    Constants.bus.post(new CandleEvent(null));
                }

                // The short legend is only restored when the detailed one is currently set.
                if (chartType == ChartType.TYPE_MA) {//ma线
                    if (getLegend().getEntries() == legendEntries) {
                        mLegend.setCustom(maLegend);
                        mLegendRenderer.computeLegend(mData);
                    }
                } else if (chartType == ChartType.TYPE_BOLL) {//Boll线
                    if (getLegend().getEntries() == legendEntries) {
                        mLegend.setCustom(bollLegend);
                        mLegendRenderer.computeLegend(mData);
                    }
                } else if (chartType == ChartType.TYPE_MA_AND_BOLL) {//ma+boll线
                    if (getLegend().getEntries() == legendEntries2) {
                        mLegend.setCustom(maAndBollLegend);
                        mLegendRenderer.computeLegend(mData);
                    }
                }
            }
        });
    }

    /**
     * Finds the band values for bar pos, or "- -" when the bar is earlier than the first full
     * window or past the band lists. Example: period 26, pos 30 reads index 5; pos 20 gives 20 -
     * 25 < 0.
     */
    private void updateBollLegendText(Entry e, int pos) {
        if (e.getX() - (bollPeriod - 1) < 0 || bollBottomValues.size() - 1 < pos - (bollPeriod - 1) ||
                bollMidValues.size() - 1 < pos - (bollPeriod - 1) || bollTopValues.size() - 1 < pos - (bollPeriod - 1)) {
            bollTopText = "- -";
            bollMidText = "- -";
            bollBottomText = "- -";
        } else {
            bollTopText = NumberFormatUtil.format(precision, bollTopValues.get(pos - (bollPeriod - 1)).getY());
            bollMidText = NumberFormatUtil.format(precision, bollMidValues.get(pos - (bollPeriod - 1)).getY());
            bollBottomText = NumberFormatUtil.format(precision, bollBottomValues.get(pos - (bollPeriod - 1)).getY());
        }
    }

    // 更新多条均线图例
    private void updateMaLegendText(Entry e, int pos) {
        // Same lookup for each average separately. Example with period 5: pos 7 reads index 3, pos
        // 3 gives "- -" since 3 - 4 < 0.
        if (e.getX() - (ma1Period - 1) < 0 || ma1Values.size() - 1 < pos - (ma1Period - 1)) {
            ma1Text = "- -";
        } else {
            ma1Text = NumberFormatUtil.format(precision, ma1Values.get(pos - (ma1Period - 1)).getY());
        }
        if (e.getX() - (ma2Period - 1) < 0 || ma2Values.size() - 1 < pos - (ma2Period - 1)) {
            ma2Text = "- -";
        } else {
            ma2Text = NumberFormatUtil.format(precision, ma2Values.get(pos - (ma2Period - 1)).getY());
        }
        if (e.getX() - (ma3Period - 1) < 0 || ma3Values.size() - 1 < pos - (ma3Period - 1)) {
            ma3Text = "- -";
        } else {
            ma3Text = NumberFormatUtil.format(precision, ma3Values.get(pos - (ma3Period - 1)).getY());
        }
    }

    /**
     * Moves the newest bar to a live price: sets its close, widens high or low, and moves the
     * limit line. Requires setQuotes to have filled the lists and the context to be an Activity.
     */
    public void updateLastPrice(final String price) {
        // The cast requires an Activity context; a finishing host skips the update.
        if (getContext() == null || ((Activity) context).isFinishing()) {
            return;
        }
        if (StringUtils.isNotBlank(price)) {
            // Posted so the entries and limit line are only changed on the UI thread.
            post(new Runnable() {
                @Override
                public void run() {
                    // NumberUtils.toFloat returns 0 for text it cannot parse, so such a price
                    // becomes a zero close.
                    float lastPrice = NumberUtils.toFloat(price);

                    // The last entries of both lists are updated in place; get(size - 1) needs at
                    // least one bar.
                    Entry closeEntry = closeEntries.get(closeEntries.size() - 1);
                    CandleEntry candle = candleEntries.get(candleEntries.size() - 1);
                    candle.setClose(lastPrice);
                    float high = candle.getHigh();
                    float low = candle.getLow();
                    // A zero open means the bar had no price yet, so the first live price opens
                    // it.
                    if (candle.getOpen() == 0) { //开盘价为0
                        candle.setOpen(lastPrice);
                    }

                    // Example: high 10.5, low 10.1, price 10.7 sets high to 10.7 and leaves low.
                    if (lastPrice > high) {
                        candle.setHigh(lastPrice);
                    }
                    if (lastPrice < low) {
                        candle.setLow(lastPrice);
                    }
                    closeEntry.setY(lastPrice);
                    // The quote is kept in step so a later addQuote or indicator recalculation
                    // sees the patched values.
                    if (lastQuote != null) {
                        lastQuote.realmSet$o(String.valueOf(candle.getOpen()));
                        lastQuote.realmSet$c(String.valueOf(candle.getClose()));
                        lastQuote.realmSet$h(String.valueOf(candle.getHigh()));
                        lastQuote.realmSet$l(String.valueOf(candle.getLow()));
                    }

                    // The limit line has no public value setter, so the value is written through
                    // setLimitLineValue.
                    if (limitLine != null) {
                        limitLine.setLabel(NumberFormatUtil.format(precision, price));
                        setLimitLineValue(limitLine, Float.valueOf(lastPrice));
                    }
                    // Only a redraw is needed; indicators are not recalculated for a live price.
                    MasterChart.this.invalidate();
                }
            });
        }
    }

    /**
     * Appends one bar: recomputes all Bollinger bands, adds a close and candle entry at the next
     * index, extends each moving average by one point and moves the limit line to the new close.
     */
    public void addQuote(Quotes quote, String label) {
        if (quote == null || quotes == null || getContext() == null || ((Activity) context).isFinishing()) {
            return;
        }
        // quotes grows before the averages are computed, so the new close is already at index
        // current.
        lastQuote = quote;
        quotes.add(quote);
        // Bands are recomputed from all quotes on each call, refilling the three band lists.
        computeBollBands(quotes); /*计算布林线*/

        // The band data sets only exist after setQuotes, so a quote before that is stored but not
        // drawn.
        if (bollMidDataSet == null || bollTopDataSet == null || bollBottomDataSet == null) {
            return;
        }
        // The band lists were cleared and refilled, so they are handed to their data sets again.
        bollMidDataSet.setValues(bollMidValues);
        bollTopDataSet.setValues(bollTopValues);
        bollBottomDataSet.setValues(bollBottomValues);

        // The next bar index is the current candle count, the same x for the close and candle
        // entries.
        int current = candleDataSet.getEntryCount();
        closeLineSet.addEntry(new Entry(current, NumberUtils.toFloat(quote.realmGet$c()), label));
        candleDataSet.addEntry(new CandleEntry(current, NumberUtils.toFloat(quote.realmGet$h()), NumberUtils.toFloat(quote.realmGet$l()), NumberUtils.toFloat(quote.realmGet$o()), NumberUtils.toFloat(quote.realmGet$c()), label));
        // An average point is only added once at least one full period lies before this bar.
        if (current >= ma1Period && quotes != null && current < quotes.size()) {
            ma1DataSet.addEntry(computeNewMovingAverage(current, ma1Values, quote, ma1Period));
        }
        if (current >= ma2Period && quotes != null && current < quotes.size()) {
            ma2DataSet.addEntry(computeNewMovingAverage(current, ma2Values, quote, ma2Period));
        }
        if (current >= ma3Period && quotes != null && current < quotes.size()) {
            ma3DataSet.addEntry(computeNewMovingAverage(current, ma3Values, quote, ma3Period));
        }
        // Label and value both follow the new close.
        if (limitLine != null) {
            limitLine.setLabel(NumberFormatUtil.format(precision, quote.realmGet$c()));
            setLimitLineValue(limitLine, NumberUtils.toFloat(quote.realmGet$c()));
        }
        ((CombinedData) getData()).notifyDataChanged();
        notifyDataSetChanged();
        // Scrolls so the newest bar comes into view.
        moveViewToX(((CombinedData) getData()).getEntryCount());
    }

    // 计算新的MA均线点
    private Entry computeNewMovingAverage(int dataIndex, List<Entry> MaValues, Quotes quote, int maPeriod) {
        // Returns the average of the maPeriod closes ending at dataIndex, at x = dataIndex. With a
        // full previous average it slides the window; otherwise it sums the window directly.
        float sma;
        // Sliding step: the last average times the period is the previous window's sum. Example:
        // period 5, dataIndex 12: sum of closes 7..11, minus close 7, plus close 12.
        if (MaValues.size() >= maPeriod) {
            // 滑动窗口: 减去移出窗口的收盘价, 加上新的收盘价
            sma = maPeriod * MaValues.get(MaValues.size() - 1).getY() - NumberUtils.toFloat(quotes.get(dataIndex - maPeriod).realmGet$c()) + NumberUtils.toFloat(quote.realmGet$c());
        } else {
            // Direct sum over indices dataIndex - maPeriod + 1 to dataIndex; it needs dataIndex >=
            // maPeriod - 1.
            sma = 0;
            for (int i = dataIndex - maPeriod + 1; i <= dataIndex; i++) {
                sma += NumberUtils.toFloat(quotes.get(i).realmGet$c());
            }
        }
        // Dividing by the period turns the window sum back into the average.
        return new Entry(dataIndex, sma / maPeriod);
    }

    /**
     * Replaces all data: copies the quotes, moves the limit line to the last close, rebuilds the
     * candle and close entries and all indicators, then attaches the data sets for the current
     * chart type. label must hold a text for every quote.
     */
    public void setQuotes(List<Quotes> quotes, List<String> label) {
        // An empty or null list leaves the chart as it was.
        if (this.quotes == null || quotes == null || quotes.size() <= 0) {
            return;
        }
        if (lineData == null) {
            lineData = new LineData();
        }
        if (candleData == null) {
            candleData = new CandleData();
        }
        // The list is copied into the field, so later changes to the argument do not reach the
        // chart.
        this.quotes.clear();
        this.quotes.addAll(quotes);
        // The limit-line label uses the current precision, so setPrecision must come before this
        // call.
        String lastPrice = quotes.get(quotes.size() - 1).realmGet$c();
        updateLimitLine(lastPrice);
        // Entries must exist before the show methods add their data sets, and computeMaData must
        // run before the show methods color the average sets.
        buildCandleData(quotes, label);

        computeMaData(quotes);   //计算均线
        computeBollData(quotes); //计算布林线

        // Only the data sets of the current type stay in lineData and candleData; the others are
        // removed.
        if (chartType == ChartType.TYPE_LINE) {//分时 直线
            showLineChart();
        } else if (chartType == ChartType.TYPE_CANDLE) {  //k线图
            showCandleChart();
        } else if (chartType == ChartType.TYPE_MA) { //ma
            showMaChart();
        } else if (chartType == ChartType.TYPE_BOLL) { //boll
            showBollChart();
        } else if (chartType == ChartType.TYPE_MA_AND_BOLL) { //mix
            showMaAndBollChart();
        }

        // The first load hands combinedData to the chart; later loads only need a refresh because
        // the same data objects were changed in place.
        if (getData() == null) {
            combinedData.setData(candleData);
            combinedData.setData(lineData);
            setData(combinedData);
        } else {
            post(refreshRunnable);
        }
        // Reapplies the order-layer state and creates the layer on first use.
        setOrderLayerEnabled(showOrderLayer);
    }


    /*类型切换*/
    public void showLineChart() {
        // Line view: only the close line, no candles, averages or bands, and no legend. Like the
        // other show methods it needs setQuotes to have created the data objects.
        mLegend.setEnabled(false);
        if (!lineData.contains(closeLineSet)) {
            lineData.addDataSet(closeLineSet);
        }
        if (candleData.contains(candleDataSet)) {
            candleData.removeDataSet(candleDataSet);
        }
        removeMaDataSets();
        removeBollDataSets();
    }

    /**
     * Candle view: candles only, no legend.
     */
    public void showCandleChart() {
        mLegend.setEnabled(false);
        if (!candleData.contains(candleDataSet)) {
            candleData.addDataSet(candleDataSet);
        }
        if (lineData.contains(closeLineSet)) {
            lineData.removeDataSet(closeLineSet);
        }
        removeMaDataSets();
        removeBollDataSets();
    }

    /**
     * Candles plus the three averages, each in its own indicator color.
     */
    public void showMaChart() {
        mLegend.setEnabled(true);
        mLegend.setCustom(maLegend);
        if (!candleData.contains(candleDataSet)) {
            candleData.addDataSet(candleDataSet);
        }
        if (lineData.contains(closeLineSet)) {
            lineData.removeDataSet(closeLineSet);
        }
        removeBollDataSets();
        addMaDataSets();

        // Colors are set every time because the mixed view paints all averages in one color.
        ma1DataSet.setColor(indicator1Color);
        ma2DataSet.setColor(indicator2Color);
        ma3DataSet.setColor(indicator3Color);
    }


    /**
     * Candles plus the three bands, top, middle and bottom in the three indicator colors.
     */
    public void showBollChart() {
        mLegend.setEnabled(true);
        mLegend.setCustom(bollLegend);
        if (!candleData.contains(candleDataSet)) {
            candleData.addDataSet(candleDataSet);
        }
        if (lineData.contains(closeLineSet)) {
            lineData.removeDataSet(closeLineSet);
        }
        removeMaDataSets();
        addBollDataSets();
        bollTopDataSet.setColor(indicator1Color);
        bollMidDataSet.setColor(indicator2Color);
        bollBottomDataSet.setColor(indicator3Color);
    }

    /**
     * Candles with both indicator groups; each group shares one color so the two-entry legend can
     * describe it.
     */
    private void showMaAndBollChart() {
        mLegend.setEnabled(true);
        mLegend.setCustom(maAndBollLegend);
        if (!candleData.contains(candleDataSet)) {
            candleData.addDataSet(candleDataSet);
        }
        if (lineData.contains(closeLineSet)) {
            lineData.removeDataSet(closeLineSet);
        }
        addMaDataSets();
        addBollDataSets();

        // Bands use indicator3Color and averages indicator2Color, the colors of legendEntries2
        // entries 0 and 1.
        bollTopDataSet.setColor(indicator3Color);
        bollMidDataSet.setColor(indicator3Color);
        bollBottomDataSet.setColor(indicator3Color);

        ma1DataSet.setColor(indicator2Color);
        ma2DataSet.setColor(indicator2Color);
        ma3DataSet.setColor(indicator2Color);
    }

    /**
     * The three average sets are added and removed together, so the first one's presence stands
     * for all three; this keeps them from being added twice.
     */
    public void addMaDataSets() {
        if (!lineData.contains(ma1DataSet)) {
            lineData.addDataSet(ma1DataSet);
            lineData.addDataSet(ma2DataSet);
            lineData.addDataSet(ma3DataSet);
        }
    }

    /**
     * Same rule for the band sets, keyed on the top band.
     */
    public void addBollDataSets() {
        if (!lineData.contains(bollTopDataSet)) {
            lineData.addDataSet(bollTopDataSet); //boll top
            lineData.addDataSet(bollMidDataSet); //boll mid
            lineData.addDataSet(bollBottomDataSet);//boll bottom
        }
    }

    /**
     * Removes the average sets when they are attached.
     */
    public void removeMaDataSets() {
        if (lineData.contains(ma1DataSet)) {
            lineData.removeDataSet(ma1DataSet);
            lineData.removeDataSet(ma2DataSet);
            lineData.removeDataSet(ma3DataSet);
        }
    }

    /**
     * Removes the band sets when they are attached.
     */
    public void removeBollDataSets() {
        if (lineData.contains(bollTopDataSet)) {
            lineData.removeDataSet(bollTopDataSet);
            lineData.removeDataSet(bollMidDataSet);
            lineData.removeDataSet(bollBottomDataSet);
        }
    }
    /*类型切换*/

    // 构建蜡烛图数据
    private void buildCandleData(List<Quotes> quotes, List<String> label) {
        // Rebuilds both entry lists from the quotes, with x equal to the list index and the label
        // text attached to each entry.
        candleEntries.clear();
        closeEntries.clear();
        // Candle arguments are high, low, open and close in that order, as CandleEntry expects.
        for (int i = 0; i < quotes.size(); i++) {
            candleEntries.add(new CandleEntry(i, NumberUtils.toFloat(quotes.get(i).realmGet$h()),
                    NumberUtils.toFloat(quotes.get(i).realmGet$l()), NumberUtils.toFloat(quotes.get(i).realmGet$o()), NumberUtils.toFloat(quotes.get(i).realmGet$c()), label.get(i)));
            closeEntries.add(new Entry(i, NumberUtils.toFloat(quotes.get(i).realmGet$c()), label.get(i)));
        }
        //设置K线图的数据样式
        if (candleDataSet == null) {
            // The candle set is styled once; later calls only replace its values.
            candleDataSet = new CandleDataSet(candleEntries, "");
            //绘制高亮显示的指示线和选择K线Y轴坐标显示的位置
            candleDataSet.setHighlightEnabled(true);
            candleDataSet.setHighLightColor(grayColor);
            candleDataSet.setShadowColorSameAsCandle(true);//设置相同的晕影颜色

            candleDataSet.setShadowWidth(0.5f);
            candleDataSet.setDrawValues(false);
            candleDataSet.setValueTextColor(noDataTextColor);
            candleDataSet.setIncreasingColor(riseColor);
            candleDataSet.setDecreasingColor(dropColor);
            candleDataSet.setNeutralColor(noDataTextColor);
            candleDataSet.setIncreasingPaintStyle(Paint.Style.FILL);
            candleDataSet.setDecreasingPaintStyle(Paint.Style.FILL);
        } else {
            // Later loads keep the styled set and give it the rebuilt list.
            candleDataSet.setValues(candleEntries);
        }

        // The close line is created on the first load and reused afterwards; its circle settings
        // do not show while circles are off.
        if (closeLineSet == null) {
            closeLineSet = new ArticleLineDataSet(closeEntries, "");
            closeLineSet.setAxisDependency(YAxis.AxisDependency.LEFT);
            closeLineSet.setLineWidth(1.0f); //线的宽度
            closeLineSet.setDrawCircles(false);
            closeLineSet.setHighlightEnabled(true);
            closeLineSet.setHighLightColor(grayColor);
            closeLineSet.setDrawFilled(false);
            closeLineSet.setFillColor(Color.TRANSPARENT);
            closeLineSet.setColor(lineDataColor);
            closeLineSet.setDrawValues(false);//线上的值
            closeLineSet.setValueTextColor(noDataTextColor);//值得color
            closeLineSet.setCircleColor(ContextCompat.getColor(getContext(), R.color.chart_circle_color)); //线尾圆点的颜色
            closeLineSet.setCircleRadius(3f);//线尾圆点的大小
            closeLineSet.setDrawCircleHole(false);//是否允许圆点中间有空洞
        } else {
            closeLineSet.setValues(closeEntries);
        }
    }

    // 更新最新价格线
    private void updateLimitLine(String avg) {
        // Creates the dashed last-price line on first use and adds it to the right axis; later
        // calls only change its label and value.
        if (limitLine == null) {
            limitLine = new LimitLine(NumberUtils.toFloat(avg), NumberFormatUtil.format(precision, avg));
            limitLine.setTextSize(9f);
            limitLine.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            limitLine.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
            limitLine.setLineColor(limitLineColor);
            limitLine.setLineWidth(0.5f);
            limitLine.setTextStyle(Paint.Style.FILL);
            limitLine.enableDashedLine(10f, 10f, 10f);
            // The line is added to the axis once, so repeated loads keep one limit line.
            mAxisRight.addLimitLine(limitLine);
        } else {
            // Reuse goes through reflection because LimitLine offers no setter for its value.
            limitLine.setLabel(NumberFormatUtil.format(precision, avg));
            setLimitLineValue(limitLine, NumberUtils.toFloat(avg));
        }
    }

    // 计算MA数据
    private void computeMaData(List<Quotes> quotes) {
        // Clears and refills the three average lists, then creates their data sets or gives them
        // the new lists.
        ma1Values.clear();
        ma2Values.clear();
        ma3Values.clear();
        computeMovingAverages(quotes, ma1Values, ma2Values, ma3Values, ma1Period, ma2Period, ma3Period);
        // Data sets are built once with their indicator color; showMaChart and showMaAndBollChart
        // recolor them.
        if (ma1DataSet == null) {
            ma1DataSet = createLineDataSet(ma1Values, "MA(" + ma1Period + ")", indicator1Color);
        } else
            ma1DataSet.setValues(ma1Values);

        if (ma2DataSet == null) {
            ma2DataSet = createLineDataSet(ma2Values, "MA(" + ma2Period + ")", indicator2Color);
        } else
            ma2DataSet.setValues(ma2Values);

        if (ma3DataSet == null) {
            ma3DataSet = createLineDataSet(ma3Values, "MA(" + ma3Period + ")", indicator3Color);
        } else
            ma3DataSet.setValues(ma3Values);
    }

    // 计算BOLL数据
    private void computeBollData(List<Quotes> quotes) {
        // Band lists are refilled first, then each data set is created or given its list.
        computeBollBands(quotes);
        if (bollTopDataSet == null) {
            bollTopDataSet = createLineDataSet(bollTopValues, "BollTop DataSet", indicator1Color);
        } else {
            bollTopDataSet.setValues(bollTopValues);
        }
        if (bollMidDataSet == null) {
            bollMidDataSet = createLineDataSet(bollMidValues, "BollMid DataSet", indicator2Color);
        } else {
            bollMidDataSet.setValues(bollMidValues);
        }
        if (bollBottomDataSet == null) {
            bollBottomDataSet = createLineDataSet(bollBottomValues, "BollBtm DataSet", indicator3Color);
        } else {
            bollBottomDataSet.setValues(bollBottomValues);
        }
    }

    // 创建LineDataSet
    private LineDataSet createLineDataSet(List<Entry> entries, String label, int color) {
        // Shared style for indicator lines: left axis, straight segments, thin, no circles, values
        // or highlight.
        LineDataSet dataSet = new LineDataSet(entries, label);
        dataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        dataSet.setMode(LineDataSet.Mode.LINEAR); //直线模式
        dataSet.setLineWidth(0.7f);
        dataSet.setDrawCircles(false);
        dataSet.setHighlightEnabled(false);
        dataSet.setColor(color);
        dataSet.setDrawValues(false);
        dataSet.setCubicIntensity(1f);
        return dataSet;
    }

    // 计算均线数据
    private void computeMovingAverages(List<Quotes> quotes, List<Entry> ma1Values, List<Entry> ma2Values,
                                       List<Entry> ma3Values, int period1, int period2, int period3) {
        // Running sums for three simple averages in one pass over the closes. An entry at x = i is
        // added once i reaches period - 1, so list index k belongs to bar k + period - 1.
        float sum1 = 0;
        float sum2 = 0;
        float sum3 = 0;

        for (int i = 0; i < quotes.size(); i++) {
            sum1 += NumberUtils.toFloat(quotes.get(i).realmGet$c());
            sum2 += NumberUtils.toFloat(quotes.get(i).realmGet$c());
            sum3 += NumberUtils.toFloat(quotes.get(i).realmGet$c());

            // From the first full window each sum covers exactly the last period closes.
            if (i >= period1 - 1) {
                // After the first full window the close that just left the window is subtracted.
                // Example with period 3: at i = 3 close 0 is removed, leaving closes 1..3.
                if (i > period1 - 1) {
                    sum1 -= NumberUtils.toFloat(quotes.get(i - period1).realmGet$c());
                }
                float sma1 = sum1 / period1;
                ma1Values.add(new Entry(i, sma1));
            }

            if (i >= period2 - 1) {
                if (i > period2 - 1) {
                    sum2 -= NumberUtils.toFloat(quotes.get(i - period2).realmGet$c());
                }
                float sma2 = sum2 / period2;
                ma2Values.add(new Entry(i, sma2));
            }

            if (i >= period3 - 1) {
                if (i > period3 - 1) {
                    sum3 -= NumberUtils.toFloat(quotes.get(i - period3).realmGet$c());
                }
                float sma3 = sum3 / period3;
                ma3Values.add(new Entry(i, sma3));
            }
        }
    }

    //boll
    private void computeBollBands(List<Quotes> quotes) {
        // Bollinger bands: for each full window of bollPeriod closes the middle is the mean and
        // the bands are mean plus and minus two population standard deviations.
        bollMidValues.clear();
        bollTopValues.clear();
        bollBottomValues.clear();

        float sma = 0;
        float sd;

        for (int i = 0; i < quotes.size(); i++) {
            // sma holds the window sum, not the average; it becomes the mean after the division
            // below.
            sma += NumberUtils.toFloat(quotes.get(i).realmGet$c());
            if (i >= bollPeriod - 1) {
                if (i > bollPeriod - 1) {
                    sma -= NumberUtils.toFloat(quotes.get(i - bollPeriod).realmGet$c());
                }
                // The first band point appears at i = bollPeriod - 1, index 25 with a period of
                // 26.
                float mean = sma / bollPeriod;

                // Variance is summed over the current window again for every bar, so one call
                // costs quotes times bollPeriod steps.
                float varianceSum = 0;
                for (int k = i + 1 - bollPeriod; k <= i; k++) {
                    varianceSum += (float) Math.pow(NumberUtils.toFloat(quotes.get(k).realmGet$c()) - mean, 2);
                }
                // Divides by the period, not period - 1, giving the population deviation.
                sd = (float) Math.sqrt(varianceSum / bollPeriod);

                // Example: mean 100 and deviation 1.5 give top 103, bottom 97 and middle 100.
                bollTopValues.add(new Entry(i, mean + 2 * sd));
                bollBottomValues.add(new Entry(i, mean - 2 * sd));
                bollMidValues.add(new Entry(i, mean));
            }
        }
    }

    /**
     * Switches the data sets for the new type and posts a refresh. The show methods use the data
     * objects made in setQuotes, so the chart needs data before this is called.
     */
    public void setChartType(ChartType type) {
        chartType = type;
        switch (type) {
            case TYPE_LINE:
                showLineChart();
                post(refreshRunnable);
                break;
            case TYPE_CANDLE:
                showCandleChart();
                post(refreshRunnable);
                break;
            case TYPE_MA:
                showMaChart();
                post(refreshRunnable);
                break;
            case TYPE_BOLL:
                showBollChart();
                post(refreshRunnable);
                break;
            case TYPE_MA_AND_BOLL:
                showMaAndBollChart();
                post(refreshRunnable);
                break;
        }
    }


    // 设置价格的精度
    public void setPrecision(int precision) {
        // Stored only; texts already built keep their old precision until they are rebuilt.
        this.precision = precision;
    }

    public int getPrecision() {
        return precision;
    }

    public LimitLine getLimitLine() {
        return limitLine;
    }

    /**
     * Cached reflective handle to LimitLine's private value field, looked up once.
     */
    private Field limitField;

    /**
     * Writes a new value into an existing LimitLine through reflection; any exception is caught
     * and ignored, leaving the old value in place.
     */
    private void setLimitLineValue(LimitLine limitLine, float value) {
        try {
            if (limitField == null) {
                // getDeclaredField only finds fields declared by LimitLine itself.
                limitField = limitLine.getClass().getDeclaredField("mLimit");
                limitField.setAccessible(true);
            }
            // Autoboxing turns the float into a Float for Field.set.
            limitField.set(limitLine, value);
        } catch (Exception e) {
        }
    }

    public ChartType getChartType() {
        return chartType;
    }

    @Override
    public void applySkin() {
        super.applySkin();

    }

    /**
     * Position lines and the order layer are painted after the chart so they appear above the
     * candles.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawPositionLines(canvas);
        drawOrderLayer(canvas);
    }

    /**
     * Stores the position and rebuilds its label and the percent and amount texts of the profit
     * and loss lines; a null or flat position clears the hold line.
     */
    public void setHold(WildDogDataModel.Holds hold) {
        this.hold = hold;
        double holdQty = 0;
        if (hold != null) {
            holdQty = hold.getRealQty();
        }
        // Scale and minimum quantity are taken from the hold before the drag check so they stay
        // current during a drag.
        if (hold != null) {
            precisionScale = hold.getSiScale();
            minQty = MathUtils.divide(1, hold.si);
        }
        // The rate is only fetched while it is still zero.
        if (usdRate == 0) {
            usdRate = getUsdRate();
        }

        // While the hold line is dragged its price and text come from the finger, so updates here
        // would overwrite them.
        if (draggingHold) return;
        if (hold != null && holdQty != 0) {
            // holdPrice is parsed back from the formatted text so the line sits at the displayed,
            // rounded price.
            String price = NumberFormatUtil.format(precision, hold.avg_px);
            holdPrice = NumberUtils.toDouble(price);

            // Signed profit with two decimals, for example "+12.50".
            String amount = NumberFormatUtil.formatSigned(true, 2, hold.getProfit());

            if (holdQty > 0) {
                holdText = buyText + ": " + hold.getRealQtyStr() + " 平均价: " + price + " 盈亏: $" + amount;
            } else {
                holdText = sellText + ": " + hold.getRealQtyStr() + " 平均价: " + price + " 盈亏: $" + amount;
            }
            // The landscape texts are only refreshed for lines that already have a price.
            if (!portrait && profitPrice != 0) {
                profitPercentText = NumberFormatUtil.format(2,
                        MathUtils.divide(MathUtils.multiply(Math.abs(MathUtils.subtract(profitPrice, hold.avg_px)), 100), hold.avg_px));
                profitAmountText = NumberFormatUtil.format(2, MathUtils.multiply(MathUtils.subtract(profitPrice,
                        hold.avg_px), holdQty, usdRate));
            }

            if (!portrait && lossPrice != 0) {
                lossPercentText = NumberFormatUtil.format(2, MathUtils.divide(MathUtils.multiply(Math.abs(MathUtils.subtract(lossPrice, hold.avg_px)),
                        100), hold.avg_px));
                lossAmountText = NumberFormatUtil.format(2, MathUtils.multiply(MathUtils.subtract(lossPrice, hold.avg_px),
                        holdQty, usdRate));
            }
        } else {
            // The hold rect is parked at -1, making it empty so touches cannot start a hold drag.
            holdPrice = 0;
            holdText = null;
            if (holdRect != null) {
                holdRect.bottom = -1;
                holdRect.top = -1;
            }
        }
        invalidate();
    }

    /**
     * Computes the pixel positions and rects of the hold, profit and loss lines, then draws
     * highlights and labels; nothing is drawn without a non-zero position and hold price.
     */
    private void drawPositionLines(Canvas canvas) {
        // holdPrice is zero when setHold found no position.
        if (hold != null && hold.qty != 0 && holdPrice != 0) {
            // During a hold drag the finger decides the pixel, not the price.
            if (!draggingHold) {
                holdLineYPixel = (float) mAxisRendererRight.getTransformer().getPixelForValues(0, (float) holdPrice).y;
            }
            // The limit line's pixel is refreshed on every draw so the hold drag bounds follow
            // scrolling and zoom.
            if (limitLine != null) {
                limitLineY = (float) mAxisRendererRight.getTransformer().getPixelForValues(0, limitLine.getLimit()).y;
            }
            // First draw with a position sets up the paint and measurements; holdRect is created
            // here while limitLabelHeight is still zero, and is resized with padding further down
            // the same draw.
            if (limitPaint == null) {
                float defaultLineWidth = DensityUtils.dp2px(0.5f);
                float defaultTextSize = DensityUtils.dp2px(9f);
                holdRect = new RectF(getContentRect().left, holdLineYPixel - limitLabelHeight,
                        getContentRect().right, holdLineYPixel);
                if (profitRect == null) {
                    profitRect = new RectF(getContentRect().left, profitLineTop,
                            getContentRect().right, profitLineY);
                }
                if (lossRect == null) {
                    lossRect = new RectF(getContentRect().left, lossLineTop,
                            getContentRect().right, lossLineY);
                }
                limitPaint = new Paint();
                limitPaint.setAntiAlias(true);
                limitPaint.setStrokeWidth(defaultLineWidth);
                limitPaint.setTextSize(defaultTextSize);
                limitPaint.setStyle(Paint.Style.FILL);
                setLayerType(View.LAYER_TYPE_SOFTWARE, null);

                // labelInset is 4 dp plus 5 pixels; labelX is the right edge for right-aligned
                // profit and loss text.
                labelPadding = DensityUtils.dp2px(5f);
                rectPadding = labelPadding;
                labelInset = DensityUtils.dp2px(4f) + 5;
                labelX = getContentRect().right - labelInset;
                // Example: 9 dp text and 5 dp padding make a 14 dp label band above each line.
                limitLabelHeight = defaultTextSize + labelPadding;
                Logger.logDebug("MasterChart", "onDraw: limitLableHeight= " + limitLabelHeight);
            }

            // Pixel positions are only recomputed from prices while nothing is dragged; during a
            // drag onTouchEvent owns them.
            if (!draggingHold && !draggingProfit && !draggingLoss) {
                holdLineY = holdLineYPixel;
                if (holdRect != null) {
                    holdRect.bottom = holdLineY + rectPadding;
                    holdRect.top = holdLineY - limitLabelHeight - rectPadding;
                }
                // The profit line is placed when it is shown or an order exists; in portrait it is
                // skipped.
                if (!portrait && (showProfitLimit || profitLimitValue != 0)) {
                    profitLineY = (float) getPixelForValues(0, (float) profitPrice, YAxis.AxisDependency.RIGHT).y;
                    // Example: content top 20, label height 17, a price above the chart gives y 37
                    // so the label stays visible; prices below the chart sit on the bottom edge.
                    if (clampLines) {
                        if (profitLineY > getContentRect().bottom) {
                            profitLineY = getContentRect().bottom;
                        } else if (profitLineY - limitLabelHeight < getContentRect().top) {
                            profitLineY = getContentRect().top + limitLabelHeight;
                        }
                    }

                    // The label band lies directly above the line, and the rect adds rectPadding
                    // on both sides.
                    profitLineTop = profitLineY - limitLabelHeight;
                    if (profitRect != null) {
                        profitRect.bottom = profitLineY + rectPadding;
                        profitRect.top = profitLineTop - rectPadding;
                    }
                }

                // Same placement and clamping for the stop-loss line.
                if (!portrait && (showLossLimit || lossLimitValue != 0)) {
                    lossLineY = (float) getPixelForValues(0, (float) lossPrice, YAxis.AxisDependency.RIGHT).y;
                    if (clampLines) {
                        if (lossLineY > getContentRect().bottom) {
                            lossLineY = getContentRect().bottom;
                        } else if (lossLineY - limitLabelHeight < getContentRect().top) {
                            lossLineY = getContentRect().top + limitLabelHeight;
                        }
                    }
                    lossLineTop = lossLineY - limitLabelHeight;
                    if (lossRect != null) {
                        lossRect.top = lossLineTop - rectPadding;
                        lossRect.bottom = lossLineY + rectPadding;
                    }
                }
            }
            // Highlights are drawn first so the label text and lines stay on top.
            drawAdjustHighlights(canvas);
            drawPositionLabels(canvas);
        }
    }

    /**
     * Fills the rect of the line selected by adjustType; only one type can match, so at most one
     * rect is filled.
     */
    private void drawAdjustHighlights(Canvas canvas) {
        if (!portrait) {
            limitPaint.setColor(transparentColor);
        }
        // Without an adjust type no highlight is drawn, and touch cannot start a drag either.
        if (adjustType != null) {
            if (adjustType == PositionAdjustType.ADJUST_HOLD && holdRect != null) {
                canvas.drawRect(holdRect, limitPaint);
            }
            if (adjustType == PositionAdjustType.ADJUST_PROFIT && profitRect != null) {
                canvas.drawRect(profitRect, limitPaint);
            }
            if (adjustType == PositionAdjustType.ADJUST_LOSS && lossRect != null) {
                canvas.drawRect(lossRect, limitPaint);
            }
        }
    }

    /**
     * Draws the hold text and line, then the profit and loss labels right-aligned at labelX, each
     * text sitting labelPadding above its line.
     */
    private void drawPositionLabels(Canvas canvas) {
        if (hold != null) {
            limitPaint.setTextAlign(Paint.Align.LEFT);
            // The hold line uses the dragged color while moving, otherwise long and short
            // positions use themeColor and lossColor.
            if (draggingHold) {
                limitPaint.setColor(holdTouchedColor);
            } else {
                limitPaint.setColor(hold.qty > 0 ? themeColor : lossColor);
            }
            // holdText is null after a flat position, so nothing of the hold is drawn then.
            if (StringUtils.isNotBlank(holdText)) {
                canvas.drawText(holdText, getContentRect().left + labelInset,
                        holdLineY - labelPadding, limitPaint);
                canvas.drawLine(getContentRect().left, holdLineY, getContentRect().right, holdLineY, limitPaint);
            }

            // The line is drawn even when its text is blank; only the text needs a price.
            if (showProfitLimit) {
                limitPaint.setTextAlign(Paint.Align.RIGHT);
                limitPaint.setColor(themeColor);
                if (StringUtils.isNotBlank(profitPriceText)) {
                    canvas.drawText("止盈均价: " + profitPriceText + "（" +
                            profitPercentText + "%）" + " $" + profitAmountText, labelX,
                            profitLineY - labelPadding, limitPaint);
                }
                canvas.drawLine(getContentRect().left, profitLineY, getContentRect().right, profitLineY, limitPaint);
            }

            if (showLossLimit) {
                limitPaint.setTextAlign(Paint.Align.RIGHT);
                limitPaint.setColor(lossColor);
                if (StringUtils.isNotBlank(lossPriceText)) {
                    canvas.drawText("止损均价: " + lossPriceText + "（" +
                            lossPercentText + "%）" + " $" + lossAmountText, labelX,
                            lossLineY - labelPadding, limitPaint);
                }
                canvas.drawLine(getContentRect().left, lossLineY, getContentRect().right, lossLineY, limitPaint);
            }
        }
    }

    /**
     * Passes every event to the order layer, then handles line dragging when a position exists in
     * landscape; otherwise only article taps and the chart's own gestures are handled.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The order layer sees the event before any drag handling and does not stop it from
        // reaching the rest.
        dispatchOrderTouch(event);
        touchX = event.getX();
        touchY = event.getY();
        // No position, no limit line, or portrait: line dragging is off.
        if (hold == null || hold.qty == 0 || limitLine == null || portrait) {
            handleArticleTouch(event);
            return super.onTouchEvent(event);
        }
        // Signed quantity: positive means long, negative short; direction checks below use its
        // sign.
        double holdQty = hold.getRealQty(); //持仓量
        // On ACTION_DOWN at most one drag starts, and only for the line that adjustType selects
        // and whose rect contains the finger.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            dragStartY = touchY;
            // profitRect may still be null before the first draw with a position; isPointInRect
            // treats null as a miss.
            if (adjustType != null && adjustType == PositionAdjustType.ADJUST_PROFIT && isPointInRect(profitRect, touchX, touchY)) {
                draggingProfit = true;
                setDragEnabled(false);
                // Any crosshair highlight is cleared and chart panning and highlight-per-drag are
                // turned off so the finger only moves the line.
                if (valuesToHighlight()) {
                    highlightValue(null, true);
                }
                setHighlightPerDragEnabled(false);
                // Offset between line and finger, kept for the whole gesture.
                dragOffset = profitLineY - dragStartY;
                invalidate();
            } else if (adjustType != null && adjustType == PositionAdjustType.ADJUST_LOSS && isPointInRect(lossRect, touchX, touchY)) {
                draggingLoss = true;
                setDragEnabled(false);
                if (valuesToHighlight()) {
                    highlightValue(null, true);
                }
                setHighlightPerDragEnabled(false);
                dragOffset = lossLineY - dragStartY;
                invalidate();
            } else if (adjustType != null && adjustType == PositionAdjustType.ADJUST_HOLD && isPointInRect(holdRect, touchX, touchY)) {
                draggingHold = true;
                setDragEnabled(false);
                if (valuesToHighlight()) {
                    highlightValue(null, true);
                }
                setHighlightPerDragEnabled(false);
                dragOffset = holdLineY - dragStartY;
                invalidate();
            }
        } else {
            // Every later event, moves and the release alike, first moves the dragged line, then
            // ACTION_UP opens the dialog.
            if (draggingHold) {
                // The hold line may only move between the average price and the last price. Larger
                // y is lower on screen, so with the last price at or above the average the
                // average's pixel is the lower limit.
                if (limitLine.getLimit() >= hold.avg_px) {
                    maxLineY = (float) mAxisRendererRight.getTransformer().getPixelForValues(0, (float) hold.avg_px).y;
                    minLineY = limitLineY;
                } else {
                    maxLineY = limitLineY;
                    minLineY = (float) mAxisRendererRight.getTransformer().getPixelForValues(0, (float) hold.avg_px).y;
                }
                // Range clamp first, then the content-rect clamp that keeps the label visible.
                holdLineY = touchY + dragOffset;
                if (holdLineY > maxLineY) {
                    holdLineY = maxLineY;
                } else if (holdLineY < minLineY) {
                    holdLineY = minLineY;
                }
                // The content clamp runs after the range clamp, so the line can end outside the
                // range near the edges; the release check then resets it.
                if (holdLineY > getContentRect().bottom) {
                    holdLineY = getContentRect().bottom;
                } else if (holdLineY - limitLabelHeight < getContentRect().top) {
                    holdLineY = getContentRect().top + limitLabelHeight;
                }
                holdLineYPixel = holdLineY;
                if (holdRect != null) {
                    holdRect.bottom = holdLineY + rectPadding;
                    holdRect.top = holdLineY - limitLabelHeight - rectPadding;
                }
                // Converts the line's pixel back to a price on the right axis; this becomes the
                // proposed average price.
                MPPointD pos = getValuesByTouchPoint(touchX, holdLineYPixel, YAxis.AxisDependency.RIGHT);
                holdPrice = pos.y;
                adjustPriceText = NumberFormatUtil.format(precision, holdPrice);
                holdText = "调整价: " + adjustPriceText;
            }

            // Profit line: a long position keeps it on or above the average price, a short
            // position on or below it.
            if (draggingProfit) {
                profitLineY = touchY + dragOffset;
                float limitY = (float) mAxisRendererRight.getTransformer().
                        getPixelForValues(0, (float) hold.avg_px).y;
                // Short position: y may not go above the average's pixel, so the price stays at or
                // below the average.
                if (holdQty < 0) {
                    if (profitLineY <= limitY) {
                        profitLineY = limitY;
                    }
                } else {
                    if (profitLineY >= limitY) {
                        profitLineY = limitY;
                    }
                }
                // Same content clamp as drawPositionLines.
                if (profitLineY > getContentRect().bottom) {
                    profitLineY = getContentRect().bottom;
                } else if (profitLineY - limitLabelHeight < getContentRect().top) {
                    profitLineY = getContentRect().top + limitLabelHeight;
                }

                profitLineTop = profitLineY - limitLabelHeight;
                if (profitRect != null) {
                    profitRect.top = profitLineTop - rectPadding;
                    profitRect.bottom = profitLineY + rectPadding;
                }

                // Price is read at the content's left edge; only y matters for the price.
                MPPointD pos = getValuesByTouchPoint(getContentRect().left, profitLineY, YAxis.AxisDependency.RIGHT);
                profitPrice = pos.y;
                profitPriceText = NumberFormatUtil.format(precision, profitPrice);
                profitPercentText = NumberFormatUtil.format(2,
                        MathUtils.divide(MathUtils.multiply(Math.abs(MathUtils.subtract(profitPrice, hold.avg_px)), 100), hold.avg_px));
                profitAmountText = NumberFormatUtil.format(2, MathUtils.multiply(MathUtils.subtract(profitPrice, hold.avg_px),
                        holdQty, usdRate));
            }
            // Loss line: the mirror of the profit rule, below the average for a long position and
            // above for a short one.
            if (draggingLoss) {
                lossLineY = touchY + dragOffset;
                float limitY = (float) mAxisRendererRight.getTransformer()
                        .getPixelForValues(0, (float) hold.avg_px).y;
                // Long position: y may not go above the average's pixel, so the stop stays at or
                // below it.
                if (holdQty > 0) {
                    if (lossLineY <= limitY) {
                        lossLineY = limitY;
                    }
                } else {
                    if (lossLineY >= limitY) {
                        lossLineY = limitY;
                    }
                }
                if (lossLineY > getContentRect().bottom) {
                    lossLineY = getContentRect().bottom;
                } else if (lossLineY - limitLabelHeight < getContentRect().top) {
                    lossLineY = getContentRect().top + limitLabelHeight;
                }
                lossLineTop = lossLineY - limitLabelHeight;
                if (lossRect != null) {
                    lossRect.top = lossLineTop - rectPadding;
                    lossRect.bottom = lossLineY + rectPadding;
                }
                MPPointD pos = getValuesByTouchPoint(getContentRect().left, lossLineY, YAxis.AxisDependency.RIGHT);
                // The price passes through float before it is stored.
                lossPrice = (float) pos.y;
                lossPriceText = NumberFormatUtil.format(precision, lossPrice);
                if (hold != null) {
                    lossPercentText = NumberFormatUtil.format(2,
                            MathUtils.divide(MathUtils.multiply(Math.abs(MathUtils.subtract(lossPrice, hold.avg_px)), 100), hold.avg_px));
                    lossAmountText = NumberFormatUtil.format(2, MathUtils.multiply(MathUtils.subtract(lossPrice, hold.avg_px),
                            holdQty, usdRate));
                }
            }

            // The release builds the dialog once, fills it for the dragged line and shows it when
            // the price passes the checks; endDrag runs afterwards in every case except the early
            // returns.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // Both buttons share actionClickListener, which tells them apart by view id.
                if (adjustDialog == null) {
                    adjustDialog = new Dialog(getContext(), R.style.DialogStyle);
                    adjustDialog.setContentView(R.layout.modifi_profit_and_loss_view);
                    adjustContainer = adjustDialog.findViewById(R.id.ll_view);
                    titleView = (TextView) adjustDialog.findViewById(R.id.tv_title);
                    modifyPriceView = (TextView) adjustDialog.findViewById(R.id.tv_modifi_price);
                    qtyView = (TextView) adjustDialog.findViewById(R.id.tv_qty);
                    profitLossView = (TextView) adjustDialog.findViewById(R.id.tv_profit_and_loss);
                    holdContentView = (TextView) adjustDialog.findViewById(R.id.tv_hold_content);
                    remindView = (TextView) adjustDialog.findViewById(R.id.tv_remind);
                    TextView cancleView = (TextView) adjustDialog.findViewById(R.id.tv_cancle);
                    TextView trueView = (TextView) adjustDialog.findViewById(R.id.tv_true);

                    cancleView.setOnClickListener(actionClickListener);
                    trueView.setOnClickListener(actionClickListener);
                }

                // The take-profit dialog hides the hold text and shows the price, quantity and
                // amount rows.
                if (draggingProfit) {
                    holdContentView.setVisibility(GONE);
                    adjustContainer.setVisibility(VISIBLE);

                    // The submitted price is the rounded, displayed text, not the raw pixel price.
                    editedPrice = NumberUtils.toDouble(profitPriceText);
                    actionType = actionProfitType;
                    editedQty = Math.abs(holdQty);
                    // Direction check and order type; null means a toast already explained the
                    // problem.
                    OrderConstants.OrderType orderType = getAdjustResult(true);
                    // An invalid direction has already shown a toast, so the dialog is not shown
                    // and the drag state is reset before returning.
                    if (orderType == null) {
                        endDrag();
                        return super.onTouchEvent(event);
                    }
                    // LIMIT or SAVELIMIT only changes the title here; the type itself is
                    // recomputed when the user confirms.
                    if (orderType == OrderConstants.OrderType.LIMIT) {
                        titleView.setText("止盈");
                    }
                    if (orderType == OrderConstants.OrderType.SAVELIMIT) {
                        titleView.setText("保本止盈");
                    }
                    modifyPriceView.setText(NumberFormatUtil.toStyledText("止盈价: " + profitPriceText
                            + "（" + profitPercentText + "%）"));
                    qtyView.setText(NumberFormatUtil.toStyledText("止盈数量: " + NumberFormatUtil.scale(precisionScale,
                            editedQty).toString()));
                    profitLossView.setText(NumberFormatUtil.toStyledText("止盈金额: " + profitAmountText));
                    remindView.setText("注意: 修改订单将会取消该产品其它止盈单");

                    // checkProfitPrice returns true when it rejected the price and showed a toast,
                    // so the dialog only opens for an accepted price.
                    if (!checkProfitPrice()) {
                        adjustDialog.show();
                    }
                } else if (draggingLoss) {
                    // Stop-loss dialog, built the same way as the take-profit one.
                    holdContentView.setVisibility(GONE);
                    adjustContainer.setVisibility(VISIBLE);

                    editedPrice = NumberUtils.toDouble(lossPriceText);
                    actionType = actionLossType;
                    editedQty = Math.abs(holdQty);

                    // Null again means the direction was rejected with a toast.
                    OrderConstants.OrderType orderType = getAdjustResult(false);
                    if (orderType == null) {
                        endDrag();
                        return super.onTouchEvent(event);
                    }

                    if (orderType == OrderConstants.OrderType.STOP) {
                        titleView.setText("止损");
                    }

                    if (orderType == OrderConstants.OrderType.SAVESTOP) {
                        titleView.setText("保本止损");
                    }
                    modifyPriceView.setText(NumberFormatUtil.toStyledText("止损价: " + lossPriceText + "（" + lossPercentText + "%）"));
                    qtyView.setText(NumberFormatUtil.toStyledText("止损数量:  " + NumberFormatUtil.scale(precisionScale,
                            editedQty).toString()));
                    profitLossView.setText(NumberFormatUtil.toStyledText("止损金额: " + lossAmountText));
                    remindView.setText("注意: 修改订单将会取消该产品其它止损单");
                    // Opens only when checkStopPrice accepts the price.
                    if (!checkStopPrice()) {
                        adjustDialog.show();
                    }
                } else if (draggingHold) {
                    // The hold dialog shows only the text row that proposes how much to add.
                    adjustContainer.setVisibility(GONE);
                    holdContentView.setVisibility(VISIBLE);

                    // Same as profit and loss: the displayed text is what gets used.
                    editedPrice = NumberUtils.toDouble(adjustPriceText);
                    actionType = actionHoldType;
                    // A line that ended outside the allowed range, or a price equal to the
                    // formatted average, needs no order, so the view is restored instead.
                    if (holdLineY < minLineY || holdLineY > maxLineY
                            || StringUtils.equals(adjustPriceText, NumberFormatUtil.format(precision, hold.avg_px))) {
                        resetAdjust();
                    } else {
                        // Quantity to add at market so the average becomes the target: Q(target -
                        // avg) / (market - target). Example: long 10 at 100, ask 90, target 95
                        // gives |-50 / -5| = 10, and (1000 + 900) / 20 = 95.
                        editedQty = Math.abs(MathUtils.divide(MathUtils.multiply(MathUtils.subtract(editedPrice,
                                hold.avg_px), holdQty), MathUtils.subtract(holdQty > 0 ? askPrice : bidPrice, editedPrice)));
                        // Raised to the minimum tradable quantity.
                        if (editedQty < minQty) {
                            editedQty = minQty;
                        }
                        holdContentView.setText(NumberFormatUtil.toStyledText("若希望将平均价调整为:  "
                                + adjustPriceText + "，您还需要加仓" + NumberFormatUtil.scale(precisionScale, editedQty)
                                .toString() + "个"));
                        // Shows the usable balance from the application object.
                        remindView.setText(NumberFormatUtil.toStyledText("可用余额: " + SolbeTiaApplication.getInstance().getUsableBalance()));
                        adjustDialog.show();
                    }
                }

                // Drag state and normal chart gestures are reset on ACTION_UP.
                endDrag();
            }
        }
        // Article taps are handled after the drag logic for every event that reaches here.
        handleArticleTouch(event);
        return super.onTouchEvent(event);
    }

    /** Ends a line drag: no line is dragged any more and the chart's own drag and highlight come back. */
    private void endDrag() {
        // Called on every release with a position and on a rejected direction, so no drag flag
        // outlives its gesture.
        draggingProfit = false;
        draggingLoss = false;
        draggingHold = false;
        setDragEnabled(true);
        setHighlightPerDragEnabled(true);
    }


    /**
     * Articles under the finger at ACTION_DOWN; kept until the next down so the release can open
     * them.
     */
    List<ProductSimpleArticles.ProductSimple> touchedArticles;

    /**
     * On down, looks for an article icon rect under the finger in every ChartRenderer
     * sub-renderer; on release, opens the popup for what was found. Moves do nothing.
     */
    private void handleArticleTouch(MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            touchedArticles = null;
            // close线不显示或者正在调整中,不响应点击
            if (isAdjusting() || closeLineSet == null || !closeLineSet.isVisible() || closeLineSet.getEntryCount() <= 0) {
                return;
            }
            // 找到点击的是哪个图标,与之对应的文章列表
            if (mRenderer == null || !(mRenderer instanceof CombinedChartRenderer)) {
                return;
            }
            // Article rects are kept by the sub-renderers of the combined renderer, so other
            // renderer types are skipped.
            List<DataRenderer> subRendererList = ((CombinedChartRenderer) mRenderer).getSubRenderers();
            if (subRendererList == null || subRendererList.isEmpty()) {
                return;
            }
            // The search stops at the first hit within a renderer but later renderers can still
            // replace touchedArticles.
            for (DataRenderer dataRenderer : subRendererList) {
                if (!(dataRenderer instanceof ChartRenderer)) {
                    continue;
                }
                SimpleArrayMap<RectF, List<ProductSimpleArticles.ProductSimple>> rectEntryMap = ((ChartRenderer) dataRenderer).getArticleRects();
                if (rectEntryMap == null || rectEntryMap.isEmpty()) {
                    continue;
                }
                // SimpleArrayMap is walked by index; each key is the rect of one drawn icon.
                for (int i = 0; i < rectEntryMap.size(); i++) {
                    if (isPointInRect(rectEntryMap.keyAt(i), touchX, touchY)) {
                        touchedArticles = rectEntryMap.valueAt(i);
                        break;
                    }
                }
            }
        } else {
            // 没有点中或者不是up事件,不处理
            if (touchedArticles == null || e.getAction() != MotionEvent.ACTION_UP) {
                return;
            }
            // 如果点中图标且是up事件,则弹出弹窗
            showArticlePopup(touchedArticles);
        }
    }

    /**
     * Popup reused across taps and dismissed when the view leaves the window.
     */
    private ProductInfoPopup articlePopup;

    /**
     * A tap while the popup is open closes it; otherwise it opens anchored to this view at the
     * touch x.
     */
    private void showArticlePopup(List<ProductSimpleArticles.ProductSimple> articlesList) {
        if (articlePopup == null) {
            articlePopup = new ProductInfoPopup(getContext());
        }
        if (articlePopup.isShowing()) {
            articlePopup.dismiss();
        } else {
            articlePopup.show(this, articlesList, (int) touchX);
        }
    }

    /**
     * Closes the popup so it does not outlive the chart's window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (articlePopup != null) {
            articlePopup.dismiss();
        }
    }

    /**
     * Returns true and shows a toast when a take-profit price is too far away. Example long: avg
     * 100, price 110, five percent gives max(105, 115.5) = 115.5, and a price of 115.5 or more is
     * rejected.
     */
    private boolean checkProfitPrice() {
        if (hold.qty > 0) {
            profitThreshold = Math.max(hold.avg_px * (1 + delegateLimitPercent),
                    hold.getPrice() * (1 + delegateLimitPercent));
            if (editedPrice >= profitThreshold) {
                StaticToast.showShort(getContext().getString(R.string.stop_profit_price_is_too_large));
                return true;
            }
        } else {
            // Short position: the limit is the lower of the two reduced prices and prices at or
            // below it are rejected.
            profitThreshold = Math.min(hold.avg_px * (1 - delegateLimitPercent),
                    hold.getPrice() * (1 - delegateLimitPercent));
            if (editedPrice <= profitThreshold) {
                StaticToast.showShort(getContext().getString(R.string.stop_profit_price_is_too_small));
                return true;
            }
        }
        return false;
    }

    /**
     * Stop-loss check: for a long position the limit is the lower of avg and price reduced by the
     * percentage, for a short one the higher of both raised by it; true means rejected with a
     * toast.
     */
    private boolean checkStopPrice() {
        if (hold.qty > 0) {
            lossThreshold = Math.min(hold.avg_px * (1 - delegateLimitPercent),
                    hold.getPrice() * (1 - delegateLimitPercent));
            if (editedPrice <= lossThreshold) {
                StaticToast.showShort(getContext().getString(R.string.stop_loss_price_is_too_small));
                return true;
            }
        } else {
            lossThreshold = Math.max(hold.avg_px * (1 + delegateLimitPercent),
                    hold.getPrice() * (1 + delegateLimitPercent));
            if (editedPrice >= lossThreshold) {
                StaticToast.showShort(getContext().getString(R.string.stop_loss_price_is_too_large));
                return true;
            }
        }
        return false;
    }

    /**
     * True while any line is dragged or the order layer is on; article taps are ignored then.
     */
    public boolean isAdjusting() {
        return draggingProfit || draggingLoss || draggingHold || showOrderLayer;
    }

    /**
     * Reads usd_rate from the product of a DealActivity or TrendChartActivity host; zero when
     * neither has a product.
     */
    private double getUsdRate() {
        if (context instanceof DealActivity) {
            DealActivity activity = (DealActivity) context;
            if (activity.product != null) {
                return activity.product.usd_rate;
            }
        } else if (context instanceof TrendChartActivity) {
            TrendChartActivity activity = (TrendChartActivity) context;
            if (activity.product != null) {
                return activity.product.usd_rate;
            }
        }
        return 0;
    }

    /**
     * Checks that a take-profit or stop-loss price lies on the right side of the average price for
     * the position's direction and picks the order type; returns null after a toast when it does
     * not.
     */
    @Nullable
    private OrderConstants.OrderType getAdjustResult(boolean isProfit) {
        // hold.price is the position's last price, used to choose between the plain and the SAVE
        // order types.
        double avgPrice = hold.avg_px;
        double lastPrice = hold.price;
        double editedPrice = this.editedPrice;

        OrderConstants.OrderType orderType;
        // Profit: a long needs a price above the average, a short a price below it.
        if (isProfit) {
            orderType = OrderConstants.OrderType.LIMIT;
            if (hold.qty > 0) {
                if (editedPrice <= avgPrice) {
                    StaticToast.showLong("止盈价格必须大于成本价");
                    return null;
                }

                // SAVELIMIT when the position is already in profit and the new price lies between
                // the average and the last price.
                if (lastPrice > avgPrice && editedPrice < lastPrice) {
                    orderType = OrderConstants.OrderType.SAVELIMIT;
                }
            } else {
                if (editedPrice >= avgPrice) {
                    StaticToast.showLong("止盈价格必须小于成本价");
                    return null;
                }

                if (lastPrice < avgPrice && editedPrice > lastPrice) {
                    orderType = OrderConstants.OrderType.SAVELIMIT;
                }
            }
        } else {
            // Loss: a long needs a price below the average, a short a price above it.
            orderType = OrderConstants.OrderType.STOP;
            if (hold.qty > 0) {
                if (editedPrice >= avgPrice) {
                    StaticToast.showLong("止损价格必须小于成本价");
                    return null;
                }

                // SAVESTOP when a long is already losing and the stop lies between the last price
                // and the average.
                if (lastPrice < avgPrice && editedPrice > lastPrice) {
                    orderType = OrderConstants.OrderType.SAVESTOP;
                }
            } else {
                if (editedPrice <= avgPrice) {
                    StaticToast.showLong("止损价格必须大于成本价");
                    return null;
                }

                if (lastPrice > avgPrice && editedPrice < lastPrice) {
                    orderType = OrderConstants.OrderType.SAVESTOP;
                }
            }
        }
        return orderType;
    }

    /**
     * Dialog buttons: cancel restores the lines; confirm places an order for the action the last
     * release chose, then closes the dialog.
     */
    View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            /*修改数量和止盈线*/
            switch (v.getId()) {
                // Cancel puts the dragged line back from the stored hold or orders.
                case R.id.tv_cancle:
                    resetAdjust();
                    adjustDialog.dismiss();
                    break;
                case R.id.tv_true:
                    // Adding to the position uses hold.price and the same direction flag as the
                    // position, hold.qty > 0.
                    if (actionType == actionHoldType) {
                        // editedQty is at least minQty after a release, so the zero-quantity toast
                        // needs that minimum to be zero or less.
                        if (hold != null && editedQty > 0) {
                            String symbol = hold.symbol.replace("/", "");
                            boolean bs = hold.qty > 0;
                            double qty = editedQty;
                            OrderManager.getInstance().placeOrder(getContext(), symbol, bs, qty,
                                    false, hold.price, false, hold.si);
                        } else if (editedQty == 0) {
                            StaticToast.showShort("数量不能为零");
                        }
                    } else if (actionType == actionProfitType) {
                        // Every existing take-profit order is cancelled before one new order for
                        // the whole quantity is placed.
                        if (hold != null) {
                            /*取消订单*/
                            if (profitOrders != null && profitOrders.size() > 0) {
                                // setDelegate returns early while the cancels are issued.
                                updatingOrders = true;
                                for (int i = 0; i < profitOrders.size(); i++) {
                                    OrderModel orderModel = profitOrders.get(i);
                                    if (orderModel.orderId != null && orderModel.symobl != null) {
                                        OrderManager.getInstance().cancelOrder(orderModel.orderId, orderModel.symobl);
                                    } else {
                                        Logger.logError(logTag, "严重错误！！！: orderModel.orderId==null||orderModel.symobl==null");
                                    }
                                }
                                updatingOrders = false;
                            }
                            /*去挂单*/
                            OrderConstants.OrderType orderType = getAdjustResult(true);
                            // The type is recomputed here; a null result returns without closing
                            // the dialog.
                            if (orderType == null) {
                                return;
                            }
                            // The direction flag is hold.qty < 0, true for a short and false for a
                            // long position, the reverse of the flag used when adding.
                            OrderManager.getInstance().placeOrder(hold.symbol, hold.qty < 0, editedQty,
                                    false, editedPrice, orderType, hold.si);
                        }
                    } else if (actionType == actionLossType) {
                        if (hold != null) {
                            /*取消订单*/
                            if (lossOrders != null && lossOrders.size() > 0) {
                                updatingOrders = true;
                                for (int i = 0; i < lossOrders.size(); i++) {
                                    OrderModel orderModel = lossOrders.get(i);
                                    if (orderModel.orderId != null && orderModel.symobl != null) {
                                        OrderManager.getInstance().cancelOrder(orderModel.orderId, orderModel.symobl);
                                    } else {
                                        Logger.logError(logTag, "严重错误！！！: orderModel.orderId==null||orderModel.symobl==null");
                                    }
                                }
                                updatingOrders = false;
                            }
                            /*去挂单*/
                            OrderConstants.OrderType orderType = getAdjustResult(false);
                            if (orderType == null) {
                                return;
                            }
                            // Same replace sequence for the stop-loss orders.
                            OrderManager.getInstance().placeOrder(hold.symbol, hold.qty < 0, editedQty,
                                    false, editedPrice, orderType, hold.si);
                        }
                    }
                    // Reached after a hold order, a zero-quantity toast, or a placed replacement.
                    adjustDialog.dismiss();
                    break;
            }
        }
    };

    /**
     * A null rect counts as a miss, so rects not yet created never start a drag.
     */
    public boolean isPointInRect(RectF rect, float x, float y) {
        return rect != null && rect.contains(x, y);
    }

    /**
     * Splits the open orders into take-profit and stop-loss groups, computes each group's
     * quantity-weighted average price and moves the matching line there, or parks it when the
     * group is empty and its line is hidden.
     */
    public void setDelegate(List<OrderModel> orders) {
        // Ignored in portrait and while the confirm button is cancelling orders.
        if (portrait || updatingOrders) {
            return;
        }
        this.orders = orders;
        // Same lazy rate lookup as setHold.
        if (usdRate == 0) {
            usdRate = getUsdRate();
        }
        /*按类型分类*/
        profitOrders.clear();
        lossOrders.clear();

        // Sums are reset so a call with no orders leaves every value at zero.
        profitLimitValue = lossLimitValue = profitCostSum = lossCostSum = 0;
        profitQtySum = lossQtySum = 0;

        if (orders != null && orders.size() > 0) {
            for (int i = 0; i < orders.size(); ++i) {
                OrderModel order = orders.get(i);
                // Profit orders are weighted by their limit price, loss orders by their stop
                // price.
                if (order.custom_typ == 2) {
                    /*止盈单*/
                    profitCostSum += MathUtils.multiply(order.getRealQty(), order.price);
                    profitQtySum += order.getRealQty();
                    profitOrders.add(order);
                } else if (order.custom_typ == 3) {
                    /*止损单*/
                    lossCostSum += MathUtils.multiply(order.getRealQty(), order.stop_px);
                    lossQtySum += order.getRealQty();
                    lossOrders.add(order);
                }
            }

            // Example: profit orders of 2 at 110 and 3 at 120 give (220 + 360) / 5 = 116.
            profitLimitValue = MathUtils.divide(profitCostSum, profitQtySum);
            lossLimitValue = MathUtils.divide(lossCostSum, lossQtySum);

            if (profitLimitValue != 0) {
                profitPriceText = NumberFormatUtil.format(precision, profitLimitValue);
                // Parsing the formatted text rounds the price to the chart precision so the line
                // and its label agree.
                profitPrice = NumberUtils.toFloat(profitPriceText);
                profitLineY = (float) mAxisRendererRight.getTransformer()
                        .getPixelForValues(0, (float) profitPrice).y;
                profitLineTop = profitLineY - limitLabelHeight;
                if (profitRect != null) {
                    profitRect.top = profitLineTop - rectPadding;
                    profitRect.bottom = profitLineY + rectPadding;
                }
                if (hold != null) {
                    profitPercentText = NumberFormatUtil.format(2,
                            MathUtils.divide(MathUtils.multiply(Math.abs(MathUtils.subtract(profitPrice, hold.avg_px)), 100), hold.avg_px));
                    profitAmountText = NumberFormatUtil.format(2, MathUtils.multiply(MathUtils.subtract(profitPrice, hold.avg_px),
                            hold.getRealQty(), usdRate));
                }
            } else if (!showProfitLimit && profitRect != null) {
                // No profit order and the line hidden: the rect becomes empty at -1 so touches
                // miss it.
                profitLineY = -1;
                profitLineTop = -1;
                profitRect.bottom = profitLineY;
                profitRect.top = profitLineTop;
            }

            if (lossLimitValue != 0) {
                lossPriceText = NumberFormatUtil.format(precision, lossLimitValue);
                lossPrice = NumberUtils.toFloat(lossPriceText);

                lossLineY = (float) mAxisRendererRight.getTransformer()
                        .getPixelForValues(0, (float) lossPrice).y;
                lossLineTop = lossLineY - limitLabelHeight;
                if (lossRect != null) {
                    lossRect.top = lossLineTop - rectPadding;
                    lossRect.bottom = lossLineY + rectPadding;
                }
                if (hold != null) {
                    lossPercentText = NumberFormatUtil.format(2,
                            MathUtils.divide(MathUtils.multiply(Math.abs(MathUtils.subtract(lossPrice, hold.avg_px)), 100), hold.avg_px));
                    lossAmountText = NumberFormatUtil.format(2, MathUtils.multiply(MathUtils.subtract(lossPrice, hold.avg_px),
                            hold.getRealQty(), usdRate));

                }
            } else if (!showLossLimit && lossRect != null) {
                lossLineY = -1;
                lossLineTop = -1;
                lossRect.bottom = lossLineY;
                lossRect.top = lossLineTop;
            }
        }
        // Without a position nothing depends on the orders, so no redraw is needed.
        if (hold != null) {
            invalidate();
        }
    }

    /**
     * Gives a line without an order a default place two label heights from the limit line: profit
     * above and loss below for a long, the reverse for a short.
     */
    private void refreshLimitPrices() {
        if (hold == null || limitLine == null) {
            return;
        }

        // Only runs when at least one of the two lines has no order; lines with orders keep their
        // order price.
        if (profitLimitValue == 0 || lossLimitValue == 0) {
            limitLineY = (float) mAxisRendererRight.getTransformer().
                    getPixelForValues(0, limitLine.getLimit()).y;
            // Example: label height 20 and limit line at 300 give an upper line at 260 and a lower
            // line at 340.
            float upperLineY = limitLineY - limitLabelHeight - limitLabelHeight;
            float upperLineTop = upperLineY - limitLabelHeight;
            MPPointD upperPos = getValuesByTouchPoint(getContentRect().left, upperLineY, YAxis.AxisDependency.RIGHT);
            // Prices are read back from the pixels through float, then formatted to the chart
            // precision.
            double upperPrice = (float) upperPos.y;
            String upperPriceText = NumberFormatUtil.format(precision, upperPrice);

            float lowerLineY = limitLineY + limitLabelHeight + limitLabelHeight;
            float lowerLineTop = lossLineY - limitLabelHeight;
            MPPointD bottomPos = getValuesByTouchPoint(getContentRect().left, lowerLineY, YAxis.AxisDependency.RIGHT);
            double bottomPrice = (float) bottomPos.y;
            String bottomPriceText = NumberFormatUtil.format(precision, bottomPrice);

            // The default profit line goes on the favorable side of the current price.
            if (profitLimitValue == 0) {
                // Long: the profit line sits above the current price; short: below it.
                if (hold.qty > 0) {
                    profitLineY = upperLineY;
                    profitLineTop = upperLineTop;
                    profitPrice = upperPrice;
                    profitPriceText = upperPriceText;
                } else {
                    profitLineY = lowerLineY;
                    profitLineTop = lowerLineTop;
                    profitPrice = bottomPrice;
                    profitPriceText = bottomPriceText;
                }

                if (profitRect != null) {
                    profitRect.top = profitLineTop - rectPadding;
                    profitRect.bottom = profitLineY + rectPadding;
                }
                profitPercentText = NumberFormatUtil.format(2,
                        MathUtils.divide(MathUtils.multiply(Math.abs(MathUtils.subtract(profitPrice, hold.avg_px)), 100), hold.avg_px));
                profitAmountText = NumberFormatUtil.format(2,
                        MathUtils.multiply(MathUtils.subtract(profitPrice, hold.avg_px), hold.getRealQty(), usdRate));
            }

            if (lossLimitValue == 0) {
                // Long: the loss line goes below the current price; short: above it.
                if (hold.qty > 0) {
                    lossLineY = lowerLineY;
                    lossLineTop = lowerLineTop;
                    lossPrice = bottomPrice;
                    lossPriceText = bottomPriceText;
                } else {
                    lossLineY = upperLineY;
                    lossLineTop = upperLineTop;
                    lossPrice = upperPrice;
                    lossPriceText = upperPriceText;
                }

                if (lossRect != null) {
                    lossRect.top = lossLineTop - rectPadding;
                    lossRect.bottom = lossLineY + rectPadding;
                }

                lossPercentText = NumberFormatUtil.format(2,
                        MathUtils.divide(MathUtils.multiply(Math.abs(MathUtils.subtract(lossPrice, hold.avg_px)), 100), hold.avg_px));
                lossAmountText = NumberFormatUtil.format(2, MathUtils.multiply(MathUtils.subtract(lossPrice,
                        hold.avg_px), hold.getRealQty(), usdRate));
            }
        }
    }

    /**
     * Only ask and bid are kept; they feed the add-to-position quantity.
     */
    public void setProductData(WsPrice price) {
        if (price != null) {
            askPrice = price.askPrice;
            bidPrice = price.bidPrice;
        }
    }

    /**
     * Restores what a drag changed: the hold line from the stored hold, or the profit and loss
     * lines from defaults and the stored orders.
     */
    public void resetAdjust() {
        if (actionType == actionHoldType) {
            setHold(hold);
        } else {
            refreshLimitPrices();
            setDelegate(orders);
        }
    }

    /**
     * Stored only; drawing, touch and setDelegate read it on their next call.
     */
    public void setPortrait(boolean portrait) {
        this.portrait = portrait;
    }

    /**
     * Sets which line can be dragged and which lines are shown, then places default lines for
     * those without orders and redraws.
     */
    public void setAdjustType(PositionAdjustType adjustType, boolean showProfitHoldLine, boolean showProfitLimit, boolean showLossLimit) {
        this.adjustType = adjustType;
        this.showProfitLine = showProfitHoldLine;
        this.showProfitLimit = showProfitLimit;
        this.showLossLimit = showLossLimit;
        // Default lines need the limit line and a hold; otherwise nothing is placed.
        refreshLimitPrices();
        invalidate();
    }

    /**
     * Only the delegate percentage is taken from the product.
     */
    public void setProduct(ProductModel product) {
        if (product != null) {
            this.delegateLimitPercent = product.getDelegateLimitPercent();
        }
    }

    /*绘制委托单层*/

    OrderPriceLine orderLayer;

    /**
     * Whether the order layer draws and receives touches; true also makes isAdjusting return true.
     */
    boolean showOrderLayer;

    /**
     * Draws nothing until setOrderLayerEnabled has created the layer.
     */
    private void drawOrderLayer(Canvas canvas) {
        if (!showOrderLayer) {
            return;
        }
        if (orderLayer == null) {
            return;
        }
        orderLayer.draw(canvas);
    }

    /**
     * Forwards touches only while the layer exists and is shown.
     */
    private void dispatchOrderTouch(MotionEvent event) {
        if (orderLayer == null || !showOrderLayer) {
            return;
        }
        orderLayer.onTouchEvent(event);
    }

    /*设置显示委托单层*/
    public void setOrderLayerVisible(boolean visible) {
        // Changes visibility and redraws, without creating the layer or changing its drag state.
        showOrderLayer = visible;
        invalidate();
    }

    public void setShowOrder(boolean showOrder) {
        // Sets the flag without redraw; the next draw or touch uses it.
        showOrderLayer = showOrder;
    }

    /*设置禁用或启用委托单层，并绘制*/
    public void setOrderLayerEnabled(boolean orderLayerEnabled) {
        // setQuotes calls this on every load, so the layer exists after the first data.
        this.showOrderLayer = orderLayerEnabled;

        // The layer is created once with this chart.
        if (orderLayer == null) {
            orderLayer = new OrderPriceLine(this);
        }
        // updatePriceY is called on every enable or disable, before the drag state is set.
        orderLayer.updatePriceY();

        // Enabling starts the layer's drag handling; disabling stops it.
        if (showOrderLayer) {
            orderLayer.startDrag();
        } else {
            orderLayer.stopDrag();
        }
    }
}
