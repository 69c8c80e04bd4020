/*
 * Covers private messages and system notifications: listing messages, sending one, listing
 * conversations, and deleting a conversation, one notification or all notifications. Each static
 * method gets a Retrofit from RequestBuilder, creates the private API proxy and enqueues the call.
 * The typed result then reaches the RequestCallback asynchronously. Callers pass paging or filter
 * values as maps, which become query parameters on the GETs and a form body on the send.
 */
package com.solbetia.xcfd.net.requests;

import android.content.Context;

import com.solbetia.xcfd.model.BaseModel;
import com.solbetia.xcfd.model.ListsModel;
import com.solbetia.xcfd.model.MsgConvrModel;
import com.solbetia.xcfd.net.RequestBuilder;
import com.solbetia.xcfd.net.RequestCallback;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public class MsgRequests {

    private interface API {

        @GET("messages")
        Call<ListsModel.MsgList> getMsgs(@QueryMap Map<String, Object> map);

        /**
         * The send goes out as a URL-encoded form, which FieldMap requires, and each map entry
         * becomes one form field.
         */
        @FormUrlEncoded
        @POST("messages")
        Call<MsgConvrModel> sendMsgs(@FieldMap Map<String, Object> map);

        @GET("messages/conversation")
        Call<ListsModel.MsgConvrList> getMsgConvrs(@QueryMap Map<String, Object> map);

        /**
         * Both single deletes pass their id as a query parameter rather than in the path. So id 9
         * becomes DELETE messages/destroy_conversation?id=9 or DELETE notifications?id=9.
         */
        @DELETE("messages/destroy_conversation")
        Call<BaseModel> deleteConvr(@Query("id") String id);

        @GET("notifications")
        Call<ListsModel.SysMsgList> getSysMsgs(@QueryMap Map<String, Object> map);

        @DELETE("notifications")
        Call<BaseModel> deleteMsg(@Query("id") String id);

        /**
         * This takes no id, so the request carries no selection and which notifications are
         * cleared is decided by the server.
         */
        @DELETE("notifications/clear")
        Call<BaseModel> deleteAllMsgs();
    }

    /**
     * 消息列表
     *
     * @param map      map
     * @param callback api callback
     */
    public static void getMsgs(RequestCallback<ListsModel.MsgList> callback, Map<String, Object> map, String token) {
        RequestBuilder.getUniversalRetrofit(token).create(API.class).getMsgs(map).enqueue(callback);
    }

    /**
     * send消息
     *
     * @param map      map
     * @param callback api callback
     */
    public static void sendMsgs(RequestCallback<MsgConvrModel> callback, Map<String, Object> map, String token) {
        RequestBuilder.getUniversalRetrofit(token).create(API.class).sendMsgs(map).enqueue(callback);
    }

    /**
     * 会话列表
     *
     * @param map      map
     * @param callback api callback
     */
    public static void getMsgConvrs(Context context, RequestCallback<ListsModel.MsgConvrList> callback,
                                    Map<String, Object> map, String token) {
        RequestBuilder.getUniversalRetrofit(token).create(API.class).getMsgConvrs(map).enqueue(callback);
    }

    /**
     * 删除会话
     *
     * @param token  token
     * @param userId id
     */
    public static void deleteConvr(Context context, String token, String userId, RequestCallback<BaseModel> callback) {
        // Only this method in the class uses the overload taking a context, a flag and the token.
        // The userId argument is what fills the id query parameter.
        RequestBuilder.getUniversalRetrofit(context, true, token).create(API.class).deleteConvr(userId).enqueue(callback);
    }


    /**
     * 系统消息
     *
     * @param map      map
     * @param callback api callback
     */
    public static void getSysMsgs(RequestCallback<ListsModel.SysMsgList> callback, Map<String, Object> map, String token) {
        RequestBuilder.getUniversalRetrofit(token).create(API.class).getSysMsgs(map).enqueue(callback);
    }

    /**
     * 删除消息
     *
     * @param msgId id
     */
    public static void deleteMsg(RequestCallback<BaseModel> callback, String msgId, String token) {
        RequestBuilder.getUniversalRetrofit(token).create(API.class).deleteMsg(msgId).enqueue(callback);
    }

    /**
     * 删除所有消息
     */
    public static void deleteAllMsgs(RequestCallback<BaseModel> callback, String token) {
        // The token is still supplied for the clear-all call even though no other argument is
        // sent.
        RequestBuilder.getUniversalRetrofit(token).create(API.class).deleteAllMsgs().enqueue(callback);
    }

}
