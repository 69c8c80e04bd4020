/*
 * Wraps three quiz endpoints: one quiz by id, a query-filtered list of quiz items, and submitting
 * a quiz item as form fields. Each wrapper builds the private QuizService from the Retrofit of the
 * AccountManager singleton, enqueues with the given ResponseCallback and returns the Call. Only
 * the submission wrapper uses the Context-plus-url overload of getRetrofit.
 */
package com.solbetia.xcfd.net.api;

import android.content.Context;

import com.solbetia.xcfd.model.ListsModel;
import com.solbetia.xcfd.model.QuizDetailModel;
import com.solbetia.xcfd.model.QuizItemDetail;
import com.solbetia.xcfd.network.AccountManager;
import com.solbetia.xcfd.network.ResponseCallback;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public class QuizApi {

    /**
     * Id 5 requests quizzes/5 on the Retrofit chosen by url.
     */
    public static Call<QuizDetailModel> getQuizDetail(String url, int id, ResponseCallback<QuizDetailModel> callback) {
        Call<QuizDetailModel> call = AccountManager.getInstance().getRetrofit(url).create(QuizService.class).getQuizDetail(id);
        call.enqueue(callback);
        return call;

    }

    public static Call<ListsModel.QuizItemList> getQuizItems(String url, Map<String, Object> params,
                                                             ResponseCallback<ListsModel.QuizItemList> callback) {
        Call<ListsModel.QuizItemList> call = AccountManager.getInstance().getRetrofit(url).create(QuizService.class).getQuizItems(params);
        call.enqueue(callback);
        return call;
    }

    public static Call<QuizItemDetail> submitQuizItem(Context context, String url, Map<String, Object> params,
                                                      ResponseCallback<QuizItemDetail> callback) {
        Call<QuizItemDetail> call = AccountManager.getInstance().getRetrofit(context, url).create(QuizService.class).submitQuizItem(params);
        call.enqueue(callback);
        return call;
    }

    /**
     * The interface is private, so code outside QuizApi can reach these endpoints only through the
     * static wrappers.
     */
    private interface QuizService {
        @GET("quizzes/{id}")
        Call<QuizDetailModel> getQuizDetail(@Path("id") int id);

        @GET("quiz_items")
        Call<ListsModel.QuizItemList> getQuizItems(@QueryMap Map<String, Object> params);

        /**
         * Shares the quiz_items path with getQuizItems. The GET sends params in the query, while
         * this POST sends them as form fields in the body.
         */
        @POST("quiz_items")
        @FormUrlEncoded
        Call<QuizItemDetail> submitQuizItem(@FieldMap Map<String, Object> params);
    }
}
