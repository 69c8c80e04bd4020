/*
 * Turns trade amounts into display strings and converts between an amount and its margin using a
 * ProductModel's current_price, usd_rate and leverage. Every method returns "" or 0 when the model
 * is null, and the two string formatters also return "" for a zero amount.
 */
package com.solbetia.xcfd.util;

import com.solbetia.xcfd.model.ProductModel;

public class ProductFormatUtils {

    public static String formatAmount(double amount, ProductModel productModel) {
        if (amount == 0 || productModel == null) {
            return "";
        } else {
            // The first argument is one less than the length of satoshi's string form; a satoshi
            // that prints as "1000" gives 3.
            return NumberFormatUtil.roundDown(String.valueOf(productModel.satoshi).length() - 1, amount).toString();
        }
    }

    public static double calcMargin(double amount, ProductModel productModel) {
        if (productModel == null) {
            return 0;
        } else {
            // Margin is amount divided by (price times usd_rate over leverage). For amount 2,
            // price 100, rate 1 and leverage 10, this gives 2 / 10 = 0.2, and calcAmountAtPrice
            // reverses it when An equals current_price.
            return MathUtils.divide(amount, MathUtils.divide(MathUtils.multiply(productModel.current_price, productModel.usd_rate), productModel.leverage));
        }
    }

    public static double calcAmountAtPrice(double margin, ProductModel productModel, double An) {
        if (productModel == null) {
            return 0;
        } else {
            return MathUtils.multiply(margin, MathUtils.divide(MathUtils.multiply(An, productModel.usd_rate), productModel.leverage));
        }
    }

    public static String formatChineseAmount(double amount, ProductModel productModel) {
        if (amount == 0 || productModel == null) {
            return "";
        } else {
            // Truncates toward zero, then picks the largest unit: 25000 gives 2 plus the
            // ten-thousand unit. Amounts of magnitude below 1 fall back to the satoshi-based
            // rounding.
            int v = (int) amount;
            if (v >= 100000000) {
                return v / 100000000 + "亿";
            } else if (v >= 10000000) {
                return v / 10000000 + "千万";
            } else if (v >= 1000000) {
                return v / 1000000 + "百万";
            } else if (v >= 10000) {
                return v / 10000 + "万";
            } else if (v != 0) {
                return String.valueOf(v);
            } else {
                return NumberFormatUtil.roundDown(String.valueOf(productModel.satoshi).length() - 1, Double.valueOf(amount)).toString();
            }
        }
    }
}
