/*
 * Wraps one bank card check result. Only the inner CardInfo is Serializable, so it alone can go
 * through Java serialization.
 */
package com.solbetia.xcfd.model;

import java.io.Serializable;

public class BankCardInfo {

    public CardInfo result;


    public static class CardInfo implements Serializable {

        public boolean validated;
        public String message;
        public boolean quick_pay;
        public String bank_name;
        public String bank_code;
    }
}
