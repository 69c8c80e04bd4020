package com.solbetia.xcfd.model.config;

import io.realm.RealmObject;

import java.io.Serializable;

/**
 * Privileges for one user level, stored in Realm; trade_amount_begin and trade_amount_end bound
 * the level's range.
 */
public class UserLevelsBean extends RealmObject implements Serializable{

    public int level;
    public boolean chat_color;
    public int advance_bonus;
    public int max_deposit;
    public boolean reset_account;
    public String withdraw_daily;
    public String customer_service;
    public int message_users;
    public int trade_amount_begin;
    public int trade_amount_end;

}
