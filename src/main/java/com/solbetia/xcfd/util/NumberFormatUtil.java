/*
 * Formats and rounds numbers for display. Most String formatters are thin wrappers that fix some
 * flags and delegate to formatNumber, which builds a String.format pattern in LocaleUtil's default
 * locale. The round methods parse the value's toString into a BigDecimal and set its scale with a
 * chosen rounding mode. The unit and count formatters shorten large values with 万 (10^4) and 亿
 * (10^8) suffixes.
 */
package com.solbetia.xcfd.util;

import org.apache.commons.lang3.math.NumberUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * 格式化数字
 */
public class NumberFormatUtil {
    public static String formatDecimal(int decimal, Object numeric) {
        return formatSigned(false, decimal, numeric);
    }

    public static String format(int decimal, Object numeric) {
        return formatDecimal(decimal, numeric);
    }

    public static String format(Object obj) {
        return formatOrDash(obj);
    }

    public static String toStyledText(Object obj) {
        return formatOrDash(obj);
    }

    public static String formatValue(boolean addPlusSign, int decimal, Object numeric) {
        return formatSigned(addPlusSign, decimal, numeric);
    }

    public static BigDecimal scale(int scale, Object n) {
        return roundDown(scale, n);
    }

    public static String formatFixed(int decimal, double numeric) {
        return formatNumber(false, false, true, decimal, numeric);
    }

    public static String formatNumber(boolean keep, boolean addPlusSign, boolean useGrouping, int decimal, Object numeric) {
        if (decimal < 0) {
            decimal = 0;
        }
        Object obj = numeric == null ? Integer.valueOf(0) : numeric;
        double num = 0;
        try {
            num = NumberUtils.toDouble(obj.toString());
        } catch (Throwable e) {
            Logger.logError("FormatErr", "Input number is not kind number");
        }
        StringBuilder sb = new StringBuilder();
        sb.append("%");
        // Negatives already carry a minus from %f, and zero stays unsigned.
        if (addPlusSign && num > 0) {
            sb.append("+");
        }
        if (useGrouping) {
            sb.append(",");
        }
        sb.append(".");
        sb.append(decimal);
        sb.append("f");
        if (keep) {
            sb.append("%%");
        }

        String f = String.format(LocaleUtil.getDefaultLocale(), sb.toString(), num);

        return f;
    }

    /**
     * Null shows as a dash placeholder; any other object is shown through its toString.
     */
    public static String formatOrDash(Object obj) {
        if (obj != null) {
            return String.format(LocaleUtil.getDefaultLocale(), "%s", obj);
        } else {
            return "- -";
        }
    }

    /**
     * The flag is passed on as the plus-sign flag, and the percent sign is always added, so
     * formatPercent(3.456) gives +3.46%.
     */
    public static String formatOptionalPercent(boolean addPercentSign, Object numeric) {
        return formatPercentSigned(addPercentSign, 2, numeric);
    }

    public static String formatPercent(Object numeric) {
        return formatOptionalPercent(true, numeric);
    }

    public static String formatPercentFixed(int decimal, Object numeric) {
        return formatPercentSigned(false, decimal, numeric);
    }

    public static String formatPercentSigned(boolean addPlusSign, int decimal, Object numeric) {
        return formatNumber(true, addPlusSign, false, decimal, numeric);
    }

    /**
     * 格式化数字 1000 -> 1,000
     * @param num 需要格式化的数字
     */
    public static String formatThousands(Object num){
        // Rounds to a whole number and groups thousands with the default locale's separator:
        // 1234567.8 gives 1,234,568. A non-number argument throws IllegalArgumentException.
        DecimalFormat df = new DecimalFormat("#,###");
        return df.format(num);
    }

    public static String formatSigned(boolean addPlusSign, int decimal, Object numeric) {
        return formatNumber(false, addPlusSign, false, decimal, numeric);
    }

    /**
     * @Title: roundUp
     * @Description: 向上舍入
     * @return: BigDecimal
     */
    public static BigDecimal roundUp(int scale, Object n) {
        // ROUND_UP moves away from zero: at scale 2, 1.231 gives 1.24 and -1.231 gives -1.24. A
        // toString that isn't a number throws NumberFormatException.
        BigDecimal b = new BigDecimal(n.toString());
        return b.setScale(scale, BigDecimal.ROUND_UP);
    }

    /**
     * @Title: roundDown
     * @Description: 向下舍入
     * @return: BigDecimal
     */
    public static BigDecimal roundDown(int scale, Object n) {
        // ROUND_DOWN moves toward zero: at scale 2, 1.239 gives 1.23 and -1.239 gives -1.23.
        BigDecimal b = new BigDecimal(n.toString());
        return b.setScale(scale, BigDecimal.ROUND_DOWN);
    }

    /**
     * @Description: 向下舍入
     * @return: String
     */
    public static String roundDownString(int scale, Object n) {
        BigDecimal b = new BigDecimal(n.toString());
        return b.setScale(scale, BigDecimal.ROUND_DOWN).toString();
    }

    /**
     * 对 double 类型的数向下取整（正数向0舍入，负数远离0舍入）
     */
    public static String roundTowardZeroString(int scale, double n) {
        // String.valueOf keeps the short decimal form, so 0.1 stays 0.1 rather than its binary
        // expansion. Rounding negatives away from zero makes this a floor: at scale 2, 1.239 gives
        // 1.23 and -1.231 gives -1.24.
        BigDecimal b = new BigDecimal(String.valueOf(n));
        return b.setScale(scale, n >= 0 ? BigDecimal.ROUND_DOWN : BigDecimal.ROUND_UP).toString();
    }

    /**
     * @Title: roundHalfUp
     * @Description: 四舍五入
     * @return: BigDecimal
     */
    public static BigDecimal roundHalfUp(int scale, Object n) {
        BigDecimal b = new BigDecimal(n.toString());
        // Ties round away from zero, and the string form keeps them exact: 2.345 at scale 2 gives
        // 2.35.
        return b.setScale(scale, BigDecimal.ROUND_HALF_UP);
    }

    /**
     * Magnitudes below 10^4 print as they are; below 10^8 they are divided by 10^4 and get 万;
     * above 10^8 they are divided by 10^8 and get 亿. formatFixed adds grouping. Example: 123456 at
     * decimal 2 gives 12.35万, and 2.5e9 gives 25.00亿.
     */
    public static String formatWithUnit(double numeric, int decimal) {
        String str = "";
        if (numeric == 0) {
            return formatFixed(decimal, numeric);
        }
        double tempNumeric = Math.abs(numeric);
        if (tempNumeric < 10000) {
            str = formatFixed(decimal, numeric);
        } else if (tempNumeric < 100000000) {
            str = formatFixed(decimal, numeric / 10000) + "万";
        } else if (tempNumeric > 100000000) {
            str = formatFixed(decimal, numeric / 10000 / 10000) + "亿";
        } else {
            str = formatFixed(decimal, numeric);
        }
        return str;
    }

    /**
     * Uses the same thresholds as formatWithUnit but no grouping, so 1.5e12 gives 15000.00亿 here
     * and 15,000.00亿 there.
     */
    public static String formatWithUnitFixed(double numeric, int decimal) {
        String str = "";
        if (numeric == 0) {
            return formatDecimal(decimal, numeric);
        }
        double tempNumeric = Math.abs(numeric);
        if (tempNumeric < 10000) {
            str = formatDecimal(decimal, numeric);
        } else if (tempNumeric < 100000000) {
            str = formatDecimal(decimal, numeric / 10000) + "万";
        } else if (tempNumeric > 100000000) {
            str = formatDecimal(decimal, numeric / 10000 / 10000) + "亿";
        } else {
            str = formatDecimal(decimal, numeric);
        }
        return str;
    }

    /**
     * 格式化评论或者点赞等的数目
     * < 10W 显示实际数字
     * >= 10W && < 1亿 时，显示以万为单位的整数后加W+，如： 10W+
     * >= 1亿 时，显示以亿为单位的整数后加亿+，如： 1亿+
     * @param count 评论数或者点赞数
     * @return 格式化为 ## 或 ##W+ 或 ##亿+ 的格式
     */
    public static String formatCount(int count) {
        // Integer division truncates: 123456 gives 12W+, and Integer.MAX_VALUE gives 214748
        // ten-thousands, shown as 21亿+. Counts below 100000, negatives included, are returned
        // unchanged.
        if (count < 100000) {
            return String.valueOf(count);
        } else {
            final int wanCount = count / 10000;
            if (wanCount < 10000) {
                return wanCount + "W+";
            } else {
                return (wanCount / 10000 + "亿+");
            }
        }
    }

    /**
     * Same thresholds and truncation as formatCount.
     */
    public static String formatCountShort(int n){
        if (n < 100000) {
            return String.valueOf(n);
        } else {
            final int wanCount = n / 10000;
            if (wanCount < 10000) {
                return wanCount + "W+";
            } else {
                return (wanCount / 10000 + "亿+");
            }
        }
    }
}
