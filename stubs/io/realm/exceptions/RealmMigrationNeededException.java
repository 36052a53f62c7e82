/*
 * Stand-in for Realm Java 0.88, written from the app's generated proxies (not the vendor's code):
 * thrown when a stored table does not match its model class.
 */
package io.realm.exceptions;

public class RealmMigrationNeededException extends RuntimeException {

    public RealmMigrationNeededException(String path, String detailMessage) {
        super(detailMessage + " (" + path + ")");
    }
}
