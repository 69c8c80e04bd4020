/*
 * Lazily fetches and keeps the library's shared memory-plus-disk cache, and reports a failed
 * lookup to the crash reporter instead of throwing.
 */
package com.solbetia.xcfd.util;

import android.support.annotation.NonNull;

import com.blankj.utilcode.util.CacheDoubleUtils;
import com.tencent.bugly.crashreport.BuglyHintException;
import com.solbetia.xcfd.trade.CrashReporter;

/**
 * 功能描述：双级缓存 分内存和硬盘
 */
public class CacheUtils {

    static CacheDoubleUtils cache;

    @NonNull
    public static CacheDoubleUtils getCache() {
        if (cache == null) {
            try {
                cache = CacheDoubleUtils.getInstance();
            } catch (Exception e) {
                // Leaving cache null makes the next call try getInstance again; until one
                // succeeds, callers receive null.
                cache = null;
                BuglyHintException buglyHintException = new BuglyHintException("双级缓存导致的问题");
                CrashReporter.report(buglyHintException, "双级缓存导致的问题");
            }
        }
        return cache;
    }
}
