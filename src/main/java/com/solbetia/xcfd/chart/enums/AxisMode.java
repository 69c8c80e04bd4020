package com.solbetia.xcfd.chart.enums;

/**
 * 坐标轴绘制模式
 */

public enum  AxisMode {
    /**
     * Which axes are drawn.
     */
    BOTH, //都绘制
    X_AXIS_ONLY, //只绘制X轴
    Y_AXIS_ONLY, //只绘制Y轴
    NONE, //都不绘制
}
