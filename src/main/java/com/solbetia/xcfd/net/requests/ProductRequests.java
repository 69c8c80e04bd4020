/*
 * Requests product data: full, header, hot and liked product lists, reordering liked products,
 * search suggestions and history, search, trading status, product details, chart series and
 * quotes. Each static method gets a Retrofit from RequestBuilder, using the token overload only
 * where a token parameter exists. It creates the private API proxy and enqueues the call, so the
 * result arrives on the RequestCallback asynchronously. Three endpoints return a raw Gson
 * JsonObject, leaving field extraction to the caller, and getSearch returns its Call so a pending
 * search can be cancelled.
 */
package com.solbetia.xcfd.net.requests;

import com.google.gson.JsonObject;
import com.solbetia.xcfd.model.BaseModel;
import com.solbetia.xcfd.model.ListsModel;
import com.solbetia.xcfd.model.ModelProductStatus;
import com.solbetia.xcfd.model.ProductsChartCandleModel;
import com.solbetia.xcfd.model.ProductsChartLineModel;
import com.solbetia.xcfd.model.ProductsInfoModel;
import com.solbetia.xcfd.net.RequestBuilder;
import com.solbetia.xcfd.net.RequestCallback;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public class ProductRequests {

    private interface API {

        /**
         * The product list and the liked list forward their maps as query parameters, so filters
         * and paging travel in the URL.
         */
        @GET("products")
        Call<ListsModel.ProductsList> getProducts(@QueryMap Map<String, Object> map);

        @GET("products/head")
        Call<ListsModel.ProductsList> getHeadProducts();

        @GET("products/likes")
        Call<ListsModel.ProductsList> getOptionalProducts(@QueryMap Map<String, Object> map);

        /**
         * The new ordering is posted as form fields built from the map, which is why
         * FormUrlEncoded accompanies FieldMap.
         */
        @FormUrlEncoded
        @POST("products/liked_sort")
        Call<BaseModel> sortOptionalProducts(@FieldMap Map<String, Object> map);

        /**
         * recommend, searchHistory and chartQuotes are read into a generic JsonObject. No model
         * class checks their shape, so callers must read fields by name.
         */
        @GET("products/recommend")
        Call<JsonObject> recommend();

        @GET("products/search_history")
        Call<JsonObject> searchHistory();

        /**
         * Clearing sends no parameters and relies on the token the caller hands to
         * cleanSearchHistory.
         */
        @DELETE("products/clear_search")
        Call<BaseModel> cleanSearch();

        /**
         * search parses into the outer ListsModel rather than one of its nested list types.
         */
        @GET("products/search")
        Call<ListsModel> search(@QueryMap Map<String, Object> map);

        /**
         * The limit is a query parameter, so getHotProducts with max 10 requests
         * products/hot?limit=10.
         */
        @GET("products/hot")
        Call<ListsModel.ProductsList> getHotProducts(@Query("limit") int limit);

        @GET("products/status")
        Call<ModelProductStatus> getProductStatus(@Query("symbol") String symbol);

        /**
         * The id goes into the path, so product_id 8 requests products/8.
         */
        @GET("products/{id}")
        Call<ProductsInfoModel> productInfo(@Path("id") String id);

        /**
         * Candle and line charts call the same products/chart endpoint and differ only in the
         * model the converter fills. The caller must pick the method that matches the data its
         * query map requests.
         */
        @GET("products/chart")
        Call<ProductsChartCandleModel> candleProductsChart(@QueryMap Map<String, Object> map);

        @GET("products/chart")
        Call<ProductsChartLineModel> lineProductsChart(@QueryMap Map<String, Object> map);

        @GET("products/quotes")
        Call<JsonObject> chartQuotes(@QueryMap Map<String, Object> map);
    }

    /**
     * 合约产品列表
     *
     * @param callback api callback
     */
    public static void getProducts(Map<String, Object> param, RequestCallback<ListsModel.ProductsList> callback) {
        RequestBuilder.getUniversalRetrofit().create(API.class).getProducts(param).enqueue(callback);
    }

    /**
     * 获取首页头部产品
     *
     * @param callback api callback
     */
    public static void getHeadProducts(RequestCallback<ListsModel.ProductsList> callback) {
        RequestBuilder.getUniversalRetrofit().create(API.class).getHeadProducts().enqueue(callback);
    }

    /**
     * 获取自选产品
     *
     * @param param    参数
     * @param callback api callback
     */
    public static void getOptionalProducts(Map<String, Object> param, RequestCallback<ListsModel.ProductsList> callback, String token) {
        RequestBuilder.getUniversalRetrofit(token).create(API.class).getOptionalProducts(param).enqueue(callback);
    }

    /**
     * 自选产品排序
     *
     * @param param    参数
     * @param callback api callback
     */
    public static void sortOptionalProducts(Map<String, Object> param, RequestCallback<BaseModel> callback, String token) {
        RequestBuilder.getUniversalRetrofit(token).create(API.class).sortOptionalProducts(param).enqueue(callback);
    }

    /**
     * 搜索推荐
     *
     * @param callback api callback
     */
    public static void getRecommend(RequestCallback<JsonObject> callback) {
        RequestBuilder.getUniversalRetrofit().create(API.class).recommend().enqueue(callback);
    }

    /**
     * 搜索记录
     *
     * @param callback api callback
     */
    public static void getSearchHistory(String token, RequestCallback<JsonObject> callback) {
        RequestBuilder.getUniversalRetrofit(token).create(API.class).searchHistory().enqueue(callback);
    }

    /**
     * 清除搜索记录
     *
     * @param callback api callback
     */
    public static void cleanSearchHistory(String token, RequestCallback<BaseModel> callback) {
        RequestBuilder.getUniversalRetrofit(token).create(API.class).cleanSearch().enqueue(callback);
    }

    /**
     * 搜索
     *
     * @param callback api callback
     */
    public static Call<ListsModel> getSearch(String token, Map<String, Object> param, RequestCallback<ListsModel> callback) {
        // The Call is enqueued before it is returned. Retrofit allows one execution per Call, so
        // the caller can cancel it when a newer query starts, but must not enqueue it again.
        Call<ListsModel> call = RequestBuilder.getUniversalRetrofit(token).create(API.class).search(param);
        call.enqueue(callback);
        return call;
    }

    /**
     * 热门产品
     *
     * @param callback api callback
     */
    public static void getHotProducts(RequestCallback<ListsModel.ProductsList> callback, int max) {
        // The parameter is named max here but is sent to the server as limit.
        RequestBuilder.getUniversalRetrofit().create(API.class).getHotProducts(max).enqueue(callback);
    }

    /**
     * 获取交易状态
     */
    public static void getProductStatus(String symbol, RequestCallback<ModelProductStatus> callback) {
        // The status lookup is keyed by symbol and sends no token.
        RequestBuilder.getUniversalRetrofit().create(API.class).getProductStatus(symbol).enqueue(callback);
    }

    /**
     * 产品基本信息
     */
    public static void getProductsInfo(String token, String product_id, RequestCallback<ProductsInfoModel> callback) {
        // Product details are the one single-product lookup here that passes a token.
        RequestBuilder.getUniversalRetrofit(token).create(API.class).productInfo(product_id).enqueue(callback);
    }

    /**
     * K线数据 蜡烛图
     */
    public static void getCandleProductsChart(Map<String, Object> param, RequestCallback<ProductsChartCandleModel> callback) {
        RequestBuilder.getUniversalRetrofit().create(API.class).candleProductsChart(param).enqueue(callback);
    }

    /**
     * K线数据	折线图
     */
    public static void getLineProductsChart(Map<String, Object> param, RequestCallback<ProductsChartLineModel> callback) {
        RequestBuilder.getUniversalRetrofit().create(API.class).lineProductsChart(param).enqueue(callback);
    }

    /**
     * 涨跌幅、最新价
     */
    public static void getChartQuotes(Map<String, Object> param, RequestCallback<JsonObject> callback) {
        RequestBuilder.getUniversalRetrofit().create(API.class).chartQuotes(param).enqueue(callback);
    }
}
