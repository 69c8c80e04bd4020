/* Stand-in for Realm Java's Realm (served only as a native Android build): an in-memory object store per configuration. */
package io.realm;

import android.content.Context;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.locks.ReentrantLock;

import io.realm.annotations.PrimaryKey;

public class Realm {
    static File filesDir;
    private static RealmConfiguration defaultConfiguration;
    private static final Map<String, Store> STORES = new HashMap<>();
    private static final ExecutorService ASYNC = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "realm-async");
        t.setDaemon(true);
        return t;
    });

    private final RealmConfiguration configuration;
    private final Store store;
    private boolean closed;

    public interface Transaction {
        void execute(Realm realm);
    }

    private Realm(RealmConfiguration configuration) {
        this.configuration = configuration;
        synchronized (STORES) {
            Store s = STORES.get(configuration.getPath());
            if (s == null) {
                STORES.put(configuration.getPath(), s = new Store());
            }
            store = s;
        }
    }

    public static synchronized void init(Context context) {
        filesDir = context.getFilesDir();
        if (defaultConfiguration == null) {
            defaultConfiguration = new RealmConfiguration.Builder().build();
        }
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        RealmConfiguration c;
        synchronized (Realm.class) {
            c = defaultConfiguration;
        }
        if (c == null) {
            throw new IllegalStateException("Call Realm.init(Context) first");
        }
        return new Realm(c);
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        return new Realm(configuration);
    }

    public String getPath() {
        return configuration.getPath();
    }

    public boolean isClosed() {
        return closed;
    }

    public void close() {
        // Only sets the flag, and later calls still work on the store, whereas Realm throws once
        // an instance is closed.
        closed = true;
    }

    public void beginTransaction() {
        // The lock is reentrant, so a second beginTransaction on the same thread just nests,
        // whereas Realm throws because a transaction is already open.
        store.writeLock.lock();
    }

    public void commitTransaction() {
        store.writeLock.unlock();
    }

    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
        } finally {
            // This commits even when execute throws, so partial writes stay, whereas Realm cancels
            // the transaction and discards them.
            commitTransaction();
        }
    }

    public RealmAsyncTask executeTransactionAsync(Transaction transaction) {
        Future<?> future = ASYNC.submit(() -> {
            Realm background = new Realm(configuration);
            background.executeTransaction(transaction);
            background.close();
        });
        return new RealmAsyncTask() {
            @Override
            public void cancel() {
                future.cancel(false);
            }

            @Override
            public boolean isCancelled() {
                return future.isCancelled();
            }
        };
    }

    public void deleteAll() {
        synchronized (store) {
            for (List<RealmObject> table : store.tables.values()) {
                for (RealmObject o : table) {
                    o.realmStore = null;
                }
                table.clear();
            }
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        // The result is a copy of the table taken now and does not follow later writes, unlike
        // Realm's live results.
        return new RealmQuery<>(store, null, store.snapshot(clazz));
    }

    public <E extends RealmObject> E copyToRealmOrUpdate(E object, ImportFlag... flags) {
        // No open transaction is needed here, whereas Realm throws outside a write transaction; a
        // class without @PrimaryKey is inserted as a new copy each time, whereas Realm throws.
        return store.copyToRealm(object);
    }

    public <E extends RealmObject> List<E> copyToRealmOrUpdate(Iterable<E> objects, ImportFlag... flags) {
        List<E> managed = new ArrayList<>();
        for (E o : objects) {
            managed.add(store.copyToRealm(o));
        }
        return managed;
    }

    public <E extends RealmObject> E copyFromRealm(E object) {
        // Unmanaged objects are copied too, whereas Realm accepts only managed, valid objects.
        return copy(object, null);
    }

    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> objects) {
        List<E> copies = new ArrayList<>();
        for (E o : objects) {
            copies.add(copy(o, null));
        }
        return copies;
    }

    /** Copies the persisted fields of object into a new instance: managed in store, or detached when store is null. */
    @SuppressWarnings("unchecked")
    static <E> E copy(E object, Store store) {
        try {
            java.lang.reflect.Constructor<?> c = object.getClass().getDeclaredConstructor();
            c.setAccessible(true);
            E target = (E) c.newInstance();
            copyFields(object, target, store);
            return target;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    static void copyFields(Object from, Object to, Store store) throws IllegalAccessException {
        for (Field f : fields(from.getClass())) {
            Object v = f.get(from);
            if (v instanceof RealmObject) {
                v = store == null ? copy(v, null) : store.copyToRealm((RealmObject) v);
            } else if (v instanceof RealmList) {
                RealmList<Object> list = new RealmList<>();
                list.store = store;
                for (Object item : (RealmList<?>) v) {
                    list.add(item instanceof RealmObject ? (store == null ? copy(item, null) : store.copyToRealm((RealmObject) item)) : item);
                }
                v = list;
            }
            f.set(to, v);
        }
    }

    private static final Map<Class<?>, List<Field>> FIELDS = new HashMap<>();

    static synchronized List<Field> fields(Class<?> clazz) {
        List<Field> list = FIELDS.get(clazz);
        if (list == null) {
            list = new ArrayList<>();
            for (Class<?> c = clazz; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    if ((f.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0) {
                        f.setAccessible(true);
                        list.add(f);
                    }
                }
            }
            FIELDS.put(clazz, list);
        }
        return list;
    }

    static Object value(Object object, String fieldName) {
        for (Field f : fields(object.getClass())) {
            if (f.getName().equals(fieldName)) {
                try {
                    return f.get(object);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalArgumentException("Invalid field name: '" + fieldName + "' in " + object.getClass().getSimpleName());
    }

    /** The objects of one configuration, by class. */
    static final class Store {
        final Map<Class<?>, List<RealmObject>> tables = new HashMap<>();
        final ReentrantLock writeLock = new ReentrantLock();

        @SuppressWarnings("unchecked")
        synchronized <E> List<E> snapshot(Class<E> clazz) {
            List<RealmObject> table = tables.get(clazz);
            return table == null ? new ArrayList<>() : new ArrayList<>((List<E>) table);
        }

        /** Inserts a managed copy, or, when an object with the same @PrimaryKey is stored, updates that one. */
        synchronized <E extends RealmObject> E copyToRealm(E object) {
            if (object.realmStore == this) {
                return object;
            }
            try {
                List<RealmObject> table = tables.get(object.getClass());
                if (table == null) {
                    tables.put(object.getClass(), table = new ArrayList<>());
                }
                for (Field f : fields(object.getClass())) {
                    if (f.isAnnotationPresent(PrimaryKey.class)) {
                        Object key = f.get(object);
                        for (RealmObject stored : table) {
                            if (Objects.equals(key, f.get(stored))) {
                                copyFields(object, stored, this);
                                @SuppressWarnings("unchecked") E e = (E) stored;
                                return e;
                            }
                        }
                    }
                }
                E managed = copy(object, this);
                managed.realmStore = this;
                table.add(managed);
                return managed;
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        /** Removes the objects from their tables and from every list held by a stored object. */
        synchronized void delete(Collection<?> objects) {
            Set<Object> gone = Collections.newSetFromMap(new IdentityHashMap<>());
            gone.addAll(objects);
            for (List<RealmObject> table : tables.values()) {
                table.removeAll(gone);
                for (RealmObject o : table) {
                    for (Field f : fields(o.getClass())) {
                        if (RealmList.class.isAssignableFrom(f.getType())) {
                            try {
                                RealmList<?> list = (RealmList<?>) f.get(o);
                                if (list != null) {
                                    list.removeAll(gone);
                                }
                            } catch (IllegalAccessException e) {
                                throw new IllegalStateException(e);
                            }
                        }
                    }
                }
            }
            for (Object o : gone) {
                if (o instanceof RealmObject) {
                    ((RealmObject) o).realmStore = null;
                }
            }
        }
    }
}
