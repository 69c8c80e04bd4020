package com.solbetia.xcfd.chart.enums;

/**
 * 指标类型
 */

public enum IndexType {
    /**
     * Single tap on the deputy chart cycles MACD, RSI, KDJ in this order.
     */
    INDEX_MACD,     //MACD
    INDEX_RSI,      //RSI
    INDEX_KDJ,      //KDJ
}
