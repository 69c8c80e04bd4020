/*
 * Looks up a transaction hash on a hold-check service and delivers the parsed ApiData to an
 * ApiCallback. It reuses RetrofitClient's token-less Retrofit for its Gson converter and Rx call
 * adapter.
 */
package com.solbetia.xcfd.trade;

import com.solbetia.xcfd.network.ApiCallback;
import com.solbetia.xcfd.model.ApiCm;
import com.solbetia.xcfd.model.websocket.ApiData;

import retrofit2.http.GET;
import retrofit2.http.Path;

public class HoldCheckApi {
    /**
     * Results are observed on the scheduler returned by AndroidSchedulers.mainThread().
     */
    public static void checkHold(String txhash, final ApiCallback<ApiData<ApiCm>> callback) {
        // The call adapter already subscribes on the io scheduler, so only delivery of results is
        // moved to the main thread.
        RetrofitClient.getInstance().getRetrofit().create(HoldCheckService.class).checkHold(txhash)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    private interface HoldCheckService {
        // 完整地址，不使用baseUrl
        @GET("https://api.holdcheck.example/hold/check2/{id}")
        io.reactivex.Observable<ApiData<ApiCm>> checkHold(@Path("id") String txhash);
    }
}
