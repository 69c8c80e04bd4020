/*
 * Wraps the withdrawal endpoints: loading withdrawal options, confirming a withdrawal, listing
 * fund records and deleting a record. Each static method builds a Retrofit proxy of API and
 * enqueues one call, whose result reaches the caller's callback. The token travels two ways.
 * getWithdrawNew sends it itself as the X-Access-Token header, while the other methods hand it to
 * RequestBuilder.
 */
package com.solbetia.xcfd.net.requests;

import android.content.Context;

import com.solbetia.xcfd.model.BaseModel;
import com.solbetia.xcfd.model.ModelWithdraw;
import com.solbetia.xcfd.model.ModelWithdrawInfo;
import com.solbetia.xcfd.model.ModelWithdrawNotes;
import com.solbetia.xcfd.net.RequestBuilder;
import com.solbetia.xcfd.net.RequestCallback;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public class WithdrawsRequests {
    /**
     * Package-private rather than private, so other code in this package can also create proxies
     * of it.
     */
    interface API {
        //提现信息（用户可提现的转出货币、转入货币，上限等）
        @GET("withdraws/new")
        Call<ModelWithdraw> withdrawNew(@Header("X-Access-Token") String token);

        //提现确认
        @FormUrlEncoded
        @POST("withdraws")
        Call<ModelWithdrawInfo> withdrawConfim(@FieldMap Map<String, Object> params);

        //资金记录
        @GET("withdraws")
        Call<ModelWithdrawNotes> withdrawNotes(@QueryMap Map<String, Object> params);

        //删除提现记录
        @DELETE("withdraws/{id}")
        Call<BaseModel> deleteWithdraw(@Path("id") int id);
    }

    /**
     * 提现信息（用户可提现的转出货币、转入货币，上限等）
     */
    public static void getWithdrawNew(String token, RequestCallback<ModelWithdraw> callback){
        // The builder gets no token here. Retrofit adds the X-Access-Token header from the
        // argument and leaves the header out when token is null.
        API api = RequestBuilder.getUniversalRetrofit().create(API.class);
        api.withdrawNew(token).enqueue(callback);
    }

    /**
     * 提现确认
     * @param params
     * @param callback
     */
    public static void getWithdrawConfim(Context context,String token,Map<String, Object> params,RequestCallback<ModelWithdrawInfo> callback){
        // Posts params as form fields, using the overload that takes Context, the true flag and
        // the token.
        API api = RequestBuilder.getUniversalRetrofit(context,true,token).create(API.class);
        api.withdrawConfim(params).enqueue(callback);
    }

    /**
     * 资金记录
     * @param params
     * @param callback
     */
    public static void getWithdrawNotes(String token,Map<String, Object> params,RequestCallback<ModelWithdrawNotes> callback){
        API api = RequestBuilder.getUniversalRetrofit(token).create(API.class);
        api.withdrawNotes(params).enqueue(callback);
    }

    /**
     * deleteWithdraw
     * @param id
     * @param callback
     */
    public static void deleteWithdraw(String token,int id,RequestCallback<BaseModel> callback){
        API api = RequestBuilder.getUniversalRetrofit(token).create(API.class);
        // Because id is an int, the path always receives a number. For example, 15 requests
        // withdraws/15.
        api.deleteWithdraw(id).enqueue(callback);
    }


}
