package com.solbetia.xcfd.event2;

/**
 * Event carrying one long time value.
 */
public class TimeEvent {

    public long time;

    public TimeEvent(long time) {
        this.time = time;
    }
}
