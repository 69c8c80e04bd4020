package com.solbetia.xcfd.chart.enums;

/**
 * 主图样式
 */

public enum ChartType {
    /**
     * Single tap cycles through the candle styles only; TYPE_LINE is never reached by tapping.
     */
    TYPE_LINE,          //分时折线图
    TYPE_CANDLE,        //K线
    TYPE_MA,            //K线 + MA
    TYPE_BOLL,          //K线 + BOLL
    TYPE_MA_AND_BOLL,   //K线 + MA + BOLL
}
