/*
 * Describes one trading competition behind a nullable wrapper, with its detail fields and award
 * tiers. Each award covers the ranking range from start_ranking to end_ranking.
 */
package com.solbetia.xcfd.model;

import android.support.annotation.Nullable;

import java.util.List;

public class TradingCompetitionDetailModel {
    @Nullable
    public TradingCompetitionDetail trading_competition;

    public static class TradingCompetitionDetail {
        public int id;
        public String title;
        public String summary;
        public @Nullable Award[] items;
        public String begin_dt;
        public String end_dt;
        public int state;
        public int max_competition_ranking;
        public String image_url;
        public int invited_cnt;
        public int orders_cnt;
        public int trading_competition_users_count;
        @Deprecated
        @Nullable
        public List<TradingCompetitionUserModel> trading_competition_users;
        /**
         * Reports the participant total from trading_competition_users_count, not the size of the
         * deprecated user list, which may be null.
         */
        public int getCount(){
            return trading_competition_users_count;
        }
    }

    public static class Award {
        public int start_ranking;
        public int end_ranking;
        public String item_name;
        public String item_summary;
    }
}
