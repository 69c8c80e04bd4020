/*
 * Access levels for a topic member; writable and readable classify a level, and fromOrdinal maps
 * an integer back to one.
 */
package com.solbetia.xcfd.im.base;

public enum AuthType {

    ALL,

    READ,

    WRITE,

    FORBIDDEN,

    MUTE,

    OFFICIAL,

    CS,

    ADMIN,

    ADMIN_READONLY,

    ROBOT;

    public static final AuthType[] VALS = values();

    public boolean writable() {
        return this == ALL || this == WRITE || this == CS || this == ADMIN;
    }

    public boolean readable() {
        return this != FORBIDDEN;
    }

    public static AuthType fromOrdinal(int ordinal) {
        // Negative or too-large ordinals give null, not an exception.
        return ordinal >= 0 && ordinal < VALS.length ? VALS[ordinal] : null;
    }
}
