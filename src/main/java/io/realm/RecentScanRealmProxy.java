/*
 * Maps the RecentScan model onto a Realm table with four columns: nullable strings for the scan
 * code, its type and the result, and a non-null integer time in milliseconds. initTable creates
 * the table when it is absent. validateTable checks an existing table and returns the column
 * indices that every accessor reads through the columnInfo field. Each accessor checks the owning
 * realm and then reads or writes the current row. The static helpers fill a new managed object
 * from a JSON object, a JSON stream or another RecentScan, or copy a managed one out to a
 * standalone instance.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import com.valsatia.fruittracker.palletmanagement.RecentScan;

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

/**
 * The realm and row fields used throughout are inherited, not assigned here. equals and hashCode
 * build identity from them rather than from field values.
 */
public class RecentScanRealmProxy extends RecentScan
    implements RealmObjectProxy, RecentScanRealmProxyInterface {

    /**
     * Looks up each column's index by name once, so the accessors do not depend on the physical
     * column order of the table. The name-to-index map is also passed to the base class through
     * setIndicesMap.
     */
    static final class RecentScanColumnInfo extends ColumnInfo {

        public final long scanCodeIndex;
        public final long scanCodeTypeIndex;
        public final long scanTimeMillisIndex;
        public final long resultObjectIndex;

        RecentScanColumnInfo(String path, Table table) {
            // The capacity of 4 matches the four columns looked up below.
            Map<String, Long> indicesMap = new HashMap<String, Long>(4);
            this.scanCodeIndex = getValidColumnIndex(path, table, "RecentScan", "scanCode");
            indicesMap.put("scanCode", this.scanCodeIndex);

            this.scanCodeTypeIndex = getValidColumnIndex(path, table, "RecentScan", "scanCodeType");
            indicesMap.put("scanCodeType", this.scanCodeTypeIndex);

            this.scanTimeMillisIndex = getValidColumnIndex(path, table, "RecentScan", "scanTimeMillis");
            indicesMap.put("scanTimeMillis", this.scanTimeMillisIndex);

            this.resultObjectIndex = getValidColumnIndex(path, table, "RecentScan", "resultObject");
            indicesMap.put("resultObject", this.resultObjectIndex);

            setIndicesMap(indicesMap);
        }
    }

    /**
     * Set once by the constructor and read by every accessor to find its column index.
     */
    private final RecentScanColumnInfo columnInfo;

    /**
     * Unmodifiable list of the four persisted field names, in the same order as the columns added
     * in initTable. getFieldNames returns this same instance.
     */
    private static final List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("scanCode");
        fieldNames.add("scanCodeType");
        fieldNames.add("scanTimeMillis");
        fieldNames.add("resultObject");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    RecentScanRealmProxy(ColumnInfo columnInfo) {
        // The cast throws ClassCastException if a ColumnInfo of any other subtype is passed.
        this.columnInfo = (RecentScanColumnInfo) columnInfo;
    }

    @Override
    public String realmGet$scanCode() {
        // Each getter and setter checks the owning realm before touching row, so the row is never
        // read or written if that check throws.
        realm.checkIfValid();
        return (java.lang.String) row.getString(columnInfo.scanCodeIndex);
    }

    @Override
    public void realmSet$scanCode(String value) {
        realm.checkIfValid();
        // A null value is written as a null cell with setNull instead of setString. This relies on
        // the column being nullable, which initTable sets up and validateTable enforces.
        if (value == null) {
            row.setNull(columnInfo.scanCodeIndex);
            return;
        }
        row.setString(columnInfo.scanCodeIndex, (String) value);
    }

    @Override
    public String realmGet$scanCodeType() {
        realm.checkIfValid();
        return (java.lang.String) row.getString(columnInfo.scanCodeTypeIndex);
    }

    @Override
    public void realmSet$scanCodeType(String value) {
        realm.checkIfValid();
        if (value == null) {
            row.setNull(columnInfo.scanCodeTypeIndex);
            return;
        }
        row.setString(columnInfo.scanCodeTypeIndex, (String) value);
    }

    @Override
    public long realmGet$scanTimeMillis() {
        realm.checkIfValid();
        // The column is non-nullable, so there is no null branch here, and the long setter below
        // always writes a value.
        return (long) row.getLong(columnInfo.scanTimeMillisIndex);
    }

    @Override
    public void realmSet$scanTimeMillis(long value) {
        realm.checkIfValid();
        row.setLong(columnInfo.scanTimeMillisIndex, (long) value);
    }

    @Override
    public String realmGet$resultObject() {
        realm.checkIfValid();
        return (java.lang.String) row.getString(columnInfo.resultObjectIndex);
    }

    @Override
    public void realmSet$resultObject(String value) {
        realm.checkIfValid();
        // Same null handling as scanCode, because resultObject is also a nullable string column.
        if (value == null) {
            row.setNull(columnInfo.resultObjectIndex);
            return;
        }
        row.setString(columnInfo.resultObjectIndex, (String) value);
    }

    public static Table initTable(ImplicitTransaction transaction) {
        // Creates the table and its four columns only when the table is missing. An existing table
        // is returned as is, with no schema checks; those are left to validateTable. The third
        // addColumn argument sets nullability: true for the three strings, false for
        // scanTimeMillis.
        if (!transaction.hasTable("class_RecentScan")) {
            Table table = transaction.getTable("class_RecentScan");
            table.addColumn(RealmFieldType.STRING, "scanCode", true);
            table.addColumn(RealmFieldType.STRING, "scanCodeType", true);
            table.addColumn(RealmFieldType.INTEGER, "scanTimeMillis", false);
            table.addColumn(RealmFieldType.STRING, "resultObject", true);
            table.setPrimaryKey("");
            return table;
        }
        return transaction.getTable("class_RecentScan");
    }

    public static RecentScanColumnInfo validateTable(ImplicitTransaction transaction) {
        // Checks run in a fixed order, and the first mismatch throws RealmMigrationNeededException
        // carrying the realm path. The order is: table presence, exact column count, then each
        // field's presence, type and nullability.
        if (!transaction.hasTable("class_RecentScan")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The RecentScan class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_RecentScan");
        // Exactly 4 columns are required, so a table with one extra column fails here even if the
        // four expected ones are correct.
        if (table.getColumnCount() != 4) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 4 but was " + table.getColumnCount());
        }
        // Name-to-type map of all four columns, so each field below is checked by name regardless
        // of its position.
        Map<String, RealmFieldType> columnTypes = new HashMap<String, RealmFieldType>();
        for (long i = 0; i < 4; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        // Built before the per-field checks because the nullability checks below need its indices.
        final RecentScanColumnInfo columnInfo = new RecentScanColumnInfo(transaction.getPath(), table);

        if (!columnTypes.containsKey("scanCode")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'scanCode' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("scanCode") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'scanCode' in existing Realm file.");
        }
        // String fields must be nullable, matching the true flag given to them in initTable.
        if (!table.isColumnNullable(columnInfo.scanCodeIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'scanCode' is required. Either set @Required to field 'scanCode' or migrate using io.realm.internal.Table.convertColumnToNullable().");
        }
        if (!columnTypes.containsKey("scanCodeType")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'scanCodeType' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("scanCodeType") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'scanCodeType' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.scanCodeTypeIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'scanCodeType' is required. Either set @Required to field 'scanCodeType' or migrate using io.realm.internal.Table.convertColumnToNullable().");
        }
        if (!columnTypes.containsKey("scanTimeMillis")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'scanTimeMillis' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("scanTimeMillis") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'long' for field 'scanTimeMillis' in existing Realm file.");
        }
        // The reverse rule applies to the primitive long: its column must not be nullable, since a
        // Java long cannot hold null.
        if (table.isColumnNullable(columnInfo.scanTimeMillisIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'scanTimeMillis' does support null values in the existing Realm file. Use corresponding boxed type for field 'scanTimeMillis' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        if (!columnTypes.containsKey("resultObject")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'resultObject' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("resultObject") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'resultObject' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.resultObjectIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'resultObject' is required. Either set @Required to field 'resultObject' or migrate using io.realm.internal.Table.convertColumnToNullable().");
        }
        // Reached only when all four fields pass, and the caller receives the resolved indices.
        return columnInfo;
    }

    public static String getTableName() {
        return "class_RecentScan";
    }

    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    @SuppressWarnings("cast")
    public static RecentScan createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        // A new managed object is created first. Only keys present in json are then written;
        // absent keys leave those columns unwritten, and an explicit JSON null stores a null
        // string.
        RecentScan obj = realm.createObject(RecentScan.class);
        if (json.has("scanCode")) {
            if (json.isNull("scanCode")) {
                ((RecentScanRealmProxyInterface) obj).realmSet$scanCode(null);
            } else {
                ((RecentScanRealmProxyInterface) obj).realmSet$scanCode((String) json.getString("scanCode"));
            }
        }
        if (json.has("scanCodeType")) {
            if (json.isNull("scanCodeType")) {
                ((RecentScanRealmProxyInterface) obj).realmSet$scanCodeType(null);
            } else {
                ((RecentScanRealmProxyInterface) obj).realmSet$scanCodeType((String) json.getString("scanCodeType"));
            }
        }
        if (json.has("scanTimeMillis")) {
            if (json.isNull("scanTimeMillis")) {
                // scanTimeMillis is a primitive column, so an explicit JSON null is rejected with
                // IllegalArgumentException instead of being stored. At that point the object from
                // createObject already exists.
                throw new IllegalArgumentException("Trying to set non-nullable field scanTimeMillis to null.");
            } else {
                ((RecentScanRealmProxyInterface) obj).realmSet$scanTimeMillis((long) json.getLong("scanTimeMillis"));
            }
        }
        if (json.has("resultObject")) {
            if (json.isNull("resultObject")) {
                ((RecentScanRealmProxyInterface) obj).realmSet$resultObject(null);
            } else {
                ((RecentScanRealmProxyInterface) obj).realmSet$resultObject((String) json.getString("resultObject"));
            }
        }
        return obj;
    }

    @SuppressWarnings("cast")
    public static RecentScan createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        RecentScan obj = realm.createObject(RecentScan.class);
        // Reads exactly one JSON object. beginObject and endObject bracket the loop, and each
        // iteration consumes one name and its value so the reader is positioned on the next name.
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("scanCode")) {
                // A JSON null must be consumed with skipValue before the loop continues, because
                // peek alone does not advance the reader.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((RecentScanRealmProxyInterface) obj).realmSet$scanCode(null);
                } else {
                    ((RecentScanRealmProxyInterface) obj).realmSet$scanCode((String) reader.nextString());
                }
            } else if (name.equals("scanCodeType")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((RecentScanRealmProxyInterface) obj).realmSet$scanCodeType(null);
                } else {
                    ((RecentScanRealmProxyInterface) obj).realmSet$scanCodeType((String) reader.nextString());
                }
            } else if (name.equals("scanTimeMillis")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    // The null token is consumed first, and then the non-nullable long field
                    // rejects it.
                    throw new IllegalArgumentException("Trying to set non-nullable field scanTimeMillis to null.");
                } else {
                    ((RecentScanRealmProxyInterface) obj).realmSet$scanTimeMillis((long) reader.nextLong());
                }
            } else if (name.equals("resultObject")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((RecentScanRealmProxyInterface) obj).realmSet$resultObject(null);
                } else {
                    ((RecentScanRealmProxyInterface) obj).realmSet$resultObject((String) reader.nextString());
                }
            } else {
                // For an unknown key, its whole value is skipped, including nested objects or
                // arrays. Extra JSON fields are therefore ignored rather than breaking the parse.
                reader.skipValue();
            }
        }
        reader.endObject();
        return obj;
    }

    public static RecentScan copyOrUpdate(Realm realm, RecentScan object, boolean update, Map<RealmObject, RealmObjectProxy> cache) {
        // An object already managed by a realm at the same path is returned unchanged. A
        // standalone object (realm null) or one from another realm file is copied into this realm.
        if (object.realm != null && object.realm.getPath().equals(realm.getPath())) {
            return object;
        }
        return copy(realm, object, update, cache);
    }

    public static RecentScan copy(Realm realm, RecentScan newObject, boolean update, Map<RealmObject, RealmObjectProxy> cache) {
        RecentScan realmObject = realm.createObject(RecentScan.class);
        // The source is mapped to its new managed copy before any field is copied, so callers
        // sharing the cache can find the copy. The four fields are then copied one by one through
        // the proxy interface.
        cache.put(newObject, (RealmObjectProxy) realmObject);
        ((RecentScanRealmProxyInterface) realmObject).realmSet$scanCode(((RecentScanRealmProxyInterface) newObject).realmGet$scanCode());
        ((RecentScanRealmProxyInterface) realmObject).realmSet$scanCodeType(((RecentScanRealmProxyInterface) newObject).realmGet$scanCodeType());
        ((RecentScanRealmProxyInterface) realmObject).realmSet$scanTimeMillis(((RecentScanRealmProxyInterface) newObject).realmGet$scanTimeMillis());
        ((RecentScanRealmProxyInterface) realmObject).realmSet$resultObject(((RecentScanRealmProxyInterface) newObject).realmGet$resultObject());
        return realmObject;
    }

    public static RecentScan createDetachedCopy(RecentScan realmObject, int currentDepth, int maxDepth, Map<RealmObject, RealmObjectProxy.CacheData<RealmObject>> cache) {
        // Any depth past maxDepth yields null. For example, with maxDepth 0 only the top object at
        // depth 0 is copied.
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        RecentScan standaloneObject;
        // The cache maps each managed object to its standalone copy and the smallest depth at
        // which that copy was made.
        RealmObjectProxy.CacheData<RealmObject> cachedObject = cache.get(realmObject);
        if (cachedObject != null) {
            // A copy already made at this depth or a shallower one is reused as is. For example,
            // an object cached at minDepth 1 and met again at depth 2 returns the same instance.
            if (currentDepth >= cachedObject.minDepth) {
                return (RecentScan) cachedObject.object;
            }
            // When the object is met at a shallower depth than before, the existing copy is
            // reused, its minDepth is lowered and its fields are written again. The instance stays
            // shared by every reference.
            standaloneObject = (RecentScan) cachedObject.object;
            cachedObject.minDepth = currentDepth;
        } else {
            standaloneObject = new RecentScan();
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmObject>(currentDepth, standaloneObject));
        }
        ((RecentScanRealmProxyInterface) standaloneObject).realmSet$scanCode(((RecentScanRealmProxyInterface) realmObject).realmGet$scanCode());
        ((RecentScanRealmProxyInterface) standaloneObject).realmSet$scanCodeType(((RecentScanRealmProxyInterface) realmObject).realmGet$scanCodeType());
        ((RecentScanRealmProxyInterface) standaloneObject).realmSet$scanTimeMillis(((RecentScanRealmProxyInterface) realmObject).realmGet$scanTimeMillis());
        ((RecentScanRealmProxyInterface) standaloneObject).realmSet$resultObject(((RecentScanRealmProxyInterface) realmObject).realmGet$resultObject());
        return standaloneObject;
    }

    @Override
    public String toString() {
        // An object that fails isValid prints as "Invalid object" without reading any field.
        if (!isValid()) {
            return "Invalid object";
        }
        // Example output: RecentScan =
        // [{scanCode:A1},{scanCodeType:null},{scanTimeMillis:5},{resultObject:null}]. Null strings
        // print as the word null.
        StringBuilder stringBuilder = new StringBuilder("RecentScan = [");
        stringBuilder.append("{scanCode:");
        stringBuilder.append(realmGet$scanCode() != null ? realmGet$scanCode() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{scanCodeType:");
        stringBuilder.append(realmGet$scanCodeType() != null ? realmGet$scanCodeType() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{scanTimeMillis:");
        stringBuilder.append(realmGet$scanTimeMillis());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{resultObject:");
        stringBuilder.append(realmGet$resultObject() != null ? realmGet$resultObject() : "null");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public int hashCode() {
        // The hash combines the realm file path, table name and row index, the same three values
        // equals compares, so equal proxies hash alike.
        String realmName = realm.getPath();
        String tableName = row.getTable().getName();
        long rowIndex = row.getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit index into an int by XORing its high and low halves. For row 5 the high
        // half is 0, so 5 is added after the multiply by 31.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires the exact same proxy class, so a standalone RecentScan never equals a managed
        // one.
        if (o == null || getClass() != o.getClass()) return false;

        RecentScanRealmProxy aRecentScan = (RecentScanRealmProxy)o;

        // Paths and table names are compared null-safely, and two nulls count as a match.
        String path = realm.getPath();
        String otherPath = aRecentScan.realm.getPath();
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = row.getTable().getName();
        String otherTableName = aRecentScan.row.getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // The same file, table and row index mean the same stored record. Field values are never
        // compared.
        if (row.getIndex() != aRecentScan.row.getIndex()) return false;

        return true;
    }

}
