/*
 * Y-axis label placements: left or right, inside or outside.
 */
package com.solbetia.xcfd.chart.enums;

/**
 * Y轴标签位置
 */

public enum  LabelPosition {
    LEFT_INSIDE,
    LEFT_OUTSIDE,
    RIGHT_INSIDE,
    RIGHT_OUTSIDE,
}
