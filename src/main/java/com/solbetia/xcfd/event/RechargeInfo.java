package com.solbetia.xcfd.event;

import com.solbetia.xcfd.model.CouponModel;

import java.io.Serializable;

/**
 * Recharge details handed from the recharge screen to the add-bank-card screen.
 */
public class RechargeInfo implements Serializable {
    public CouponModel.CouponBean coupon;
    public CouponModel.CouponBean reductionCoupon;
    public String rmbAmount;
    public int paymentType;
    public int type;

    public RechargeInfo(CouponModel.CouponBean coupon, CouponModel.CouponBean reductionCoupon, String rmbAmount, int paymentType) {
        this.coupon = coupon;
        this.reductionCoupon = reductionCoupon;
        this.rmbAmount = rmbAmount;
        this.paymentType = paymentType;
        this.type = paymentType;
    }
}
