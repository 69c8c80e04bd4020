/*
 * Holds the OrderType enum, eight order kinds from LIMIT through MARKET.
 */
package com.solbetia.xcfd.trade;

public class OrderConstants {
    public enum OrderType {
        LIMIT,
        STOP,
        LIMIT_STOP,
        SAVELIMIT,
        SAVESTOP,
        SAVELIMIT_STOP,
        SAVESTOP_LIMIT,
        MARKET
    }
}
