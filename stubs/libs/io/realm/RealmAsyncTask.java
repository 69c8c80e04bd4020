/* Stand-in for Realm Java's RealmAsyncTask: a pending asynchronous transaction. */
package io.realm;

public interface RealmAsyncTask {
    void cancel();

    boolean isCancelled();
}
