/*
 * Event-bus payload that carries a single integer index to subscribers.
 */
package com.solbetia.xcfd.event;

/**
 * index
 */

public class IndexEvent {
    public int index;

    public IndexEvent(int index) {
        this.index = index;
    }
}
