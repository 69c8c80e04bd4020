/*
 * Plain data holder for one level's configuration with no logic; withdraw_daily and
 * customer_service are strings while the limits and counts are ints.
 */
package com.solbetia.xcfd.model;

public class LevelConfigModel {
    /**
     * 返佣比例
     */
    public int advance_bonus;
    /**
     * 单日提现限额
     */
    public String withdraw_daily;
    /**
     * 最大出入金限额
     */
    public int max_deposit;
    /**
     * 是否可重置模拟账户
     */
    public boolean reset_account;
    /**
     * 是否可享用衣货聊天室专属字体
     */
    public boolean chat_color;
    /**
     * 有效直推会员起始数
     */
    public int trade_amount_begin;
    /**
     * 有效直推会员结束数
     */
    public int trade_amount_end;
    /**
     * 等级
     */
    public int level;
    /**
     * 最大信息数
     */
    public int message_users;
    /**
     * 客服电话
     */
    public String customer_service;
}
