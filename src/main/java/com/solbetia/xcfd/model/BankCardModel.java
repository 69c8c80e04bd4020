/*
 * Wraps one bank card. getBankColors turns the card's bank code into two color ints, and any code
 * it does not list gets a fallback pair.
 */
package com.solbetia.xcfd.model;

import android.graphics.Color;

import java.io.Serializable;

public class BankCardModel {


    public BankCard bank_card;


    public static class BankCard implements Serializable {

        public int id;
        public String num;
        public String bank_name;
        public String bank;
        public String phone;
        public String address;
        public boolean quick_pay;
        public String bank_ico;
        /**
         * Package-private cache for the pair. It is created once and then rewritten on every call.
         */
        int[] colors;

        /**
         * 银行卡 填充 渐变颜色值
         */
        public int[] getBankColors() {

            // Allocated lazily on the first call. Later calls reuse and overwrite the same array,
            // so a caller holding an earlier result sees it change.
            if (colors == null) {
                colors = new int[2];
            }

            // bank must not be null, since a switch on a null String throws NullPointerException.
            // Each case fills both slots from "#rrggbb" strings, which Color.parseColor turns into
            // opaque color ints.
            switch (bank) {
                case "abc":
                    colors[0] = Color.parseColor("#92dcff");
                    colors[1] = Color.parseColor("#26ad9b");
                    break;
                case "boc":
                    colors[0] = Color.parseColor("#ea96d5");
                    colors[1] = Color.parseColor("#d3413b");
                    break;
                case "bcm":
                    colors[0] = Color.parseColor("#cba5e8");
                    colors[1] = Color.parseColor("#3388ff");
                    break;
                case "ccb":
                    colors[0] = Color.parseColor("#c19df2");
                    colors[1] = Color.parseColor("#5752fa");
                    break;
                // "pab", "citic" and "icbc" share one pair, and "sdb" and "cib" share another.
                case "pab":
                    colors[0] = Color.parseColor("#b9b7ff");
                    colors[1] = Color.parseColor("#f4383f");
                    break;
                case "sdb":
                    colors[0] = Color.parseColor("#9ee5cb");
                    colors[1] = Color.parseColor("#1691d7");
                    break;
                case "ceb":
                    colors[0] = Color.parseColor("#79d9f8");
                    colors[1] = Color.parseColor("#922fb1");
                    break;

                case "citic":
                    colors[0] = Color.parseColor("#b9b7ff");
                    colors[1] = Color.parseColor("#f4383f");
                    break;

                case "spdb":
                    colors[0] = Color.parseColor("#cf93eb");
                    colors[1] = Color.parseColor("#2e71d8");
                    break;
                case "cib":
                    colors[0] = Color.parseColor("#9ee5cb");
                    colors[1] = Color.parseColor("#1691d7");
                    break;

                case "icbc":
                    colors[0] = Color.parseColor("#b9b7ff");
                    colors[1] = Color.parseColor("#f4383f");
                    break;
                case "hxb":
                    colors[0] = Color.parseColor("#f79798");
                    colors[1] = Color.parseColor("#d93437");
                    break;

                // Any code not listed above, such as "cmb", gets this pair.
                default:
                    colors[0] = Color.parseColor("#ff796d");
                    colors[1] = Color.parseColor("#9c4bff");
            }

            // Returns the cached array itself, not a copy.
            return colors;
        }
    }
}
