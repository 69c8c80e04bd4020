/*
 * Keeps a trading account snapshot: equity, converted value, used margin, bonus and the open
 * holdings, plus version and lock status. Synchronized getters derive two-decimal equity, holding
 * rate, free money and how many units that free money buys. The Format getters render raw fields
 * as two-decimal strings. Holds derives real quantity, price and profit percent when the raw
 * fields leave them unset, and toAccountModel copies the whole snapshot, rounded, into an
 * AccountModel.
 */
package com.solbetia.xcfd.model;

import com.solbetia.xcfd.model.websocket.WsAccount;
import com.solbetia.xcfd.util.MathUtils;
import com.solbetia.xcfd.util.NumberFormatUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 用户账户信息
 */

public class WildDogDataModel {

    //权益
    public double account_value; //账户权益
    public double converted_value;
    public double used_margin;//保证金
    public double advance_bonus;//红包
    public double usd_value;//美元折算
    public double usdProfitAll = 0;//综合总盈亏

    private static final String TAG = "WildDogDataModel";
    public long last_updated;
    public String accountID;
    public double tempLastProLos; //上一次的总浮动盈亏
    /**
     * Starts at -1 and is copied unchanged into AccountModel.v.
     */
    public long version = -1;
    public int frequent = 0;
    public int lockReason; //0 未锁仓 1价格波动大  2系统繁忙；
    public int marginLevel = 100;
    /**
     * May be null; toAccountModel treats null the same as an empty list.
     */
    public List<Holds> holds;
    public WsAccount mWsAccount;

    /**
     * 获得账户权益
     *
     * @return
     */
    public synchronized double getAccounValue() {
        try {
            // Passes account_value through NumberFormatUtil.roundDown at scale 2. Holding rate,
            // available money and buy count all build on this rounded figure rather than on raw
            // account_value.
            return NumberFormatUtil.roundDown(2, account_value).doubleValue();
        } catch (Exception e) {
            // 取值失败时按 0 处理
        }
        return 0d;
    }

    /**
     * 获得持仓率
     *
     * @return
     */
    public synchronized double getHoldRate() {
        // Returns a fraction, not a percent: a margin of 250 against equity of 1000 gives 0.25.
        // How zero equity is handled rests on MathUtils.divide.
        return MathUtils.divide(used_margin, getAccounValue());
    }

    /**
     * 用于计算 可用钱
     *
     * @return
     */
    public synchronized double getAvailableMoney() {
        // Goes negative when used margin exceeds equity; getBuyNumsByUsdPrice guards that case.
        return getAccounValue() - used_margin;
    }
    /**
     * 获得可买数量
     *
     * @param usdPrice 交易对折算后价格
     * @return
     */
    public synchronized int getBuyNumsByUsdPrice(double usdPrice) {
        // Example: equity 1000.00 and margin 400 leave 600. At a usdPrice of 250 that is 2.4, and
        // the int cast truncates it to 2. Non-positive free money or a non-positive price returns
        // 0 before any division.
        if (getAvailableMoney() <= 0) {
            return 0;
        }
        if (usdPrice <= 0) {
            return 0;
        }
        return (int) (getAvailableMoney() / usdPrice);
    }


    /**
     * @return 账户权益与 converted_value 之差
     */
    public double getCPrincipalValue() {
        // Uses raw account_value rather than getAccounValue, so the difference may carry more than
        // two decimals.
        return MathUtils.subtract(account_value,converted_value);
    }

    public String getCPrincipalValueFormat() {
        // This and the other two Format getters render raw fields at scale 2 through
        // NumberFormatUtil.roundTowardZeroString.
        return NumberFormatUtil.roundTowardZeroString(2,getCPrincipalValue());
    }

    public double getCConvertedValue(){
        return converted_value;
    }

    public String getCConvertedValueFormat() {
        return NumberFormatUtil.roundTowardZeroString(2,getCConvertedValue());
    }
    public double getCAccountValue(){
        return account_value;
    }
    public String getCAccountValueFormat() {
        return NumberFormatUtil.roundTowardZeroString(2,getCAccountValue());
    }

    @Override
    public String toString() {
        // Formats the money fields to two decimals for logging and leaves the holdings out.
        return "WildDogDataModel{" +
                "account_value=" + NumberFormatUtil.formatDecimal(2,account_value) +
                ", converted_value=" + NumberFormatUtil.formatDecimal(2,converted_value) +
                ", used_margin=" + NumberFormatUtil.formatDecimal(2,used_margin) +
                ", advance_bonus=" + NumberFormatUtil.formatDecimal(2,advance_bonus) +
                ", last_updated=" + last_updated +
                ", usd_value=" + NumberFormatUtil.formatDecimal(2,usd_value) +
                ", usdProfitAll=" + NumberFormatUtil.formatDecimal(2,usdProfitAll) +
                ", tempLastProLos=" + tempLastProLos +
                ", version=" + version +
                ", lockReason=" + lockReason +
                '}';
    }

    /**
     * One open position. Quantity is stored as an integer count scaled by si, so real quantity is
     * qty divided by si. A qty of 0 or below takes the reversed price difference in
     * getProfitPercent.
     */
    public static class Holds implements Serializable {
        public double avg_px; //A 均价
        public double converted_profit_and_loss; // B 账户币种综合盈亏
        public int leverage = 1;
        public int precision = 2;//价格精度
        public int qty = 0;//E 手数
        public String name;
        public String product_id;//H 产品id
        public String symbol;//品种代码
        public String wscurrency;
        public int si = 1;
        public double price;
        public double value = 0;//G 市值
        public long timestamp;//K 时间戳
        public long version;//L 版本号
        public long lastUpdateTime; //M 最后更新时间

        public double profitPercent; //J


        public String profit_and_loss;
        public String converted_value;
        public String currency;
        public double usdRate;

        public double getRealQty(){
            // Example: qty 250 with si 100 gives 2.5, and the sign of qty is kept.
            return MathUtils.divide(qty,si);
        }

        public double getAbsRealQty(){
            return Math.abs(getRealQty());
        }

        public String getRealQtyStr() {
            // The scale is the digit count of si minus one, matching getSiScale: si 100 gives
            // scale 2, so qty -250 becomes 2.5 at that scale, always without a sign.
            return NumberFormatUtil.roundDown(String.valueOf(si).length() - 1, MathUtils.divide(Math.abs(qty), si)).toString();
        }

        public double getPrice() {
            // Zero quantity is priced 0, and a stored nonzero price is returned as is. Otherwise
            // price is market value over real quantity: value 3000 with qty 200 and si 100 gives
            // 3000 / 2 = 1500.
            if (qty == 0) {
                return 0;
            } else if (price != 0) {
                return price;
            } else {
                return MathUtils.divide(value,getRealQty());
            }
        }

        public int getSiScale() {
            return String.valueOf(si).length() - 1;
        }

        public double getProfit() {
            return converted_profit_and_loss;
        }

        public double getProfitPercent() {
            // A stored nonzero percent is returned as is. A stored zero triggers the computation,
            // so a true zero is recomputed on every call.
            if (profitPercent == 0) {
                double price = getPrice();
                // Example: qty 1, avg 100, price 105 and leverage 10 give 5 / 100 * 100 * 10 = 50.
                double p = qty > 0 ? MathUtils.subtract(price, avg_px) : MathUtils.subtract(avg_px, price);//两者之差
                p = MathUtils.divide(p, avg_px);//除以均价
                p = MathUtils.multiply(p,100,leverage);//乘以100和杠杆
                return p;
            } else {
                return profitPercent;
            }
        }

        @Override
        public String toString() {
            // Keys A to M match the letters in the field comments.
            return "Holds{" +
                    "A=" + avg_px +
                    ", B=" + converted_profit_and_loss +
                    ", C='" + converted_value + '\'' +
                    ", D='" + profit_and_loss + '\'' +
                    ", E=" + qty +
                    ", F='" + symbol + '\'' +
                    ", G=" + value +
                    ", H='" + product_id + '\'' +
                    ", I=" + price +
                    ", J=" + profitPercent +
                    ", K=" + timestamp +
                    ", L=" + version+
                    ", M=" + lastUpdateTime+
                    '}';
        }
    }

    /**
     * 样本结构体
     * @return
     */
    public AccountModel toAccountModel(){

        // Builds a new AccountModel on each call. Money fields go through roundDown at scale 2 and
        // converted_value lands in bonus, while proLos, lock and version are copied as they are.
        AccountModel model = new AccountModel();
        //------账户
        model.account = NumberFormatUtil.roundDown(2,account_value).doubleValue();
        model.bonus  = NumberFormatUtil.roundDown(2,converted_value).doubleValue();
        model.advance_bonus = NumberFormatUtil.roundDown(2,advance_bonus).doubleValue();
        model.usd_value = NumberFormatUtil.roundDown(2,usd_value).doubleValue();
        model.margin = NumberFormatUtil.roundDown(2,used_margin).doubleValue();
        model.profitAll = NumberFormatUtil.roundDown(2,usdProfitAll).doubleValue();
        model.t = last_updated;

        model.proLos = tempLastProLos;
        model.lock = lockReason;
        model.v = version;

        // Always a fresh list, left empty when holds is null or empty.
        model.holds = new ArrayList<>();
        if(holds!=null && !holds.isEmpty()){
            for(int i=0;i<holds.size();i++){
                Holds holds1 = holds.get(i);
                AccountModel.Hold cp = new AccountModel.Hold();
                cp.avg = holds1.avg_px;
                cp.profit = NumberFormatUtil.roundDown(2,holds1.converted_profit_and_loss).doubleValue();
                cp.l = holds1.leverage;
                cp.pc = holds1.precision;
                cp.qty = holds1.qty;
                cp.si = holds1.si;
                cp.sym = holds1.symbol;
                // Value and price are rounded at the hold's own precision, while profit and
                // percent use scale 2. Percent comes from getProfitPercent, so it is computed
                // whenever the stored value is 0.
                cp.value = NumberFormatUtil.roundDown(cp.pc,holds1.value).doubleValue();
                cp.id = holds1.product_id;
                cp.price = NumberFormatUtil.roundDown(cp.pc, holds1.price).doubleValue();
                cp.percent = NumberFormatUtil.roundDown(2,holds1.getProfitPercent()).doubleValue();
                cp.t = holds1.timestamp;
                cp.v = holds1.version;
                cp.T = holds1.lastUpdateTime;
                model.holds.add(cp);
            }
        }

        return model;
    }


}
