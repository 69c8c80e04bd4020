/*
 * Exposes the withdrawal endpoints (new-withdrawal data, create, list, cancel) as static helpers.
 * Each helper builds a WithdrawService from AccountManager's token-bound Retrofit and enqueues the
 * call with the caller's callback. Every helper except cancelWithdraw returns the Call so it can
 * be cancelled. createWithdraw alone uses the context-and-token Retrofit.
 */
package com.solbetia.xcfd.net.api;

import android.content.Context;

import com.solbetia.xcfd.network.AccountManager;
import com.solbetia.xcfd.network.ResponseCallback;
import com.solbetia.xcfd.model.ApiCWithdraw;
import com.solbetia.xcfd.model.BaseModel;
import com.solbetia.xcfd.model.ModelWithdraw;
import com.solbetia.xcfd.model.ModelWithdrawInfo;
import com.solbetia.xcfd.model.ModelWithdrawNotes;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public class WithdrawApi {

    interface WithdrawService {
        /**
         * Both this method and getNewWithdrawInfo request withdraws/new; they differ only in the
         * model Gson parses the response into.
         */
        @GET("withdraws/new")
        Call<ModelWithdraw> getNewWithdraw();

        @GET("withdraws/new")
        Call<ApiCWithdraw> getNewWithdrawInfo();

        /**
         * Form-encoded POST: each parameters entry becomes one body field.
         */
        @FormUrlEncoded
        @POST("withdraws")
        Call<ModelWithdrawInfo> createWithdraw(
                @FieldMap Map<String, Object> map);

        @GET("withdraws")
        Call<ModelWithdrawNotes> getWithdraws(
                @QueryMap Map<String, Object> map);

        /**
         * The id is substituted into the path, so withdrawal 42 becomes DELETE withdraws/42.
         */
        @DELETE("withdraws/{id}")
        Call<BaseModel> cancelWithdraw(
                @Path("id") int id);
    }

    public static Call<ModelWithdraw> getNewWithdraw(String token, ResponseCallback<ModelWithdraw> callback) {
        WithdrawService service = AccountManager.getInstance().getRetrofit(token).create(WithdrawService.class);
        Call<ModelWithdraw> call = service.getNewWithdraw();
        call.enqueue(callback);
        return call;
    }

    public static Call<ApiCWithdraw> getNewWithdrawInfo(String token, ResponseCallback<ApiCWithdraw> callback) {
        WithdrawService service = AccountManager.getInstance().getRetrofit(token).create(WithdrawService.class);
        Call<ApiCWithdraw> call = service.getNewWithdrawInfo();
        call.enqueue(callback);
        return call;
    }

    public static Call<ModelWithdrawInfo> createWithdraw(Context context, String token, Map<String, Object> parameters, ResponseCallback<ModelWithdrawInfo> callback) {
        WithdrawService service = AccountManager.getInstance().getRetrofit(context, token).create(WithdrawService.class);
        Call<ModelWithdrawInfo> call = service.createWithdraw(parameters);
        call.enqueue(callback);
        return call;
    }

    /**
     * The parameters become query-string entries on GET withdraws.
     */
    public static Call<ModelWithdrawNotes> getWithdraws(String token, Map<String, Object> parameters, ResponseCallback<ModelWithdrawNotes> callback) {
        WithdrawService service = AccountManager.getInstance().getRetrofit(token).create(WithdrawService.class);
        Call<ModelWithdrawNotes> call = service.getWithdraws(parameters);
        call.enqueue(callback);
        return call;
    }

    /**
     * Returns nothing, so unlike the other helpers the caller cannot cancel this request; the
     * result arrives only through callback.
     */
    public static void cancelWithdraw(String token, int withdrawID, final ResponseCallback<BaseModel> callback) {
        WithdrawService service = AccountManager.getInstance().getRetrofit(token).create(WithdrawService.class);
        service.cancelWithdraw(withdrawID).enqueue(callback);
    }
}
