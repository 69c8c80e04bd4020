/* Stand-in for Realm Java's RealmQuery: filters and sorts over the stored objects of a class or a list. */
package io.realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;

public class RealmQuery<E> {
    private final Realm.Store store;
    private final RealmList<E> list;
    private final List<E> all;
    private List<E> items;
    private Set<E> orMatches;
    private Comparator<E> order;

    RealmQuery(Realm.Store store, RealmList<E> list, List<E> all) {
        this.store = store;
        this.list = list;
        this.all = all;
        this.items = new ArrayList<>(all);
    }

    public RealmQuery<E> equalTo(String field, Object value) {
        return filter(field, v -> Objects.equals(v, value) || Integer.valueOf(0).equals(compare(v, value)));
    }

    public RealmQuery<E> lessThan(String field, Object value) {
        return filter(field, v -> {
            Integer c = compare(v, value);
            return c != null && c < 0;
        });
    }

    public RealmQuery<E> or() {
        if (orMatches == null) {
            orMatches = Collections.newSetFromMap(new IdentityHashMap<>());
        }
        orMatches.addAll(items);
        items = new ArrayList<>(all);
        return this;
    }

    public RealmQuery<E> sort(String field, Sort sort) {
        Comparator<E> c = (a, b) -> {
            Object x = Realm.value(a, field), y = Realm.value(b, field);
            Integer r = x == null || y == null ? Boolean.compare(x != null, y != null) : compare(x, y);
            return r == null ? 0 : r;
        };
        order = sort == Sort.DESCENDING ? c.reversed() : c;
        return this;
    }

    /**
     * Returns a snapshot; Realm's own findAll results are live and reflect later writes, which
     * this copy never sees. Unlike them, this list also accepts add and remove.
     */
    public RealmResults<E> findAll() {
        List<E> found = items;
        if (orMatches != null) {
            Set<E> matches = Collections.newSetFromMap(new IdentityHashMap<>());
            matches.addAll(orMatches);
            matches.addAll(items);
            found = new ArrayList<>();
            for (E e : all) {
                if (matches.contains(e)) {
                    found.add(e);
                }
            }
        }
        found = new ArrayList<>(found);
        if (order != null) {
            found.sort(order);
        }
        return new RealmResults<>(store, list, found);
    }

    public E findFirst() {
        RealmResults<E> found = findAll();
        return found.isEmpty() ? null : found.get(0);
    }

    private RealmQuery<E> filter(String field, Predicate<Object> test) {
        List<E> kept = new ArrayList<>();
        for (E e : items) {
            if (test.test(Realm.value(e, field))) {
                kept.add(e);
            }
        }
        items = kept;
        return this;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Integer compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            if ((a instanceof Double || a instanceof Float) || (b instanceof Double || b instanceof Float)) {
                return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
            }
            return Long.compare(((Number) a).longValue(), ((Number) b).longValue());
        }
        if (a != null && b != null && a.getClass() == b.getClass() && a instanceof Comparable) {
            return ((Comparable) a).compareTo(b);
        }
        return null;
    }
}
