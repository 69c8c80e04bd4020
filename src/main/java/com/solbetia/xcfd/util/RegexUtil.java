/*
 * Checks whole strings against fixed patterns: email addresses, 11-digit numbers starting with 1,
 * usernames, six-digit codes and account numbers. Each call compiles its pattern again and uses
 * matches, so the entire input must fit.
 */
package com.solbetia.xcfd.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexUtil {
    public static Boolean isEmail(CharSequence emailAddress) {
        String regex = "^[a-z0-9A-Z](?:[-|_|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
        Pattern regexp = Pattern.compile(regex);
        Matcher m = regexp.matcher(emailAddress);
        return m.matches();
    }

    public static Boolean isPhoneNumber(CharSequence phoneNumberString) {
        String regex = "1[0-9]{10}";
        Pattern regexp = Pattern.compile(regex);
        Matcher m = regexp.matcher(phoneNumberString);
        return m.matches();
    }

    public static Boolean isUsername(CharSequence username) {
        // The lookahead rejects input that is exactly 11 digits.
        String regex = "^(?!\\d{11}$)[a-zA-Z0-9\\u4e00-\\u9fa5_]+";   //不能是11位纯数字
        Pattern regexp = Pattern.compile(regex);
        Matcher m = regexp.matcher(username);
        return m.matches();
    }

    public static Boolean isSixDigitCode(CharSequence verifyCode) {
        String regex = "[0-9]{6}";
        Pattern regexp = Pattern.compile(regex);
        Matcher m = regexp.matcher(verifyCode);
        return m.matches();
    }

    public static Boolean isAccountNumber(CharSequence accountNumber) {
        // Any first character except 0, then 8 to 28 digits, so 9 to 29 characters in all.
        String regex = "[^0]\\d{8,28}";
        Pattern regexp = Pattern.compile(regex);
        Matcher m = regexp.matcher(accountNumber);
        return m.matches();
    }
}
