/*
 * Event-bus payload that carries one boolean flag to its subscribers.
 */
package com.solbetia.xcfd.event;

/**
 * 标志位
 */

public class FlagEvent {

    public boolean flag;

    public FlagEvent(boolean flag) {
        this.flag = flag;
    }
}
