/*
 * Stand-in for Realm Java 0.88, written from the app's models, callers and generated proxies (not
 * the vendor's code): the base of the model classes. A model made with "new" is unmanaged (no
 * row); the objects a Realm hands out are proxies bound to a row.
 */
package io.realm;

import io.realm.internal.Row;

public abstract class RealmObject {

    protected BaseRealm realm;
    protected Row row;

    /**
     * True for a managed object whose row has not been removed.
     */
    public final boolean isValid() {
        return row != null && row.isAttached();
    }

    /**
     * Removes the object's row; only inside a write transaction.
     */
    public final void removeFromRealm() {
        if (row == null) {
            throw new IllegalStateException("Only objects stored in a Realm can be removed.");
        }
        row.getTable().remove(row.getIndex());
    }
}
