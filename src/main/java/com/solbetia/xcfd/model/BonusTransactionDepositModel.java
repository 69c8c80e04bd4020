/*
 * Plain holder pairing a user with a total deposit volume and a settlement ratio.
 */
package com.solbetia.xcfd.model;

public class BonusTransactionDepositModel {
    public double total_deposit_volume;
    public double settlement_ratio;

    public UserModel user;
}
