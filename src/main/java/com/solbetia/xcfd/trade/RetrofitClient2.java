/*
 * Singleton that holds a preconfigured OkHttp builder and Retrofit builder for the trade REST API
 * and produces a new Retrofit from them on each request. The builders are shared mutable state:
 * buildRetrofit swaps the header interceptor and updateBaseUrl changes the base URL, and both take
 * effect on the next build.
 */
package com.solbetia.xcfd.trade;

import android.app.Activity;
import android.content.Context;

import com.solbetia.app.ApiUrls;
import com.solbetia.app.AppConfig;
import com.solbetia.xcfd.net.interceptor.HeaderInterceptor;
import com.solbetia.xcfd.util.CacheReleaser;

import java.util.concurrent.TimeUnit;

import io.reactivex.schedulers.Schedulers;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient2 {
	public final static  String                TAG     = "g";
	private              OkHttpClient.Builder httpBuilder;
	private              Retrofit.Builder retrofitBuilder;

	RetrofitClient2() {
		httpBuilder = new OkHttpClient.Builder();
		// The shared httpBuilder is configured once, at construction.
		httpBuilder.connectTimeout(10, TimeUnit.SECONDS).readTimeout(10, TimeUnit.SECONDS).writeTimeout(10, TimeUnit.SECONDS).retryOnConnectionFailure(true);

		// The base URL is read from ApiUrls once here, so later changes need updateBaseUrl; the
		// call adapter subscribes every request on the I/O scheduler.
		retrofitBuilder = new Retrofit.Builder().baseUrl(ApiUrls.tradeApiUrl)
				.addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
				.addConverterFactory(GsonConverterFactory.create(AppConfig.gson));

	}

	/**
	 * 获取RetrofitClient实例
	 */
	public static RetrofitClient2 getInstance() {
		return RetrofitClientHolder.instance;
	}

	/**
	 * 获取Retrofit
	 */
	public  Retrofit getRetrofit() {
		// Passes no context, so no dialog is shown, and a null token to HeaderInterceptor.
		return buildRetrofit(null, null, true);
	}

	/**
	 * Only a live Activity gets the loading dialog. Interceptors are cleared before adding
	 * one, so HeaderInterceptors never pile up across calls. The clear parameter is not read.
	 */
	public Retrofit buildRetrofit(Context context, String token, boolean clear) {
		if (context != null && context instanceof Activity && !((Activity) context).isFinishing()) {
			CacheReleaser.getInstance().showDialog(context);
		}

		// 添加通用拦截器
		httpBuilder.interceptors().clear();
		httpBuilder.addInterceptor(new HeaderInterceptor(token));

		//生成添加自定义拦截器的Retrofit
		Retrofit retrofit = retrofitBuilder.client(httpBuilder.build()).build();
		return retrofit;
	}


	public void updateBaseUrl() {
		retrofitBuilder.baseUrl(ApiUrls.tradeApiUrl);
	}



	private static class RetrofitClientHolder {
		/**
		 * Created by the JVM on the first getInstance call.
		 */
		private static RetrofitClient2 instance = new RetrofitClient2();
	}
}
