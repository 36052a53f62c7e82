/*
 * Stand-in for Realm Java 0.88, written from the app's generated proxies (not the vendor's code):
 * the types a column can have.
 */
package io.realm;

public enum RealmFieldType {
    INTEGER,
    FLOAT,
    DOUBLE,
    STRING
}
