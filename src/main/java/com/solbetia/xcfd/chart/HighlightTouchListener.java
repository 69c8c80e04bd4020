/*
 * Extends the chart library's touch handling so dragging, long presses and taps drive value
 * highlighting, mirrored onto a linked CombinedChart taken from the chart's gesture listener when
 * that listener is a CombinedChartProvider. onTouch records each action and, once enabled, tracks
 * vertical movement so onLongPress can tell a vertical scroll from a highlight gesture. onDown,
 * onLongPress and endAction switch dragging off while a highlight is shown and, when enabled, post
 * a BoolEvent on RxBus telling whether highlighting is active. A single tap clears highlights or,
 * if none was cleared, cycles the chart style; a double tap navigates in the host activity.
 */
package com.solbetia.xcfd.chart;

import android.annotation.SuppressLint;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.data.BarLineScatterCandleBubbleData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarLineScatterCandleBubbleDataSet;
import com.github.mikephil.charting.listener.BarLineChartTouchListener;
import com.solbetia.xcfd.chart.enums.ChartType;
import com.solbetia.xcfd.chart.enums.IndexType;
import com.solbetia.xcfd.event2.BoolEvent;
import com.solbetia.xcfd.ui.activity.DealActivity;
import com.solbetia.xcfd.ui.activity.TrendChartActivity;
import com.solbetia.xcfd.util.RxBus;

/**
 * 高光响应监听器
 *
 */
class HighlightTouchListener extends BarLineChartTouchListener {
    /**
     * Set only by enable(); gates vertical tracking, the long-press slop check and every RxBus
     * event.
     */
    private boolean enabled;
    /**
     * Linked chart found lazily; stays null while the gesture listener is not a
     * CombinedChartProvider.
     */
    private CombinedChart combinedChart;
    /**
     * Captured at each onDown; while true, long presses and style cycling on single tap are
     * ignored.
     */
    private boolean masterReady;
    /**
     * Written on single tap up and read on single tap confirmed, so a tap that cleared a highlight
     * does not also switch the style.
     */
    private boolean highlightCleared;
    /**
     * Raw getAction value, which for secondary pointers carries pointer-index bits and so matches
     * neither DOWN nor UP.
     */
    private int lastAction;
    /**
     * Vertical distance in pixels at or beyond which a long press counts as a scroll.
     */
    private final int touchSlop;


    HighlightTouchListener(BarLineChartBase<? extends BarLineScatterCandleBubbleData<? extends IBarLineScatterCandleBubbleDataSet<? extends Entry>>> chart, Matrix touchMatrix, float dragTriggerDist) {
        super(chart, touchMatrix, dragTriggerDist);

        touchSlop = ViewConfiguration.get(chart.getContext()).getScaledTouchSlop();
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View v, MotionEvent event) {
        // Looked up on every event until the gesture listener supplies a chart.
        if (combinedChart == null) {
            if (mChart.getOnChartGestureListener() != null && mChart.getOnChartGestureListener() instanceof CombinedChartProvider) {
                combinedChart = ((CombinedChartProvider) mChart.getOnChartGestureListener()).getCombinedChart();
            }
        }
        lastAction = event.getAction();//统计Action
        if (enabled) {
            trackY(event);
        }
        // The highlight follows the finger only when one already exists; in this class the first
        // one is set by onLongPress.
        if (lastAction != MotionEvent.ACTION_DOWN && lastAction != MotionEvent.ACTION_UP && mChart.valuesToHighlight()) {
            float x = event.getX();
            int pointersDown = event.getPointerCount();
            // With several fingers x is their mean, e.g. fingers at 100 and 300 highlight x=200,
            // while y stays the first pointer's.
            if (pointersDown > 1) {   //多点触摸
                float avg = 0f;
                for (int i = 0; i < pointersDown; i++) {
                    avg += event.getX(i);
                }
                x = avg / pointersDown;   //求平均值
            }
            mChart.highlightValue(mChart.getHighlightByTouchPoint(x, event.getY()), true);
            // The same touch point is mapped onto the linked chart so both charts highlight the
            // same position.
            if (combinedChart != null) {
                combinedChart.highlightValue(combinedChart.getHighlightByTouchPoint(x, event.getY()), true);
            }
        }

        // The base listener still runs for gesture detection, dragging and zooming.
        return super.onTouch(v, event);
    }

    /**
     * 计算两次垂直触摸点的距离(更具准确性去判断是否为Scroll还是在高光)
     */
    private void trackY(MotionEvent event) {
        // Down stores the start Y; each move stores the signed offset, e.g. down at 400 and move
        // at 430 gives 30.
        if (lastAction == MotionEvent.ACTION_DOWN) {
            downY = (int) event.getY();
            moveDeltaY = 0;
        } else if (lastAction == MotionEvent.ACTION_MOVE) {
            moveDeltaY = (int) event.getY() - downY;
        }
    }

    /**
     * Written only by trackY, so both stay zero unless enabled.
     */
    private int downY;
    private int moveDeltaY;

    @Override
    public boolean onDown(MotionEvent me) {
        boolean highlightOnHand = mChart.valuesToHighlight();
        if (combinedChart != null) {
            // A linked highlight with none on this chart is cleared so the new gesture starts
            // without a stale crosshair.
            if (!highlightOnHand && combinedChart.valuesToHighlight()) {
                combinedChart.highlightValue(null, true);
            }
        }

        masterReady = isMasterReady();

        if (enabled) {
            // Reports true when the master chart is adjusting or a highlight is already shown.
            RxBus.getInstance().post(new BoolEvent(masterReady || highlightOnHand));
        }

        return super.onDown(me);
    }

    @Override
    public void onLongPress(MotionEvent me) {
        // Ignored while the master chart adjusts, during a drag, or after the finger has lifted.
        if (masterReady) {
            return;
        }
        if (mTouchMode == DRAG || lastAction == MotionEvent.ACTION_UP) {
            return;
        }

        // When enabled, a vertical offset of -40 against a smaller slop is taken as a scroll and
        // the press is dropped.
        if (!enabled || Math.abs(moveDeltaY) < touchSlop) {
            super.onLongPress(me);
        } else {
            return;
        }
        // With dragging off, later moves shift the highlight instead of panning.
        mChart.setDragEnabled(false);
        Highlight highlight = mChart.getHighlightByTouchPoint(me.getX(), me.getY());
        mChart.highlightValue(highlight, true);
        if (combinedChart != null) {
            combinedChart.setDragEnabled(false);
            Highlight h = combinedChart.getHighlightByTouchPoint(me.getX(), me.getY());
            combinedChart.highlightValue(h, true);
        }
        if (enabled) {
            RxBus.getInstance().post(new BoolEvent(true));
        }
    }

    @Override
    public void startAction(MotionEvent ev) {
        super.startAction(ev);
        if (combinedChart == null) {
            if (mChart.getOnChartGestureListener() != null && mChart.getOnChartGestureListener() instanceof CombinedChartProvider) {
                combinedChart = ((CombinedChartProvider) mChart.getOnChartGestureListener()).getCombinedChart();
            }
        }
    }

    @Override
    public void endAction(MotionEvent me) {
        // After the gesture, dragging comes back only where no highlight remains, and the linked
        // highlight is cleared once this chart has none.
        super.endAction(me);
        boolean highlightOnHand = mChart.valuesToHighlight();
        mChart.setDragEnabled(!highlightOnHand);
        if (combinedChart != null) {
            if (!mChart.valuesToHighlight() && combinedChart.valuesToHighlight()) {
                combinedChart.highlightValue(null, true);
            }
            combinedChart.setDragEnabled(!combinedChart.valuesToHighlight());
        }

        if (enabled) {
            RxBus.getInstance().post(new BoolEvent(highlightOnHand));
        }
    }

    /**
     * Clears highlights on both charts, restores their dragging, and returns true if either had
     * one.
     */
    private boolean clearHighlights() {
        highlightCleared = false;
        if (mChart.valuesToHighlight()) {
            mChart.setDragEnabled(true);
            mChart.highlightValue(null, true);
            highlightCleared = true;
        }
        if (combinedChart != null && combinedChart.valuesToHighlight()) {
            combinedChart.setDragEnabled(true);
            combinedChart.highlightValue(null, true);
            highlightCleared = true;
        }

        return highlightCleared;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        // Navigation runs before the base double-tap handling.
        performDoubleTapAction();
        return super.onDoubleTap(e);
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        highlightCleared = clearHighlights();
        return super.onSingleTapUp(e);
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        if (!masterReady && !highlightCleared) {
            cycleChartType();//切换主副图样式
        }
        return super.onSingleTapConfirmed(e);
    }

    private boolean isMasterReady() {
        return (mChart instanceof MasterChart) && ((MasterChart) mChart).isAdjusting();
    }

    /**
     * Master cycles CANDLE, MA, BOLL, MA_AND_BOLL, back to CANDLE, and TYPE_LINE has no branch so
     * it stays; deputy cycles MACD, RSI, KDJ, back to MACD.
     */
    private void cycleChartType() {
        if (mChart instanceof MasterChart) {
            MasterChart masterChart = (MasterChart) mChart;
            if (masterChart.getChartType() == ChartType.TYPE_CANDLE) {
                masterChart.setChartType(ChartType.TYPE_MA);
            } else if (masterChart.getChartType() == ChartType.TYPE_MA) {
                masterChart.setChartType(ChartType.TYPE_BOLL);
            } else if (masterChart.getChartType() == ChartType.TYPE_BOLL) {
                masterChart.setChartType(ChartType.TYPE_MA_AND_BOLL);
            } else if (masterChart.getChartType() == ChartType.TYPE_MA_AND_BOLL) {
                masterChart.setChartType(ChartType.TYPE_CANDLE);
            }
        } else if (mChart instanceof DeputyChart) {
            DeputyChart deputyChart = (DeputyChart) mChart;
            if (deputyChart.getIndexType() == IndexType.INDEX_MACD) {
                deputyChart.setIndexType(IndexType.INDEX_RSI);
            } else if (deputyChart.getIndexType() == IndexType.INDEX_RSI) {
                deputyChart.setIndexType(IndexType.INDEX_KDJ);
            } else if (deputyChart.getIndexType() == IndexType.INDEX_KDJ) {
                deputyChart.setIndexType(IndexType.INDEX_MACD);
            }
        }
    }

    private void performDoubleTapAction() {
        // From the trend chart screen a double tap clicks its back button; from the deal screen it
        // opens the trend chart when a container exists.
        if (mChart.getContext() instanceof TrendChartActivity) {    //双击返回
            TrendChartActivity activity = (TrendChartActivity) mChart.getContext();
            activity.backButton.performClick();
        } else if (mChart.getContext() instanceof DealActivity) {
            DealActivity activity = (DealActivity) mChart.getContext();
            ChartContainer chartContainer = activity.getChartContainer();
            if (chartContainer != null) {
                chartContainer.openTrendChart(activity);
            }
        }
    }

    /**
     * Nothing here turns this off again.
     */
    public void enable() {
        enabled = true;
    }
}
