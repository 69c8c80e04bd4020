/*
 * Declares the custom push-message permission name as a constant string.
 */
package com.solbetia.xcfd;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.solbetia.xcfd.permission.JPUSH_MESSAGE";
    }
}
