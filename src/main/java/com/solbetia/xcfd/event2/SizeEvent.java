package com.solbetia.xcfd.event2;

/**
 * Event carrying one long size value.
 */
public class SizeEvent {

    public long size;

    public SizeEvent(long size) {
        this.size = size;
    }
}
