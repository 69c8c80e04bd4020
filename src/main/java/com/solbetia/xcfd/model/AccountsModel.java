/*
 * Plain data holder for a token string and a message.
 */
package com.solbetia.xcfd.model;

public class AccountsModel {
    public String wilddog_token;
    public String msg;

}
