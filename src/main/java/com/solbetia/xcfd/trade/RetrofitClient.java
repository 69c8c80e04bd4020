/*
 * Keeps one shared pair of OkHttp and Retrofit builders, configured once for the market API base
 * URL. From them it builds a new Retrofit per request, carrying a HeaderInterceptor for the given
 * token. A loading dialog is shown when a live Activity is passed. Observable services subscribe
 * on the io scheduler, and responses are parsed with the app's Gson instance.
 */
package com.solbetia.xcfd.trade;

import android.app.Activity;
import android.content.Context;

import com.solbetia.app.ApiUrls;
import com.solbetia.app.AppConfig;
import com.solbetia.xcfd.net.interceptor.HeaderInterceptor;
import com.solbetia.xcfd.util.CacheReleaser;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit封装
 */
public class RetrofitClient {
    public static final String TAG = "d";

    private Retrofit.Builder retrofitBuilder;
    private OkHttpClient.Builder httpClientBuilder;

    RetrofitClient() {
        // The same 10-second value is used for the connect, read and write timeouts, and OkHttp
        // retries failed connections.
        long connnect_timeout = 10;
        httpClientBuilder =
                new OkHttpClient.Builder()
                        // 设置超时
                        .connectTimeout(connnect_timeout, TimeUnit.SECONDS)
                        .readTimeout(connnect_timeout, TimeUnit.SECONDS)
                        .writeTimeout(connnect_timeout, TimeUnit.SECONDS)
                        .retryOnConnectionFailure(true);
        retrofitBuilder = new Retrofit.Builder()
                .baseUrl(ApiUrls.marketApiUrl)
                // 用于处理rxjava2返回结果
                .addCallAdapterFactory(RxJava2CallAdapterFactory
                        .createWithScheduler(io.reactivex.schedulers.Schedulers.io()))
                // json转换器
                .addConverterFactory(GsonConverterFactory.create(AppConfig.gson));
    }

    /**
     * The holder class defers construction until getInstance is first called, and JVM class
     * initialisation ensures only one instance is created.
     */
    private static class InstanceHolder {
        private static RetrofitClient INSTANCE = new RetrofitClient();
    }

    public static RetrofitClient getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public Retrofit getRetrofit() {
        // No context means no loading dialog, and the header interceptor is built with a null
        // token.
        return this.buildRetrofit(null, null, false);
    }

    public Retrofit buildRetrofit(Context context, String Token, boolean useDefaultUrl) {
        if (context != null) {
            // The loading dialog shows only for an Activity that is not finishing.
            if (context instanceof Activity && !((Activity) context).isFinishing()) {
                CacheReleaser.getInstance().showDialog(context);
            }
        }
        // The builder is shared, so clearing first leaves each built client with only this token's
        // HeaderInterceptor instead of one added per earlier call.
        httpClientBuilder.interceptors().clear();
        httpClientBuilder.addInterceptor(new HeaderInterceptor(Token));
        return retrofitBuilder
                .client(httpClientBuilder.build())
                .build();
    }

    /**
     * The constructor reads the base URL only once, so call this after ApiUrls.marketApiUrl
     * changes for later builds to use the new value.
     */
    public void resetBaseUrl() {
        retrofitBuilder.baseUrl(ApiUrls.marketApiUrl);
    }

}
