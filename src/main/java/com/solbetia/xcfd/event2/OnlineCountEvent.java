package com.solbetia.xcfd.event2;

/** Posted (sticky) when a topic's online count changes; read the count from TopicHelp. */
public class OnlineCountEvent {
}
