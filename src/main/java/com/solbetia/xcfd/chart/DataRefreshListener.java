/*
 * Single-method callback used to ask a listener to refresh.
 */
package com.solbetia.xcfd.chart;

/**
 * 刷新处理监听
 */

public interface DataRefreshListener {
    void refresh();
}
