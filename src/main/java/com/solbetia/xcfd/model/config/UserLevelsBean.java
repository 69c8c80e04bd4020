/*
 * Stores the privileges of one user level in Realm, keyed by the integer level. Each record holds
 * chat-colour and reset-account flags, an advance bonus, a deposit cap and a message-user count.
 * It also holds withdraw and customer-service text and a trade amount span. Each realmGet$ method
 * returns its field unchanged.
 */
package com.solbetia.xcfd.model.config;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.io.Serializable;

public class UserLevelsBean extends RealmObject implements Serializable{

    @PrimaryKey
    public int level;
    public boolean chat_color;
    public int advance_bonus;
    public int max_deposit;
    public boolean reset_account;
    public String withdraw_daily;
    public String customer_service;
    public int message_users;
    /**
     * Together with trade_amount_end, this gives the level's trade amount span; nothing here
     * enforces that begin is not above end.
     */
    public int trade_amount_begin;
    public int trade_amount_end;

    public int realmGet$advance_bonus() {
        return advance_bonus;
    }

    public boolean realmGet$chat_color() {
        return chat_color;
    }

    public String realmGet$customer_service() {
        return customer_service;
    }

    public int realmGet$max_deposit() {
        return max_deposit;
    }

    public int realmGet$message_users() {
        return message_users;
    }

    public boolean realmGet$reset_account() {
        return reset_account;
    }

    public int realmGet$trade_amount_begin() {
        return trade_amount_begin;
    }

    public String realmGet$withdraw_daily() {
        return withdraw_daily;
    }
}
