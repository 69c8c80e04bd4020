package com.solbetia.xcfd.util;

import android.content.Context;

/**
 * Money amounts in short form: two decimals, with 万 or 亿 units for large values.
 */
public class AmountFormatter {
    public static String format(Context context, double amount) {
        // Always two decimals; the unit is chosen by formatWithUnit.
        return NumberFormatUtil.formatWithUnit(amount, 2);
    }
}
