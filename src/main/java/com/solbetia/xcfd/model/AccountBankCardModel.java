/*
 * Plain data holder for a list of bank card entries, each with an address, name, number and an int
 * card type.
 */
package com.solbetia.xcfd.model;

import java.util.List;

public class AccountBankCardModel {


    public List<AccountBankCards> bank_cards;

    public static class AccountBankCards {

        public String address;
        public String name;
        public String number;
        public int card_type;
    }
}
