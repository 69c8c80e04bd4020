/*
 * Event-bus payload that pairs a product symbol string with an integer index.
 */
package com.solbetia.xcfd.event;

/**
 * 商品和index
 */

public class SymbolIndexEvent {

    public String symbol;
    public int index;

    public SymbolIndexEvent(String symbol, int index) {
        this.symbol = symbol;
        this.index = index;
    }
}
