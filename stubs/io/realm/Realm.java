/* Stand-in for Realm 3.x (io.realm), which no registry serves: a Realm is a thin handle, every
 * call goes to the store opened by the latest setDefaultConfiguration. */
package io.realm;

import android.content.Context;

import java.io.Closeable;
import java.io.File;

/**
 * Single-threaded: transactions are not checked or rolled back, and executeTransactionAsync runs
 * at once. Each commit writes the store file and then tells the auto-updating adapters.
 */
public class Realm implements Closeable {

    private static File filesDir;
    private static RealmConfiguration defaultConfiguration;
    private static RealmStore store;

    public interface Transaction {
        void execute(Realm realm);
    }

    private Realm() {
    }

    public static void init(Context context) {
        init(context.getFilesDir());
    }

    // A new files directory (a new app, or a new Robolectric test) drops the open store.
    static synchronized void init(File dir) {
        if (!dir.equals(filesDir)) {
            filesDir = dir;
            defaultConfiguration = null;
            store = null;
        }
    }

    static synchronized File filesDir() {
        if (filesDir == null)
            throw new IllegalStateException("Call `Realm.init(Context)` before creating a RealmConfiguration");
        return filesDir;
    }

    /**
     * (Re)opens the store from its file, so calling it again reads the data back from disk. A file
     * older than the configuration's schema version is migrated first.
     */
    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
        store = null;
        store = RealmStore.open(configuration);
    }

    // Opening is deferred to the first operation, so this works before any configuration.
    public static Realm getDefaultInstance() {
        return new Realm();
    }

    // the current store, opened with a default configuration (version 0) when none was set
    static synchronized RealmStore store() {
        if (store == null)
            setDefaultConfiguration(defaultConfiguration != null ? defaultConfiguration
                    : new RealmConfiguration.Builder().build());
        return store;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        final RealmStore current = store();
        return new RealmQuery<E>(clazz, () -> current.all(clazz));
    }

    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        transaction.execute(this);
        commitTransaction();
    }

    // Runs synchronously; the change is done when this returns.
    public void executeTransactionAsync(Transaction transaction) {
        executeTransaction(transaction);
    }

    public void beginTransaction() {
    }

    public void commitTransaction() {
        store().commit();
    }

    // The object itself becomes managed (with the objects in its RealmLists) and is returned.
    public <E extends RealmObject> E copyToRealm(E object) {
        store().manage(object);
        return object;
    }

    public void delete(Class<? extends RealmObject> clazz) {
        store().deleteAll(clazz);
    }

    @Override
    public void close() {
    }
}
