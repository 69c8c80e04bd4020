/*
 * Fetches the public app configuration from config/public asynchronously and hands the parsed
 * GlobalConfig to the caller's callback.
 */
package com.solbetia.xcfd.net.api;

import com.solbetia.xcfd.network.AccountManager;
import com.solbetia.xcfd.network.ResponseCallback;
import com.solbetia.xcfd.model.config.GlobalConfig;

import retrofit2.Call;
import retrofit2.http.GET;

public class GlobalConfigApi
{
    public static Call<GlobalConfig> fetchGlobalConfig(ResponseCallback<GlobalConfig> callback)
    {

        // Uses the no-argument getRetrofit, so neither a uuid nor a Context is involved.
        Call<GlobalConfig> call = AccountManager.getInstance().getRetrofit().create(GlobalConfigService.class).getPublicConfig();
        call.enqueue(callback);
        return call;
    }

    private interface GlobalConfigService
    {
        @GET("config/public")
        Call<GlobalConfig> getPublicConfig();
    }
}
