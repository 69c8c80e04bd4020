/*
 * Collects requests that fit no other group: version checks, banners, adding and removing liked
 * products, identity submission, province and city lists, closing a position by symbol, and
 * subscribe-price entries. Each request method gets a RequestBuilder Retrofit, creates the private
 * API proxy and enqueues one call. Its typed result reaches the RequestCallback asynchronously.
 * The last two methods make no request; they only build chart page URLs from AppConfig.baseAddress
 * and a product id.
 */
package com.solbetia.xcfd.net.requests;

import android.content.Context;

import com.solbetia.xcfd.AppConfig;
import com.solbetia.xcfd.model.BannerModel;
import com.solbetia.xcfd.model.BaseModel;
import com.solbetia.xcfd.model.ModelAddress;
import com.solbetia.xcfd.model.SubscribePricesModel;
import com.solbetia.xcfd.model.UserCtiesModel;
import com.solbetia.xcfd.model.VersionCheckModel;
import com.solbetia.xcfd.net.RequestBuilder;
import com.solbetia.xcfd.net.RequestCallback;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

@SuppressWarnings("unused")
public class OtherRequests {

    private interface API {

        @GET("check_versions")
        Call<VersionCheckModel> versionCheck(@QueryMap Map<String, Object> map);

        @GET("banners")
        Call<BannerModel> banners();

        /**
         * likes and unlikes differ by verb and by encoding. The add sends its map as a form body,
         * while the removal sends it as query parameters, since that DELETE is declared without a
         * request body.
         */
        @FormUrlEncoded
        @POST("likes")
        Call<BaseModel> likes(@FieldMap Map<String, Object> map);

        @FormUrlEncoded
        @POST("identities")
        Call<BaseModel> identities(@FieldMap Map<String, Object> map);

        @GET("provinces")
        Call<ModelAddress> provinces();

        /**
         * The symbol is sent as a query parameter, so symbol ABC closes via DELETE
         * holds/sell?symbol=ABC.
         */
        @DELETE("holds/sell")
        Call<BaseModel> holdSell(@Query("symbol") String symbol);

        @DELETE("likes")
        Call<BaseModel> unlikes(@QueryMap Map<String, Object> map);

        @GET("user_cties")
        Call<UserCtiesModel> user_cties();

        /**
         * Both subscribe_prices GETs hit the same path and parse into SubscribePricesModel. This
         * one adds product_id as a query parameter, while the next sends none.
         */
        @GET("subscribe_prices")
        Call<SubscribePricesModel> getSubscribePrices(@Query("product_id") String productId);

        @GET("subscribe_prices")
        Call<SubscribePricesModel> getSubscribePricesList();

        @FormUrlEncoded
        @POST("subscribe_prices")
        Call<BaseModel> addSubscribePrices(@FieldMap Map<String, Object> map);

        /**
         * The id fills the path and the map is appended as query parameters, not a body. So id 3
         * with a map holding enabled=1 gives PUT subscribe_prices/3?enabled=1.
         */
        @PUT("subscribe_prices/{id}")
        Call<BaseModel> updateSubscribePrices(@Path("id") String id, @QueryMap Map<String, Object> map);

        /**
         * This posts to create_or_update, a separate path from the plain add, and sends its map as
         * form fields.
         */
        @FormUrlEncoded
        @POST("subscribe_prices/create_or_update")
        Call<BaseModel> initSubscribePrices(@FieldMap Map<String, Object> map);
    }

    /**
     * 版本更新
     *
     * @param map      map
     * @param callback api callback
     */
    public static void versionCheck(Map<String, Object> map, RequestCallback<VersionCheckModel> callback) {
        // versionCheck, getBanners, getProvinces and getUserCties use the no-argument
        // RequestBuilder overload and pass no token.
        RequestBuilder.getUniversalRetrofit().create(API.class).versionCheck(map).enqueue(callback);
    }

    /**
     * 获取广告图
     *
     * @param callback api callback
     */
    public static void getBanners(RequestCallback<BannerModel> callback) {
        RequestBuilder.getUniversalRetrofit().create(API.class).banners().enqueue(callback);
    }

    /**
     * @param token    token
     * @param callback api callback
     */
    public static void addOptional(String token, Map<String, Object> map, RequestCallback<BaseModel> callback) {
        // Adding and removing use the token-only overload, and the map carries the product
        // selection in both directions.
        RequestBuilder.getUniversalRetrofit(token).create(API.class).likes(map).enqueue(callback);
    }

    /**
     * @param token    token
     * @param callback api callback
     */
    public static void deleteOptional(String token, Map<String, Object> map, RequestCallback<BaseModel> callback) {
        RequestBuilder.getUniversalRetrofit(token).create(API.class).unlikes(map).enqueue(callback);
    }

    /**
     * 实名认证
     *
     * @param map      参数
     * @param callback api callback
     */
    public static void getRealnameIdentities(Context context, String token, Map<String, Object> map, RequestCallback<BaseModel> callback) {
        // Identity submission and the position close use the overload taking a context, a flag and
        // the token. The other token calls here use the token-only overload.
        RequestBuilder.getUniversalRetrofit(context, true, token).create(API.class).identities(map).enqueue(callback);
    }

    /**
     * 查询省份
     *
     * @param callback api callback
     */
    public static void getProvinces(RequestCallback<ModelAddress> callback) {
        RequestBuilder.getUniversalRetrofit().create(API.class).provinces().enqueue(callback);
    }

    /**
     * 市价平仓
     */
    public static void holdsSell(Context context, String token, String symbol, RequestCallback<BaseModel> callback) {
        RequestBuilder.getUniversalRetrofit(context, true, token).create(API.class).holdSell(symbol).enqueue(callback);
    }

    /**
     * 查询城市
     *
     * @param callback api callback
     */
    public static void getUserCties(RequestCallback<UserCtiesModel> callback) {
        RequestBuilder.getUniversalRetrofit().create(API.class).user_cties().enqueue(callback);
    }

    /**
     * 查询推送价格通知
     */
    public static void getSubscribePrices(String token, String productId, RequestCallback<SubscribePricesModel> callback) {
        RequestBuilder.getUniversalRetrofit(token).create(API.class).getSubscribePrices(productId).enqueue(callback);
    }

    /**
     * 查询推送价格通知列表
     */
    public static void getSubscribePricesList(String token, RequestCallback<SubscribePricesModel> callback) {
        RequestBuilder.getUniversalRetrofit(token).create(API.class).getSubscribePricesList().enqueue(callback);
    }

    /**
     * 添加推送价格通知
     */
    public static void addSubscribePrices(String token, Map<String, Object> map, RequestCallback<BaseModel> callback) {
        RequestBuilder.getUniversalRetrofit(token).create(API.class).addSubscribePrices(map).enqueue(callback);
    }

    /**
     *  更新推送价格通知
     */
    public static void updateSubscribePrices(String token, String id, Map<String, Object> map , RequestCallback<BaseModel> callback) {
        // Only this subscription call carries a path id; the add and create-or-update calls send
        // everything in the form map.
        RequestBuilder.getUniversalRetrofit(token).create(API.class).updateSubscribePrices(id,map).enqueue(callback);
    }

    /**
     *  创建或更新推送价格通知
     */
    public static void initSubscribePrices(String token, Map<String, Object> map , RequestCallback<BaseModel> callback) {
        RequestBuilder.getUniversalRetrofit(token).create(API.class).initSubscribePrices(map).enqueue(callback);
    }


    public static String getKLinkUrl(String productId) {
        // Concatenates without inserting a slash, so productId 12 yields baseAddress followed
        // directly by live/products/12/chart. baseAddress must therefore end with its own
        // separator.
        return AppConfig.baseAddress + "live/products/" + productId + "/chart";
    }

    public static String getKLinkLandscapeUrl(String productId) {
        // Builds the same URL as getKLinkUrl, with the fixed query string isLandscape=1 appended.
        return AppConfig.baseAddress + "live/products/" + productId + "/chart?isLandscape=1";
    }


}
