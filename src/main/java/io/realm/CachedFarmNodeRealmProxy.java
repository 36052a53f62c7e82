/*
 * Binds the CachedFarmNode model to a Realm table named class_CachedFarmNode, which has a
 * non-nullable integer primary key farmNodeId and a nullable string farmNodeName. initTable
 * creates that table when it is absent. validateTable checks an existing table and returns the
 * column indices that each proxy then holds in its columnInfo field. The accessors check that the
 * inherited realm is valid and then read or write the inherited row. The static helpers build
 * managed objects from JSON objects, JSON streams or unmanaged instances, either inserting a row
 * or reusing the row whose key matches, and createDetachedCopy copies a managed row back into a
 * plain object.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Table;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CachedFarmNodeRealmProxy extends com.valsatia.fruittracker.models.CachedFarmNode
    implements RealmObjectProxy, CachedFarmNodeRealmProxyInterface {

    /**
     * Looks up the index of each of the two fields in the given table through getValidColumnIndex.
     * It then hands a map from field name to index to setIndicesMap, so that columns can also be
     * found by name.
     */
    static final class CachedFarmNodeColumnInfo extends ColumnInfo {

        public final long farmNodeIdIndex;
        public final long farmNodeNameIndex;

        CachedFarmNodeColumnInfo(String path, Table table) {
            // The capacity of 2 matches the two fields registered below.
            final Map<String, Long> indicesMap = new HashMap<String, Long>(2);
            this.farmNodeIdIndex = getValidColumnIndex(path, table, "CachedFarmNode", "farmNodeId");
            indicesMap.put("farmNodeId", this.farmNodeIdIndex);
            this.farmNodeNameIndex = getValidColumnIndex(path, table, "CachedFarmNode", "farmNodeName");
            indicesMap.put("farmNodeName", this.farmNodeNameIndex);

            setIndicesMap(indicesMap);
        }
    }

    /**
     * Holds the indices that validateTable built; every accessor reads its column position from
     * here.
     */
    private final CachedFarmNodeColumnInfo columnInfo;
    /**
     * Lists the field names in column order and is returned by getFieldNames. The list is
     * unmodifiable, so callers cannot change this shared static list.
     */
    private static final List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("farmNodeId");
        fieldNames.add("farmNodeName");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    /**
     * The cast expects the CachedFarmNodeColumnInfo built for this class. Any other ColumnInfo
     * subtype throws ClassCastException here.
     */
    CachedFarmNodeRealmProxy(ColumnInfo columnInfo) {
        this.columnInfo = (CachedFarmNodeColumnInfo)columnInfo;
    }

    @Override
    @SuppressWarnings("cast")
    public int realmGet$farmNodeId() {
        // Confirms that the realm is still usable before the row is read, because the row's data
        // lives in the realm's storage.
        realm.checkIfValid();
        // The column stores a long, and narrowing it to int keeps only the low 32 bits, so a
        // stored 4294967297 reads back as 1.
        return (int) row.getLong(columnInfo.farmNodeIdIndex);
    }

    @Override
    public void realmSet$farmNodeId(int value) {
        realm.checkIfValid();
        // The int widens to a long with no loss.
        row.setLong(columnInfo.farmNodeIdIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public String realmGet$farmNodeName() {
        realm.checkIfValid();
        return (java.lang.String) row.getString(columnInfo.farmNodeNameIndex);
    }

    @Override
    public void realmSet$farmNodeName(String value) {
        realm.checkIfValid();
        // Null is stored as a real null, which is allowed because initTable declares this column
        // nullable.
        if (value == null) {
            row.setNull(columnInfo.farmNodeNameIndex);
            return;
        }
        row.setString(columnInfo.farmNodeNameIndex, value);
    }

    /**
     * Creates the table on first use, with farmNodeId as a non-nullable INTEGER and farmNodeName
     * as a nullable STRING. If the table already exists it is returned as it is, and its shape is
     * checked separately by validateTable.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_CachedFarmNode")) {
            Table table = transaction.getTable("class_CachedFarmNode");
            table.addColumn(RealmFieldType.INTEGER, "farmNodeId", false);
            table.addColumn(RealmFieldType.STRING, "farmNodeName", true);
            // validateTable rejects a table that lacks either this search index or the primary key
            // on farmNodeId.
            table.addSearchIndex(table.getColumnIndex("farmNodeId"));
            table.setPrimaryKey("farmNodeId");
            return table;
        }
        return transaction.getTable("class_CachedFarmNode");
    }

    /**
     * Throws RealmMigrationNeededException at the first mismatch and checks in this order: column
     * count, then for each field its presence, type and nullability, plus the primary key and
     * index for farmNodeId. For example, a table with 3 columns fails the count check before
     * anything else is examined.
     */
    public static CachedFarmNodeColumnInfo validateTable(ImplicitTransaction transaction) {
        if (transaction.hasTable("class_CachedFarmNode")) {
            Table table = transaction.getTable("class_CachedFarmNode");
            if (table.getColumnCount() != 2) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 2 but was " + table.getColumnCount());
            }
            Map<String, RealmFieldType> columnTypes = new HashMap<String, RealmFieldType>();
            // Records the name and type of both columns, so the checks below find fields by name
            // rather than by position.
            for (long i = 0; i < 2; i++) {
                columnTypes.put(table.getColumnName(i), table.getColumnType(i));
            }
            // Built before the checks because its constructor resolves each column index, and the
            // nullability checks below depend on those indices.
            final CachedFarmNodeColumnInfo columnInfo = new CachedFarmNodeColumnInfo(transaction.getPath(), table);

            if (!columnTypes.containsKey("farmNodeId")) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'farmNodeId' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
            }
            if (columnTypes.get("farmNodeId") != RealmFieldType.INTEGER) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'farmNodeId' in existing Realm file.");
            }
            // farmNodeId is read and written as a primitive int, so a nullable column is refused.
            if (table.isColumnNullable(columnInfo.farmNodeIdIndex)) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Field 'farmNodeId' does support null values in the existing Realm file. Use corresponding boxed type for field 'farmNodeId' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
            }
            // Compares the table's primary key column with farmNodeId's column. A table whose key
            // is on farmNodeName, or that has no key at all, fails here.
            if (table.getPrimaryKey() != table.getColumnIndex("farmNodeId")) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Primary key not defined for field 'farmNodeId' in existing Realm file. Add @PrimaryKey.");
            }
            if (!table.hasSearchIndex(table.getColumnIndex("farmNodeId"))) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Index not defined for field 'farmNodeId' in existing Realm file. Either set @Index or migrate using io.realm.internal.Table.removeSearchIndex().");
            }
            if (!columnTypes.containsKey("farmNodeName")) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'farmNodeName' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
            }
            if (columnTypes.get("farmNodeName") != RealmFieldType.STRING) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'farmNodeName' in existing Realm file.");
            }
            // This check is the reverse of the one for farmNodeId: farmNodeName must stay
            // nullable, because realmSet$farmNodeName can write null.
            if (!table.isColumnNullable(columnInfo.farmNodeNameIndex)) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Field 'farmNodeName' is required. Either set @Required to field 'farmNodeName' or migrate using io.realm.internal.Table.convertColumnToNullable().");
            }
            return columnInfo;
        } else {
            // A missing table means the schema has no entry for this class at all, and that case
            // is also reported as needing migration.
            throw new RealmMigrationNeededException(transaction.getPath(), "The CachedFarmNode class is missing from the schema for this Realm.");
        }
    }

    /**
     * Returns the same name that initTable and validateTable use.
     */
    public static String getTableName() {
        return "class_CachedFarmNode";
    }

    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    /**
     * When update is true and farmNodeId is non-null, the row with the matching key is reused;
     * otherwise a new object is created. After that, only the fields present in the JSON are
     * written. For example, with update true, {"farmNodeId":7,"farmNodeName":"A"} and an existing
     * row 7, that row is wrapped and its name is set to A.
     */
    @SuppressWarnings("cast")
    public static com.valsatia.fruittracker.models.CachedFarmNode createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        com.valsatia.fruittracker.models.CachedFarmNode obj = null;
        if (update) {
            Table table = realm.getTable(com.valsatia.fruittracker.models.CachedFarmNode.class);
            long pkColumnIndex = table.getPrimaryKey();
            if (!json.isNull("farmNodeId")) {
                // findFirstLong returns -1 when no row has this key, so obj stays null and a new
                // object is created below.
                long rowIndex = table.findFirstLong(pkColumnIndex, json.getLong("farmNodeId"));
                if (rowIndex != -1L) {
                    // Wraps the existing row in a new proxy rather than creating another row.
                    obj = new io.realm.CachedFarmNodeRealmProxy(realm.schema.getColumnInfo(com.valsatia.fruittracker.models.CachedFarmNode.class));
                    obj.realm = realm;
                    obj.row = table.getUncheckedRow(rowIndex);
                }
            }
        }
        if (obj == null) {
            if (json.has("farmNodeId")) {
                if (json.isNull("farmNodeId")) {
                    obj = (io.realm.CachedFarmNodeRealmProxy) realm.createObject(com.valsatia.fruittracker.models.CachedFarmNode.class, null);
                } else {
                    obj = (io.realm.CachedFarmNodeRealmProxy) realm.createObject(com.valsatia.fruittracker.models.CachedFarmNode.class, json.getInt("farmNodeId"));
                }
            } else {
                // When the JSON has no farmNodeId, the object is created without a key value.
                obj = (io.realm.CachedFarmNodeRealmProxy) realm.createObject(com.valsatia.fruittracker.models.CachedFarmNode.class);
            }
        }
        // The key is written even when it was just used to find or create the row, and the value
        // is the same one.
        if (json.has("farmNodeId")) {
            if (json.isNull("farmNodeId")) {
                // A null key is refused because the column holds a non-nullable int.
                throw new IllegalArgumentException("Trying to set non-nullable field farmNodeId to null.");
            } else {
                ((CachedFarmNodeRealmProxyInterface) obj).realmSet$farmNodeId((int) json.getInt("farmNodeId"));
            }
        }
        // An explicit JSON null clears the name, while a missing key leaves the stored value
        // unchanged.
        if (json.has("farmNodeName")) {
            if (json.isNull("farmNodeName")) {
                ((CachedFarmNodeRealmProxyInterface) obj).realmSet$farmNodeName(null);
            } else {
                ((CachedFarmNodeRealmProxyInterface) obj).realmSet$farmNodeName((String) json.getString("farmNodeName"));
            }
        }
        return obj;
    }

    /**
     * Always creates a new object without looking for an existing row, then fills it from the
     * stream in whatever order the keys arrive.
     */
    @SuppressWarnings("cast")
    public static com.valsatia.fruittracker.models.CachedFarmNode createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        com.valsatia.fruittracker.models.CachedFarmNode obj = realm.createObject(com.valsatia.fruittracker.models.CachedFarmNode.class);
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("farmNodeId")) {
                if (reader.peek() == JsonToken.NULL) {
                    // The null token is consumed before the exception is thrown, so the reader has
                    // moved past the value.
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field farmNodeId to null.");
                } else {
                    ((CachedFarmNodeRealmProxyInterface) obj).realmSet$farmNodeId((int) reader.nextInt());
                }
            } else if (name.equals("farmNodeName")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((CachedFarmNodeRealmProxyInterface) obj).realmSet$farmNodeName(null);
                } else {
                    ((CachedFarmNodeRealmProxyInterface) obj).realmSet$farmNodeName((String) reader.nextString());
                }
            } else {
                // Keys that are not recognised are skipped, so extra JSON properties do not stop
                // parsing.
                reader.skipValue();
            }
        }
        // Consumes the closing brace, which leaves the reader positioned after this object for
        // whatever the caller reads next.
        reader.endObject();
        return obj;
    }

    /**
     * An object already managed by a realm with the same path is returned unchanged. Otherwise,
     * when update is true, the row is looked up by farmNodeId: if it is found, it is cached and
     * only its name is overwritten through update; if it is not found, or update is false, copy
     * inserts a new row. For example, with update true and key 12 present, row 12 receives the new
     * name.
     */
    public static com.valsatia.fruittracker.models.CachedFarmNode copyOrUpdate(Realm realm, com.valsatia.fruittracker.models.CachedFarmNode object, boolean update, Map<RealmObject,RealmObjectProxy> cache) {
        // The match is by path, so an object from another Realm instance opened on the same file
        // is also returned as it is.
        if (object.realm != null && object.realm.getPath().equals(realm.getPath())) {
            return object;
        } else {
            com.valsatia.fruittracker.models.CachedFarmNode realmObject = null;
            boolean canUpdate = update;
            if (canUpdate) {
                Table table = realm.getTable(com.valsatia.fruittracker.models.CachedFarmNode.class);
                long pkColumnIndex = table.getPrimaryKey();
                long rowIndex = table.findFirstLong(pkColumnIndex, ((CachedFarmNodeRealmProxyInterface) object).realmGet$farmNodeId());
                if (rowIndex != -1L) {
                    realmObject = new io.realm.CachedFarmNodeRealmProxy(realm.schema.getColumnInfo(com.valsatia.fruittracker.models.CachedFarmNode.class));
                    realmObject.realm = realm;
                    realmObject.row = table.getUncheckedRow(rowIndex);
                    // The source is mapped to this managed object in the cache before update runs.
                    cache.put(object, (RealmObjectProxy) realmObject);
                } else {
                    // No row has this key, so a copy is inserted instead.
                    canUpdate = false;
                }
            }

            if (canUpdate) {
                return update(realm, realmObject, object, cache);
            } else {
                return copy(realm, object, update, cache);
            }
        }
    }

    /**
     * Inserts a new row keyed by the source's farmNodeId and records it in the cache. It then
     * copies both fields from the source.
     */
    public static com.valsatia.fruittracker.models.CachedFarmNode copy(Realm realm, com.valsatia.fruittracker.models.CachedFarmNode newObject, boolean update, Map<RealmObject,RealmObjectProxy> cache) {
        com.valsatia.fruittracker.models.CachedFarmNode realmObject = realm.createObject(com.valsatia.fruittracker.models.CachedFarmNode.class, ((CachedFarmNodeRealmProxyInterface) newObject).realmGet$farmNodeId());
        cache.put(newObject, (RealmObjectProxy) realmObject);
        ((CachedFarmNodeRealmProxyInterface) realmObject).realmSet$farmNodeId(((CachedFarmNodeRealmProxyInterface) newObject).realmGet$farmNodeId());
        ((CachedFarmNodeRealmProxyInterface) realmObject).realmSet$farmNodeName(((CachedFarmNodeRealmProxyInterface) newObject).realmGet$farmNodeName());
        return realmObject;
    }

    /**
     * Copies a managed object into a plain CachedFarmNode up to maxDepth. For example, with
     * maxDepth 0, depth 0 is copied and depth 1 returns null, and a null source also returns null.
     * The cache maps each source to its copy together with the smallest depth at which it was
     * copied.
     */
    public static com.valsatia.fruittracker.models.CachedFarmNode createDetachedCopy(com.valsatia.fruittracker.models.CachedFarmNode realmObject, int currentDepth, int maxDepth, Map<RealmObject, CacheData<RealmObject>> cache) {
        com.valsatia.fruittracker.models.CachedFarmNode standaloneObject;
        if (currentDepth <= maxDepth && realmObject != null) {
            CacheData<RealmObject> cachedObject = cache.get(realmObject);
            if (cachedObject != null) {
                // Reuse cached object or recreate it because it was encountered at a lower depth.
                if (currentDepth >= cachedObject.minDepth) {
                    return (com.valsatia.fruittracker.models.CachedFarmNode) cachedObject.object;
                }
                standaloneObject = (com.valsatia.fruittracker.models.CachedFarmNode) cachedObject.object;
                // For example, an object first copied at depth 3 and now met at depth 1 keeps the
                // same plain object, which is refilled, and its minDepth is lowered to 1.
                cachedObject.minDepth = currentDepth;
            } else {
                standaloneObject = new com.valsatia.fruittracker.models.CachedFarmNode();
                // The copy is registered before its fields are filled, so a later visit to the
                // same source finds it.
                cache.put(realmObject, new RealmObjectProxy.CacheData<RealmObject>(currentDepth, standaloneObject));
            }
            ((CachedFarmNodeRealmProxyInterface) standaloneObject).realmSet$farmNodeId(((CachedFarmNodeRealmProxyInterface) realmObject).realmGet$farmNodeId());
            ((CachedFarmNodeRealmProxyInterface) standaloneObject).realmSet$farmNodeName(((CachedFarmNodeRealmProxyInterface) realmObject).realmGet$farmNodeName());
            return standaloneObject;
        }
        return null;
    }

    /**
     * Overwrites only farmNodeName and leaves the key unchanged, because the row was found by that
     * key.
     */
    static com.valsatia.fruittracker.models.CachedFarmNode update(Realm realm, com.valsatia.fruittracker.models.CachedFarmNode realmObject, com.valsatia.fruittracker.models.CachedFarmNode newObject, Map<RealmObject, RealmObjectProxy> cache) {
        ((CachedFarmNodeRealmProxyInterface) realmObject).realmSet$farmNodeName(((CachedFarmNodeRealmProxyInterface) newObject).realmGet$farmNodeName());
        return realmObject;
    }

    @Override
    public String toString() {
        // When isValid is false, a fixed text is returned instead of reading the row.
        if (!isValid()) {
            return "Invalid object";
        }
        // For example, key 7 with no name prints as CachedFarmNode =
        // [{farmNodeId:7},{farmNodeName:null}].
        StringBuilder stringBuilder = new StringBuilder("CachedFarmNode = [");
        stringBuilder.append("{farmNodeId:");
        stringBuilder.append(realmGet$farmNodeId());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{farmNodeName:");
        stringBuilder.append(realmGet$farmNodeName() != null ? realmGet$farmNodeName() : "null");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * Hashes the same three values that equals compares (realm path, table name and row index), so
     * equal proxies always hash alike.
     */
    @Override
    public int hashCode() {
        String realmName = realm.getPath();
        String tableName = row.getTable().getName();
        long rowIndex = row.getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit index into 32 bits by XOR-ing its high and low halves; for example,
        // index 5 contributes 5.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    /**
     * Two proxies are equal when they share the exact class, realm path, table name and row index,
     * whatever their field values are.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass comparison means a plain CachedFarmNode never equals a proxy.
        if (o == null || getClass() != o.getClass()) return false;

        CachedFarmNodeRealmProxy aCachedFarmNode = (CachedFarmNodeRealmProxy)o;

        String path = realm.getPath();
        String otherPath = aCachedFarmNode.realm.getPath();
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = row.getTable().getName();
        String otherTableName = aCachedFarmNode.row.getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        if (row.getIndex() != aCachedFarmNode.row.getIndex()) return false;

        return true;
    }

}
