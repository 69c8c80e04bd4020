package com.solbetia.xcfd.rxevent;

/** Posted (sticky) when unread message counts change. */
public class UnreadEvent {
}
