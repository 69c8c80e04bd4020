/*
 * Turns each operand into a BigDecimal through one private converter, runs add, subtract, multiply
 * or divide on the decimals, and goes back to double only at the end, so intermediate sums keep
 * exact decimal digits. The scale, currency and average helpers all go through divide, and the
 * rounding and text helpers share HALF_UP rounding.
 */
package com.solbetia.xcfd.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * Decimal arithmetic on numbers or numeric texts, without binary floating-point drift. A null or
 * non-numeric operand counts as 0, and dividing by 0 gives 0.
 */
public class MathUtils {
    /**
     * Digits kept after the point in every division before the result becomes a double; 1 divided
     * by 3 gives 0.3333333333.
     */
    private static final int DIV_SCALE = 10;

    private static BigDecimal big(Object o) {
        if (o instanceof BigDecimal) {
            return (BigDecimal) o;
        }
        // Doubles go through BigDecimal.valueOf, which uses their shortest decimal text, so 0.1
        // becomes exactly 0.1; NaN and infinities become 0.
        if (o instanceof Double || o instanceof Float) {
            double d = ((Number) o).doubleValue();
            return Double.isNaN(d) || Double.isInfinite(d) ? BigDecimal.ZERO : BigDecimal.valueOf(d);
        }
        try {
            // Integers, longs and texts are parsed from their trimmed text, so " 2.5 " gives 2.5
            // and "abc" gives 0.
            return o == null ? BigDecimal.ZERO : new BigDecimal(o.toString().trim());
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    public static double add(Object a, Object... values) {
        BigDecimal result = big(a);
        for (Object value : values) {
            result = result.add(big(value));
        }
        return result.doubleValue();
    }

    public static double subtract(Object a, Object... values) {
        BigDecimal result = big(a);
        for (Object value : values) {
            result = result.subtract(big(value));
        }
        return result.doubleValue();
    }

    public static double multiply(Object... values) {
        // With no values the result is this starting 1.
        BigDecimal result = BigDecimal.ONE;
        for (Object value : values) {
            result = result.multiply(big(value));
        }
        return result.doubleValue();
    }

    public static double divide(Object a, Object b) {
        BigDecimal divisor = big(b);
        // A zero divisor returns 0 before dividing, so 0/0 and 5/0 both give 0 instead of an
        // ArithmeticException.
        if (divisor.signum() == 0) {
            return 0;
        }
        return big(a).divide(divisor, DIV_SCALE, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * A quantity stored as units of 1/si, e.g. 150 with si 100 gives 1.5.
     */
    public static double divideByScale(Object qty, Object si) {
        return divide(qty, si);
    }

    /**
     * A CNY amount in USD at the given CNY-per-USD rate.
     */
    public static double toUsd(Object amount, Object usdRate) {
        return divide(amount, usdRate);
    }

    public static double average(Object a, Object b) {
        // The sum goes back through big as a double, e.g. average(1, 2) gives 3.0 / 2 = 1.5.
        return divide(add(a, b), 2);
    }

    public static double round(Object value, int decimals) {
        // Rounds the decimal value rather than the binary one, so round(2.345, 2) gives 2.35.
        return big(value).setScale(decimals, RoundingMode.HALF_UP).doubleValue();
    }

    public static String toFixed(Object value, int decimals) {
        return big(value).setScale(decimals, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * With grouping, thousands are separated by commas, e.g. 12,345.60.
     */
    public static String format(Object value, int decimals, boolean grouping) {
        if (!grouping) {
            return toFixed(value, decimals);
        }
        // One zero is appended per decimal, e.g. 2 gives the pattern "#,##0.00" and 0 gives
        // "#,##0" with no point.
        StringBuilder pattern = new StringBuilder("#,##0");
        if (decimals > 0) {
            pattern.append('.');
            for (int i = 0; i < decimals; i++) {
                pattern.append('0');
            }
        }
        DecimalFormat df = new DecimalFormat(pattern.toString());
        df.setRoundingMode(RoundingMode.HALF_UP);
        return df.format(big(value));
    }
}
