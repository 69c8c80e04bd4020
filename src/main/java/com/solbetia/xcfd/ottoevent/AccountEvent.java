/*
 * Event that carries account data as one string, which may be null.
 */
package com.solbetia.xcfd.ottoevent;

public class AccountEvent {
    public AccountEvent(String data) {
        this.data = data;
    }

    public String data;
}
