/*
 * Callback notified with the current network type when connectivity changes.
 */
package com.solbetia.xcfd.callback;

/**
 * 网络变化监听
 */
public interface NetChangeListener {
    void onNetChanged(int currentType);
}
