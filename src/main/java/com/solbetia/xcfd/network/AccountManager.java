/*
 * Supplies Retrofit instances built from one shared OkHttp builder and one shared Retrofit
 * builder, held in a lazily created singleton. The shared settings are 10-second timeouts,
 * connection retry, main-thread callbacks and the app's Gson converter. Every getRetrofit overload
 * goes through buildRetrofit. buildRetrofit may show the CacheReleaser loading dialog, which the
 * callbacks dismiss on completion. It then swaps in a HeaderInterceptor for the requested host and
 * builds a new client. Because the builders are shared, the base URL and converter persist across
 * builds. resetBaseUrl re-reads ApiUrls.apiUrl for later builds.
 */
package com.solbetia.xcfd.network;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;

import com.solbetia.app.ApiUrls;
import com.solbetia.app.AppConfig;
import com.solbetia.xcfd.net.interceptor.HeaderInterceptor;
import com.solbetia.xcfd.util.CacheReleaser;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 构建 Retrofit 实例
 */

public class AccountManager {

    /**
     * Shared across all builds; buildRetrofit replaces its interceptors each time, so timeouts and
     * retry persist but the header interceptor follows the latest call.
     */
    private OkHttpClient.Builder clientBuilder;
    protected Retrofit.Builder retrofitBuilder;

    public static AccountManager getInstance() {
        return InstanceHolder.instance;
    }

    AccountManager() {
        //超时时间
        final int timeout = 10;
        clientBuilder = new OkHttpClient.Builder()
                .connectTimeout(timeout, TimeUnit.SECONDS)
                .readTimeout(timeout, TimeUnit.SECONDS)
                .writeTimeout(timeout, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true);
        // Callbacks are posted to the main looper, so Retrofit Callback methods run on the UI
        // thread.
        retrofitBuilder = new Retrofit.Builder()
                .baseUrl(ApiUrls.apiUrl)
                .callbackExecutor(new android.os.Handler(android.os.Looper.getMainLooper())::post)
                .addConverterFactory(GsonConverterFactory.create(AppConfig.gson));
    }

    public Retrofit getRetrofit() {
        return buildRetrofit(null, null);
    }

    public Retrofit getRetrofit(@Nullable String apiHost) {
        return buildRetrofit(null, apiHost);
    }

    public Retrofit getRetrofit(Context context) {
        return buildRetrofit(context, null);
    }

    public Retrofit getRetrofit(Context context, String apiHost) {
        return buildRetrofit(context, apiHost);
    }


    public Retrofit buildRetrofit(Context context, String apiHost) {
        // The loading dialog is shown only for an Activity that is not finishing; an application
        // context or null skips it.
        if (context != null && context instanceof Activity && !((Activity) context).isFinishing()) {
            CacheReleaser.getInstance().showDialog(context);
        }
        // Clearing first keeps exactly one HeaderInterceptor; without it, each build would stack
        // another one on the shared builder.
        clientBuilder.interceptors().clear();
        clientBuilder.addInterceptor(new HeaderInterceptor(apiHost));
        return retrofitBuilder
                .client(clientBuilder.build())
                .build();
    }

    /**
     * Reapplies ApiUrls.apiUrl to the shared builder, so Retrofit instances built afterwards use
     * its current value.
     */
    public void resetBaseUrl() {
        retrofitBuilder.baseUrl(ApiUrls.apiUrl);
    }

    /**
     * 单例持有者
     */
    private static class InstanceHolder {
        /**
         * Created on the first getInstance call through holder-class initialization.
         */
        static AccountManager instance = new AccountManager();
    }
}
