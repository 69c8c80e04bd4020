/*
 * Issues order requests: active orders, history without active ones, filtered order lists, two
 * order feeds, placing an order and cancelling one. Each static method builds the API proxy from a
 * RequestBuilder Retrofit and enqueues it. The two feed methods also return the enqueued Call so a
 * caller can cancel it. Most methods take the token as an argument, but getRecommendMaster reads
 * the static Constants.token at the moment it runs.
 */
package com.solbetia.xcfd.net.requests;

import android.content.Context;

import com.solbetia.xcfd.Constants;
import com.solbetia.xcfd.model.BaseModel;
import com.solbetia.xcfd.model.CreatOrderModel;
import com.solbetia.xcfd.model.ListsModel;
import com.solbetia.xcfd.net.RequestBuilder;
import com.solbetia.xcfd.net.RequestCallback;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public class  OrderRequests {

    private interface API {

        /**
         * activeOrder sends no query parameters, unlike the history variant, which forwards its
         * map as query parameters.
         */
        @GET("orders/active_orders")
        Call<ListsModel.OrderList> activeOrder();

        @GET("orders/without_active_orders")
        Call<ListsModel.OrderList> withoutActiveOrder(@QueryMap Map<String, Object> map);

        /**
         * The plain orders listing and both feeds take maps that Retrofit turns into query
         * parameters, so filters and paging go into the URL.
         */
        @GET("orders")
        Call<ListsModel.OrderList> getOrders(@QueryMap Map<String, Object> map);

        @GET("orders/feeds")
        Call<ListsModel.OrderList> getCurrentMaster(@QueryMap Map<String, Object> map);

        @GET("orders/follow_feeds")
        Call<ListsModel.OrderList> getRecommendMaster(@QueryMap Map<String, Object> map);

        @FormUrlEncoded
        @POST("orders")
        Call<CreatOrderModel> creatOrder(@FieldMap Map<String, Object> map);

        /**
         * The order id travels as the ord_id query parameter, so cancelling order 31 sends DELETE
         * orders/cancel?ord_id=31.
         */
        @DELETE("orders/cancel")
        Call<BaseModel> deleteOrder(@Query("ord_id") int ord_id);
    }

    /**
     * 查询活动订单
     *
     * @param callback api callback
     */
    public static void getActiveOrders(String token, RequestCallback<ListsModel.OrderList> callback) {
        RequestBuilder.getUniversalRetrofit(token)
                .create(API.class).activeOrder().enqueue(callback);
    }


    /**
     * 查询历史（含已取消）订单
     *
     * @param token    token
     * @param map      map
     * @param callback api callback
     */
    public static void getWithoutActiveOrders(String token, Map<String, Object> map, RequestCallback<ListsModel.OrderList> callback) {
        RequestBuilder.getUniversalRetrofit(token)
                .create(API.class).withoutActiveOrder(map).enqueue(callback);
    }


    /**
     * 查询订单
     *
     * @param token    token
     * @param map      map
     * @param callback api callback
     */
    public static void getOrders(String token, Map<String, Object> map, RequestCallback<ListsModel.OrderList> callback) {
        RequestBuilder.getUniversalRetrofit(token)
                .create(API.class).getOrders(map).enqueue(callback);
    }

    /**
     * 跟随订单
     *
     * @param callback api callback
     */
    public static Call<ListsModel.OrderList> getCurrentMaster(RequestCallback<ListsModel.OrderList> callback, Map<String, Object> map) {
        // This uses the no-argument RequestBuilder overload, so no token is passed for this feed.
        Call<ListsModel.OrderList> call = RequestBuilder.getUniversalRetrofit().create(API.class)
                .getCurrentMaster(map);
        // A Retrofit Call can be executed only once. The returned object is therefore useful for
        // cancel() or isCanceled(), but not for a second enqueue; clone() gives a fresh copy.
        call.enqueue(callback);
        return call;
    }

    /**
     * 推荐高手订单
     */
    public static Call<ListsModel.OrderList> getRecommendMaster(RequestCallback<ListsModel.OrderList> callback, Map<String, Object> map) {
        // Constants.token is read each time this runs, so a change to that shared value affects
        // the next request but not ones already enqueued.
        Call<ListsModel.OrderList> call = RequestBuilder.getUniversalRetrofit(Constants.token).create(API.class)
                .getRecommendMaster(map);
        call.enqueue(callback);
        return call;
    }


    /**
     * 建仓
     *
     * @param token    token
     * @param map      map
     * @param callback api callback
     */
    public static void creatOrders(Context context, String token, Map<String, Object> map,
                                   RequestCallback<CreatOrderModel> callback) {
        // Placing an order uses the overload taking a context, a flag and the token, and the map
        // is sent as a form body.
        RequestBuilder.getUniversalRetrofit(context, true, token).create(API.class)
                .creatOrder(map).enqueue(callback);
    }

    /**
     * 取消订单
     *
     * @param token  token
     * @param ord_id ord
     */
    public static void deleteOrders(String token, int ord_id, RequestCallback<BaseModel> callback) {
        // Cancelling uses the token-only overload, unlike order creation.
        RequestBuilder.getUniversalRetrofit(token).create(API.class)
                .deleteOrder(ord_id).enqueue(callback);
    }


}
