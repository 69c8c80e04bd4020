/*
 * Sectioned list item built on SectionEntity. One constructor makes a header with text, the other
 * wraps a coupon, and both store headIndex so a row can be tied to its section.
 */
package com.solbetia.xcfd.model;

import com.chad.library.adapter.base.entity.SectionEntity;

public class CouponSectionModel extends SectionEntity<CouponModel.CouponBean> {

    public int headIndex;

    public CouponSectionModel(boolean isHeader, String header, int headIndex) {
        super(isHeader, header);
        this.headIndex = headIndex;
    }

    public CouponSectionModel(CouponModel.CouponBean couponBean, int headIndex) {
        super(couponBean);
        this.headIndex = headIndex;

    }
}
