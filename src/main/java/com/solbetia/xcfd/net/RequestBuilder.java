/*
 * Builds Retrofit instances for the API. Every public factory ends in the six-argument
 * getBaseRetrofit, which may show a loading dialog, creates a fresh OkHttpClient with a
 * token-adding interceptor and fixed timeouts, and attaches a converter factory when one is given.
 * The Universal overloads use AppConfig.apiBaseUrl as base URL, while getRetrofit takes it from
 * the caller. Nothing is cached between calls: each call yields a new client and a new Retrofit.
 */
package com.solbetia.xcfd.net;

import android.content.Context;

import com.solbetia.xcfd.AppConfig;
import com.solbetia.xcfd.Constants;
import com.solbetia.xcfd.util.Logger;
import com.solbetia.xcfd.util.DialogUtil;
import retrofit2.converter.gson.GsonConverterFactory;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class RequestBuilder {

    /**
     * Seconds; the same value is applied to the connect, read and write timeouts.
     */
    private static final int TIME_OUT = 25;


    /**
     * Resolves to the String overload with a null token, so requests carry no X-Access-Token
     * header.
     */
    public static Retrofit getUniversalRetrofit() {
        return getUniversalRetrofit(null);
    }

    /**
     * Uses the default base URL with no context, no dialog and no token.
     */
    public static Retrofit getUniversalRetrofit(boolean needCache) {
        return getUniversalRetrofit(null,false,true);
    }

    /**
     * Default base URL with the given token and the Gson converter; no dialog is shown.
     */
    public static Retrofit getUniversalRetrofit(String token,boolean needCache) {
        return getBaseRetrofit(null, false, true, AppConfig.apiBaseUrl, GsonConverterFactory.create(Constants.gson), token);
    }

    public static Retrofit getUniversalRetrofit(String token) {
        return getRetrofit(AppConfig.apiBaseUrl, token);
    }

    /**
     * Shows the loading dialog on context when showDialog is true; no token is sent.
     */
    public static Retrofit getUniversalRetrofit(Context context, boolean showDialog) {
        return getUniversalRetrofit(context, showDialog, false);
    }

    /**
     * Same as the previous overload but every request also gets the token header.
     */
    public static Retrofit getUniversalRetrofit(Context context, boolean showDialog, String token) {
        return getRetrofit(AppConfig.apiBaseUrl, context, showDialog, token);
    }

    public static Retrofit getUniversalRetrofit(Context context, boolean showDialog, boolean needCache) {
        return getBaseRetrofit(context, showDialog, needCache, AppConfig.apiBaseUrl);
    }


    //******************以下方法只允许在是同个retrofit请求几个接口使用，单个任何接口的使用都应该保证request_get等能对应到一个
    //login_user(name)对应一个request
    //或者直接用Universal开头的方法
    public static Retrofit getRetrofit(String baseUrl, String token) {
        return getBaseRetrofit(null, false, false, baseUrl, GsonConverterFactory.create(Constants.gson), token);
    }

    public static Retrofit getRetrofit(String baseUrl, Context context, boolean showDialog, String token) {
        return getBaseRetrofit(context, showDialog, false, baseUrl, GsonConverterFactory.create(Constants.gson), token);
    }

    //----------------- 基础方法 ----------


    public static Retrofit getBaseRetrofit(Context context, boolean showDialog, boolean needCache, String baseUrl) {
        return getBaseRetrofit(context, showDialog, needCache, baseUrl, GsonConverterFactory.create(Constants.gson), null);
    }

    /**
     * When showDialog is true, context must be usable by DialogUtil. The dialog opened here is
     * closed by RequestCallback's onResponse or onFailure once the call ends.
     */
    public static Retrofit getBaseRetrofit(Context context, boolean showDialog, boolean needCache, String baseUrl, Converter.Factory factory, String token) {
        if (showDialog) {
            DialogUtil.showDialog(context);
        }
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        // The interceptor is an application interceptor, so it runs once per call even when
        // retryOnConnectionFailure makes OkHttp retry the connection.
        OkHttpClient client = builder
                .addInterceptor(new NetworkInterceptor(token))
                .connectTimeout(TIME_OUT, TimeUnit.SECONDS)
                .readTimeout(TIME_OUT, TimeUnit.SECONDS)
                .writeTimeout(TIME_OUT, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .build();

        Retrofit retrofit;
        // With a null factory only Retrofit's built-in converters apply, so service methods must
        // use raw types such as ResponseBody.
        if (factory != null) {
            retrofit = new Retrofit.Builder().
                    baseUrl(baseUrl)
                    .client(client)
                    .addConverterFactory(factory)
                    .build();
        } else {
            retrofit = new Retrofit.Builder().
                    baseUrl(baseUrl)
                    .client(client)
                    .build();
        }
        return retrofit;
    }


    /**
     * Holds the token fixed at construction, so every request through a client built with it gets
     * the same header.
     */
    private static class NetworkInterceptor implements Interceptor {
        String token;

        public NetworkInterceptor(String token) {
            this.token = token;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            Request.Builder builder = request.newBuilder();
            // A null token skips the header, which is how the tokenless overloads send requests
            // without it.
            if (token != null)
                builder.addHeader("X-Access-Token", token);
            request = builder.build();
            Response resp = chain.proceed(request);

            // peekBody copies at most 1000 bytes without consuming the real body, so Retrofit's
            // converter can still read it; header("status") is looked up case-insensitively.
            if (AppConfig.IS_DEBUG) {
                Logger.logDebug("SolbeTiaNet"
                        , "status:" + resp.header("status")
                                + "\nreqUrl:" + request.url().toString()
                                + "\nrespJson:" + resp.peekBody(1000L).string());
            }

            return resp;
        }
    }
}
