/*
 * Stand-in for Realm Java 0.88, written from utils.Migration (not the vendor's code): run when
 * the stored schema version is older than the configured one.
 */
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
