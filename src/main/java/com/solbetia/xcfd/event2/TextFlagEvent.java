/*
 * Pairs a public String with a public enabled flag, set together by one constructor.
 */
package com.solbetia.xcfd.event2;

public class TextFlagEvent {

    public String text;
    public boolean enabled;

    public TextFlagEvent(String text, boolean enabled) {
        this.text = text;
        this.enabled = enabled;
    }
}
