/*
 * Exposes bank card list, lookup, add, update and delete requests as static helpers. Each helper
 * creates the package-private BankCardService from an AccountManager Retrofit instance, enqueues
 * the call with the given callback and returns the Call for cancellation. Most helpers choose the
 * Retrofit instance by uuid, but addBankCard passes a Context and requestId to getRetrofit
 * instead.
 */
package com.solbetia.xcfd.net.api;

import android.content.Context;

import com.solbetia.xcfd.network.AccountManager;
import com.solbetia.xcfd.network.ResponseCallback;
import com.solbetia.xcfd.model.BankCardInfo;
import com.solbetia.xcfd.model.BankCardModel;
import com.solbetia.xcfd.model.BankCardsModel;
import com.solbetia.xcfd.model.BankResultModel;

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

public class BankCardApi {

    interface BankCardService {

        @GET("bank_cards")
        Call<BankCardsModel> listBankCards();

        @GET("bank_cards/card_info")
        Call<BankCardInfo> getBankCard(@Query("card_no") String cardNo);

        @FormUrlEncoded
        @PUT("bank_cards/id")
        Call<BankCardModel> updateBankCard(@FieldMap Map<String, Object> bankCardMap);

        @FormUrlEncoded
        @POST("bank_cards")
        Call<BankCardModel> addBankCard(@FieldMap Map<String, Object> bankCardMap);

        /**
         * The id is substituted into the path, so 12 requests bank_cards/12. Retrofit URL-encodes
         * path values unless encoded=true is set.
         */
        @DELETE("bank_cards/{id}")
        Call<BankResultModel> deleteBankCard(@Path("id") String id);
    }


    /**
     * 获取银行卡列表
     */
    public static Call<BankCardsModel> listBankCards(String uuid, ResponseCallback<BankCardsModel> callback) {
        Call<BankCardsModel> call = AccountManager.getInstance().getRetrofit(uuid).create(BankCardService.class).listBankCards();
        call.enqueue(callback);
        return call;
    }

    /**
     * 根据card_no, 返回银行名
     */
    public static Call<BankCardInfo> getBankCard(String uuid, String bankCardId, ResponseCallback<BankCardInfo> callback) {
        // The bankCardId argument is sent as the card_no query value, not as a path id, so the
        // path stays bank_cards/card_info.
        Call<BankCardInfo> call = AccountManager.getInstance().getRetrofit(uuid).create(BankCardService.class).getBankCard(bankCardId);
        call.enqueue(callback);
        return call;
    }

    public static Call<BankCardModel> addBankCard(Context context, String requestId, Map<String, Object> bankCardMap, ResponseCallback<BankCardModel> callback) {
        Call<BankCardModel> call = AccountManager.getInstance().getRetrofit(context, requestId).create(BankCardService.class).addBankCard(bankCardMap);
        call.enqueue(callback);
        return call;
    }

    public static Call<BankCardModel> updateBankCard(String uuid, Map<String, Object> bankCardMap, ResponseCallback<BankCardModel> callback) {
        Call<BankCardModel> call = AccountManager.getInstance().getRetrofit(uuid).create(BankCardService.class).updateBankCard(bankCardMap);
        call.enqueue(callback);
        return call;
    }

    public static Call<BankResultModel> deleteBankCard(String uuid, String bankCardId, ResponseCallback<BankResultModel> callback) {
        Call<BankResultModel> call = AccountManager.getInstance().getRetrofit(uuid).create(BankCardService.class).deleteBankCard(bankCardId);
        call.enqueue(callback);
        return call;
    }
}
