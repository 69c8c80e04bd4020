/*
 * Holds a list of coupon records with the same fields as CouponModel's coupon bean but without the
 * local usability flags. Here remark is typed Object, so it holds any assigned value without a
 * fixed type.
 */
package com.solbetia.xcfd.model;

import java.util.List;

public class CouponsModel{
    public List<CouponsBean> coupons;

    public static class CouponsBean {
        public int id;
        public String category_name;
        public String status_name;
        public String created_at;
        public Object remark;
        public int category;
        public int status;
        public int redemption_limit;
        public String source;
        public String valid_until;
        public String title;
        public String valid_from;
        public int amount;
        public String code;
        public int points;
    }
}
