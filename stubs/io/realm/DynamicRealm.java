/*
 * Stand-in for Realm Java 0.88, written from utils.Migration (not the vendor's code): the Realm a
 * migration is given, whose schema changes the stored tables.
 */
package io.realm;

import io.realm.internal.ImplicitTransaction;

public class DynamicRealm extends BaseRealm {

    DynamicRealm(RealmConfiguration configuration, ImplicitTransaction transaction) {
        super(configuration, transaction);
    }

    public RealmSchema getSchema() {
        return schema;
    }
}
