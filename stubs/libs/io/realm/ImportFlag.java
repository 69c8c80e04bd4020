/* Stand-in for Realm Java's ImportFlag: the callers pass none. */
package io.realm;

/**
 * No constants here, unlike Realm Java's.
 */
public enum ImportFlag {
}
