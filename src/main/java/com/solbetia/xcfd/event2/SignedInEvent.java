package com.solbetia.xcfd.event2;

/** Posted after the daily sign-in succeeds. */
public class SignedInEvent {
}
