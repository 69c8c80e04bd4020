/*
 * Event-bus payload with no data; subscribers react only to its type.
 */
package com.solbetia.xcfd.event;

/**
 * 空事件
 */

public class EmptyEvent {

    public EmptyEvent() {
    }
}
