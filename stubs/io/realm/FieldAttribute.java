/*
 * Stand-in for Realm Java 0.88, written from utils.Migration (not the vendor's code): attributes
 * of a field added during a migration.
 */
package io.realm;

public enum FieldAttribute {
    /** The field is the primary key: not nullable, with a search index. */
    PRIMARY_KEY
}
