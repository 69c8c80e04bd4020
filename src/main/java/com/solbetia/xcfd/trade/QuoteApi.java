/*
 * Requests candlestick data for a product and interval through RetrofitClient's token-less
 * Retrofit. It applies RxSchedulers.applySchedulers to the stream and subscribes the caller's
 * ApiCallback.
 */
package com.solbetia.xcfd.trade;

import com.solbetia.xcfd.network.ApiCallback;
import com.solbetia.xcfd.model.ApiPrice;
import com.solbetia.xcfd.model.Quotes;
import com.solbetia.xcfd.model.websocket.ApiData;
import com.solbetia.xcfd.util.RxSchedulers;

import java.util.List;
import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public class QuoteApi {

    public interface QuoteService {
        @GET("newest-quote")
        io.reactivex.Observable<ApiData<Map<String, ApiPrice>>>
        fetchNewestQuote(
                @Query("productCodes")
                        String productCodes
        );
        @GET("kline/{productCode}/{type}")
        io.reactivex.Observable<List<Quotes>>
        fetchKline(
                @Path("productCode") String encodeString,
                @Path("type") String miniu,
                @QueryMap Map<String, Object> options
        );
    }

    /**
     * Every slash is removed from productCode before it fills the path, so "EUR/USD" requests
     * kline/EURUSD/{miniu}; options become query parameters.
     */
    public static void fetchKline(String productCode, String miniu, @QueryMap Map<String, Object> options, final ApiCallback<List<Quotes>> callback) {
        RetrofitClient.getInstance().getRetrofit().create(QuoteService.class).fetchKline(productCode.replace("/", ""), miniu, options).
                compose(RxSchedulers.applySchedulers()).subscribe(callback);
    }
}
