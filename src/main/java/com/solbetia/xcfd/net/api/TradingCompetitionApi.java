/*
 * Declares the trading competition endpoints in one public service interface and wraps four of
 * them in static helpers that enqueue at once with the caller's callback. The Observable methods
 * are reached only through the public interface. The competition detail and user ranking endpoints
 * are each declared twice, once as an Observable and once as a Call. getCompetition picks the
 * Retrofit instance by uuid, and the other helpers use the no-argument getRetrofit.
 */
package com.solbetia.xcfd.net.api;

import com.solbetia.xcfd.network.AccountManager;
import com.solbetia.xcfd.network.ResponseCallback;
import com.solbetia.xcfd.model.ListsModel;
import com.solbetia.xcfd.model.TradingCompetitionDetailModel;
import com.solbetia.xcfd.model.TradingCompetitionUserRankingModel;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

/**
 * Competition endpoints. The Observable methods return streams that send nothing until subscribed,
 * while the Call helpers below enqueue straight away.
 */
public class TradingCompetitionApi {
    /**
     * Observable return types work only on a Retrofit instance built with an RxJava 2 call
     * adapter. On a plain instance, create succeeds, but invoking such a method throws.
     */
    public interface TradingCompetitionService {

        @GET("trading_competitions/current")
        io.reactivex.Observable<TradingCompetitionDetailModel> observeCurrentCompetition();

        /**
         * The id fills the path, so 12 requests trading_competitions/12/prev.
         */
        @GET("trading_competitions/{id}/prev")
        io.reactivex.Observable<TradingCompetitionDetailModel> observePreviousCompetition(@Path("id") String id);

        @GET("trading_competitions/{id}")
        io.reactivex.Observable<TradingCompetitionDetailModel> observeCompetition(@Path("id") String id);

        @GET("trading_competitions/{id}")
        Call<TradingCompetitionDetailModel> fetchCompetition(@Path("id") String id);

        @GET("trading_competitions")
        Call<ListsModel.CompetitionsList> listCompetitions(@QueryMap Map<String, Object> paramMap);

        @GET("trading_competition_users")
        Call<ListsModel.TradingCompetitionUserList> listCompetitionUsers(@QueryMap Map<String, Object> paramMap);

        /**
         * The Observable version takes Object values, while fetchUserRanking takes String values;
         * both send every entry as a query parameter to the same path.
         */
        @GET("trading_competition_users/find_by_trading_competition")
        io.reactivex.Observable<TradingCompetitionUserRankingModel> observeUserRanking(@QueryMap Map<String, Object> rankingMap);

        @GET("trading_competition_users/find_by_trading_competition")
        Call<TradingCompetitionUserRankingModel> fetchUserRanking(@QueryMap Map<String, String> rankingMap);

        @GET("trading_competition_users/recommends")
        io.reactivex.Observable<ListsModel.TradingCompetitionUserList> observeRecommendedUsers(@QueryMap Map<String, Object> recommendedMap);
    }

    public static Call<ListsModel.CompetitionsList> listCompetitions(Map<String, Object> paramMap, ResponseCallback<ListsModel.CompetitionsList> callback) {
        // The map is sent as query parameters, and null entries make Retrofit throw.
        Call<ListsModel.CompetitionsList> call = AccountManager.getInstance().getRetrofit().create(TradingCompetitionService.class).listCompetitions(paramMap);
        call.enqueue(callback);
        return call;
    }

    /**
     * The argument order puts the callback before the competition id, which becomes the path
     * segment of trading_competitions/{id}.
     */
    public static Call<TradingCompetitionDetailModel> getCompetition(String uuid, ResponseCallback<TradingCompetitionDetailModel> callback, String CompetitionId) {
        Call<TradingCompetitionDetailModel> call = AccountManager.getInstance().getRetrofit(uuid).create(TradingCompetitionService.class).fetchCompetition(CompetitionId);
        call.enqueue(callback);
        return call;
    }

    public static Call<ListsModel.TradingCompetitionUserList> listCompetitionUsers(Map<String, Object> paramMap, ResponseCallback<ListsModel.TradingCompetitionUserList> callback) {
        Call<ListsModel.TradingCompetitionUserList> call = AccountManager.getInstance().getRetrofit().create(TradingCompetitionService.class).listCompetitionUsers(paramMap);
        call.enqueue(callback);
        return call;
    }

    /**
     * Goes through fetchUserRanking, so params must already hold string values.
     */
    public static Call<TradingCompetitionUserRankingModel> getCompetitionUser(Map<String, String> params, ResponseCallback<TradingCompetitionUserRankingModel> callback) {
        Call<TradingCompetitionUserRankingModel> call = AccountManager.getInstance().getRetrofit().create(TradingCompetitionService.class).fetchUserRanking(params);
        call.enqueue(callback);
        return call;
    }
}
