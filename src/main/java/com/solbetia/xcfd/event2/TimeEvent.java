package com.solbetia.xcfd.event2;

/**
 * Event carrying the id of a topic to drop.
 */
public class TimeEvent {

    public long topicId;

    public TimeEvent(long topicId) {
        this.topicId = topicId;
    }
}
