/*
 * Single-method callback, onPullDown, with no arguments or result.
 */
package com.solbetia.xcfd.interfaces;

public interface PullDownRefreshListener {
    public void onPullDown();
}
