/* Stand-in for Realm Java's RealmObject: the base of stored model classes. */
package io.realm;

import java.util.Collections;

public abstract class RealmObject {
    transient Realm.Store realmStore;

    /**
     * Unmanaged: nothing happens; Realm Java throws.
     */
    public final void deleteFromRealm() {
        if (realmStore != null) {
            realmStore.delete(Collections.singleton(this));
        }
    }
}
