/*
 * Variant of AccountManager whose Retrofit instances also return RxJava 2 types, subscribed on the
 * io scheduler. It is held in its own lazily created singleton, separate from AccountManager's.
 */
package com.solbetia.xcfd.network;

import com.solbetia.app.ApiUrls;

import io.reactivex.schedulers.Schedulers;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class HistoryCache extends AccountManager {

    public static HistoryCache getInstance() {
        return InstanceHolder.instance;
    }

    public HistoryCache() {
        super();
        // Added once on this instance's own builder, so every Retrofit it builds carries the
        // adapter.
        retrofitBuilder.addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()));
    }


    @Override
    public void resetBaseUrl() {
        retrofitBuilder.baseUrl(ApiUrls.apiUrl);
    }

    /**
     * 单例持有者
     */
    private static class InstanceHolder {
        static HistoryCache instance = new HistoryCache();
    }
}
