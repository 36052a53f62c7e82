/*
 * Stand-in for Realm Java 0.88, written from utils.Migration (not the vendor's code): the fields
 * of one model class, changed in place in its stored table.
 */
package io.realm;

import io.realm.internal.Table;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class RealmObjectSchema {

    private static final Map<Class<?>, RealmFieldType> FIELD_TYPES = new HashMap<Class<?>, RealmFieldType>();
    static {
        FIELD_TYPES.put(int.class, RealmFieldType.INTEGER);
        FIELD_TYPES.put(long.class, RealmFieldType.INTEGER);
        FIELD_TYPES.put(float.class, RealmFieldType.FLOAT);
        FIELD_TYPES.put(double.class, RealmFieldType.DOUBLE);
        FIELD_TYPES.put(String.class, RealmFieldType.STRING);
    }

    private final Table table;

    RealmObjectSchema(Table table) {
        this.table = table;
    }

    /**
     * Adds a column for the field. Primitive fields and the primary key are not nullable; a
     * primary key also gets a search index. Existing rows get the default value.
     */
    public RealmObjectSchema addField(String fieldName, Class<?> fieldType, FieldAttribute... attributes) {
        RealmFieldType type = FIELD_TYPES.get(fieldType);
        if (type == null) {
            throw new IllegalArgumentException("Realm doesn't support this field type: " + fieldType);
        }
        if (hasField(fieldName)) {
            throw new IllegalArgumentException("Field already exists: " + fieldName);
        }
        boolean primaryKey = Arrays.asList(attributes).contains(FieldAttribute.PRIMARY_KEY);
        long columnIndex = table.addColumn(type, fieldName, !fieldType.isPrimitive() && !primaryKey);
        if (primaryKey) {
            table.addSearchIndex(columnIndex);
            table.setPrimaryKey(fieldName);
        }
        return this;
    }

    public boolean hasField(String fieldName) {
        return table.getColumnIndex(fieldName) != -1;
    }

    public RealmObjectSchema renameField(String currentFieldName, String newFieldName) {
        long columnIndex = table.getColumnIndex(currentFieldName);
        if (columnIndex == -1) {
            throw new IllegalArgumentException("Field does not exist: " + currentFieldName);
        }
        table.renameColumn(columnIndex, newFieldName);
        return this;
    }
}
