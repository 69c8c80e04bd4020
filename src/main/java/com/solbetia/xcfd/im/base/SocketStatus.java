/*
 * Tracks a socket's state as one of four strings, starting at CLOSED.
 */
package com.solbetia.xcfd.im.base;

public class SocketStatus {

    public static final String CLOSED = "CLOSED";
    public static final String CONNECTING = "CONNECTING";
    public static final String CONNECTED = "CONNECTED";
    public static final String FAILED = "FAILED";


    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String status = CLOSED;


    public boolean needConnect() {
        // True for CLOSED, FAILED or any other value; a connect is skipped only while connecting
        // or connected.
        return !status.equals(CONNECTING) && !status.equals(CONNECTED);
    }


    public boolean isConnected() {
        return status.equals(CONNECTED);
    }
}
