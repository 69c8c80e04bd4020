/*
 * Wraps a single bonus transaction record under one field.
 */
package com.solbetia.xcfd.model;

public class BonusTransactionDetailModel {
    public BonusTransactionModel bonus_transaction;
}
