/*
 * Builds a checkout request from an account, gateway, method, amount, phone, and an optional
 * Chinese name and email. Missing optional values are filled with the placeholder "unkown". A
 * usable Chinese name is split into its first character and the rest, and each part is converted
 * by PinyinUtil into first_name and last_name.
 */
package com.solbetia.xcfd.model.cxm;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solbetia.xcfd.util.PinyinUtil;

public class ApiCheckout {

    public String solbetia_account;
    public String gateway;
    public String method;
    public double amount;
    public String first_name;
    public String last_name;
    public String phone;
    public String email;
    public String chinese_name;

    /**
     * @param chinese_name    中文名
     */
    @NonNull
    public static ApiCheckout newIns(String solbetia_account,
                                     String gateway,
                                     String method,
                                     double amount,
                                     String phone,
                                     @Nullable String chinese_name,
                                     @Nullable String email
    ) {
        ApiCheckout instance = new ApiCheckout();
        instance.solbetia_account = solbetia_account;
        instance.gateway = gateway;
        instance.method = method;
        instance.amount = amount;
        instance.phone = phone;

        // Only null is replaced; an empty email string is kept as it is.
        if (email == null) {
            instance.email = "unkown";
        } else {
            instance.email = email;
        }

        // The name needs at least two characters so that both parts are non-empty. For example, a
        // three-character name gives one character to first_name and two to last_name. Null, empty
        // or one-character names set first_name, last_name and chinese_name to the placeholder.
        if (chinese_name != null && !chinese_name.isEmpty() && chinese_name.length() > 1) {
            String subFirst = chinese_name.substring(0, 1);
            String subLast = chinese_name.substring(1);
            String firstPinyin = PinyinUtil.toPinyin(subFirst);
            String lastPinyin = PinyinUtil.toPinyin(subLast);

            instance.first_name = firstPinyin;
            instance.last_name = lastPinyin;
            instance.chinese_name = chinese_name;
        } else {
            instance.first_name = "unkown";
            instance.last_name = "unkown";
            instance.chinese_name = "unkown";
        }
        return instance;
    }

}
