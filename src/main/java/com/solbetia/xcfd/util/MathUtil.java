/*
 * Parses, rounds, truncates and formats numbers given as strings or doubles, does decimal
 * arithmetic on them, and reshapes timestamp strings. The parse helpers turn null or bad input
 * into zero and log only when AppConfig.IS_DEBUG is set. decimalFormat, cutLenthToDouble and
 * moneyFormate(String) reuse those helpers. The string arithmetic methods check isNumeric first
 * and return 0 with an error log otherwise. The double versions go through Double.toString so that
 * BigDecimal sees the short decimal form.
 */
package com.solbetia.xcfd.util;

import android.text.TextUtils;

import com.solbetia.xcfd.AppConfig;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**MathUtil
 *
 * string int==>String Int=Integer 把String转为double类型:Double
 * .parseDouble(bgamont); 把String转为float类型:Float.parseFloat(bgamont); 把String转为long类型:Long.parseLong(bgamont); 把String转为Integer类型:Integer.parseInt(bgamont);
 *
 * 把double等数字类型转为String类型:String.valueOf(bamount);
 */

public class MathUtil {

    private static final String TAG = MathUtil.class.getSimpleName();

    /**
     * String类型转int类型
     * @param num
     * @return
     */
    public static int stringParseInt(String num) {
        // A null argument skips parsing. An empty or non-integer string such as "1.5" throws
        // NumberFormatException inside and also yields 0, so a result of 0 cannot be told apart
        // from a failure.
        int result = 0;
        if (num != null) {
            try {
                result = Integer.parseInt(num);
            } catch (NumberFormatException ex) {
                if (AppConfig.IS_DEBUG) {
                    Logger.logVerbose(TAG, "Int类型转换出错:-->" + num);
                }
            }
        }
        return result;
    }

    /**
     * String类型转long类型
     * @param bgamont
     * @return
     */
    public static long stringParseLong(String bgamont) {
        long bamount = 0;
        // TextUtils.isEmpty skips both null and "", so only non-empty strings reach
        // Long.parseLong. Values outside the long range also fall back to 0.
        if (!TextUtils.isEmpty(bgamont)) {
            try {
                bamount = Long.parseLong(bgamont);
            } catch (NumberFormatException ex) {
                if (AppConfig.IS_DEBUG) {
                    Logger.logVerbose(TAG, "long类型转换出错:-->" + bgamont);
                }
            }
        }
        return bamount;
    }

    /**
     * String类型转double类型
     * @param num
     * @return
     */
    public static double stringParseDouble(String num) {
        double result = 0;
        if (num != null) {
            try {
                // Double.valueOf trims surrounding whitespace and accepts exponent forms, so " 1e3
                // " gives 1000.0, while "" falls back to 0.
                result = Double.valueOf(num);
            } catch (NumberFormatException ex) {
                if (AppConfig.IS_DEBUG) {
                    Logger.logVerbose(TAG, "Double类型转换出错:-->" + num);
                }
            }
        }
        return result;
    }

    /**
     * 数字简单运算,精确
     * @param math
     * @param len
     * @return
     */
    public static String simpleMath(String math, int len){
        // This is returned unchanged when math is null or not a number.
        String s = "N/A";
        try {
            double value = Double.parseDouble(math);
            // NumberFormat.getInstance uses the default locale and rounds half-even. With no
            // grouping and at most len fraction digits, "3.14159" with len 2 gives "3.14", and
            // "2.50" gives "2.5" because trailing zeros are dropped.
            NumberFormat nf = NumberFormat.getInstance();
            nf.setGroupingUsed(false);
            nf.setMaximumFractionDigits(len);
            s = nf.format(value);
        } catch (NumberFormatException | NullPointerException e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * 数字简单运算,四舍五入
     * @param amount
     * @param len
     * @return
     */
    public static String simpleMath(double amount , int len){
        BigDecimal bg = new BigDecimal(amount);
        // The scaled value is turned back into a double before concatenation, so trailing zeros
        // vanish: 2.0 with len 2 gives "2.0", not "2.00".
        String s = bg.setScale(len, BigDecimal.ROUND_HALF_UP).doubleValue()+"";
        return s;
    }

    /**
     * 数据转换2017-03-16T15:45:29+08:00
     * @param time
     * @return
     */
    public static String timeConversion(String time) {
        // Turns a form like yyyy-MM-ddTHH:mm:ss+08:00 into yyyy-MM-dd HH:mm:ss. Only the exact
        // "+08:00" text is removed, so other offsets stay in the result, and a null time throws
        // NullPointerException.
        String timeConversion = time.replace("T", " ");
        timeConversion = timeConversion.replace("+08:00", "");
        return timeConversion;
    }

    /**
     * 数据转换 03-16T15:45:29+08:00
     * @param time
     * @return
     */
    public static String timeConver(String time) {
        String timeConversion = time.replace("T", " ");
        timeConversion = timeConversion.replace("+08:00", "");
        // substring(5) drops the first five characters, which in the full form are the year and
        // its dash, leaving MM-dd HH:mm:ss. Input shorter than five characters throws
        // StringIndexOutOfBoundsException.
        return timeConversion.substring(5);
    }

    /**
     * 格式化大额金额
     * @param number
     * @param length 小数位数
     * @return
     */
    public static String moneyFormate(String number, int length) {
        // Unparsable text becomes 0 through stringParseDouble, so "abc" with length 2 gives
        // "0.00".
        return String.valueOf(moneyFormate(stringParseDouble(number), length));
    }

    /**
     * 格式化大额金额
     * @param number
     * @param length 小数位数
     * @return
     */
    public static String moneyFormate(double number, int length) {
        // The loop appends ".0" once and then one more "0" per extra digit, so length 2 builds
        // "#,##0.00" and 1234567.891 formats as "1,234,567.89". A length of 0 or less leaves no
        // fraction part, and the separators come from the default locale.
        StringBuilder formate = new StringBuilder("#,##0");
        for (int i = 0; i < length; i++) {
            if (i == 0) {
                formate.append(".0");
            } else {
                formate.append(0);
            }
        }
        DecimalFormat df = new DecimalFormat(formate.toString());
        return df.format(number);
    }

    /**
     * 保留小数点
     * @param patter
     * @param value
     * @return
     */
    public static double decimalFormat(String patter, double value) {
        // Locale.ROOT symbols keep '.' as the decimal separator and grouping is off, so
        // stringParseDouble can read the text back whatever the device locale. For example,
        // pattern "0.00" turns 3.14159 into 3.14.
        DecimalFormat df = new DecimalFormat(patter, DecimalFormatSymbols.getInstance(Locale.ROOT));
        df.setGroupingUsed(false);
        return stringParseDouble(df.format(value));
    }

    /**
     * 格式化double,截取小数点长度
     * @param number 格式化数据
     * @param length 小数点长度
     * @return
     */
    public static String doubleLengthFormate(String number, int length) {
        // The format string is built as "%.<length>f", so length 2 on "1.5" gives "1.50". The
        // default locale decides the decimal separator.
        return String.format("%." + length + "f", stringParseDouble(number));
    }

    /**
     * 格式化double,截取小数点长度
     * @param number 格式化数据
     * @param length 小数点长度
     * @return
     */
    public static String doubleLengthFormate(double number, int length) {
        return String.format("%." + length + "f", number);
    }

    /**
     * 正则表达式判断字符串是否为纯数字
     * @param str
     * @return
     */
    public static boolean isNumeric(Object str){
        // Accepts an optional sign, then digits, then an optional fraction with digits after the
        // point. "-12.5" matches, while ".5", "5." and "1e3" do not. A null argument is read as
        // the text "null" and fails.
        Pattern pattern = Pattern.compile("^[-+]?\\d+(\\.\\d+)?$");
        Matcher isNum = pattern.matcher(String.valueOf(str));
        return isNum.matches();
    }

    /**
     * 数字截取固定长度，不四舍五入
     * @param number
     * @param length
     * @return
     */
    public static String cutLenthToString(Object number, int length){
        if (length < 0){
            length = 0;
        }
        // Truncation works on the text from String.valueOf, not on the value. For 3.14159 with
        // length 2 the point sits at index 1, the text is kept up to index 4, and the result is
        // "3.14" with no rounding. Length 0 gives "3.", and text without a point is returned as
        // is.
        String s = String.valueOf(number);
        if (s.contains(".")){
            int indexI = s.indexOf(".") + 1;
            if (s.length() - indexI > length){
                s = s.substring(0,indexI + length);
            }
        }
        return s;
    }

    /**
     * 数字截取固定长度，不四舍五入
     * @param number
     * @param length
     * @return
     */
    public static double cutLenthToDouble(Object number, int length){
        double d = stringParseDouble(cutLenthToString(number, length));
        return d;
    }

    /**
     * 加法
     * @param num1
     * @param num2
     * @return
     */
    public static double add(double num1,double num2){
        // Double.toString gives the shortest decimal text for each double, so 0.1 + 0.2 returns
        // 0.3 rather than the binary sum 0.30000000000000004.
        BigDecimal bigNum1 = new BigDecimal(Double.toString(num1));
        BigDecimal bigNum2 = new BigDecimal(Double.toString(num2));
        return bigNum1.add(bigNum2).doubleValue();
    }

    /**
     * 加法
     * @param num1
     * @param num2
     * @return
     */
    public static double add(String num1, String num2){
        // Null or non-numeric text fails isNumeric, so the method logs and returns 0, which a
        // caller cannot tell from a real sum of 0.
        if(isNumeric(num1)&&isNumeric(num2)){
            BigDecimal bigNum1 = new BigDecimal(num1);
            BigDecimal bigNum2 = new BigDecimal(num2);
            return bigNum1.add(bigNum2).doubleValue();
        }else{
            Logger.logError("MathUtil", "num1或者num2不是数字类型");
            return 0;
        }
    }

    /**
     * 减法
     * @param num1
     * @param num2
     * @return
     */
    public static double subtract(double num1,double num2){
        // This takes the same decimal-string route as add, so 0.3 minus 0.1 returns 0.2 instead of
        // 0.19999999999999998.
        BigDecimal bigNum1 = new BigDecimal(Double.toString(num1));
        BigDecimal bigNum2 = new BigDecimal(Double.toString(num2));
        return bigNum1.subtract(bigNum2).doubleValue();
    }

    /**
     * 减法
     * @param num1
     * @param num2
     * @return
     */
    public static double subtract(String num1,String num2){
        if(isNumeric(num1)&&isNumeric(num2)){
            BigDecimal bigNum1 = new BigDecimal(num1);
            BigDecimal bigNum2 = new BigDecimal(num2);
            return bigNum1.subtract(bigNum2).doubleValue();
        }else{
            Logger.logError("MathUtil", "num1或者num2不是数字类型");
            return 0;
        }
    }

    /**
     * 乘法
     * @param num1
     * @param num2
     * @return
     */
    public static double multiply(double num1,double num2){
        // Through BigDecimal, 1.1 times 3 returns 3.3, where plain double multiplication gives
        // 3.3000000000000003.
        BigDecimal bigNum1 = new BigDecimal(Double.toString(num1));
        BigDecimal bigNum2 = new BigDecimal(Double.toString(num2));
        return bigNum1.multiply(bigNum2).doubleValue();
    }

    /**
     * 乘法
     * @param num1
     * @param num2
     * @return
     */
    public static double multiply(String num1,String num2){
        if(isNumeric(num1)&&isNumeric(num2)){
            BigDecimal bigNum1 = new BigDecimal(num1);
            BigDecimal bigNum2 = new BigDecimal(num2);
            return bigNum1.multiply(bigNum2).doubleValue();
        }else{
            Logger.logError("MathUtil", "num1或者num2不是数字类型");
            return 0;
        }
    }

    /**
     * 除法
     * @param num1
     *            被除数
     * @param num2
     *            除数
     * @param scale
     *            精确范围
     * @return
     */
    public static double divide(double num1,double num2,int scale){
        // A negative scale is rejected before BigDecimal.divide is reached. A zero divisor is not
        // checked, so BigDecimal.divide throws ArithmeticException to the caller.
        if (scale < 0) {
            Logger.logError("MathUtil", "指定精度不能小于0");
            return 0;
        }
        BigDecimal bignum1 = new BigDecimal(String.valueOf(num1));
        BigDecimal bignum2 = new BigDecimal(String.valueOf(num2));
        // Dividing 10 by 3 with scale 2 rounds half-up to 3.33, and 2 by 3 gives 0.67.
        return bignum1.divide(bignum2, scale, BigDecimal.ROUND_HALF_UP).doubleValue(); // 小数点后要精确位数
    }

    /**
     * 除法
     * @param num1
     * @param num2
     * @param scale
     * @return
     */
    public static double divide(String num1, String num2, int scale){
        // The scale is checked before the operands, so a negative scale logs the precision error
        // even when the inputs are not numbers.
        if(scale<0){
            Logger.logError("MathUtil", "指定精度不能小于0");
            return 0;
        }
        if(isNumeric(num1)&&isNumeric(num2)){
            BigDecimal bignum1 = new BigDecimal(num1);
            BigDecimal bignum2 = new BigDecimal(num2);
            return  bignum1.divide(bignum2, scale,   BigDecimal.ROUND_HALF_UP).doubleValue();
        }
        Logger.logError("MathUtil", "num1或者num2不是数字类型");
        return 0;
    }

}
