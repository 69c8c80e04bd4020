/*
 * One entry in a competition ranking, linking a user and a competition to a rank and a trading
 * value; postion starts at -1.
 */
package com.solbetia.xcfd.model;

/**
 * 大赛排名
 */

public class TradingCompetitionUserModel {

    public String trading_competition_id;
    public TradingCompetitionDetailModel.TradingCompetitionDetail trading_competition;
    public UserModel user;
    public int ranking;
    public double trading_value;
    public int postion = -1;

}
