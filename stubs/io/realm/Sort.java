/*
 * Stand-in for Realm Java 0.88, written from the app's callers (not the vendor's code): the order
 * of RealmQuery.findAllSorted.
 */
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
