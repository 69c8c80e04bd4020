/*
 * Event-bus payload that carries one candlestick chart entry to its subscribers.
 */
package com.solbetia.xcfd.event;

import com.github.mikephil.charting.data.CandleEntry;

/**
 * k线
 */

public class CandleEvent {

    public CandleEntry candle;

    public CandleEvent(CandleEntry candle) {
        this.candle = candle;
    }

}
