/* Stand-in for Realm Java's Sort. */
package io.realm;

public enum Sort {
    ASCENDING, DESCENDING
}
