/*
 * Pairs an int code with an optional payload, which the single-argument constructor leaves null.
 */
package com.solbetia.xcfd.event2;

public class ValueEvent<T> extends EventCode {

    public int code;
    public T payload;

    public ValueEvent(int code) {
        this.code = code;
    }

    public ValueEvent(int code, T payload) {
        this.code = code;
        this.payload = payload;
    }
}
