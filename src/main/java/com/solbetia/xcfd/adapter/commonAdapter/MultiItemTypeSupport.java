/*
 * Lets a list adapter choose a row layout and view type per item from its position and data.
 */
package com.solbetia.xcfd.adapter.commonAdapter;

public interface MultiItemTypeSupport<T> {
    int getLayoutId(int itemType, T data);
    int getViewTypeCount();
    int getItemViewType(int position, T data);
}
