/*
 * Issues coupon and coupon-product requests. Each helper creates the private CouponService from an
 * AccountManager Retrofit instance, enqueues the call with the caller's callback and returns the
 * Call. The helpers differ in which getRetrofit overload they use: listCouponProducts passes
 * nothing, the two list helpers pass requestId alone, and buying, redeeming and activating pass a
 * Context with requestId.
 */
package com.solbetia.xcfd.net.api;

import android.content.Context;

import com.solbetia.xcfd.network.AccountManager;
import com.solbetia.xcfd.network.ResponseCallback;
import com.solbetia.xcfd.model.CouponModel;
import com.solbetia.xcfd.model.CouponProductModel;
import com.solbetia.xcfd.model.CouponsModel;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public class CouponApi
{
    private interface CouponService
    {
        /**
         * Every map entry becomes a query parameter, and a null key or value makes Retrofit throw
         * IllegalArgumentException when the call is built.
         */
        @GET("coupon_products")
        Call<CouponProductModel> listCouponProducts(@QueryMap Map<String, Object> paramMap);

        /**
         * The int id is written into the path, so productId 5 posts to coupon_products/5/buy with
         * an empty body.
         */
        @POST("coupon_products/{id}/buy")
        Call<CouponModel> buyCouponProduct(@Path("id") int id);

        @POST("coupons/{id}/redeem")
        Call<CouponModel> redeemCoupon(@Path("id") int id);

        @GET("coupons/points_coupons")
        Call<CouponsModel> listPointsCoupons(@QueryMap Map<String, Object> paramMap);

        /**
         * Retrofit repeats a list-valued query once per element. For example, ids [3, 7] add
         * category_ids[]=3 and category_ids[]=7, URL-encoded, after the map's parameters, and a
         * null list adds nothing.
         */
        @GET("coupons")
        Call<CouponModel> listCoupons(@QueryMap Map<String, Object> paramMap, @Query("category_ids[]") List<Integer> ids);

        /**
         * The code travels as a single form field named code in the POST body.
         */
        @FormUrlEncoded
        @POST("coupons/activate")
        Call<CouponModel> activateCoupon(@Field("code") String code);
    }

     public static Call<CouponProductModel> listCouponProducts(Map<String, Object> paramMap, ResponseCallback<CouponProductModel> callback) {
        Call<CouponProductModel> call = AccountManager.getInstance().getRetrofit().create(CouponService.class).listCouponProducts(paramMap);
        call.enqueue(callback);
        return call;
    }

    public static Call<CouponModel> buyCouponProduct(Context context, int productId, String requestId, ResponseCallback<CouponModel> callback) {
        Call<CouponModel> call = AccountManager.getInstance().getRetrofit(context, requestId).create(CouponService.class).buyCouponProduct(productId);
        call.enqueue(callback);
        return call;
    }

    public static Call<CouponModel> redeemCoupon(Context context, int couponId, String requestId, ResponseCallback<CouponModel> callback) {
        Call<CouponModel> call = AccountManager.getInstance().getRetrofit(context, requestId).create(CouponService.class).redeemCoupon(couponId);
        call.enqueue(callback);
        return call;
    }

    public static Call<CouponsModel> listPointsCoupons(String requestId, Map<String, Object> paramMap, ResponseCallback<CouponsModel> callback){
        Call<CouponsModel> call = AccountManager.getInstance().getRetrofit(requestId).create(CouponService.class).listPointsCoupons(paramMap);
        call.enqueue(callback);
        return call;
    }

    public static Call<CouponModel> listCoupons(Map<String, Object> paramMap, List<Integer> ids, String requestId, ResponseCallback<CouponModel> callback){
        // The map and the id list are passed together, so both end up in one query string.
        Call<CouponModel> call = AccountManager.getInstance().getRetrofit(requestId).create(CouponService.class).listCoupons(paramMap, ids);
        call.enqueue(callback);
        return call;
    }

    public static Call<CouponModel> activateCoupon(Context context, String code, String requestId, ResponseCallback<CouponModel> callback){
        Call<CouponModel> call = AccountManager.getInstance().getRetrofit(context, requestId).create(CouponService.class).activateCoupon(code);
        call.enqueue(callback);
        return call;
    }
}
