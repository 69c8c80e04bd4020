/*
 * Event that carries a checked flag and an integer lastTime, both stored as given.
 */
package com.solbetia.xcfd.ottoevent;

public class VersionCheckEvent {

    public boolean checked;
    public int lastTime;

    public VersionCheckEvent(boolean checked, int lastTime) {
        this.checked = checked;
        this.lastTime = lastTime;
    }


}
