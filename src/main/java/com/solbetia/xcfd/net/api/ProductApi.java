/*
 * Wraps the product endpoints declared in ProductService, such as product lists, product detail
 * and status, schedules, searches and related articles. Most wrappers build ProductService from
 * the default or url-selected Retrofit of the AccountManager singleton, enqueue one request with
 * the given ResponseCallback and return the Call for cancellation. searchProductList is the
 * exception: it runs its request synchronously on the calling thread. Several wrappers put an
 * argument named url into a request parameter rather than passing it to getRetrofit, so the
 * argument's name does not tell where it ends up.
 */
package com.solbetia.xcfd.net.api;

import android.util.Log;

import com.solbetia.xcfd.model.ApiMixSearch;
import com.solbetia.xcfd.model.BaseModel;
import com.solbetia.xcfd.model.ListsModel;
import com.solbetia.xcfd.model.ProductArticleModel;
import com.solbetia.xcfd.model.ProductsInfoModel;
import com.solbetia.xcfd.model.SchedulesModel;
import com.solbetia.xcfd.model.websocket.WsProductModel;
import com.solbetia.xcfd.network.AccountManager;
import com.solbetia.xcfd.network.ResponseCallback;

import java.io.IOException;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * Holds no state, and each call creates a new ProductService proxy, so nothing needs initialising
 * before the first request.
 */
public class ProductApi {

    /**
     * 获取产品列表
     */
    public static Call<ListsModel.ProductsList> getProducts(Map<String, Object> params, ResponseCallback<ListsModel.ProductsList> callback) {
        Call<ListsModel.ProductsList> call = AccountManager.getInstance().getRetrofit().create(ProductService.class).getProducts(params);
        call.enqueue(callback);
        return call;
    }

    /**
     * 按 symbol 获取产品
     */
    public static Call<ListsModel.ProductsList> getProductsBySymbols(String[] symbols, ResponseCallback<ListsModel.ProductsList> callback) {
        // Shares GET products with getProducts but sends only the symbols, one repeated parameter
        // per element. For example, ["A", "B"] gives symbols[]=A&symbols[]=B. Null elements are
        // skipped, and a null array adds no parameter.
        Call<ListsModel.ProductsList> call = AccountManager.getInstance().getRetrofit().create(ProductService.class).getProductsBySymbols(symbols);
        call.enqueue(callback);
        return call;
    }

    /**
     * 按分类获取产品
     */
    public static Call<ListsModel.ProductsList> getProductsByCategory(ResponseCallback<ListsModel.ProductsList> callback, int category) {
        // Takes the callback before the int, the reverse of most wrappers here; getHotProducts
        // follows the same order. The category goes in the query of GET products/head.
        Call<ListsModel.ProductsList> call = AccountManager.getInstance().getRetrofit().create(ProductService.class).getProductsByCategory(category);
        call.enqueue(callback);
        return call;
    }

    public static Call<ListsModel.ProductsList> getLikedProducts(String url, Map<String, Object> params, ResponseCallback<ListsModel.ProductsList> callback) {
        Call<ListsModel.ProductsList> call = AccountManager.getInstance().getRetrofit(url).create(ProductService.class).getLikedProducts(params);
        call.enqueue(callback);
        return call;
    }

    /**
     * objType is sent as the position form field and id as the id field. So sortLikedProducts(url,
     * "12", 3, cb) posts id=12&position=3 to products/liked_sort.
     */
    public static Call<BaseModel> sortLikedProducts(String url, String id, int objType, ResponseCallback<BaseModel> callback) {
        Call<BaseModel> call = AccountManager.getInstance().getRetrofit(url).create(ProductService.class).sortLikedProducts(id, objType);
        call.enqueue(callback);
        return call;
    }

    public static Call<ListsModel.ProductsList> getRecommendedProducts(String url, ResponseCallback<ListsModel.ProductsList> callback) {
        Call<ListsModel.ProductsList> call = AccountManager.getInstance().getRetrofit(url).create(ProductService.class).getRecommendedProducts();
        call.enqueue(callback);
        return call;
    }

    /**
     * Returns the plain ListsModel from products/search rather than a ProductsList. A network
     * failure reaches the caller as an IOException.
     */
    public static ListsModel searchProductList(Map<String, Object> map) throws IOException {
        Call<ListsModel> call = AccountManager.getInstance().getRetrofit().create(ProductService.class).searchProductList(map);
        // execute() blocks until the response arrives, so this must not run on Android's main
        // thread, where network I/O raises NetworkOnMainThreadException.
        Response<ListsModel> response = call.execute();
        // body() is null when the status is not 2xx, so a server error reaches the caller as a
        // null return rather than as an exception.
        return response.body();
    }

    /**
     * 获取热门产品
     */
    public static Call<ListsModel.ProductsList> getHotProducts(ResponseCallback<ListsModel.ProductsList> callback, int limit) {
        Call<ListsModel.ProductsList> call = AccountManager.getInstance().getRetrofit().create(ProductService.class).getHotProducts(limit);
        call.enqueue(callback);
        return call;
    }

    /**
     * The url argument does not pick a Retrofit instance. It is sent as the symbol query of GET
     * products/status on the default instance, so "X" requests products/status?symbol=X.
     */
    public static Call<ProductsInfoModel> getProductInfo(String url, ResponseCallback<ProductsInfoModel> callback) {
        Call<ProductsInfoModel> call = AccountManager.getInstance().getRetrofit().create(ProductService.class).getProductStatus(url);
        call.enqueue(callback);
        return call;
    }

    /**
     * 获取产品信息
     */
    @Deprecated
    public static Call<ProductsInfoModel> getProductInfo(String url, String symbol, ResponseCallback<ProductsInfoModel> callback) {
        // Logs a warning on every call, so each use of the deprecated route shows in the log. The
        // symbol fills {id} of products/{id} on the Retrofit chosen by url.
        Log.w("DealActivity", "onCreate: 走的是废弃接口，尽快替换");
        Call<ProductsInfoModel> call = AccountManager.getInstance().getRetrofit(url).create(ProductService.class).getProductInfo(symbol);
        call.enqueue(callback);
        return call;
    }

    /**
     * 获取产品详情
     */

    public static Call<ProductsInfoModel> getProductDetail(String url, String symbol, ResponseCallback<ProductsInfoModel> callback) {
        // Logs at debug level, then sends the symbol as a query parameter of products/detail, not
        // as a path segment as the deprecated overload does.
        Log.d("DealActivity", "onCreate: 走的是新接口");
        Call<ProductsInfoModel> call = AccountManager.getInstance().getRetrofit(url).create(ProductService.class).getProductDetail(symbol);
        call.enqueue(callback);
        return call;
    }

    /**
     * 获取产品时间表
     */
    public static Call<SchedulesModel> getProductSchedules(String url, Map<String, Object> params,
                                                           ResponseCallback<SchedulesModel> callback) {
        // The url fills the {id} segment of products/{id}/schedules on the default Retrofit. The
        // params go into the query string even though the method is POST, and the POST body stays
        // empty.
        Call<SchedulesModel> call = AccountManager.getInstance().getRetrofit().create(ProductService.class).getProductSchedules(url, params);
        call.enqueue(callback);
        return call;
    }

    /**
     * 搜索用户和产品
     *
     * @param q        关键词
     */
    public static Call<ApiMixSearch> searchUsersAndProducts(String url, String q, int limit, ResponseCallback<ApiMixSearch> callback) {
        // q is sent as the keyword parameter and limit as the limit parameter of GET
        // search/user_and_products.
        Call<ApiMixSearch> call = AccountManager.getInstance().getRetrofit(url).create(ProductService.class).searchUsersAndProducts(q, limit);
        call.enqueue(callback);
        return call;
    }

    /**
     * 只搜索产品
     */
    public static Call<ApiMixSearch> searchProductItems(String url, Map<String, Object> params,
                                                        ResponseCallback<ApiMixSearch> callback) {
        Call<ApiMixSearch> call = AccountManager.getInstance().getRetrofit(url).create(ProductService.class).searchProductItems(params);
        call.enqueue(callback);
        return call;
    }

    /**
     * 搜索用户
     */
    public static Call<ApiMixSearch> searchUsers(String url, Map<String, Object> params,
                                                 ResponseCallback<ApiMixSearch> callback) {
        Call<ApiMixSearch> call = AccountManager.getInstance().getRetrofit(url).create(ProductService.class).searchUsers(params);
        call.enqueue(callback);
        return call;
    }

    /**
     * 获取 broker 产品
     */
    public static Call<WsProductModel> getBrokerProducts(ResponseCallback<WsProductModel> callback) {
        // Takes no parameters, and the response is parsed into WsProductModel rather than a
        // ListsModel type.
        Call<WsProductModel> broker_products = AccountManager.getInstance().getRetrofit().create(ProductService.class).getBrokerProducts();
        broker_products.enqueue(callback);
        return broker_products;
    }

    /**
     * 获取产品的相关文章
     */
    public static Call<ProductArticleModel> getProductArticles(Map<String, Object> params, ResponseCallback<ProductArticleModel> callback) {
        Call<ProductArticleModel> call = AccountManager.getInstance().getRetrofit().create(ProductService.class).getProductArticles(params);
        call.enqueue(callback);
        return call;
    }

    /**
     * Only getHotProductsRx lacks a static wrapper in ProductApi; every other method is reached
     * through exactly one wrapper.
     */
    public interface ProductService {
        /**
         * 获取交易产品信息
         */
        @GET("products")
        Call<ListsModel.ProductsList> getProducts(@QueryMap Map<String, Object> params);

        /**
         * 按 symbol 获取产品
         */
        @GET("products")
        Call<ListsModel.ProductsList> getProductsBySymbols(@Query("symbols[]") String[] symbols);


        /**
         * 按分类获取产品
         */
        @GET("products/head")
        Call<ListsModel.ProductsList> getProductsByCategory(@Query("category") int category);


        /**
         * 获取 broker 产品
         */
        @GET("broker_products")
        Call<WsProductModel> getBrokerProducts();

        /**
         * 获取热门产品
         */
        @GET("products/hot")
        Call<ListsModel.ProductsList> getHotProducts(@Query("limit") int limit);

        /**
         * Same endpoint as getHotProducts, exposed as an Observable stream for callers that subscribe
         * to it directly.
         */
        @GET("products/hot")
        io.reactivex.Observable<ListsModel.ProductsList> getHotProductsRx(@Query("limit") int limit);

        /**
         * 获取产品信息
         */
        @Deprecated
        @GET("products/{id}")
        Call<ProductsInfoModel> getProductInfo(@Path("id") String symbol);

        /**
         * 获取产品状态
         */
        @GET("products/status")
        Call<ProductsInfoModel> getProductStatus(@Query("symbol") String url);

        /**
         * 获取产品详情
         */
        @GET("products/detail")
        Call<ProductsInfoModel> getProductDetail(@Query("symbol") String symbol);

        @GET("products/likes")
        Call<ListsModel.ProductsList> getLikedProducts(@QueryMap Map<String, Object> params);

        /**
         * The form field is named position, while the matching wrapper argument is called objType.
         * The Integer type allows null, and Retrofit leaves a null field out of the body.
         */
        @POST("products/liked_sort")
        @FormUrlEncoded
        Call<BaseModel> sortLikedProducts(@Field("id") String id, @Field("position") Integer position);

        @GET("products/recommend")
        Call<ListsModel.ProductsList> getRecommendedProducts();

        @GET("products/search")
        Call<ListsModel> searchProductList(@QueryMap Map<String, Object> map);

        /**
         * 获取产品的时间表
         */
        @POST("products/{id}/schedules")
        Call<SchedulesModel> getProductSchedules(@Path("id") String id, @QueryMap Map<String, Object> params);

        // 搜索用户和产品
        @GET("search/user_and_products")
        Call<ApiMixSearch> searchUsersAndProducts(@Query("keyword") String q, @Query("limit") int limit);

        /**
         * 只搜索产品
         */
        @GET("search/products")
        Call<ApiMixSearch> searchProductItems(@QueryMap Map<String, Object> params);

        /**
         * 搜索用户列表
         */
        @GET("search/users")
        Call<ApiMixSearch> searchUsers(@QueryMap Map<String, Object> params);

        /**
         * 获取产品的相关文章
         */
        @GET("product_articles")
        Call<ProductArticleModel> getProductArticles(@QueryMap Map<String, Object> params);

    }

}
