/*
 * Drives the deposit flow: getting data for a new deposit, submitting it as a form to create an
 * order, listing remittance notes, looking up payment options, and reading or deleting one deposit
 * order by id. Each static method builds a proxy of the API interface from a RequestBuilder
 * Retrofit and enqueues one call. Results come back asynchronously through the RequestCallback.
 * The confirmation call differs from the others: it carries the token itself as an X-Access-Token
 * header instead of handing it to RequestBuilder.
 */
package com.solbetia.xcfd.net.requests;

import android.content.Context;

import com.solbetia.xcfd.model.BaseModel;
import com.solbetia.xcfd.model.WelsaLiaModel;
import com.solbetia.xcfd.model.ModelDeposit;
import com.solbetia.xcfd.model.ModelDepositOrder;
import com.solbetia.xcfd.model.ModelRemittanceNotes;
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
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public class DepositsRequests {
    /**
     * The interface is package-private rather than private, so other classes in this package can
     * reference it.
     */
    interface API {
        @GET("deposits/new")
        Call<ModelDeposit> depositsNew();

        /**
         * FormUrlEncoded is required for FieldMap, and each map entry is sent as one field of the
         * POST form body.
         */
        @FormUrlEncoded
        @POST("deposits")
        Call<ModelDepositOrder> depositsConfim(@Header("X-Access-Token") String token, @FieldMap Map<String, Object> map);

        /**
         * The remittance notes listing sends its map as query parameters, so paging or filters
         * travel in the URL.
         */
        @GET("deposits")
        Call<ModelRemittanceNotes> depositsNotes(@QueryMap Map<String, Object> map);

        /**
         * The id is sent as a query parameter, so "7" becomes deposits/welsalia_options?id=7.
         */
        @GET("deposits/welsalia_options")
        Call<WelsaLiaModel> welsaliaOption(@Query("id") String id);

        /**
         * getDepositDetail and deleteDepositOrder share the deposits/{id} path and differ only by
         * HTTP verb. So id 42 gives either GET deposits/42 or DELETE deposits/42.
         */
        @GET("deposits/{id}")
        Call<ModelDepositOrder> getDepositDetail(@Path("id") int id);

        @DELETE("deposits/{id}")
        Call<BaseModel> deleteDepositOrder(@Path("id") int id);
    }

    /**
     * 新增入金
     *
     * @param callback api callback
     */
    public static void getDepositsNew(String token, RequestCallback<ModelDeposit> callback) {
        RequestBuilder.getUniversalRetrofit(token)
                .create(API.class).depositsNew().enqueue(callback);
    }

    /**
     * 新增入金信息确认
     *
     * @param callback api callback
     */
    public static void getDepositsConfim(Context context, String token, Map<String, Object> map,
                                         RequestCallback<ModelDepositOrder> callback) {
        // This uses the overload that takes a context and a flag but no token. The token for this
        // request reaches the server only through the header argument of depositsConfim.
        RequestBuilder.getUniversalRetrofit(context, true)
                .create(API.class).depositsConfim(token, map).enqueue(callback);
    }

    /**
     * 汇款单
     *
     * @param callback api callback
     */
    public static void getDepositsNotes(String token, Map<String, Object> map,
                                        RequestCallback<ModelRemittanceNotes> callback) {
        RequestBuilder.getUniversalRetrofit(token)
                .create(API.class).depositsNotes(map).enqueue(callback);
    }

    /**
     * 获取支付类型
     *
     * @param id id
     */
    public static void getWelsaLiaOptions(String token, String id, RequestCallback<WelsaLiaModel> callback) {
        // The id stays a String here and is passed unchanged into the query parameter.
        RequestBuilder.getUniversalRetrofit(token)
                .create(API.class).welsaliaOption(id).enqueue(callback);
    }

    /**
     * 获取入金detail
     *
     * @param id id
     */
    public static void getDepositDetail(String token, int id, RequestCallback<ModelDepositOrder> callback) {
        RequestBuilder.getUniversalRetrofit(token)
                .create(API.class).getDepositDetail(id).enqueue(callback);
    }
    /**
     * 删除入金
     *
     * @param id id
     */
    public static void deleteDepositOrder(String token, int id, RequestCallback<BaseModel> callback) {
        RequestBuilder.getUniversalRetrofit(token)
                .create(API.class).deleteDepositOrder(id).enqueue(callback);
    }
}
