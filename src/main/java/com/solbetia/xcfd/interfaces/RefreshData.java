/*
 * Single-method callback asking the implementer to reload, given one string.
 */
package com.solbetia.xcfd.interfaces;

/**
 * <p>
 * 方法的具体实现，需要在对应Fragment中实现
 */
public interface RefreshData {
    public void refresh(String ext);
}
