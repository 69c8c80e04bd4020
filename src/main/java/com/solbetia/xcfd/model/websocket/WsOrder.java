/*
 * Holds an order update with quantities scaled by si and a one-character back status. The ...Str
 * methods format leavesQty, dealNum and delegationSum as decimal text. isBookErr decides whether
 * backStatus is in the error set, and getBookErrMsg maps the same codes to messages; both keep
 * their last answer in private fields.
 */
package com.solbetia.xcfd.model.websocket;

import com.solbetia.xcfd.util.MathUtils;
import com.solbetia.xcfd.util.NumberFormatUtil;

public class WsOrder extends WsBaseModel {

    public int si = 1;
    public double balance;
    public String productName;
    public int leavesQty;
    public int dealNum;
    public int delegationSum;
    public double needDeposit;
    public int orderType;
    public String orderID;
    public double avgeal;
    public String backStatus;
    public int buySell;
    public long lastUpdateTime;
    public long version;
    public int orderQty;

    public String getLeavesQtyStr() {
        // Uses the same scale as ApiOrder, the digit count of si minus one, so si 1000 passes 3 to
        // roundDown.
        return NumberFormatUtil.roundDown(String.valueOf(si).length() - 1, MathUtils.divideByScale(leavesQty, si)).toString();
    }

    public String getDealNumStr() {
        return NumberFormatUtil.roundDown(String.valueOf(si).length() - 1, MathUtils.divideByScale(dealNum, si)).toString();
    }

    public String getDelegationSumStr() {
        return NumberFormatUtil.roundDown(String.valueOf(si).length() - 1, MathUtils.divideByScale(delegationSum, si)).toString();
    }

    public boolean isBookErr() {
        // The joined set holds 25 single-character codes, and each one has its own case in
        // getBookErrMsg; codes such as 1, 2 and 8 fall outside it.
        String errSts = "AFSPCYXTMNQJUVW" + "345679BDE" + "Z";
        // contains is a substring test, so a longer status such as "XT" also counts as an error,
        // while null never does.
        if (backStatus != null && errSts.contains(backStatus)) {
            bookErr = true;
        } else {
            bookErr = false;
        }
        return bookErr;
    }

    public String getBookErrMsg() {
        // Returns null before the switch, because switching on a null String throws
        // NullPointerException.
        if(backStatus==null){
            return  null;
        }
        switch (backStatus) {
            case "A":
                bookErrMsg = "请登录后再试";
                break;
            case "F":
                bookErrMsg = "订单有效时间异常，请稍后重试";
                break;
            // S, C and N all share the same price message.
            case "S":
                bookErrMsg = "您输入的价格有误，请检查后重试";
                break;
            case "P":
                bookErrMsg = "你操作的产品已下架，如有疑问请联系客服";
                break;
            case "C":
                bookErrMsg = "您输入的价格有误，请检查后重试";
                break;
            case "Y":
                bookErrMsg = "操作异常，请稍后重试";
                break;
            case "X":
                bookErrMsg = "您的账号异常，请及时联系客服";
                break;
            case "T":
                bookErrMsg = "您操作的订单类型不支持，请检查后重试";
                break;
            case "M":
                bookErrMsg = "你操作的产品不支持，如有疑问请联系客服";
                break;
            case "N":
                bookErrMsg = "您输入的价格有误，请检查后重试";
                break;
            case "Q":
                bookErrMsg = "您输入的数量有误，请检查后重试";
                break;
            case "J":
                bookErrMsg = "您的账号已被锁住，如有疑问请联系客服";
                break;
            case "U":
                bookErrMsg = "您的资金不足，请入金后重试";
                break;
            case "V":
                bookErrMsg = "该用户不存在，如有疑问请联系客服";
                break;
            case "W":
                bookErrMsg = "操作太频繁，持仓时间太短，稍后再试";
                break;
            case "3":
                bookErrMsg = "订单已取消";
                break;
            // Codes 4, 5, 6, 9, B, D and E return English constant-style names rather than Chinese
            // text.
            case "4":
                bookErrMsg = "CANCELED";
                break;
            case "5":
                bookErrMsg = "REPLACED";
                break;
            case "6":
                bookErrMsg = "PENDING_CANCEL";
                break;
            case "7":
                bookErrMsg = "订单取消失败";
                break;
            case "9":
                bookErrMsg = "SUSPENDED";
                break;
            case "B":
                bookErrMsg = "CALCULATED";
                break;
            case "D":
                bookErrMsg = "ACCEPTED_FOR_BIDDING";
                break;
            case "E":
                bookErrMsg = "PENDING_REPLACE";
                break;
            case "Z":
                bookErrMsg = "止损或者止盈价格设置错误，请检查！";
                break;
            // Any code without a case, such as 1 or a multi-character status, yields null and
            // clears bookErrMsg.
            default:
                bookErrMsg=null;
                break;
        }
        return bookErrMsg;
    }


    private boolean bookErr;
    private String bookErrMsg;

}
