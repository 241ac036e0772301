// Stand-in for the Realm Java database (io.realm): an in-process object store kept in a file under
// the app's files folder. Objects read from a Realm are the live stored objects; changes made to
// them inside a write transaction are written to the file by commitTransaction.
package io.realm;

import android.content.Context;

import java.io.File;

public class Realm {
    private static File directory;

    private final RealmStore store;
    private boolean inTransaction;

    private Realm(RealmStore store) {
        this.store = store;
    }

    /**
     * Sets the folder Realm files are kept in: the app's files folder.
     */
    public static synchronized void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required.");
        }
        directory = context.getFilesDir();
    }

    static synchronized File getDirectory() {
        return directory;
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        return new Realm(RealmStore.get(configuration));
    }

    /**
     * Starts a write transaction; waits while another thread holds one on the same file.
     */
    public void beginTransaction() {
        if (inTransaction) {
            throw new IllegalStateException("The Realm is already in a write transaction");
        }
        store.writeLock.lock();
        inTransaction = true;
    }

    /**
     * Writes all objects of the file, with the changes made in the transaction, and ends it.
     */
    public void commitTransaction() {
        checkInTransaction();
        try {
            store.save();
        } finally {
            inTransaction = false;
            store.writeLock.unlock();
        }
    }

    public boolean isInTransaction() {
        return inTransaction;
    }

    /**
     * Ends the write transaction without saving: the objects are read back from the file.
     */
    public void cancelTransaction() {
        checkInTransaction();
        try {
            store.load();
        } finally {
            inTransaction = false;
            store.writeLock.unlock();
        }
    }

    /**
     * Releases this instance, ending an open write transaction unsaved; the objects stay in the
     * shared store of the file.
     */
    public void close() {
        if (inTransaction) {
            cancelTransaction();
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<E>(this, new java.util.ArrayList<E>(typedList(clazz)));
    }

    /**
     * Adds a new object of the class, with default field values, to the Realm.
     */
    public <E extends RealmObject> E createObject(Class<E> clazz) {
        checkInTransaction();
        E object = RealmStore.newObject(clazz);
        typedList(clazz).add(object);
        return object;
    }

    @SuppressWarnings("unchecked")
    private <E extends RealmObject> java.util.List<E> typedList(Class<E> clazz) {
        return (java.util.List<E>) (java.util.List<?>) store.list(clazz);
    }

    /**
     * Removes stored objects; runs inside a write transaction.
     */
    void delete(java.util.Collection<?> removed) {
        checkInTransaction();
        for (Object object : removed) {
            java.util.List<RealmObject> list = store.list(object.getClass());
            for (java.util.Iterator<RealmObject> it = list.iterator(); it.hasNext(); ) {
                if (it.next() == object) {
                    it.remove();
                    break;
                }
            }
        }
    }

    private void checkInTransaction() {
        if (!inTransaction) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }
}
