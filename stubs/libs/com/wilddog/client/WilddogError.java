/* Stand-in for Wilddog's WilddogError (not served). */
package com.wilddog.client;

public class WilddogError {
    static final int INVALID_TOKEN = -7;

    private final int code;
    private final String message;

    WilddogError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "WilddogError(" + code + "): " + message;
    }
}
