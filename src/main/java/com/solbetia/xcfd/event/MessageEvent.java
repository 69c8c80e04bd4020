package com.solbetia.xcfd.event;

/** New customer-service message arrived; count is the number of unread ones. */
public class MessageEvent {
    public int count;

    public MessageEvent(int count) {
        this.count = count;
    }
}
