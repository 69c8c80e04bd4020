package com.solbetia.xcfd.event2;

/**
 * Event carrying the id of a topic whose unread count changed.
 */
public class SizeEvent {

    public long topicId;

    public SizeEvent(long topicId) {
        this.topicId = topicId;
    }
}
