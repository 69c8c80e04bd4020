/*
 * Sends the ranking and product-list requests as asynchronous Retrofit calls. Each public method
 * gets a Retrofit instance from RequestBuilder, builds a proxy of the private API and enqueues one
 * call, so the result reaches the caller only through the callback. The class keeps no state
 * between calls.
 */
package com.solbetia.xcfd.net.requests;

import com.solbetia.xcfd.model.ListsModel;
import com.solbetia.xcfd.net.RequestBuilder;
import com.solbetia.xcfd.net.RequestCallback;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * Rank
 */
public class RankRequest {
    /**
     * Paths are resolved against whatever base URL RequestBuilder sets up. The two rank calls
     * share a response type and differ only in path.
     */
    private interface API {
        @GET("ranks/win")
        Call<ListsModel.UserRankList> winMasterAPI(@QueryMap Map<String, Object> params);

        @GET("ranks")
        Call<ListsModel.UserRankList> masterAPI(@QueryMap Map<String, Object> params);

        @GET("products/ranging_list")
        Call<ListsModel.ProductsList> classifyListAPI(@Query("order") String order);
    }

    public static void getMaster(Map<String, Object> params, String token, RequestCallback<ListsModel.UserRankList> callback) {
        API api = RequestBuilder.getUniversalRetrofit(token).create(API.class);
        api.masterAPI(params).enqueue(callback);
    }

    public static void getWinMaster(Map<String, Object> params, String token, RequestCallback<ListsModel.UserRankList> callback) {
        API api = RequestBuilder.getUniversalRetrofit(token).create(API.class);
        api.winMasterAPI(params).enqueue(callback);
    }

    /**
     * 粗糙的按类别的产品列表
     * @param callback
     * @param order  根据什么规则获取卖点
     */
    public static void getClassifyList(RequestCallback<ListsModel.ProductsList> callback,String order) {
        // Unlike the rank calls, this one passes no token. A null order is left out of the query
        // string, because Retrofit skips null @Query values.
        API api = RequestBuilder.getUniversalRetrofit().create(API.class);
        api.classifyListAPI(order).enqueue(callback);
    }
}
