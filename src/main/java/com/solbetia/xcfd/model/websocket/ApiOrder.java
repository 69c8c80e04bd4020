/*
 * Maps an order message from short JSON keys onto named fields through Gson. The three ...Str
 * methods format the int quantities qty, filledQty and cancelQty as decimal text using the si
 * scale. isErr classifies the state code, and getErrMsg turns the error code into text through
 * WebSocketConfig, keeping the last result in errMsg.
 */
package com.solbetia.xcfd.model.websocket;

import com.google.gson.annotations.SerializedName;
import com.solbetia.xcfd.trade.WebSocketConfig;
import com.solbetia.xcfd.util.MathUtils;
import com.solbetia.xcfd.util.NumberFormatUtil;

public class ApiOrder extends BaseModel {

    @SerializedName("c")
    public String productCode;
    @SerializedName("d")
    public int position;
    @SerializedName("t")
    public long createTime;
    @SerializedName("A")
    public int cancelQty;
    @SerializedName("u")
    public long updateTime;
    @SerializedName("q")
    public int qty;
    @SerializedName("l")
    public int leverage;
    @SerializedName("p")
    public double price;
    @SerializedName("y")
    public String currency;
    @SerializedName("N")
    public double pnlUSD;
    @SerializedName("F")
    public int filledQty;
    @SerializedName("P")
    public double priceUSD;
    @SerializedName("x")
    public double pnlPrice;
    @SerializedName("n")
    public double pnl;
    @SerializedName("Q")
    public double filledPrice;
    @SerializedName("I")
    public String transId;
    @SerializedName("TP")
    public int type;
    @SerializedName("Z")
    public int state;
    @SerializedName("U")
    public boolean auto;
    @SerializedName("ER")
    public int error;
    @SerializedName("MC")
    public boolean marginCall = false;
    @SerializedName("MK")
    public boolean mock = false;
    @SerializedName("RQ")
    public double required;            //  需要的保证金
    @SerializedName("BH")
    public String behavior;            //  操作行为
    @SerializedName("X")
    public double pnlPriceUSD;        //  美金浮动盈亏
    @SerializedName("J")
    public boolean eol;
    @SerializedName("EF")
    public String externalRef;// 外部参考
    @SerializedName("PR")
    public String priority;
    @SerializedName("BA")
    public double balance;
    @SerializedName("i")
    public String id;
    @SerializedName("a")
    public String accountId;//account id
    @SerializedName("TF")
    public int timeInForce;
    @SerializedName("CI")
    public String callId;
    /**
     * Fields without SerializedName, such as rule, si and the two attached records below, are
     * matched by Gson on their own names.
     */
    public int rule;

    public int si = 1;

    public ApiRecord mApiRecord;

    public ApiOverNightFee mApiOverNightFee;

    public String getRealQtyStr() {
        // The decimal count passed to roundDown is the digit count of si minus one: si 100 gives
        // "100".length() - 1 = 2, and si 1 gives 0.
        return NumberFormatUtil.roundDown(String.valueOf(si).length() - 1, MathUtils.divideByScale(qty, si)).toString();
    }

    public String getFilledQtyStr() {
        return NumberFormatUtil.roundDown(String.valueOf(si).length() - 1, MathUtils.divideByScale(filledQty, si)).toString();
    }

    public String getCancelQtyStr() {
        return NumberFormatUtil.roundDown(String.valueOf(si).length() - 1, MathUtils.divideByScale(cancelQty, si)).toString();
    }

    public boolean isErr() {
        // States 0, 1, 2, 10 and 11 count as errors; every other state returns false.
        if (state == 0
                || state == 1
                || state == 2
                || state == 10
                || state == 11
                ) {
            return true;
        } else {
            return false;
        }
    }

    public String getErrMsg(boolean isDemo) {
        // Looks the message up again on every call, so a changed error or isDemo takes effect. The
        // result overwrites anything Gson put into errMsg.
        errMsg = WebSocketConfig.getErrorMsg(String.valueOf(error), isDemo);
        return errMsg;
    }

    private String errMsg;
    private boolean isErr;
}
