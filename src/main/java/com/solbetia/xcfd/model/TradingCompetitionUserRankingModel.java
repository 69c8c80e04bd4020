/*
 * Wraps a single competition ranking entry under the trading_competition_user key.
 */
package com.solbetia.xcfd.model;

/**
 * 大赛排名
 */

public class TradingCompetitionUserRankingModel {
    public TradingCompetitionUserModel trading_competition_user;


}
