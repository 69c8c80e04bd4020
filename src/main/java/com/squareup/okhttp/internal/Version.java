/*
 * Returns a fixed user-agent string for the HTTP client.
 */
package com.squareup.okhttp.internal;

public final class Version {
    public static String userAgent() {
        return "okhttp/2.7.0";
    }

    private Version() {
    }
}
