/*
 * Covers the deposit flow: reading the new-deposit form, creating a deposit order, listing and
 * fetching deposits, requesting and confirming a quick-pay SMS code, and deleting a deposit. Each
 * helper builds DepositService from an AccountManager Retrofit instance and enqueues the call with
 * the caller's callback. Creating a deposit and confirming quick pay pass a Context with uuid, and
 * the rest pass uuid alone. Both quick-pay steps take the id of an existing deposit as a path
 * segment.
 */
package com.solbetia.xcfd.net.api;

import android.content.Context;

import com.solbetia.xcfd.network.AccountManager;
import com.solbetia.xcfd.network.ResponseCallback;
import com.solbetia.xcfd.model.ApiCDeposit;
import com.solbetia.xcfd.model.BankResultModel;
import com.solbetia.xcfd.model.BaseModel;
import com.solbetia.xcfd.model.ModelDeposit;
import com.solbetia.xcfd.model.ModelDepositOrder;
import com.solbetia.xcfd.model.ModelRemittanceNotes;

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

public class DepositApi {

    interface DepositService {
        /**
         * Both newDepositForm and newDeposit request deposits/new and differ only in the model the
         * response is parsed into.
         */
        @GET("deposits/new")
        Call<ApiCDeposit> newDepositForm();

        @GET("deposits/new")
        Call<ModelDeposit> newDeposit();

        /**
         * Each option becomes a form field in the POST body, and a null key or value makes
         * Retrofit throw.
         */
        @FormUrlEncoded
        @POST("deposits")
        Call<ModelDepositOrder> createDeposit(@FieldMap Map<String, Object> depositOptions);

        @GET("deposits")
        Call<ModelRemittanceNotes> listDeposits(@QueryMap Map<String, Object> paramsMap);

        @GET("deposits/{id}")
        Call<ModelDepositOrder> getDeposit(@Path("id") int id);

        /**
         * Both quick-pay steps are GET requests that carry their inputs in the query string; for
         * example, id 42 and phone p give deposits/42/quick_pay_sms?phone=p.
         */
        @GET("deposits/{id}/quick_pay_sms")
        Call<BankResultModel> sendQuickPaySms(@Path("id") int id, @Query("phone") String phone);

        @GET("deposits/{id}/quick_pay")
        Call<BankResultModel> quickPay(@Path("id") int id, @Query("code") String code);

        @DELETE("deposits/{id}")
        Call<BaseModel> deleteDeposit(@Path("id") int id);
    }

    public static Call<ApiCDeposit> fetchNewDeposit(String uuid, ResponseCallback<ApiCDeposit> callback) {
        // fetchNewDeposit parses deposits/new as ApiCDeposit, while fetchNewDepositForm below
        // parses the same path as ModelDeposit.
        Call<ApiCDeposit> call = AccountManager.getInstance().getRetrofit(uuid).create(DepositService.class).newDepositForm();
        call.enqueue(callback);
        return call;
    }

    /**
     *  获取服务器端最新数据
     */
    public static Call<ModelDeposit> fetchNewDepositForm(String uuid, ResponseCallback<ModelDeposit> callback) {
        Call<ModelDeposit> call = AccountManager.getInstance().getRetrofit(uuid).create(DepositService.class).newDeposit();
        call.enqueue(callback);
        return call;
    }

    public static Call<ModelDepositOrder> createDeposit(Context context, String uuid, Map<String, Object> depositOptions, ResponseCallback<ModelDepositOrder> callback) {
        Call<ModelDepositOrder> call = AccountManager.getInstance().getRetrofit(context, uuid).create(DepositService.class).createDeposit(depositOptions);
        call.enqueue(callback);
        return call;
    }

    public static Call<ModelRemittanceNotes> listDeposits(String uuid, Map<String, Object> params, ResponseCallback<ModelRemittanceNotes> callback) {
        Call<ModelRemittanceNotes> call = AccountManager.getInstance().getRetrofit(uuid).create(DepositService.class).listDeposits(params);
        call.enqueue(callback);
        return call;
    }

    public static Call<ModelDepositOrder> getDeposit(String uuid, int id, ResponseCallback<ModelDepositOrder> callback) {
        Call<ModelDepositOrder> call = AccountManager.getInstance().getRetrofit(uuid).create(DepositService.class).getDeposit(id);
        call.enqueue(callback);
        return call;
    }

    /**
     * Unlike the other helpers this one returns nothing, so the caller has no handle to cancel the
     * request once it is enqueued.
     */
    public static void deleteDeposit(String uuid, int id, ResponseCallback<BaseModel> callback) {
        Call<BaseModel> call = AccountManager.getInstance().getRetrofit(uuid).create(DepositService.class).deleteDeposit(id);
        call.enqueue(callback);
    }

    public static Call<BankResultModel> sendQuickPaySms(String uuid, int id, String phone, ResponseCallback<BankResultModel> callback) {
        Call<BankResultModel> call = AccountManager.getInstance().getRetrofit(uuid).create(DepositService.class).sendQuickPaySms(id, phone);
        call.enqueue(callback);
        return call;
    }

    /**
     * @param id deposit_id
     * @param code quick pay code
     */
    public static Call<BankResultModel> quickPay(Context context, String uuid, int id, String code, ResponseCallback<BankResultModel> callback) {
        // The code is sent as a query parameter alongside the deposit id in the path.
        Call<BankResultModel> call = AccountManager.getInstance().getRetrofit(context, uuid).create(DepositService.class).quickPay(id, code);
        call.enqueue(callback);
        return call;
    }
}
