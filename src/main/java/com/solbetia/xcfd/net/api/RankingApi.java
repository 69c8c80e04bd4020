/*
 * Wraps the ranking and product-ranking HTTP endpoints as static helpers, each following the same
 * path: get a Retrofit instance from the AccountManager singleton, build a RankingService proxy
 * from it, create the request, enqueue it so the result reaches the given callback asynchronously,
 * and return the Call. Returning the Call lets callers cancel a request that is still in flight,
 * for example when a screen closes. The three user-rank methods differ only in the path they hit.
 * All of them share one response type and take the Retrofit base from the caller's endpoint.
 */
package com.solbetia.xcfd.net.api;

import com.solbetia.xcfd.model.ListsModel;
import com.solbetia.xcfd.network.AccountManager;
import com.solbetia.xcfd.network.ResponseCallback;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public class RankingApi {

    /**
     * Every entry of extraParams becomes a query parameter on the "ranks" request. A new service
     * proxy is built on each call, so nothing is kept between requests.
     */
    public static Call<ListsModel.UserRankList> fetchRanks(Map<String, Object> extraParams, String endpoint, ResponseCallback<ListsModel.UserRankList> callback) {
        RankingService rankingService = AccountManager.getInstance().getRetrofit(endpoint).create(RankingService.class);
        Call<ListsModel.UserRankList> request = rankingService.getRanks(extraParams);
        request.enqueue(callback);
        return request;
    }

    public static Call<ListsModel.UserRankList> fetchWinRanks(Map<String, Object> extraParams, String endpoint, ResponseCallback<ListsModel.UserRankList> callback) {
        RankingService rankingService = AccountManager.getInstance().getRetrofit(endpoint).create(RankingService.class);
        Call<ListsModel.UserRankList> request = rankingService.getWinRanks(extraParams);
        request.enqueue(callback);
        return request;
    }

    public static Call<ListsModel.UserRankList> fetchFollowRanks(Map<String, Object> extraParams, String endpoint, ResponseCallback<ListsModel.UserRankList> callback) {
        RankingService rankingService = AccountManager.getInstance().getRetrofit(endpoint).create(RankingService.class);
        Call<ListsModel.UserRankList> request = rankingService.getFollowRanks(extraParams);
        request.enqueue(callback);
        return request;
    }

    public static Call<ListsModel.ProductsList> fetchRangingProducts(ResponseCallback<ListsModel.ProductsList> callback, String order) {
        RankingService rankingService = AccountManager.getInstance().getRetrofit().create(RankingService.class);
        Call<ListsModel.ProductsList> request = rankingService.getRangingProducts(order);
        request.enqueue(callback);
        return request;
    }

    /**
     * These paths are relative, so they resolve against the base URL of whichever Retrofit
     * instance created the proxy.
     */
    private interface RankingService {
        @GET("ranks")
        Call<ListsModel.UserRankList> getRanks(@QueryMap Map<String, Object> extraParams);

        @GET("ranks/win")
        Call<ListsModel.UserRankList> getWinRanks(@QueryMap Map<String, Object> extraParams);

        @GET("ranks/follow")
        Call<ListsModel.UserRankList> getFollowRanks(@QueryMap Map<String, Object> extraParams);

        @GET("products/ranging_list")
        Call<ListsModel.ProductsList> getRangingProducts(@Query("order") String order);
    }
}
