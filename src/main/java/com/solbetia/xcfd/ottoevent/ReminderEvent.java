/*
 * Event that reports whether any reminder is switched on.
 */
package com.solbetia.xcfd.ottoevent;

public class ReminderEvent {

    /**
     * 是否有提醒开启
     */
    public boolean isOpen;

    public ReminderEvent(boolean isOpen) {
        this.isOpen = isOpen;
    }
}
