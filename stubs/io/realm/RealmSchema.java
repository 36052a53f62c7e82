/*
 * Stand-in for Realm Java 0.88, written from utils.Migration and the generated proxies (not the
 * vendor's code): the model classes' tables of a Realm, by class name, and the column indexes
 * each proxy validated.
 */
package io.realm;

import io.realm.internal.ColumnInfo;
import io.realm.internal.ImplicitTransaction;

import java.util.HashMap;
import java.util.Map;

public class RealmSchema {

    private static final String TABLE_PREFIX = "class_";

    private final ImplicitTransaction transaction;
    final Map<Class<? extends RealmObject>, ColumnInfo> columnInfo = new HashMap<Class<? extends RealmObject>, ColumnInfo>();

    RealmSchema(ImplicitTransaction transaction) {
        this.transaction = transaction;
    }

    public RealmObjectSchema create(String className) {
        return new RealmObjectSchema(transaction.getTable(TABLE_PREFIX + className));
    }

    /**
     * Returns null when there is no class of that name.
     */
    public RealmObjectSchema get(String className) {
        if (!transaction.hasTable(TABLE_PREFIX + className)) {
            return null;
        }
        return new RealmObjectSchema(transaction.getTable(TABLE_PREFIX + className));
    }

    ColumnInfo getColumnInfo(Class<? extends RealmObject> clazz) {
        return columnInfo.get(clazz);
    }
}
