/*
 * Wraps three account endpoints (account info, funds history and an online heartbeat) behind
 * static methods. Each method takes a token and builds a proxy of the private API interface from
 * the Retrofit that RequestBuilder returns. It then enqueues the call, so the parsed result
 * arrives asynchronously on the given RequestCallback. Nothing is returned, so callers cannot
 * cancel these calls.
 */
package com.solbetia.xcfd.net.requests;

import com.solbetia.xcfd.model.AccountsModel;
import com.solbetia.xcfd.model.TransactionsModel;
import com.solbetia.xcfd.net.RequestBuilder;
import com.solbetia.xcfd.net.RequestCallback;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

public class AccountRequests {

    /**
     * Endpoint paths are relative to the base URL of the Retrofit instance that RequestBuilder
     * returns.
     */
    private interface API {

        @GET("accounts")
        Call<AccountsModel> getAccounts();

        /**
         * The map entries become query parameters of the GET, so paging or filter values are
         * passed here rather than in a body.
         */
        @GET("accounts/transactions")
        Call<TransactionsModel> getAccountsTransactions(@QueryMap Map<String, Object> map);

        /**
         * The reply is typed as Object, so no model class is bound to the heartbeat response.
         */
        @POST("accounts/online")
        Call<Object> onlineAPI();
    }

    /**
     * 账户信息
     *
     * @param token    token
     * @param callback api callback
     */
    public static void getAccounts(String token, RequestCallback<AccountsModel> callback) {
        RequestBuilder.getUniversalRetrofit(token).create(API.class).getAccounts().enqueue(callback);
    }

    /**
     * online心跳
     *
     * @param token    token
     * @param callback api callback
     */
    public static void onlineCheck(String token, RequestCallback<Object> callback) {

        RequestBuilder.getUniversalRetrofit(token).create(API.class).onlineAPI().enqueue(callback);
    }

    /**
     * 资金记录
     *
     * @param token    token
     * @param callback api callback
     */
    public static void getAccountsTransactions(String token, Map<String, Object> map,
                                               RequestCallback<TransactionsModel> callback) {
        RequestBuilder.getUniversalRetrofit(token).create(API.class).getAccountsTransactions(map).enqueue(callback);
    }
}
