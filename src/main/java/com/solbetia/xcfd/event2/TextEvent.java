/*
 * Holds one public String, stored as passed, so it may be null.
 */
package com.solbetia.xcfd.event2;

public class TextEvent {

    public String text;

    public TextEvent(String text) {
        this.text = text;
    }
}
