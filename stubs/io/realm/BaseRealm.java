/*
 * Stand-in for Realm Java 0.88, written from the app's callers and its generated proxies (not
 * the vendor's code): what Realm and DynamicRealm share, the stored tables of one file and write
 * transactions on them. Instances are not tied to a thread; one lock per file orders the writes.
 */
package io.realm;

import io.realm.internal.ImplicitTransaction;

public abstract class BaseRealm {

    final RealmConfiguration configuration;
    final ImplicitTransaction transaction;
    final RealmSchema schema;
    // The thread in this instance's write transaction, or null.
    private Thread writer;

    BaseRealm(RealmConfiguration configuration, ImplicitTransaction transaction) {
        this.configuration = configuration;
        this.transaction = transaction;
        this.schema = new RealmSchema(transaction);
    }

    public String getPath() {
        return transaction.getPath();
    }

    /**
     * Managed objects stay readable after their Realm is closed (callers keep and compare them),
     * so there is nothing to refuse here.
     */
    public void checkIfValid() {
    }

    public void beginTransaction() {
        transaction.beginWrite();
        writer = Thread.currentThread();
    }

    /**
     * Saves the changes to the file.
     */
    public void commitTransaction() {
        checkInTransaction();
        writer = null;
        transaction.commitWrite();
    }

    /**
     * Undoes the changes made since beginTransaction.
     */
    public void cancelTransaction() {
        checkInTransaction();
        writer = null;
        transaction.rollbackWrite();
    }

    public boolean isInTransaction() {
        return writer == Thread.currentThread();
    }

    private void checkInTransaction() {
        if (!isInTransaction()) {
            throw new IllegalStateException("Not in a transaction.");
        }
    }
}
