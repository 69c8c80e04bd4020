/*
 * Contract for list items that report their own row view type.
 */
package com.solbetia.xcfd.adapter.commonAdapter;

public interface MultiTypeItem {
    int getItemViewType();
}
