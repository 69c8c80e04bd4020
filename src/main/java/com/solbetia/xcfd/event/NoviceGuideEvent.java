package com.solbetia.xcfd.event;

/** Replays a tap on the novice-guide banner. */
public class NoviceGuideEvent {
}
