/*
 * Single-method callback invoked when more items should be loaded.
 */
package com.solbetia.xcfd.callback;

/**
 * 加载更多
 */

public interface LoadMoreListener {
    void loadMore();
}
