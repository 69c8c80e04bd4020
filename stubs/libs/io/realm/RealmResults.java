/* Stand-in for Realm Java's RealmResults: the objects a query found. */
package io.realm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

public class RealmResults<E> extends ArrayList<E> {
    private final Realm.Store store;
    private final RealmList<E> list;

    RealmResults(Realm.Store store, RealmList<E> list, Collection<E> found) {
        super(found);
        this.store = store;
        this.list = list;
    }

    /**
     * There is no write-transaction check here; Realm throws IllegalStateException when objects
     * are deleted outside a transaction.
     */
    public boolean deleteAllFromRealm() {
        boolean any = !isEmpty();
        delete(store, list, new ArrayList<>(this));
        clear();
        return any;
    }

    static void delete(Realm.Store store, List<?> list, Collection<?> objects) {
        if (list != null) {
            Set<Object> gone = Collections.newSetFromMap(new IdentityHashMap<>());
            gone.addAll(objects);
            list.removeAll(gone);
        }
        if (store != null) {
            store.delete(objects);
        }
    }
}
