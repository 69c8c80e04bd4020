/*
 * Wraps the content endpoints (video lists, play counts, menus, categories, comments, votes and
 * recommendations) as static helpers. Each helper builds a ContentService from a Retrofit supplied
 * by AccountManager, creates the call, enqueues it asynchronously with the caller's
 * ResponseCallback, and returns the Call so the caller can cancel it. The getRetrofit overload a
 * helper picks decides what accompanies the request: nothing, a token, or a context plus a token.
 * No state is kept between calls, and a new service proxy is created on every invocation.
 */
package com.solbetia.xcfd.net.api;

import android.content.Context;
import android.support.annotation.Nullable;

import com.solbetia.xcfd.network.AccountManager;
import com.solbetia.xcfd.network.ResponseCallback;
import com.solbetia.xcfd.model.ApiVideoCategory;
import com.solbetia.xcfd.model.CommentDetail;
import com.solbetia.xcfd.model.CommentsModel;
import com.solbetia.xcfd.model.VideoDeailModel;
import com.solbetia.xcfd.model.VideoListModel;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public class ContentApi {

    /**
     * Retrofit interface whose relative paths resolve against the base URL of whichever Retrofit
     * creates it; each {id} placeholder is filled from the int argument.
     */
    interface ContentService {
        @GET("videos")
        Call<VideoListModel> listVideos(@QueryMap Map<String, Object> map);

        @PUT("videos/{id}/update_play_cnt")
        Call<VideoDeailModel> updatePlayCount(@Path("id") int i);

        @GET("videos/{id}/menus")
        Call<VideoListModel> getVideoMenus(@Path("id") int i, @QueryMap Map<String, Object> map);

        @GET("videos/id")
        Call<VideoDeailModel> getVideo(@Query("id") int i);

        @GET("videos/sub_categories")
        Call<ApiVideoCategory> getVideoCategories();

        /**
         * Form-encoded POST: each map entry becomes one field in the request body.
         */
        @FormUrlEncoded
        @POST("comments")
        Call<CommentDetail> postComment(@FieldMap Map<String, Object> map);

        @GET("comments")
        Call<CommentsModel> getComments(@QueryMap Map<String, Object> map);

        /**
         * Each list element is sent as its own obj_ids[] form field, so ids [3, 8] add two fields
         * beside the map entries, and an empty list adds none.
         */
        @FormUrlEncoded
        @POST("vote")
        Call<Object> addVote(@FieldMap Map<String, Object> map, @Field("obj_ids[]") List<Integer> list);

        /**
         * Takes the same id list as addVote, but sends it as repeated obj_ids[] query parameters,
         * since this DELETE carries no form body.
         */
        @DELETE("vote")
        Call<Object> removeVote(@QueryMap Map<String, Object> map, @Query("obj_ids[]") List<Integer> list);

        @PUT("videos/{id}/recommended")
        Call<VideoListModel> markRecommended(@Path("id") int i);
    }

    /**
     * Uses the token-less Retrofit, and parameters become query-string entries. The returned Call
     * is already enqueued, so callers may cancel it but not run it again.
     */
    public static Call<VideoListModel> listVideos(Map<String, Object> parameters, ResponseCallback<VideoListModel> cb) {
        ContentService cs = AccountManager.getInstance().getRetrofit().create(ContentService.class);
        Call<VideoListModel> call = cs.listVideos(parameters);
        call.enqueue(cb);
        return call;
    }

    public static Call<VideoDeailModel> updatePlayCount(int vId, ResponseCallback<VideoDeailModel> cb) {
        ContentService cs = AccountManager.getInstance().getRetrofit().create(ContentService.class);
        Call<VideoDeailModel> call = cs.updatePlayCount(vId);
        call.enqueue(cb);
        return call;
    }

    /**
     * Uses the token overload of getRetrofit; vId is sent as the id query parameter, not
     * substituted into the path.
     */
    public static Call<VideoDeailModel> getVideo(String token, int vId, ResponseCallback<VideoDeailModel> cb) {
        ContentService cs = AccountManager.getInstance().getRetrofit(token).create(ContentService.class);
        Call<VideoDeailModel> call = cs.getVideo(vId);
        call.enqueue(cb);
        return call;
    }

    /**
     * Sends parameters and the vote ids as form fields through the token's Retrofit; removeVote
     * mirrors this with query parameters.
     */
    public static Call<Object> addVote(Context context, String token, Map<String, Object> parameters, List<Integer> vIds, ResponseCallback<Object> cb) {
        ContentService cs = AccountManager.getInstance().getRetrofit(token).create(ContentService.class);
        Call<Object> call = cs.addVote(parameters, vIds);
        call.enqueue(cb);
        return call;
    }

    public static Call<Object> removeVote(Context context, String token, Map<String, Object> parameters, List<Integer> vIds, ResponseCallback<Object> cb) {
        ContentService cs = AccountManager.getInstance().getRetrofit(token).create(ContentService.class);
        Call<Object> call = cs.removeVote(parameters, vIds);
        call.enqueue(cb);
        return call;
    }

    public static Call<CommentsModel> getComments(Map<String, Object> parameters, ResponseCallback<CommentsModel> cb) {
        ContentService cs = AccountManager.getInstance().getRetrofit().create(ContentService.class);
        Call<CommentsModel> call = cs.getComments(parameters);
        call.enqueue(cb);
        return call;
    }

    /**
     * Uses the context-and-token overload of getRetrofit, shared only with markRecommended and
     * getVideoMenus; the other helpers pass a token or nothing.
     */
    public static Call<CommentDetail> postComment(Context context, String token, Map<String, Object> parameters, ResponseCallback<CommentDetail> cb) {
        ContentService cs = AccountManager.getInstance().getRetrofit(context, token).create(ContentService.class);
        Call<CommentDetail> call = cs.postComment(parameters);
        call.enqueue(cb);
        return call;
    }

    public static Call<VideoListModel> markRecommended(Context context, String token, int vId, ResponseCallback<VideoListModel> cb) {
        ContentService cs = AccountManager.getInstance().getRetrofit(context, token).create(ContentService.class);
        Call<VideoListModel> call = cs.markRecommended(vId);
        call.enqueue(cb);
        return call;
    }

    /**
     * The annotation allows a null token, which is passed straight to getRetrofit; vId fills the
     * path and parameters fill the query string.
     */
    public static Call<VideoListModel> getVideoMenus(Context context, @Nullable String token, int vId, Map<String, Object> parameters, ResponseCallback<VideoListModel> cb) {
        ContentService cs = AccountManager.getInstance().getRetrofit(context, token).create(ContentService.class);
        Call<VideoListModel> call = cs.getVideoMenus(vId, parameters);
        call.enqueue(cb);
        return call;
    }

    /**
     * Takes no request parameters and uses the token-less Retrofit, like listVideos, getComments
     * and updatePlayCount.
     */
    public static Call<ApiVideoCategory> getVideoCategories(ResponseCallback<ApiVideoCategory> cb) {
        ContentService cs = AccountManager.getInstance().getRetrofit().create(ContentService.class);
        Call<ApiVideoCategory> call = cs.getVideoCategories();
        call.enqueue(cb);
        return call;
    }
}
