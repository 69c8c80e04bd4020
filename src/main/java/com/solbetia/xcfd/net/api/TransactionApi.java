/*
 * Sends order and jifen transaction requests through Retrofit's TransactionService. Both wrappers
 * enqueue one call with a ResponseCallback and return the Call. fetchJifenTransactions uses the
 * Retrofit chosen by url, and searchOrders uses the default instance of the AccountManager
 * singleton.
 */
package com.solbetia.xcfd.net.api;

import com.solbetia.xcfd.model.JifenTransactionModel;
import com.solbetia.xcfd.model.ListsModel;
import com.solbetia.xcfd.network.AccountManager;
import com.solbetia.xcfd.network.ResponseCallback;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public class TransactionApi {
    /**
     * 获取积分流水
     */
    public static Call<JifenTransactionModel> fetchJifenTransactions(String url, Map<String, Object> params, ResponseCallback<JifenTransactionModel> callback) {
        // The wrapper name differs from the service method it calls, getJifenTransactions. The
        // params become query parameters of GET jifen_transactions.
        Call<JifenTransactionModel> call = AccountManager.getInstance().getRetrofit(url).create(TransactionService.class).getJifenTransactions(params);
        call.enqueue(callback);
        return call;
    }

    /**
     * 搜索交易
     */
    public static Call<ListsModel.OrderList> searchOrders(Map<String, Object> params, ResponseCallback<ListsModel.OrderList> callback) {
        // The params are sent as the query of GET orders/search on the default Retrofit instance.
        Call<ListsModel.OrderList> call = AccountManager.getInstance().getRetrofit().create(TransactionService.class).searchOrders(params);
        call.enqueue(callback);
        return call;
    }

    /**
     * 交易相关
     */
    public interface TransactionService {
        /**
         * The two feed endpoints return Observable streams and have no wrapper here; callers subscribe
         * to them directly instead of passing a ResponseCallback.
         */
        @GET("orders/feeds")
        io.reactivex.Observable<ListsModel.MasterOrderList> getOrderFeeds(@QueryMap Map<String, Object> params);

        /**
         * orders/feeds yields MasterOrderList, but this follow feed is parsed into OrderList, the
         * same type that searchOrders returns.
         */
        @GET("orders/follow_feeds")
        io.reactivex.Observable<ListsModel.OrderList> getFollowOrderFeeds(@QueryMap Map<String, Object> params);

        @GET("jifen_transactions")
        Call<JifenTransactionModel> getJifenTransactions(@QueryMap Map<String, Object> params);

        @GET("orders/search")
        Call<ListsModel.OrderList> searchOrders(@QueryMap Map<String, Object> params);
    }
}
