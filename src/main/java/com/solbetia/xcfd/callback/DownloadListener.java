/*
 * Callback reporting download progress as a total and a progress count, and reporting failure.
 */
package com.solbetia.xcfd.callback;

/**
 * 下载监听
 */
public interface DownloadListener {
    void onLoading(long total, long progress);

    void onFail();
}
