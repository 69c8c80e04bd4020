/*
 * Name and code pair for one bank. The constructor sets only these two, so pinyin starts null.
 */
package com.solbetia.xcfd.model;

public class BankCodeModel {


    public String name;
    public String code;
    public String pinyin;



    public BankCodeModel(String name, String code) {
        this.name = name;
        this.code = code;
    }
}
