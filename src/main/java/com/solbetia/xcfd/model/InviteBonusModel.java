/*
 * Wraps one user's invite totals, namely the invited friend count plus the invite and deposit
 * bonus amounts; the nested bean is Serializable.
 */
package com.solbetia.xcfd.model;

import java.io.Serializable;

/**
 * 邀请奖励的总金额
 */

public class InviteBonusModel {


    public UserBean user;
    public static class UserBean implements Serializable{
        public String id;
        public String name;
        public String avatar_url;  //头像
        public int invited_count;  //好友数   仅邀新
        public double invited_bonus; //有效邀新奖励
        public double deposit_bonus;  //有效分仓奖励
    }
}
