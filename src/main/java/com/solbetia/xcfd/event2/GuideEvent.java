package com.solbetia.xcfd.event2;

/** Asks the main screen to show the guide when it resumes. */
public class GuideEvent {
}
