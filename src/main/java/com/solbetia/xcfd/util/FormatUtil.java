package com.solbetia.xcfd.util;

import java.math.BigDecimal;

public class FormatUtil {

    /**
     * 数字格式化
     *
     * @param isPercentage  是否作为百分比格式化（自动追加“%”号）,true 为作为百分比
     * @param needSign      是否添加数字符号，当前只支持添加“+”号
     * @param isMoney       是否需要添加千分位，一般当作为金钱时用到，如”1,234“
     * @param digit         保留的小数位数，不能小于0
     * @param num           要传入的数字
     * @return 格式化后的字符串
     */
    public static String numFormat(boolean isPercentage, boolean needSign, boolean isMoney, int digit, Object num) {

        // Example: (true, true, true, 2, 1234.5) builds "%+,.2f%%" and gives "+1,234.50%".
        // Separators depend on the default locale.
        String result;
        String formatSuffix;//表示数字的后缀，整型的为"d"，浮点型的为"f"

        if (digit<0){
            throw new RuntimeException("The argument 'digit' can't be less than 0");
        }

        // Non-numbers are returned as their string form instead of throwing.
        if (!MathUtil.isNumeric(num)) {
            Logger.logError("StringFormatErr", "The argument 'num' must be a number,check that if it's either null or not a number");
            result = "" + num;
            return result;
        }

        if (digit == 0) {//按整型进行格式化并处理
            formatSuffix = "d";
            if (num instanceof String) {//字符串化的数字要转为数字
                num = Double.valueOf((String) num);
            }
            // %d rejects floating types, so they are formatted with no decimals instead, rounded
            // half up: 2.5 gives "3".
            if (num instanceof Double || num instanceof Float || num instanceof BigDecimal) {//浮点型按0位小数格式化
                formatSuffix = ".0f";
            }
        } else {//按浮点型进行格式化并处理
            formatSuffix = "." + digit + "f";
            // %f rejects integer types, so they are converted to Double first.
            if (num instanceof String || num instanceof Integer || num instanceof Short || num instanceof Long || num instanceof Byte) {//把整形转浮点型
                num = Double.valueOf("" + num);
            }
        }

        StringBuilder formatMode = new StringBuilder("%");//字符格式化的模式
        if (needSign) {//如果要添加符号，先判断是不是0，0没有正负，因此不需要加符号
            // Checked before rounding, so 0.001 with 2 digits still gets "+0.00". Negative numbers
            // get "-" from the format itself.
            if (((Number) num).floatValue() != 0) {//添加符号
                formatMode.append("+");
            }
        }
        if (isMoney) {//添加千分位（金钱）
            formatMode.append(",");
        }
        formatMode.append(formatSuffix);//添加小数位（数字后缀）
        if (isPercentage) {//多一个百分号
            // "%%" prints one literal percent sign. The value is not multiplied by 100, so 12.5
            // gives "12.50%".
            formatMode.append("%%");
        }
        result = String.format(LocaleUtil.getDefaultLocale(), formatMode.toString(), num);

        return result;
    }

    /**
     * 普通（非百分比,不以金钱）数字格式化
     *
     * @param needSign  是否添加数字符号，当前只支持添加“+”号
     * @param digit         保留的小数位数，不能小于0
     * @param num           要传入的数字
     * @return 格式化后的字符串
     */
    public static String numFormat(boolean needSign, int digit, Object num) {
        return numFormat(false, needSign, false, digit, num);
    }

    /**
     * 普通（非百分比，不以金钱，不加正负号）数字格式化
     *
     * @param digit         保留的小数位数，不能小于0
     * @param num           要传入的数字
     * @return 格式化后的字符串
     */
    public static String numFormat(int digit, Object num) {
        return numFormat(false, digit, num);
    }

    /**
     *百分比格式化，不添加符号
     * @param digit     保留的小数位数，不能小于0
     * @param num           要传入的数字
     * @return 传回的字符串，带"%"号
     */
    public static String percentageFormat(int digit,Object num) {
        return numFormat(true, false, false, digit, num);
    }

    /**
     * 百分比格式化，保留2位小数
     *
     * @param needSign 是否添加数字符号，当前只支持添加“+”号
     * @param num      要传入的数字，保留2位
     * @return 传回的字符串，带"%"号
     */
    public static String percentageFormat(boolean needSign, Object num) {
        return numFormat(true, needSign, false, 2, num);
    }

    /**
     * 百分比格式化，添加“+”号，保留2位小数点
     *
     * @param num 要传入的数字，保留2位
     * @return 传回的字符串，百分符
     */
    public static String percentageFormat(Object num) {
        return percentageFormat(true,num);
    }

    /**
     * 金钱格式化
     *
     * @param isPercentage  是否作为百分比格式化（自动追加“%”号）,true 为作为百分比
     * @param num           要传入的数字
     * @return 格式化后的字符串
     */
    public static String moneyFormat(boolean isPercentage,Object num) {
        return numFormat(isPercentage, false, true, 2, num);
    }

    public static String stringAppend(Object o) {
        // null is shown as the placeholder "- -".
        return o == null ? "- -" : String.format(LocaleUtil.getDefaultLocale(), "%s", o);
    }
}
