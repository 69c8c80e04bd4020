/*
 * Holds one public boolean, which is false when built with no arguments.
 */
package com.solbetia.xcfd.event2;

public class FlagEvent {
    public boolean flag;

    public FlagEvent(){}

    public FlagEvent(boolean flag) {
        this.flag = flag;
    }
}
