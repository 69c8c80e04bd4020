/*
 * Lists redeemable coupon products, each with amount, points cost, limits and category, and picks
 * a background drawable from the category.
 */
package com.solbetia.xcfd.model;

import com.solbetia.app.R;

import java.io.Serializable;
import java.util.List;

public class CouponProductModel {

    public List<CouponProduct> coupon_products;

    public static class CouponProduct  implements Serializable {
        public int id;
        public int amount;
        public int points;
        public int category;
        public int valid_until;
        public int daily_limit;
        public int redemption_limit;
        public String category_name;
        public String remark;
        public String title;


        /**
         * Category 0 gives sign_coupon_rbg, 2 gives sign_coupon_bbg, and every other value, 1 or
         * any unknown one, falls to sign_coupon_ybg.
         */
        public int getExchangeRes(){
            if(category == 0){
                return R.drawable.sign_coupon_rbg;
            }else if(category == 2){
                return R.drawable.sign_coupon_bbg;
            }else {
                return R.drawable.sign_coupon_ybg;
            }
        }



    }
}
