package com.solbetia.xcfd.event2;

/** Posted when a page of system messages has loaded, so message lists reload. */
public class SysMsgLoadedEvent {
}
