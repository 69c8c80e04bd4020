/*
 * Holds one overnight fee record that Gson matches on its plain field names, with signed and
 * unsigned views of its quantity scaled by si.
 */
package com.solbetia.xcfd.model.websocket;

import com.solbetia.xcfd.util.MathUtils;
import com.solbetia.xcfd.util.NumberFormatUtil;

public class ApiOverNightFee extends BaseModel {

    public double percentage = 1;
    /**
     * A boxed Long, so it is null when the JSON has no id.
     */
    public Long id;

    public String productCode;
    public int date;
    public String status;
    public int mulriple;
    public int leverage;
    public int qty;
    public double cost;
    public double feeUSD;
    public double fee;
    public double costUSD;
    public long updateTimestamp;
    public long createTimestamp;
    public int d;
    public long sequence;
    public long failSequence;
    public long chargedSequence;
    public long batch;
    public boolean failed;
    public boolean charged;
    public String accountId;//account id

    public int si = 1;

    // 真实的qty
    public double getRealQty() {
        return MathUtils.divideByScale(qty, si);
    }

    public String getRealQtyStr() {
        // Unlike getRealQty, applies Math.abs first, so qty -250 with si 100 is shown without its
        // sign.
        return NumberFormatUtil.roundDown(String.valueOf(si).length() - 1, MathUtils.divideByScale(Math.abs(qty), si)).toString();
    }
}
