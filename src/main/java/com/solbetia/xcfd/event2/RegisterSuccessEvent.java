package com.solbetia.xcfd.event2;

/** Posted after a new account is registered. */
public class RegisterSuccessEvent {
}
