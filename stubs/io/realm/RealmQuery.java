/*
 * Stand-in for the Realm database library (io.realm), which cannot run on the JVM: only the members
 * this app calls. Objects live in memory in one store per process and are written as JSON to a file
 * under the app's files dir at each commit, so stored data outlives the process.
 */
package io.realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** Conditions on field values, joined left to right by "and", or by "or" after or(). */
public class RealmQuery<E extends RealmObject> {
    private interface Condition {
        boolean matches(RealmObject object);
    }

    private final Class<E> mClass;
    private final List<Condition> mConditions = new ArrayList<>();
    private final List<Boolean> mJoinedByOr = new ArrayList<>();
    private boolean mNextOr;

    RealmQuery(Class<E> cls) {
        mClass = cls;
    }

    public RealmQuery<E> equalTo(final String field, final Boolean value) {
        // An unknown field throws only when findAll meets a stored object, unlike Realm, which
        // checks it at once.
        return add(object -> equal(RealmStore.fieldValue(object, field), value));
    }

    public RealmQuery<E> equalTo(final String field, final String value) {
        return add(object -> equal(RealmStore.fieldValue(object, field), value));
    }

    public RealmQuery<E> isNull(final String field) {
        return add(object -> RealmStore.fieldValue(object, field) == null);
    }

    public RealmQuery<E> or() {
        mNextOr = true;
        return this;
    }

    public RealmResults<E> findAll() {
        List<E> found = new ArrayList<>();
        for (E object : Realm.store().find(mClass)) {
            if (matches(object)) found.add(object);
        }
        return new RealmResults<>(found);
    }

    public RealmResults<E> findAllSorted(final String field, final Sort sort) {
        RealmResults<E> results = findAll();
        Comparator<E> comparator = new Comparator<E>() {
            @SuppressWarnings({"unchecked", "rawtypes"})
            @Override
            public int compare(E a, E b) {
                Comparable first = (Comparable) RealmStore.fieldValue(a, field);
                Comparable second = (Comparable) RealmStore.fieldValue(b, field);
                if (first == null || second == null) {
                    return first == second ? 0 : (first == null ? -1 : 1);
                }
                return first.compareTo(second);
            }
        };
        Collections.sort(results, sort == Sort.DESCENDING ? Collections.reverseOrder(comparator) : comparator);
        return results;
    }

    private RealmQuery<E> add(Condition condition) {
        mConditions.add(condition);
        mJoinedByOr.add(mNextOr);
        mNextOr = false;
        return this;
    }

    private boolean matches(E object) {
        boolean result = true;
        for (int i = 0; i < mConditions.size(); i++) {
            boolean matches = mConditions.get(i).matches(object);
            result = (i == 0) ? matches : (mJoinedByOr.get(i) ? result || matches : result && matches);
        }
        return result;
    }

    private static boolean equal(Object value, Object expected) {
        return value == null ? expected == null : value.equals(expected);
    }
}
