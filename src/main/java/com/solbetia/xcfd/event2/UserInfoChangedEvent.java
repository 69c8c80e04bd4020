package com.solbetia.xcfd.event2;

/** Posted after IM user profiles were saved, so lists and titles redraw names. */
public class UserInfoChangedEvent {
}
