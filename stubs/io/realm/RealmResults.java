/*
 * Stand-in for the Realm database library (io.realm), which cannot run on the JVM: only the members
 * this app calls. Objects live in memory in one store per process and are written as JSON to a file
 * under the app's files dir at each commit, so stored data outlives the process.
 */
package io.realm;

import java.util.ArrayList;
import java.util.Collection;

/** The stored objects a query found, as they were when it ran. */
public class RealmResults<E extends RealmObject> extends ArrayList<E> {
    RealmResults(Collection<E> found) {
        super(found);
    }

    public boolean deleteAllFromRealm() {
        for (E object : this) {
            // No write transaction is required here, unlike Realm.
            object.deleteFromRealm();
        }
        boolean deleted = !isEmpty();
        clear();
        return deleted;
    }
}
