/*
 * Event-bus payload that carries a single integer count to subscribers.
 */
package com.solbetia.xcfd.event;

/**
 * 数量
 */

public class CountEvent {

    public int count;

    public CountEvent(int count) {
        this.count = count;
    }
}
