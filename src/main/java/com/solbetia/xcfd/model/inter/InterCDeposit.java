/*
 * Describes one deposit channel: its CNY limits, a flat or stepped percent fee, and a USD rate,
 * and turns these into display text. Limits are converted with MathUtils.toUsd and rounded to
 * tens. The minimum is rounded up and the maximum down, so the shown range never goes beyond the
 * converted one.
 */
package com.solbetia.xcfd.model.inter;

import com.solbetia.xcfd.util.MathUtils;
import com.solbetia.xcfd.util.NumberFormatUtil;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 *  充值通道 实体
 * */
public class InterCDeposit {
    public String name;
    
    public boolean check = false;

    public String gateway;
    public String method;
    public double min_amount;
    public double max_amount;
    public double fee;
    public double usd_rate;
    public int getMinAmountUsd(){
        // For example, 123.4 USD ceils to 124, and 124 / 10 * 10 + 10 gives 130. An exact multiple
        // such as 120 is kept.
        int i = (int) Math.ceil(MathUtils.toUsd(this.min_amount, this.usd_rate));
        if (i % 10 == 0 ){
            return i;
        }else {
            return i / 10 * 10 + 10;
        }
    }
    public String getMinAmountUsdFormat(){
        return NumberFormatUtil.formatDecimal(0, getMinAmountUsd());
    }
    
    public int getMaxAmountUsd(){
        // For example, 987.9 USD floors to 987, and 987 / 10 * 10 gives 980.
        int i = (int) Math.floor(MathUtils.toUsd(this.max_amount, this.usd_rate));
        if (i % 10 == 0 ){
            return i;
        }else {
            return i / 10 * 10;
        }
    }
    public String getMaxAmountUsdFormat(){
        return NumberFormatUtil.formatDecimal(0, getMaxAmountUsd());
    }

    /**
     * Maps an amount threshold to a percent rate. getFeeFormat relies on the LinkedHashMap
     * insertion order to pair each threshold with the rate of the entry before it.
     */
    public LinkedHashMap<Integer,Double> fees;

    public String getFeeFormat(){
        StringBuilder builder = new StringBuilder();
        if (this.fees == null || this.fees.isEmpty()) {
            //没有阶梯费率 fees

            builder.append(NumberFormatUtil.formatDecimal(2,this.fee) + "%");
        }else {
            // i is the 1-based position of the entry, compared with fees.size() to detect the last
            // one.
            int i = 1;
            Double pre = 0d;
            for(Map.Entry<Integer,Double> entry : this.fees.entrySet()){
                // Every entry after the first prints a "<threshold" segment, and that segment
                // uses the previous entry's rate. The first entry serves only as the rate
                // carried forward.
                if (i > 1) {
                    builder.append("<￥");
                    builder.append(entry.getKey());
                    builder.append(",");
                    builder.append(NumberFormatUtil.formatDecimal(2,pre));
                    builder.append("%");
                    builder.append(",");
                }
                
                // With fees {0:1.0, 1000:0.5}, the second entry appends "<￥1000,1.00%," and then
                // ">=￥1000,0.50%". A single entry yields only ">=￥key,rate%".
                if(i == this.fees.size()){
                    builder.append(">=￥");
                    builder.append(entry.getKey());
                    builder.append(",");
                    builder.append(NumberFormatUtil.formatDecimal(2,entry.getValue()));
                    builder.append("%");
                }
                pre = entry.getValue();
                i++;

            }
        }

        return builder.toString();
    }

    /** 如果单笔限额 为0 就不展示了
     */
    public boolean canShow(){
        // The comparison is an exact double test, so only a limit of exactly zero hides the
        // channel.
        if(this.max_amount == 0){
            return false;
        }
        return true;
    }

}
