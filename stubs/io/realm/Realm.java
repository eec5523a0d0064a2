// A small stand-in for Realm's Java API: an object store held in memory, one per configuration name, in this process.
package io.realm;

import android.content.Context;
import android.os.Looper;

/**
 * One open instance of a store. Writes happen inside executeTransaction, which undoes them when the
 * transaction throws.
 */
public class Realm {

    public interface Transaction {
        void execute(Realm realm);
    }

    private static RealmConfiguration defaultConfiguration;

    private final RealmConfiguration configuration;
    final RealmStore store;
    private boolean closed;

    private Realm(RealmConfiguration configuration) {
        this.configuration = configuration;
        this.store = RealmStore.open(configuration);
    }

    /** Sets the default configuration ("default.realm") unless one is set already. */
    public static synchronized void init(Context context) {
        if (defaultConfiguration == null) {
            defaultConfiguration = new RealmConfiguration.Builder().build();
        }
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    /** Opens the default store, migrating it first when it was made at an older schema version. */
    public static Realm getDefaultInstance() {
        RealmConfiguration configuration;
        synchronized (Realm.class) {
            configuration = defaultConfiguration;
        }
        if (configuration == null) {
            throw new IllegalStateException("Call Realm.init(Context) before using Realm");
        }
        return new Realm(configuration);
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkOpen(configuration.allowQueriesOnUiThread, "queries");
        return new RealmQuery<>(store, clazz);
    }

    public void executeTransaction(Transaction transaction) {
        checkOpen(configuration.allowWritesOnUiThread, "transactions");
        store.transact(this, transaction);
    }

    public <E extends RealmObject> E createObject(Class<E> clazz) {
        return store.create(clazz, false, null);
    }

    /** Creates an object whose @PrimaryKey field holds the given value, which no other row may hold. */
    public <E extends RealmObject> E createObject(Class<E> clazz, Object primaryKeyValue) {
        return store.create(clazz, true, primaryKeyValue);
    }

    public void close() {
        closed = true;
    }

    private void checkOpen(boolean allowedOnUiThread, String what) {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed");
        }
        if (!allowedOnUiThread && Looper.myLooper() != null && Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Running " + what + " on the UI thread has been disabled");
        }
    }
}
