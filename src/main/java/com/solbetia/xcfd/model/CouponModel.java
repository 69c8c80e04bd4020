/*
 * Holds coupons either as a list or as one coupon. Each coupon is Serializable and combines the
 * received validity flag with a locally set usability flag.
 */
package com.solbetia.xcfd.model;

import java.io.Serializable;
import java.util.List;

public class CouponModel {
    public List<CouponBean> coupons;
    public CouponBean coupon;

    public static class CouponBean  implements Serializable{
        public int id;
        public String category_name;
        public String status_name;
        public String created_at;
        public int category;
        public int status;
        public int redemption_limit;
        public String source;
        public String valid_until;
        public String title;
        public String remark;
        public String valid_from;
        public int amount;
        public String code;
        public int points;
        /**
         * Defaults to true, so a coupon counts as valid unless the field is set to false.
         */
        public boolean valid_now = true;
        public boolean read;
        public boolean isUnruly;
        private boolean canUse = true;

        public void setCanUse(boolean canUse) {
            this.canUse = canUse;
        }

        /**
         * Usable only when valid_now and canUse are both true; canUse starts true and changes only
         * through setCanUse.
         */
        public boolean isCanUse() {
            return valid_now && canUse;
        }
    }
}
