/*
 * Lists gifts and gift orders, fetches one order, and creates novice-pack and first-deposit gift
 * orders. Each static helper builds the private GiftService, enqueues the call with the caller's
 * callback and returns the Call. listGifts uses the no-argument getRetrofit and getGiftOrder uses
 * uuid, while the listing and creating helpers pass a Context with uuid.
 */
package com.solbetia.xcfd.net.api;

import android.content.Context;

import com.solbetia.xcfd.network.AccountManager;
import com.solbetia.xcfd.network.ResponseCallback;
import com.solbetia.xcfd.model.GiftOrderDetailModel;
import com.solbetia.xcfd.model.ListsModel;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public class GiftApi {

    private interface GiftService {

        @GET("gifts")
        Call<ListsModel.GiftList> listGifts();

        /**
         * Paging or filter values go in the map and are sent as query parameters, and null entries
         * make Retrofit throw.
         */
        @GET("gift_orders")
        Call<ListsModel.GiftOrders> listGiftOrders(@QueryMap Map<String, Object> paramMap);

        @GET("gift_orders/{id}")
        Call<GiftOrderDetailModel> getGiftOrder(@Path("id") int giftOrderId);

        /**
         * Both create endpoints post the map as form fields and parse the reply as
         * GiftOrderDetailModel, the same model getGiftOrder returns.
         */
        @FormUrlEncoded
        @POST("gift_orders/novice_pack")
        Call<GiftOrderDetailModel> createNovicePack(@FieldMap Map<String, Object> paramMap);

        @FormUrlEncoded
        @POST("gift_orders/activities/first_deposit")
        Call<GiftOrderDetailModel> createFirstDepositGift(@FieldMap Map<String, Object> paramMap);
    }

    public static Call<ListsModel.GiftList> listGifts(ResponseCallback<ListsModel.GiftList> giftListResponseCallback) {
        // No account argument is passed here, so the gift list goes through the no-argument
        // getRetrofit overload.
        Call<ListsModel.GiftList> listCall = AccountManager.getInstance().getRetrofit().create(GiftService.class).listGifts();
        listCall.enqueue(giftListResponseCallback);
        return listCall;
    }

    public static Call<ListsModel.GiftOrders> listGiftOrders(Context context, String uuid, Map<String, Object> paramMap, ResponseCallback<ListsModel.GiftOrders> callback) {
        Call<ListsModel.GiftOrders> call = AccountManager.getInstance().getRetrofit(context, uuid).create(GiftService.class).listGiftOrders(paramMap);
        call.enqueue(callback);
        return call;
    }

    public static Call<GiftOrderDetailModel> createNovicePack(Context context, String uuid, Map<String, Object> paramMap, ResponseCallback<GiftOrderDetailModel> callback) {
        Call<GiftOrderDetailModel> call = AccountManager.getInstance().getRetrofit(context, uuid).create(GiftService.class).createNovicePack(paramMap);
        call.enqueue(callback);
        return call;
    }

    public static Call<GiftOrderDetailModel> createFirstDepositGift(Context context, String uuid, Map<String, Object> paramMap, ResponseCallback<GiftOrderDetailModel> callback) {
        Call<GiftOrderDetailModel> call = AccountManager.getInstance().getRetrofit(context, uuid).create(GiftService.class).createFirstDepositGift(paramMap);
        call.enqueue(callback);
        return call;
    }

    public static Call<GiftOrderDetailModel> getGiftOrder(String uuid, int giftOrderId, ResponseCallback<GiftOrderDetailModel> callback) {
        // giftOrderId fills the path, so 9 requests gift_orders/9.
        Call<GiftOrderDetailModel> call = AccountManager.getInstance().getRetrofit(uuid).create(GiftService.class).getGiftOrder(giftOrderId);
        call.enqueue(callback);
        return call;
    }
}
