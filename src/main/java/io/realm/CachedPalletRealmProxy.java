/*
 * Maps the CachedPallet model onto a four-column storage table with palletId as its indexed
 * primary key. initTable creates that table, and validateTable checks an existing one and returns
 * a CachedPalletColumnInfo. Each proxy instance uses the column indices held in that
 * CachedPalletColumnInfo for every getter and setter. Static helpers build managed objects from a
 * JSONObject, a JsonReader stream or an unmanaged instance (copy, update, copyOrUpdate), while
 * createDetachedCopy builds a plain CachedPallet from a managed one. Every accessor calls
 * realm.checkIfValid and then goes through row, so the inherited realm and row fields must be set
 * before any accessor runs.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import com.valsatia.fruittracker.models.CachedPallet;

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

public class CachedPalletRealmProxy extends CachedPallet
    implements RealmObjectProxy, CachedPalletRealmProxyInterface {

    /**
     * Resolves each field's column position once, so accessors can index the row by number instead
     * of by name; setIndicesMap receives the same four name-to-index pairs.
     */
    static final class CachedPalletColumnInfo extends ColumnInfo {

        public final long palletIdIndex;
        public final long palletLabelIndex;
        public final long eventIdIndex;
        public final long capacityIndex;

        CachedPalletColumnInfo(String path, Table table) {
            // Initial capacity 4 matches the four persisted fields.
            final Map<String, Long> indicesMap = new HashMap<String, Long>(4);
            this.palletIdIndex = getValidColumnIndex(path, table, "CachedPallet", "palletId");
            indicesMap.put("palletId", this.palletIdIndex);

            this.palletLabelIndex = getValidColumnIndex(path, table, "CachedPallet", "palletLabel");
            indicesMap.put("palletLabel", this.palletLabelIndex);

            this.eventIdIndex = getValidColumnIndex(path, table, "CachedPallet", "eventId");
            indicesMap.put("eventId", this.eventIdIndex);

            this.capacityIndex = getValidColumnIndex(path, table, "CachedPallet", "capacity");
            indicesMap.put("capacity", this.capacityIndex);

            setIndicesMap(indicesMap);
        }
    }

    /**
     * The constructor casts the generic ColumnInfo to this type, so passing any other ColumnInfo
     * subclass fails with ClassCastException.
     */
    private final CachedPalletColumnInfo columnInfo;

    CachedPalletRealmProxy(ColumnInfo columnInfo) {
        this.columnInfo = (CachedPalletColumnInfo) columnInfo;
    }

    @Override
    public int realmGet$palletId() {
        realm.checkIfValid();
        // The column is a 64-bit integer and the (int) cast keeps only the low 32 bits, e.g. a
        // stored 4294967297 reads back as 1.
        return (int) row.getLong(columnInfo.palletIdIndex);
    }

    @Override
    public void realmSet$palletId(int value) {
        realm.checkIfValid();
        row.setLong(columnInfo.palletIdIndex, (long) value);
    }

    @Override
    public String realmGet$palletLabel() {
        realm.checkIfValid();
        return row.getString(columnInfo.palletLabelIndex);
    }

    @Override
    public void realmSet$palletLabel(String value) {
        realm.checkIfValid();
        // A null label clears the nullable column instead of storing a string.
        if (value == null) {
            row.setNull(columnInfo.palletLabelIndex);
            return;
        }
        row.setString(columnInfo.palletLabelIndex, value);
    }

    @Override
    public int realmGet$eventId() {
        realm.checkIfValid();
        return (int) row.getLong(columnInfo.eventIdIndex);
    }

    @Override
    public void realmSet$eventId(int value) {
        realm.checkIfValid();
        row.setLong(columnInfo.eventIdIndex, (long) value);
    }

    @Override
    public long realmGet$capacity() {
        realm.checkIfValid();
        // capacity is read and written as a long with no narrowing, unlike palletId and eventId.
        return row.getLong(columnInfo.capacityIndex);
    }

    @Override
    public void realmSet$capacity(long value) {
        realm.checkIfValid();
        row.setLong(columnInfo.capacityIndex, value);
    }

    /**
     * Only a missing table gets columns; an existing table is returned as is without checking its
     * columns, which is validateTable's job. Both the search index and the primary key go on
     * palletId because validateTable requires each of them.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        if(!transaction.hasTable("class_CachedPallet")) {
            Table table = transaction.getTable("class_CachedPallet");
            table.addColumn(RealmFieldType.INTEGER, "palletId", false);
            // palletLabel is the only nullable column (true); the three integer columns are
            // created non-nullable to match primitive fields.
            table.addColumn(RealmFieldType.STRING, "palletLabel", true);
            table.addColumn(RealmFieldType.INTEGER, "eventId", false);
            table.addColumn(RealmFieldType.INTEGER, "capacity", false);
            table.addSearchIndex(table.getColumnIndex("palletId"));
            table.setPrimaryKey("palletId");
            return table;
        }
        return transaction.getTable("class_CachedPallet");
    }

    /**
     * Checks that the table exists and has exactly four columns, then checks each field's
     * presence, type and nullability; palletId must also be the primary key and carry a search
     * index. The first mismatch throws RealmMigrationNeededException with the file path.
     */
    public static CachedPalletColumnInfo validateTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_CachedPallet")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The CachedPallet class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_CachedPallet");
        // A table with a fifth column fails here even if the four expected columns are correct.
        if (table.getColumnCount() != 4) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 4 but was " + table.getColumnCount());
        }
        Map<String, RealmFieldType> columnTypes = new HashMap<String, RealmFieldType>();
        // Reads only columns 0 to 3; the count check above guarantees these are all of them.
        for (long i = 0; i < 4; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        final CachedPalletColumnInfo columnInfo = new CachedPalletColumnInfo(transaction.getPath(), table);

        if (!columnTypes.containsKey("palletId")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'palletId' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("palletId") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'palletId' in existing Realm file.");
        }
        // int and long fields cannot hold null, so their columns must be non-nullable.
        if (table.isColumnNullable(columnInfo.palletIdIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'palletId' does support null values in the existing Realm file. Use corresponding boxed type for field 'palletId' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        if (table.getPrimaryKey() != table.getColumnIndex("palletId")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Primary key not defined for field 'palletId' in existing Realm file. Add @PrimaryKey.");
        }
        if (!table.hasSearchIndex(table.getColumnIndex("palletId"))) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Index not defined for field 'palletId' in existing Realm file. Either set @Index or migrate using io.realm.internal.Table.removeSearchIndex().");
        }
        if (!columnTypes.containsKey("palletLabel")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'palletLabel' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("palletLabel") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'palletLabel' in existing Realm file.");
        }
        // The opposite rule applies to the String field: its column must be nullable.
        if (!table.isColumnNullable(columnInfo.palletLabelIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'palletLabel' is required. Either set @Required to field 'palletLabel' or migrate using io.realm.internal.Table.convertColumnToNullable().");
        }
        if (!columnTypes.containsKey("eventId")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'eventId' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("eventId") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'eventId' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.eventIdIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'eventId' does support null values in the existing Realm file. Use corresponding boxed type for field 'eventId' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        if (!columnTypes.containsKey("capacity")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'capacity' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("capacity") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'long' for field 'capacity' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.capacityIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'capacity' does support null values in the existing Realm file. Use corresponding boxed type for field 'capacity' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        return columnInfo;
    }

    public static String getTableName() {
        return "class_CachedPallet";
    }

    /**
     * The list is unmodifiable, so callers cannot add or remove entries.
     */
    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    /**
     * With update true, an existing row with the same palletId is wrapped in a new proxy;
     * otherwise, or if no row is found, a new object is created, keyed by palletId when the JSON
     * has one. Each field present in the JSON is then written, and absent keys leave the row
     * unchanged. Example: {"palletId":7,"capacity":20} with update true and row 7 existing changes
     * only capacity.
     */
    @SuppressWarnings("cast")
    public static CachedPallet createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        CachedPallet obj = null;
        if (update) {
            Table table = realm.getTable(CachedPallet.class);
            long pkColumnIndex = table.getPrimaryKey();
            // -1 means no match, both when palletId is missing or null in the JSON and when
            // findFirstLong finds no row.
            long rowIndex = -1L;
            if (!json.isNull("palletId")) {
                rowIndex = table.findFirstLong(pkColumnIndex, json.getLong("palletId"));
            }
            if (rowIndex != -1L) {
                // A proxy needs both realm and row set before any accessor, since each accessor
                // checks realm validity and reads through row.
                obj = new CachedPalletRealmProxy(realm.schema.getColumnInfo(CachedPallet.class));
                obj.realm = realm;
                obj.row = table.getUncheckedRow(rowIndex);
            }
        }
        if (obj == null) {
            if (json.has("palletId")) {
                if (json.isNull("palletId")) {
                    obj = (CachedPalletRealmProxy) realm.createObject(CachedPallet.class, null);
                } else {
                    obj = (CachedPalletRealmProxy) realm.createObject(CachedPallet.class, json.getInt("palletId"));
                }
            } else {
                obj = (CachedPalletRealmProxy) realm.createObject(CachedPallet.class);
            }
        }
        // palletId is written again even when the object was just created with that key; for a
        // found row the value equals the existing key.
        if (json.has("palletId")) {
            if (json.isNull("palletId")) {
                throw new IllegalArgumentException("Trying to set non-nullable field palletId to null.");
            } else {
                ((CachedPalletRealmProxyInterface) obj).realmSet$palletId((int) json.getInt("palletId"));
            }
        }
        if (json.has("palletLabel")) {
            if (json.isNull("palletLabel")) {
                ((CachedPalletRealmProxyInterface) obj).realmSet$palletLabel(null);
            } else {
                ((CachedPalletRealmProxyInterface) obj).realmSet$palletLabel((String) json.getString("palletLabel"));
            }
        }
        // The int and long fields reject JSON null; only palletLabel accepts it.
        if (json.has("eventId")) {
            if (json.isNull("eventId")) {
                throw new IllegalArgumentException("Trying to set non-nullable field eventId to null.");
            } else {
                ((CachedPalletRealmProxyInterface) obj).realmSet$eventId((int) json.getInt("eventId"));
            }
        }
        if (json.has("capacity")) {
            if (json.isNull("capacity")) {
                throw new IllegalArgumentException("Trying to set non-nullable field capacity to null.");
            } else {
                ((CachedPalletRealmProxyInterface) obj).realmSet$capacity((long) json.getLong("capacity"));
            }
        }
        return obj;
    }

    public static CachedPallet createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        // The object is created without a key before any token is read. Fields are then set in
        // stream order, and fields absent from the stream are not set.
        CachedPallet obj = realm.createObject(CachedPallet.class);
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("palletId")) {
                if (reader.peek() == JsonToken.NULL) {
                    // The null token is consumed before throwing, so the reader is positioned
                    // after it.
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field palletId to null.");
                } else {
                    ((CachedPalletRealmProxyInterface) obj).realmSet$palletId((int) reader.nextInt());
                }
            } else if (name.equals("palletLabel")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((CachedPalletRealmProxyInterface) obj).realmSet$palletLabel(null);
                } else {
                    ((CachedPalletRealmProxyInterface) obj).realmSet$palletLabel((String) reader.nextString());
                }
            } else if (name.equals("eventId")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field eventId to null.");
                } else {
                    ((CachedPalletRealmProxyInterface) obj).realmSet$eventId((int) reader.nextInt());
                }
            } else if (name.equals("capacity")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field capacity to null.");
                } else {
                    ((CachedPalletRealmProxyInterface) obj).realmSet$capacity((long) reader.nextLong());
                }
            } else {
                // Values under unknown names, including nested objects or arrays, are skipped
                // whole so the loop lands on the next name.
                reader.skipValue();
            }
        }
        reader.endObject();
        return obj;
    }

    /**
     * An object already managed by a realm with the same path is returned unchanged. With update,
     * a row with a matching palletId is wrapped and overwritten by update; otherwise copy inserts
     * a new row. cache maps each source object to its managed counterpart.
     */
    public static CachedPallet copyOrUpdate(Realm realm, CachedPallet object, boolean update, Map<RealmObject,
        RealmObjectProxy> cache) {
        if (object.realm != null && object.realm.getPath().equals(realm.getPath())) {
            return object;
        }
        CachedPallet realmObject = null;
        boolean canUpdate = update;
        if (canUpdate) {
            Table table = realm.getTable(CachedPallet.class);
            long pkColumnIndex = table.getPrimaryKey();
            long rowIndex = table.findFirstLong(pkColumnIndex, ((CachedPalletRealmProxyInterface) object).realmGet$palletId());
            if (rowIndex != -1L) {
                realmObject = new CachedPalletRealmProxy(realm.schema.getColumnInfo(CachedPallet.class));
                realmObject.realm = realm;
                realmObject.row = table.getUncheckedRow(rowIndex);
                cache.put(object, (RealmObjectProxy) realmObject);
            } else {
                // No matching row means nothing to update, so control falls through to copy, which
                // creates the row with the source's key.
                canUpdate = false;
            }
        }
        if (canUpdate) {
            return update(realm, realmObject, object, cache);
        } else {
            return copy(realm, object, update, cache);
        }
    }

    public static CachedPallet copy(Realm realm, CachedPallet newObject, boolean update, Map<RealmObject,
        RealmObjectProxy> cache) {
        // The row is created with palletId as its primary key and registered in cache before the
        // fields are copied, including palletId a second time.
        CachedPallet realmObject = realm.createObject(CachedPallet.class, ((CachedPalletRealmProxyInterface) newObject).realmGet$palletId());
        cache.put(newObject, (RealmObjectProxy) realmObject);
        ((CachedPalletRealmProxyInterface) realmObject).realmSet$palletId(((CachedPalletRealmProxyInterface) newObject).realmGet$palletId());
        ((CachedPalletRealmProxyInterface) realmObject).realmSet$palletLabel(((CachedPalletRealmProxyInterface) newObject).realmGet$palletLabel());
        ((CachedPalletRealmProxyInterface) realmObject).realmSet$eventId(((CachedPalletRealmProxyInterface) newObject).realmGet$eventId());
        ((CachedPalletRealmProxyInterface) realmObject).realmSet$capacity(((CachedPalletRealmProxyInterface) newObject).realmGet$capacity());
        return realmObject;
    }

    /**
     * Builds an unmanaged CachedPallet from a managed one and returns null past maxDepth or for
     * null input. cache stores each copy with the shallowest depth seen so far. A copy reached
     * again at that depth or deeper is reused as is; one reached shallower has its minDepth
     * lowered and its fields refilled. Example: an object cached at depth 2 and reached again at
     * depth 1 gets minDepth 1 and is refilled.
     */
    public static CachedPallet createDetachedCopy(CachedPallet realmObject, int currentDepth, int maxDepth, Map<RealmObject, RealmObjectProxy.CacheData<RealmObject>> cache) {
        CachedPallet standaloneObject;
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        RealmObjectProxy.CacheData<RealmObject> cachedObject = cache.get(realmObject);
        if (cachedObject != null) {
            if (currentDepth >= cachedObject.minDepth) {
                return (CachedPallet) cachedObject.object;
            }
            standaloneObject = (CachedPallet) cachedObject.object;
            cachedObject.minDepth = currentDepth;
        } else {
            standaloneObject = new CachedPallet();
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmObject>(currentDepth, standaloneObject));
        }
        ((CachedPalletRealmProxyInterface) standaloneObject).realmSet$palletId(((CachedPalletRealmProxyInterface) realmObject).realmGet$palletId());
        ((CachedPalletRealmProxyInterface) standaloneObject).realmSet$palletLabel(((CachedPalletRealmProxyInterface) realmObject).realmGet$palletLabel());
        ((CachedPalletRealmProxyInterface) standaloneObject).realmSet$eventId(((CachedPalletRealmProxyInterface) realmObject).realmGet$eventId());
        ((CachedPalletRealmProxyInterface) standaloneObject).realmSet$capacity(((CachedPalletRealmProxyInterface) realmObject).realmGet$capacity());
        return standaloneObject;
    }

    /**
     * Copies every field except palletId, the key that already matches the row found by
     * copyOrUpdate; cache is not read or written here.
     */
    static CachedPallet update(Realm realm, CachedPallet realmObject, CachedPallet newObject, Map<RealmObject, RealmObjectProxy> cache) {
        ((CachedPalletRealmProxyInterface) realmObject).realmSet$palletLabel(((CachedPalletRealmProxyInterface) newObject).realmGet$palletLabel());
        ((CachedPalletRealmProxyInterface) realmObject).realmSet$eventId(((CachedPalletRealmProxyInterface) newObject).realmGet$eventId());
        ((CachedPalletRealmProxyInterface) realmObject).realmSet$capacity(((CachedPalletRealmProxyInterface) newObject).realmGet$capacity());
        return realmObject;
    }

    @Override
    public String toString() {
        // A valid object prints as e.g. CachedPallet =
        // [{palletId:7},{palletLabel:null},{eventId:3},{capacity:20}].
        if (!isValid()) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("CachedPallet = [");
        stringBuilder.append("{palletId:");
        stringBuilder.append(realmGet$palletId());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{palletLabel:");
        stringBuilder.append(realmGet$palletLabel() != null ? realmGet$palletLabel() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{eventId:");
        stringBuilder.append(realmGet$eventId());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{capacity:");
        stringBuilder.append(realmGet$capacity());
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public int hashCode() {
        // The hash is built from the same file path, table name and row index that equals
        // compares, so equal proxies hash alike. The row index is folded to 32 bits by xoring its
        // halves, e.g. index 5 contributes 5.
        String realmName = realm.getPath();
        String tableName = row.getTable().getName();
        long rowIndex = row.getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        // Identity comes from the file path, table name and row index, not from field values, so
        // two proxies on the same row are equal.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CachedPalletRealmProxy aCachedPallet = (CachedPalletRealmProxy)o;

        String path = realm.getPath();
        String otherPath = aCachedPallet.realm.getPath();
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = row.getTable().getName();
        String otherTableName = aCachedPallet.row.getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        if (row.getIndex() != aCachedPallet.row.getIndex()) return false;

        return true;
    }

    /**
     * The entries follow the column order created in initTable.
     */
    private static final List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("palletId");
        fieldNames.add("palletLabel");
        fieldNames.add("eventId");
        fieldNames.add("capacity");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }
}
