/*
 * Event that carries a single integer state value.
 */
package com.solbetia.xcfd.ottoevent;

public class GuiderEvent {

    public GuiderEvent(int state){
        this.state = state;
    }
    public int state;
}
