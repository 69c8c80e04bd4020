/*
 * Downloads a JSON file of API URLs with its own OkHttp client. When the response parses into a
 * UrlModel with a url section, it stores the raw body in preferences and applies the URLs through
 * ApiUrls on the main thread. getCachedUrl reads the stored copy back, applyCachedUrl applies it,
 * and reload applies the cache before refetching. The shared instance tracks one in-flight call
 * and a loaded flag that refreshIfNeeded checks.
 */
package com.solbetia.xcfd.net.config;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.solbetia.app.ApiUrls;
import com.solbetia.xcfd.model.UrlModel;
import com.solbetia.xcfd.net.interceptor.HeaderInterceptor;
import com.solbetia.xcfd.util.JsonUtils;
import com.solbetia.xcfd.util.PrefUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class ConfigUrlManager
{
    /**
     * Posting to the main looper makes the preference write and URL application run on the main
     * thread rather than on OkHttp's callback thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 强制刷新
     */
    private boolean forceRefresh = false;
    private static OkHttpClient httpClient;
    /**
     * Set on any successful HTTP status, even if the body is then discarded, and cleared on
     * failure, including when the call is cancelled.
     */
    private boolean loaded;
    private String debugKey = "CONFIG_DEBUG";
    private String releaseKey = "CONFIG_RELEASE";

    private Call call;

    ConfigUrlManager()
    {

        // The interceptor gets a null token, so these requests carry the device headers but no
        // X-Access-Token.
        httpClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .addInterceptor(new HeaderInterceptor(null))
                .build();
    }

    public static ConfigUrlManager getInstance()
    {
        return SingletonHolder.INSTANCE;
    }

    public void refreshIfNeeded()
    {
        if (loaded && !forceRefresh)
            return;
        fetchUrl();
    }

    public void fetchUrl()
    {
        String url = getConfigUrl();
        if (TextUtils.isEmpty(url))
            return;
        // Only one fetch is kept. Starting a new one cancels the previous call, whose onFailure
        // then clears loaded.
        if (call != null)
        {
            call.cancel();
        }
        Request request = new Request.Builder().url(url).build();
        call = httpClient.newCall(request);

        call.enqueue(new Callback()
        {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e)
            {
                loaded = false;
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException
            {
                String body;
                UrlModel model;
                ResponseBody bodyObj;
                if (response.isSuccessful())
                {
                    loaded = true;
                    bodyObj = response.body();
                    if (bodyObj == null)
                    {
                        return;
                    }
                    // string() reads the whole body and closes it, so the body is consumed exactly
                    // once here.
                    body = bodyObj.string();
                    if (TextUtils.isEmpty(body))
                    {
                        return;
                    }
                    model = JsonUtils.fromJson(body, UrlModel.class);
                    if (model == null)
                    {
                        return;
                    }

                    UrlModel.UrlBean urlBean = model.url;
                    if (urlBean == null)
                    {
                        return;
                    }

                    mainHandler.post(() -> saveAndApply(body, model));
                }
            }

            private void saveAndApply(String body, UrlModel model)
            {
                // The key must match the one getCachedUrl reads, which keeps the production and
                // non-production caches separate.
                String saveKey = ApiUrls.isProduction() ? releaseKey : debugKey;
                PrefUtils.putString(saveKey, body);
                ApiUrls.applyUrlBean(model.url);
            }
        });
    }

    public void reload()
    {
        // Cached URLs are applied first so they are in effect while the network fetch is pending,
        // and a successful fetch then replaces them.
        applyCachedUrl();
        fetchUrl();
    }

    public void applyCachedUrl()
    {
        UrlModel.UrlBean bean = getCachedUrl();
        if (bean != null)
        {
            ApiUrls.applyUrlBean(bean);
        }
    }

    public UrlModel.UrlBean getCachedUrl()
    {
        String key = ApiUrls.isProduction() ? releaseKey : debugKey;
        String cachedUrls = PrefUtils.getString(key);
        if (TextUtils.isEmpty(cachedUrls))
            return null;
        UrlModel urlModel = JsonUtils.fromJson(cachedUrls, UrlModel.class);
        if (urlModel == null)
            return null;
        UrlModel.UrlBean bean = urlModel.url;
        if (bean == null)
            return null;
        return bean;
    }

    private String getConfigUrl()
    {
        String demoUrl = "https://config.service.example/url/production.json";
        // every environment reads the same config file
        return ApiUrls.isProduction() ? demoUrl : demoUrl;
    }

    public void cancel()
    {
        if (call != null)
        {
            call.cancel();
        }
    }

    private static class SingletonHolder
    {
        /**
         * Created when getInstance first loads the holder class; JVM class initialisation makes
         * this happen once, even across threads.
         */
        static ConfigUrlManager INSTANCE = new ConfigUrlManager();
    }
}
