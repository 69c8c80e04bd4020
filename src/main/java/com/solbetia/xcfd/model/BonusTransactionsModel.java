/*
 * Holds the list of bonus transaction records delivered together.
 */
package com.solbetia.xcfd.model;

import java.util.List;

public class BonusTransactionsModel {
    public List<BonusTransactionModel> bonus_transactions;
}
