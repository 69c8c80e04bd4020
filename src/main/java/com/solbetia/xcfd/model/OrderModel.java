/*
 * Describes a trading order with price, quantities, fill, profit figures and the attached user,
 * product and account, and is Serializable as a whole. Quantities are stored as integers scaled by
 * si, and getRealQty and the two string getters divide by si to get the amount to show.
 * masterVisible is a static helper that binds a view's visibility to a flag.
 */
package com.solbetia.xcfd.model;

import android.view.View;

import com.solbetia.xcfd.util.MathUtils;
import com.solbetia.xcfd.util.NumberFormatUtil;

import java.io.Serializable;

public class OrderModel extends android.databinding.BaseObservable implements Serializable {

    /**
     * Shows the view when show is true; when it is false the view is set to GONE, which also
     * removes it from layout, rather than INVISIBLE.
     */
    public static void masterVisible(View view, boolean show) {
        view.setVisibility(show ? View.VISIBLE : View.GONE);
    }


    public String id;
    public String extra_ref_id;
    public String orderId;
    public String xcfd_id;
    public int pc;

    /**
     * side, status, ord_type and duration start at -1 rather than 0, so a value that was never set
     * can be told apart from 0.
     */
    public int side = -1;
    public String side_name;

    public int status = -1;
    /**
     * 状态文本显示
     */
    public String status_name;
    public int custom_typ;
    public String custom_typ_name;
    /**
     * 下单价格
     */
    public double price;
    /**
     * 下单数量
     */
    public int qty;
    /**
     * 下单百分比
     */
    public String cost_ratio;
    /**
     * 已成交数量
     */
    public int filledQty;
    /**
     * 已成交
     */
    public String filled;
    /**
     * 成交均价
     */

    public String avg_px;
    /**
     * 汇总盈亏
     */
    public String pnl;
    /**
     * 美元盈亏
     */
    public double usd_pnl;
    /**
     * 止损点位
     */
    public double stop_px;
    /**
     * 收益率
     */
    public String profit_rate;
    public long updateTime;
    public String last_updated;

    public boolean is_active = false;
    public boolean can_cancel = false;
    public boolean isChild;
    /**
     * 扩大倍数
     */
    public int si = 1;
    public int ord_type = -1;
    public String ord_type_name;
    public int duration = -1;
    public String duration_name;
    public UserModel user;
    public ProductModel product;
    public AccountBean account;

    public int time_in_force;
    public String time_in_force_name;


    public double getRealQty() {
        return MathUtils.divide(qty, si);
    }

    public String getRealQtyStr() {
        // The scale passed to roundDown is the digit count of si minus one: si = 1 gives 0 places
        // and si = 100 gives 2. getFilledQtyStr applies the same rule to filledQty.
        return NumberFormatUtil.roundDown(String.valueOf(si).length() - 1, MathUtils.divide(qty, si)).toString();
    }

    public String getFilledQtyStr() {
        return NumberFormatUtil.roundDown(String.valueOf(si).length() - 1, MathUtils.divide(filledQty, si)).toString();
    }

    public String symobl;//商品名称

    public static class AccountBean {

        public String id;

        public String account;

        public int total_follow_count;
        public double total_follow_volume;

        public boolean recommend_master;

    }
}
