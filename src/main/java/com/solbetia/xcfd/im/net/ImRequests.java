/*
 * Builds Retrofit instances for the IM upload endpoint from one shared static OkHttp builder and
 * one Retrofit builder, both created when the class loads. Each getRetrofit call replaces the
 * client's interceptors with the given ImInterceptor, so per-request headers come from that
 * interceptor. It may also show a loading dialog for a live Activity. upload sends a multipart
 * part as a POST to "upload", relative to the IM base URL, and delivers the result to the callback
 * asynchronously through enqueue.
 */
package com.solbetia.xcfd.im.net;

import android.app.Activity;
import android.content.Context;

import com.solbetia.app.AppConfig;
import com.solbetia.app.ApiUrls;
import com.solbetia.xcfd.network.ResponseCallback;
import com.solbetia.xcfd.util.CacheReleaser;

import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public class ImRequests {

    private static OkHttpClient.Builder clientBuilder;
    private static Retrofit.Builder retrofitBuilder;

    static {
        // The client builder must exist before getRetrofit runs, so both builders are set up
        // together here when the class is first loaded.
        newClient();
        newRetrofit();
    }

    private static void newRetrofit() {
        retrofitBuilder = new Retrofit.Builder()
                .baseUrl(ApiUrls.imSocketUrl)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                .addConverterFactory(GsonConverterFactory.create(AppConfig.gson));
    }

    private static void newClient() {
        clientBuilder = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true);
    }

    public static void upload(Context context, MultipartBody.Part part, ImInterceptor interceptor, ResponseCallback<Object> callback) {
        Retrofit retrofit = ImRequests.getRetrofit(context, interceptor);
        retrofit.create(API.class)
                .upload(part)
                .enqueue(callback);
    }

    public static Retrofit getRetrofit(Context context, ImInterceptor interceptor) {
        if (context != null) {
            if (context instanceof Activity) {
                // The loading dialog shows only for an Activity that is still active; other
                // contexts skip it.
                if (!((Activity) context).isFinishing()) {
                    CacheReleaser.getInstance().showDialog(context);
                }
            }
        }
        // Clearing first keeps interceptors from piling up on the shared builder, so the built
        // client carries only this call's interceptor.
        clientBuilder.interceptors().clear();
        clientBuilder.addInterceptor(interceptor);
        return retrofitBuilder.client(clientBuilder.build()).build();
    }

    /**
     * Re-reads the IM base URL into the shared builder; only Retrofit instances built after this
     * call use the new address.
     */
    public static void changeBaseUrl() {
        retrofitBuilder.baseUrl(ApiUrls.imSocketUrl);
    }

    interface API {
        @Multipart
        @POST("upload")
        Call<Object> upload(
                @Part MultipartBody.Part part
        );
    }
}
