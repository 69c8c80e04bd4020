/*
 * Wraps three account endpoints in static helpers. Each helper gets a Retrofit instance from
 * AccountManager for the given uuid, builds the private AccountService proxy, enqueues the call
 * with the caller's ResponseCallback, and returns the Call so the caller can cancel it. The
 * request runs asynchronously, so the result arrives only through the callback.
 */
package com.solbetia.xcfd.net.api;

import com.solbetia.xcfd.network.AccountManager;
import com.solbetia.xcfd.network.ResponseCallback;
import com.solbetia.xcfd.model.AccountBankCardModel;
import com.solbetia.xcfd.model.BaseModel;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

public class AccountApi
{

    private interface AccountService
    {
        @GET("accounts")
        Call<BaseModel> getAccount();

        @DELETE("accounts/reset")
        Call<BaseModel> resetAccount();

        /**
         * Like BankCardApi.addBankCard, this sends the card fields as a form body, not URL query
         * parameters.
         */
        @FormUrlEncoded
        @POST("accounts/bank_cards")
        Call<AccountBankCardModel> addBankCard(@FieldMap Map<String,Object> map);

    }


    public static Call<BaseModel> getAccount(String uuid, ResponseCallback<BaseModel> callback){
        // A new service proxy is created on every call. Retrofit allows a Call to be enqueued only
        // once, so a retry needs clone() on the returned Call.
        Call<BaseModel> accountCall = AccountManager.getInstance().getRetrofit(uuid).create(AccountService.class).getAccount();
        accountCall.enqueue(callback);
        return accountCall;
    }


    public static Call<AccountBankCardModel> addBankCard(String uuid, Map<String, Object> map, ResponseCallback<AccountBankCardModel> callback){
        Call<AccountBankCardModel> accountCall = AccountManager.getInstance().getRetrofit(uuid).create(AccountService.class).addBankCard(map);
        accountCall.enqueue(callback);
        return accountCall;
    }


    /**
     * Sends a DELETE to accounts/reset with no body; the uuid only chooses the Retrofit instance.
     */
    public static Call<BaseModel> resetAccount(String uuid, ResponseCallback<BaseModel> callback){
        Call<BaseModel> accountCall = AccountManager.getInstance().getRetrofit(uuid).create(AccountService.class).resetAccount();
        accountCall.enqueue(callback);
        return accountCall;
    }

}
