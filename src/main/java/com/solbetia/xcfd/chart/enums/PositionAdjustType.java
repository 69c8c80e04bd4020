/*
 * Three kinds of position adjustment: hold, profit and loss.
 */
package com.solbetia.xcfd.chart.enums;

/**
 * 持仓变更
 */

public enum PositionAdjustType {
    ADJUST_HOLD, ADJUST_PROFIT, ADJUST_LOSS,
}
