/*
 * Sends the app's general REST requests through Retrofit, covering likes, address lookups,
 * subscription prices, notices, assets, missions, bonus transactions and a few startup calls.
 * Every static wrapper gets a Retrofit instance from the AccountManager singleton, using the
 * no-argument, url, Context or Context-plus-url overload, and creates an AppService proxy from it.
 * It then enqueues one request with the given ResponseCallback. All but three void wrappers return
 * that Call so the caller can cancel it. The Observable methods of AppService have no wrapper;
 * callers subscribe to them directly.
 */
package com.solbetia.xcfd.net.api;

import android.content.Context;

import com.solbetia.xcfd.model.ApiQuizzes;
import com.solbetia.xcfd.model.ApiSplash;
import com.solbetia.xcfd.model.AssetModel;
import com.solbetia.xcfd.model.AssetsModel;
import com.solbetia.xcfd.model.AssteOrdersModel;
import com.solbetia.xcfd.model.AsstePositionsModel;
import com.solbetia.xcfd.model.BannerModel;
import com.solbetia.xcfd.model.BaseModel;
import com.solbetia.xcfd.model.BonusTransactionDetailModel;
import com.solbetia.xcfd.model.BonusTransactionsModel;
import com.solbetia.xcfd.model.CityAreaModel;
import com.solbetia.xcfd.model.IdentityModel;
import com.solbetia.xcfd.model.ListsModel;
import com.solbetia.xcfd.model.MarketArticlesModel;
import com.solbetia.xcfd.model.MissionModel;
import com.solbetia.xcfd.model.ModelAddress;
import com.solbetia.xcfd.model.NoticesModel;
import com.solbetia.xcfd.model.OvernightFeeTransactionsModel;
import com.solbetia.xcfd.model.SubscribePricesModel;
import com.solbetia.xcfd.model.VersionCheckModel;
import com.solbetia.xcfd.network.AccountManager;
import com.solbetia.xcfd.network.ResponseCallback;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * The class holds no state, so the wrappers can be called in any order. The url and Context
 * arguments are passed only to getRetrofit, so changing them never changes the relative path or
 * the parameters that are sent.
 */
public class AppApi {

    /**
     * Each params entry becomes a query parameter of GET check_versions, with its value turned
     * into text by toString(). A null map, key or value makes Retrofit fail the request, and the
     * failure goes to the callback instead of being thrown here.
     */
    public static Call<VersionCheckModel> checkVersion(Map<String, Object> params, ResponseCallback<VersionCheckModel> callback) {
        Call<VersionCheckModel> call = AccountManager.getInstance().getRetrofit().create(AppService.class).checkVersion(params);
        // enqueue sends the request off the calling thread and gives the outcome to callback. A
        // Retrofit Call runs only once, so the returned Call is useful for cancel() or
        // isCanceled(), and a retry must use clone().
        call.enqueue(callback);
        return call;
    }

    public static Call<ApiSplash> getAppSplash(ResponseCallback<ApiSplash> callback) {
        Call<ApiSplash> call = AccountManager.getInstance().getRetrofit().create(AppService.class).getAppSplash();
        call.enqueue(callback);
        return call;
    }

    /**
     * Returns nothing, so unlike likeBatch the caller cannot cancel this request. Each params
     * entry is written as a form field of the POST to likes.
     */
    public static void likeObjects(String url, Map<String, Object> params, ResponseCallback<BaseModel> callback) {
        AccountManager.getInstance().getRetrofit(url).create(AppService.class).likeObjects(params).enqueue(callback);
    }

    /**
     * Each id becomes its own repeated form field. For objIds ["3", "7"] the body is obj_type,
     * then obj_ids[]=3&obj_ids[]=7, with the brackets percent-encoded. An empty list sends only
     * obj_type.
     */
    public static Call<BaseModel> likeBatch(String url, String objType, List<String> objIds, ResponseCallback<BaseModel> callback) {
        Call<BaseModel> call = AccountManager.getInstance().getRetrofit(url).create(AppService.class).likeBatch(objType, objIds);
        call.enqueue(callback);
        return call;
    }

    /**
     * This DELETE has no form body, so the params entries travel as query parameters of DELETE
     * likes rather than as fields as in likeObjects. It returns void, so the caller cannot cancel
     * it.
     */
    public static void unlikeObject(String url, Map<String, Object> params, ResponseCallback<BaseModel> callback) {
        AccountManager.getInstance().getRetrofit(url).create(AppService.class).unlikeObject(params).enqueue(callback);
    }

    /**
     * Mirrors likeBatch but puts both values in the query string of DELETE likes/batch_unlike. For
     * example, objIds ["3", "7"] appends obj_ids[]=3&obj_ids[]=7 after obj_type.
     */
    public static Call<BaseModel> unlikeBatch(String url, String objType, List<String> objIds, ResponseCallback<BaseModel> callback) {
        Call<BaseModel> call = AccountManager.getInstance().getRetrofit(url).create(AppService.class).unlikeBatch(objType, objIds);
        call.enqueue(callback);
        return call;
    }

    /**
     * 省级地址信息接口
     */
    public static Call<ModelAddress> getProvinces(ResponseCallback<ModelAddress> callback) {
        Call<ModelAddress> call = AccountManager.getInstance().getRetrofit().create(AppService.class).getProvinces();
        call.enqueue(callback);
        return call;
    }

    /**
     * 市/区信息
     */
    public static Call<CityAreaModel> getCityAreas(Context context, String code, ResponseCallback<CityAreaModel> callback) {
        // This is the only wrapper in this class that picks the Retrofit instance by Context
        // alone. The code is sent as the city_code query parameter of GET cities/areas.
        Call<CityAreaModel> call = AccountManager.getInstance().getRetrofit(context).create(AppService.class).getCityAreas(code);
        call.enqueue(callback);
        return call;
    }

    /**
     * 查询 product 的价格种类
     */
    public static Call<SubscribePricesModel> getSubscribePriceByProduct(String url, String productId,
                                                                        ResponseCallback<SubscribePricesModel> callback) {
        // Shares the subscribe_prices path with getSubscribePrices and differs only by the
        // product_id query. Retrofit leaves out a @Query whose value is null, so a null productId
        // produces the same request as getSubscribePrices.
        Call<SubscribePricesModel> call = AccountManager.getInstance().getRetrofit(url)
                .create(AppService.class).getSubscribePriceByProduct(productId);
        call.enqueue(callback);
        return call;
    }

    public static Call<SubscribePricesModel> getSubscribePrices(String url, ResponseCallback<SubscribePricesModel> callback) {
        Call<SubscribePricesModel> call = AccountManager.getInstance().getRetrofit(url)
                .create(AppService.class).getSubscribePrices();
        call.enqueue(callback);
        return call;
    }

    /**
     * 创建订阅
     */
    public static void createOrUpdateSubscribePrice(String url, Map<String, Object> params,
                                                    ResponseCallback<BaseModel> callback) {
        // Posts params as form fields to subscribe_prices/create_or_update and returns nothing.
        // The caller has no Call to cancel and learns the outcome only through callback.
        AccountManager.getInstance().getRetrofit(url).create(AppService.class).createOrUpdateSubscribePrice(params).enqueue(callback);
    }

    /**
     * 获取公告列表
     */
    public static Call<NoticesModel> getNotices(Map<String, Object> params, ResponseCallback<NoticesModel> callback) {
        // Uses the same endpoint as AppService.getNoticesRx, but the result comes through the
        // callback instead of an Observable.
        Call<NoticesModel> call = AccountManager.getInstance().getRetrofit().create(AppService.class).getNotices(params);
        call.enqueue(callback);
        return call;
    }

    /**
     * 搜索公告列表
     */
    public static Call<NoticesModel> searchNotices(Map<String, Object> params, ResponseCallback<NoticesModel> callback) {
        // The query parameters go to notices/search, and the response is parsed into the same
        // NoticesModel as the plain list.
        Call<NoticesModel> call = AccountManager.getInstance().getRetrofit().create(AppService.class).searchNotices(params);
        call.enqueue(callback);
        return call;
    }

    /**
     * 获取公告详情
     */
    public static Call<NoticesModel> getNotice(String symbol, ResponseCallback<NoticesModel> callback) {
        // The symbol fills the {id} segment, so "abc" requests notices/abc. Retrofit
        // percent-encodes the value, and a null symbol fails the request because path values must
        // not be null.
        Call<NoticesModel> call = AccountManager.getInstance().getRetrofit().create(AppService.class).getNotice(symbol);
        call.enqueue(callback);
        return call;
    }

    /**
     * 获取资产列表
     */
    public static Call<AssetsModel> getAssets(String url, Map<String, Object> params,
                                              ResponseCallback<AssetsModel> callback) {
        Call<AssetsModel> call = AccountManager.getInstance().getRetrofit(url)
                .create(AppService.class).getAssets(params);
        call.enqueue(callback);
        return call;
    }

    /**
     * 获取详细资产数据
     */
    public static Call<AssetModel> getAsset(String url, int id, ResponseCallback<AssetModel> callback) {
        // The id is not a path segment here. The path stays the literal assets/id and the number
        // goes into the query, so id 42 requests assets/id?id=42.
        Call<AssetModel> call = AccountManager.getInstance().getRetrofit(url).create(AppService.class).getAsset(id);
        call.enqueue(callback);
        return call;
    }

    /**
     * 获取持仓
     */
    public static Call<AsstePositionsModel> getAssetPositions(String url, int id,
                                                              ResponseCallback<AsstePositionsModel> callback) {
        // Here the id is a path segment, so id 42 requests assets/42/positions with no query
        // string.
        Call<AsstePositionsModel> call = AccountManager.getInstance().getRetrofit(url).create(AppService.class)
                .getAssetPositions(id);
        call.enqueue(callback);
        return call;
    }

    /**
     * 获取交易
     */
    public static Call<AssteOrdersModel> getAssetOrders(String url, int id, Map<String, Object> params,
                                                        ResponseCallback<AssteOrdersModel> callback) {
        // Combines both styles: id 42 selects assets/42/orders, and each params entry is appended
        // as a query parameter.
        Call<AssteOrdersModel> call = AccountManager.getInstance().getRetrofit(url).create(AppService.class).getAssetOrders(id, params);
        call.enqueue(callback);
        return call;
    }

    public static Call<OvernightFeeTransactionsModel> getOvernightFeeTransactions(String url, int id,
                                                                                  ResponseCallback<OvernightFeeTransactionsModel> callback) {
        // Uses the same path-segment scheme: id 42 requests assets/42/overnight_transactions.
        Call<OvernightFeeTransactionsModel> call = AccountManager.getInstance().getRetrofit(url)
                .create(AppService.class).getOvernightFeeTransactions(id);
        call.enqueue(callback);
        return call;
    }

    /**
     * 实名认证信息接口
     */
    public static Call<IdentityModel> getIdentityInfo(String url, ResponseCallback<IdentityModel> callback) {
        Call<IdentityModel> call = AccountManager.getInstance().getRetrofit(url).create(AppService.class).getIdentityInfo();
        call.enqueue(callback);
        return call;
    }

    /**
     * 任务活动list
     */
    public static Call<MissionModel> getMissions(String url, Map<String, Object> params, ResponseCallback<MissionModel> callback) {
        // getMissions and getMissionLogs both parse into MissionModel and differ only in the path,
        // missions versus missions/logs.
        Call<MissionModel> call = AccountManager.getInstance().getRetrofit(url).create(AppService.class).getMissions(params);
        call.enqueue(callback);
        return call;
    }

    public static Call<MissionModel> getMissionLogs(String url, Map<String, Object> params,
                                                    ResponseCallback<MissionModel> callback) {
        Call<MissionModel> call = AccountManager.getInstance().getRetrofit(url).create(AppService.class).getMissionLogs(params);
        call.enqueue(callback);
        return call;
    }

    /**
     * 领取任务奖励
     */
    public static Call<MissionModel> receiveMissionScore(Context context, String url, int id, ResponseCallback<MissionModel> callback) {
        // Uses the Context-plus-url overload of getRetrofit. The int id is boxed to the Integer
        // the service expects and is sent only in the path, so id 9 posts to
        // missions/9/receive_score.
        Call<MissionModel> call = AccountManager.getInstance().getRetrofit(context, url).create(AppService.class).receiveMissionScore(id);
        call.enqueue(callback);
        return call;
    }

    /**
     * 获取活动的文章列表
     */
    public static Call<MarketArticlesModel> getMarketArticles(Map<String, Object> params, ResponseCallback<MarketArticlesModel> callback) {
        Call<MarketArticlesModel> call = AccountManager.getInstance().getRetrofit().create(AppService.class).getMarketArticles(params);
        call.enqueue(callback);
        return call;
    }

    /**
     * 体验金流水交易的列表
     */
    public static Call<BonusTransactionsModel> getBonusTransactions(String url, Map<String, Object> params,
                                                                    ResponseCallback<BonusTransactionsModel> callback) {
        Call<BonusTransactionsModel> call = AccountManager.getInstance().getRetrofit(url).create(AppService.class).getBonusTransactions(params);
        call.enqueue(callback);
        return call;
    }

    public static Call<ListsModel.BonusTransactionDepositList> getBonusTransactionDeposits(String url, int id,
                                                                                            Map<String, Object> params,
                                                                                            ResponseCallback<ListsModel.BonusTransactionDepositList> callback) {
        // Id 42 selects bonus_transactions/42/deposits, and the params entries follow as query
        // parameters.
        Call<ListsModel.BonusTransactionDepositList> call = AccountManager.getInstance().getRetrofit(url)
                .create(AppService.class).getBonusTransactionDeposits(id, params);
        call.enqueue(callback);
        return call;
    }

    public static Call<BonusTransactionDetailModel> getBonusTransactionDetail(String url, int id,
                                                                              ResponseCallback<BonusTransactionDetailModel> callback) {
        // As in getAsset, the path stays the literal bonus_transactions/id and the id is a query
        // parameter, so id 42 requests bonus_transactions/id?id=42.
        Call<BonusTransactionDetailModel> call = AccountManager.getInstance().getRetrofit(url).create(AppService.class).getBonusTransactionDetail(id);
        call.enqueue(callback);
        return call;
    }

    /**
     * The Rx variants have no static wrapper; they return Observable and the caller subscribes to
     * them.
     */
    public interface AppService {
        /**
         * Rx twin of getNotices on the same notices path. The request runs when the returned
         * Observable is subscribed to.
         */
        @GET("notices")
        io.reactivex.Observable<NoticesModel> getNoticesRx(@QueryMap Map<String, Object> params);

        @GET("notices")
        Call<NoticesModel> getNotices(@QueryMap Map<String, Object> params);

        /**
         * In this class, quizzes/today and banners/all exist only as Observables, with no
         * Call-based method or static wrapper.
         */
        @GET("quizzes/today")
        io.reactivex.Observable<ApiQuizzes> getTodayQuiz();

        @GET("banners/all")
        io.reactivex.Observable<BannerModel> getAppBanners();

        @GET("check_versions")
        Call<VersionCheckModel> checkVersion(@QueryMap Map<String, Object> params);

        @GET("banners/app_splash")
        Call<ApiSplash> getAppSplash();

        @GET("notices/search")
        Call<NoticesModel> searchNotices(@QueryMap Map<String, Object> params);

        @GET("notices/{id}")
        Call<NoticesModel> getNotice(@Path("id") String id);

        @GET("assets")
        Call<AssetsModel> getAssets(@QueryMap Map<String, Object> params);

        @GET("assets/id")
        Call<AssetModel> getAsset(@Query("id") int id);

        @GET("assets/{id}/positions")
        Call<AsstePositionsModel> getAssetPositions(@Path("id") int id);

        @GET("assets/{id}/orders")
        Call<AssteOrdersModel> getAssetOrders(@Path("id") int id, @QueryMap Map<String, Object> params);


        @GET("assets/{id}/overnight_transactions")
        Call<OvernightFeeTransactionsModel> getOvernightFeeTransactions(@Path("id") int id);

        /**
         * 实名认证信息接口
         */
        @GET("identities/info")
        Call<IdentityModel> getIdentityInfo();

        /**
         * 省级地址信息接口
         */
        @GET("provinces")
        Call<ModelAddress> getProvinces();

        /**
         * 市/区信息
         */
        @GET("cities/areas")
        Call<CityAreaModel> getCityAreas(@Query("city_code") String id);

        @POST("likes")
        @FormUrlEncoded
        Call<BaseModel> likeObjects(@FieldMap Map<String, Object> params);

        @POST("likes/batch_like")
        @FormUrlEncoded
        Call<BaseModel> likeBatch(@Field("obj_type") String objType, @Field("obj_ids[]") List<String> objIds);

        @DELETE("likes")
        Call<BaseModel> unlikeObject(@QueryMap Map<String, Object> params);

        @DELETE("likes/batch_unlike")
        Call<BaseModel> unlikeBatch(@Query("obj_type") String objType, @Query("obj_ids[]") List<String> objIds);

        @GET("subscribe_prices")
        Call<SubscribePricesModel> getSubscribePriceByProduct(@Query("product_id") String id);

        @GET("subscribe_prices")
        Call<SubscribePricesModel> getSubscribePrices();

        @POST("subscribe_prices/create_or_update")
        @FormUrlEncoded
        Call<BaseModel> createOrUpdateSubscribePrice(@FieldMap Map<String, Object> params);

        /**
         * 任务活动list
         */
        @GET("missions")
        Call<MissionModel> getMissions(@QueryMap Map<String, Object> params);

        @GET("missions/logs")
        Call<MissionModel> getMissionLogs(@QueryMap Map<String, Object> params);

        @POST("missions/{id}/receive_score")
        Call<MissionModel> receiveMissionScore(@Path("id") Integer id);

        /**
         * 请求市场活动信息的列表
         */
        @GET("market_articles")
        Call<MarketArticlesModel> getMarketArticles(@QueryMap Map<String, Object> params);

        /**
         * 获取奖金列表
         */
        @GET("bonus_transactions")
        Call<BonusTransactionsModel> getBonusTransactions(@QueryMap Map<String, Object> params);

        /**
         * 体验金转入转出记录
         */
        @GET("bonus_transactions/{id}/deposits")
        Call<ListsModel.BonusTransactionDepositList> getBonusTransactionDeposits(@Path("id") int id, @QueryMap Map<String, Object> params);

        /**
         * 体验金流水详情
         */
        @GET("bonus_transactions/id")
        Call<BonusTransactionDetailModel> getBonusTransactionDetail(@Query("id") int id);
    }
}
