/*
 * Holds a bank name, a sub-branch and a card number, all set together by the constructor; the
 * fields stay public and writable afterwards.
 */
package com.solbetia.xcfd.model;

public class DefBankCache {
    public String withdrawBankName;
    public String etBankSubbranch;
    public String etCardNumber;

    public DefBankCache(String withdrawBankName, String etBankSubbranch, String etCardNumber) {
        this.withdrawBankName = withdrawBankName;
        this.etBankSubbranch = etBankSubbranch;
        this.etCardNumber = etCardNumber;
    }
}
