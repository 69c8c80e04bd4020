/*
 * Account snapshot holding money figures and a list of held positions. Its only behavior is
 * toString, and every value is filled in from outside the class.
 */
package com.solbetia.xcfd.model;

import com.solbetia.xcfd.util.NumberFormatUtil;

import java.util.List;

public class AccountModel {
    public double account;
    public double advance_bonus;
    public double bonus;
    public double margin;
    public double proLos;
    public double usd_value;

    /**
     * 统计数据
     */
    public double profitAll = 0;


    /**
     * Starts at -1 instead of Java's default 0, so an instance where v is never set prints v=-1.
     */
    public long v = -1;

    public long t;


    public int lock;
    public List<Hold> holds;


    /**
     * The printed label is WildDogDataModel, not the class name. account, bonus, margin,
     * advance_bonus, usd_value and profitAll go through NumberFormatUtil.formatDecimal with 2,
     * while t, proLos, v and lock are appended unformatted, and holds is left out.
     */
    @Override
    public String toString() {

        return "WildDogDataModel{" +
                "account=" + NumberFormatUtil.formatDecimal(2, account) +
                ", bonus=" + NumberFormatUtil.formatDecimal(2, bonus) +
                ", margin=" + NumberFormatUtil.formatDecimal(2, margin) +
                ", advance_bonus=" + NumberFormatUtil.formatDecimal(2, advance_bonus) +
                ", t=" + t +
                ", usd_value=" + NumberFormatUtil.formatDecimal(2, usd_value) +
                ", profitAll=" + NumberFormatUtil.formatDecimal(2, profitAll) +
                ", proLos=" + proLos +
                ", v=" + v +
                ", lock=" + lock +
                '}';
    }

    /**
     * One held position. Fields that are never set keep the defaults shown: l and si start at 1,
     * pc at 2, and qty and value at 0.
     */
    public static class Hold {
        public String id; //持仓ID
        public String sym; //产品名称
        public int l = 1;  //杠杆倍数
        public int pc = 2;  //浮点位数
        public int qty = 0;  //手数
        public String name;
        public int si = 1;                 // 单位
        public long T;  //开仓时间
        public double price;  //当前价格
        public double avg;    //均价
        public double profit;     //盈亏
        public double value = 0;
        public double percent;//盈亏百分比

        public long t;//持仓更新时间
        public long v;//持仓更新序列号
    }
}
