/*
 * Single-method callback, onPullUp, with no arguments or result.
 */
package com.solbetia.xcfd.interfaces;

public interface PullUpLoadListener {
    public void onPullUp();
}
