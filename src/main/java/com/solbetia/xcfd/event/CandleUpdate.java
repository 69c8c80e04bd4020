/*
 * Event-bus payload carrying a single candlestick entry, shaped the same as CandleEvent.
 */
package com.solbetia.xcfd.event;

import com.github.mikephil.charting.data.CandleEntry;

/**
 * k线
 */

public class CandleUpdate {

    public CandleEntry candle;

    public CandleUpdate(CandleEntry candle) {
        this.candle = candle;
    }

}
