/* Stand-in for Realm Java's RealmList: a list field of a stored model. */
package io.realm;

import java.util.ArrayList;
import java.util.Collections;

public class RealmList<E> extends ArrayList<E> {
    transient Realm.Store store;

    public RealmQuery<E> where() {
        return new RealmQuery<>(store, this, new ArrayList<>(this));
    }

    /**
     * Unmanaged lists are just emptied; Realm Java throws.
     */
    public void deleteAllFromRealm() {
        RealmResults.delete(store, this, new ArrayList<>(this));
    }

    public void deleteLastFromRealm() {
        if (!isEmpty()) {
            RealmResults.delete(store, this, Collections.singletonList(get(size() - 1)));
        }
    }
}
