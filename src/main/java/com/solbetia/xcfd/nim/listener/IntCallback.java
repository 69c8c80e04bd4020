/*
 * Callback that reports a single int choice through onSelected.
 */
package com.solbetia.xcfd.nim.listener;

public interface IntCallback {
    void onSelected(int type);
}
