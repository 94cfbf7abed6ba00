/*
 * Stand-in for the Realm database library (io.realm), which cannot run on the JVM: only the members
 * this app calls. Objects live in memory in one store per process and are written as JSON to a file
 * under the app's files dir at each commit, so stored data outlives the process.
 */
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A handle on the app's one store. Writes happen between beginTransaction and commitTransaction,
 * one thread at a time; each commit saves the store and tells the change listeners on the main
 * looper.
 */
public class Realm {
    private static final String FILE_NAME = "default.realm.json";
    private static final ReentrantLock WRITE_LOCK = new ReentrantLock();
    private static final ExecutorService ASYNC_WRITER = Executors.newSingleThreadExecutor();
    private static final List<Object[]> LISTENERS = new ArrayList<>();
    private static RealmStore sStore;

    private final RealmConfiguration mConfiguration;
    private volatile boolean mClosed;

    public interface Transaction {
        void execute(Realm realm);
    }

    private Realm(RealmConfiguration configuration) {
        mConfiguration = configuration;
    }

    public static synchronized void init(Context context) {
        sStore = new RealmStore(new File(context.getFilesDir(), FILE_NAME));
    }

    static synchronized RealmStore store() {
        if (sStore == null) {
            throw new IllegalStateException("Call Realm.init(Context) before using Realm.");
        }
        return sStore;
    }

    /**
     * Ignores the configuration and makes a new handle per call, unlike Realm, which caches one
     * per thread.
     */
    public static Realm getInstance(RealmConfiguration configuration) {
        store();
        return new Realm(configuration);
    }

    public static boolean deleteRealm(RealmConfiguration configuration) {
        store().deleteAll();
        return true;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> cls) {
        return new RealmQuery<>(cls);
    }

    public void beginTransaction() {
        // A nested begin on the same thread succeeds here, unlike Realm, which throws.
        WRITE_LOCK.lock();
    }

    public void commitTransaction() {
        try {
            store().save();
        } finally {
            WRITE_LOCK.unlock();
        }
        notifyListeners();
    }

    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        return store().upsert(object);
    }

    public <E extends RealmObject> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        List<E> stored = new ArrayList<>();
        for (E object : objects) {
            stored.add(store().upsert(object));
        }
        return stored;
    }

    /** Runs the transaction on a background thread with its own instance. */
    public void executeTransactionAsync(final Transaction transaction) {
        ASYNC_WRITER.execute(() -> {
            Realm realm = getInstance(mConfiguration);
            realm.beginTransaction();
            try {
                transaction.execute(realm);
            } catch (RuntimeException e) {
                // Still commits after a failure, unlike Realm, which cancels the transaction.
                Log.e("Realm", "Transaction failed", e);
            } finally {
                realm.commitTransaction();
                realm.close();
            }
        });
    }

    public void addChangeListener(RealmChangeListener<Realm> listener) {
        synchronized (LISTENERS) {
            LISTENERS.add(new Object[]{this, listener});
        }
    }

    public void removeAllChangeListeners() {
        synchronized (LISTENERS) {
            for (int i = LISTENERS.size() - 1; i >= 0; i--) {
                if (LISTENERS.get(i)[0] == this) LISTENERS.remove(i);
            }
        }
    }

    public void close() {
        mClosed = true;
        removeAllChangeListeners();
    }

    public boolean isClosed() {
        return mClosed;
    }

    @SuppressWarnings("unchecked")
    private static void notifyListeners() {
        final List<Object[]> listeners;
        synchronized (LISTENERS) {
            listeners = new ArrayList<>(LISTENERS);
        }
        Handler main = new Handler(Looper.getMainLooper());
        for (final Object[] entry : listeners) {
            main.post(() -> {
                Realm realm = (Realm) entry[0];
                if (!realm.mClosed) ((RealmChangeListener<Realm>) entry[1]).onChange(realm);
            });
        }
    }
}
