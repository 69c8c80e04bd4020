/*
 * Fetches trading competitions, both as a filtered list and as one detail record, using the
 * RequestBuilder overload that takes no token. Each call is enqueued, so the RequestCallback
 * receives the parsed model asynchronously.
 */
package com.solbetia.xcfd.net.requests;

import com.solbetia.xcfd.model.ListsModel;
import com.solbetia.xcfd.model.TradingCompetitionDetailModel;
import com.solbetia.xcfd.net.RequestBuilder;
import com.solbetia.xcfd.net.RequestCallback;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public class CompetitionRequests {

    private interface API {

        /**
         * The list variant forwards its map as query parameters, so paging or filter values go
         * into the URL.
         */
        @GET("trading_competitions")
        Call<ListsModel.CompetitionsList> tradeCompetionAPI(@QueryMap Map<String, Object> map);

        /**
         * This shares its method name with the list call; Java picks this overload because the
         * argument is an int. Retrofit places that int in the URL path, so id 5 requests
         * trading_competitions/5.
         */
        @GET("trading_competitions/{id}")
        Call<TradingCompetitionDetailModel> tradeCompetionAPI(@Path("id") int id);
    }

    /**
     * getTradeCompetition
     *
     * @param callback api callback
     */
    public static void getTradeCompetitions(Map<String, Object> param,
                                            RequestCallback<ListsModel.CompetitionsList> callback) {

        RequestBuilder.getUniversalRetrofit().create(API.class).tradeCompetionAPI(param).enqueue(callback);
    }

    /**
     * getTradeCompetitionDetail
     *
     * @param callback api callback
     */
    public static void getTradeCompetitionDetail(RequestCallback<TradingCompetitionDetailModel> callback, int id) {

        RequestBuilder.getUniversalRetrofit().create(API.class).tradeCompetionAPI(id).enqueue(callback);
    }
}
