/*
 * Holds one mutable public boolean, set by the only constructor.
 */
package com.solbetia.xcfd.event2;

public class BoolEvent {
    public boolean flag;

    public BoolEvent(boolean flag) {
        this.flag = flag;
    }
}
