/*
 * Carries one position snapshot from the websocket. Gson fills the fields tied to numeric tags,
 * such as "38" for quantity, "10010" for leverage and "20067" for version. Going by the version
 * note, a message whose version is lower than the one already held should not replace the
 * position. transactionId, orderType and orderStatus have no tag, so under Gson's default naming
 * they only match JSON keys spelled exactly like the field. getRealQty turns qty into a signed
 * amount through si.
 */
package com.solbetia.xcfd.model.websocket;

import com.google.gson.annotations.SerializedName;
import com.solbetia.xcfd.util.MathUtils;

/**
 * modelCategory, printed in toString, is inherited from WsBaseModel rather than declared here.
 */
public class WsPostions extends WsBaseModel {
/*
    "PO" {
        "x": - 0.00034966,
        "N": - 0.69,
                "u": 1498640054818237700,
                "y": "USD",
                "6": 7006.8400000000000000,
                "l": 30,
                "10010": 30,
                "15": "USD",
                "10006": 5048.1400000000000000,
                "10011": - 0.0003496639747777246,
                "P": 5003.8000000000000000,
                "p": 8727.720000000000000000,
                "5": 0,
                "38": 35,
                "u": 1484793200,
                "7": "1497248608654349884",
                "54": 1,
                "10008": 1497248608,
                "i": "*_BTC",
                "20067": 1497248609838999800,
                "74": 1,
                "T": 5048.1400000000000000,
                "20068": 1497248609838999800
    }
 */

    /**
     * 用户账号编号
     */
    @SerializedName("1")
    public String accountID;
    /**
     * 商品名
     */
    @SerializedName("55")
    public String productName;
    /**
     * 当前委托单编号
     */
     public String transactionId;
    /**
     * 委托单类型 1-普通委托单, 2-强平委托单, 3-被强平委托单
     */
     public int orderType;
    /**
     * 委托单状态 0-未成交, 1-已成交, 2-部分成交,  3-已撤单, 4-待提交, 5-待撤单, 6-交易所拒绝, 8-撤单失败，9-停止交易
     */
     public int orderStatus;

    /**
     * 仓位方向
     * [1:空仓，买入]
     * [2:满仓，卖出]
     */
    @SerializedName("54")
    public int buySell;

    /**
     * 仓位方向 1-买, -1-卖
     */
    @SerializedName("74")
    public int si = 1;
    /**
     * 当前委托单实际数量
     */
    @SerializedName("38")
    public int qty;

    /**
     * 版本号(unix时间戳, 纳秒⁺), 低于当前版本号的消息不更新仓位
     */
    @SerializedName("20067")
    public long version;

    /**
     * 最后更新时间(unix秒)
     */
    @SerializedName("20068")
    public long lastUpdateTime;

    /**
     * 成交价格(委托单成交均价)
     */
    @SerializedName("6")
    public double costAvgPrice;

    //美元在以下价格成交

    @SerializedName("10009")
    public double costAvgPrice$;

    /**
     * 当前持仓价值
     */
    @SerializedName("10006")
    public double pnlPrice;

    //美元当前持仓价值

    @SerializedName("10007")
    public double pnlPrice$;

    /**
     * 最后一次强平委托单时间戳(unix秒), 0-从未被强平
     */
    @SerializedName("10008")
    public long lastProLosTime;

    /**
     * 杠杆倍数
     */
    @SerializedName("10010")
    public int leverage;

    /**
     * 当前仓位收益率
     */
    @SerializedName("10011")
    public double floatProSto;

    /**
     * 当前仓位奖赏比率
     */
    @SerializedName("10014")
    public double floatBonus;

    //美元收益率
    @SerializedName("10016")
    public double floatProSto$;

    /**
     * 币种名
     */
    @SerializedName("15")
    public String currency;

    /************************** 自定义  ******************************/
    public int filledQty;
    /**
     * filledQty, filledPrice and availablePeriod are marked as custom and carry no tag. They stay
     * at 0 unless code sets them or a JSON key spelled exactly like the field name appears.
     */
    public double filledPrice;
    public int availablePeriod;

    /**
     * 根据方向，返回正负仓位数
     */
    public double getRealQty(){
        // qty scaled by si ("74", 1 when missing): qty / si, so si -1 gives the negative position.
        return MathUtils.divideByScale(qty,si);
    }

    /**
     * Prints the mapped fields for logging, with productName under the label symbol. si,
     * transactionId, orderType, orderStatus and the three custom fields are left out. Each printed
     * value, numbers included, is wrapped in single quotes.
     */
    @Override
    public String toString() {
        return "WsPostions{" +
                "modelCategory='" + modelCategory + '\'' +
                ", accountID='" + accountID + '\'' +
                ", symbol='" + productName + '\'' +
                ", buySell='" + buySell + '\'' +
                ", qty='" + qty + '\'' +
                ", version='" + version + '\'' +
                ", lastUpdateTime='" + lastUpdateTime + '\'' +
                ", costAvgPrice='" + costAvgPrice + '\'' +
                ", costAvgPrice$='" + costAvgPrice$ + '\'' +
                ", pnlPrice='" + pnlPrice + '\'' +
                ", pnlPrice$='" + pnlPrice$ + '\'' +
                ", lastProLosTime='" + lastProLosTime + '\'' +
                ", leverage='" + leverage + '\'' +
                ", floatProSto='" + floatProSto + '\'' +
                ", floatBonus='" + floatBonus + '\'' +
                ", floatProSto$='" + floatProSto$ + '\'' +
                '}';
    }



}
