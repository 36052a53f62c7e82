/*
 * Maps the CachedMaster model onto the Realm table "class_CachedMaster", with nine columns keyed
 * by the string scanCode. initTable creates the table and validateTable checks an existing one,
 * returning a CachedMasterColumnInfo whose column indices each proxy instance reuses in its
 * realmGet$/realmSet$ accessors. The static factories build or update managed rows from a
 * JSONObject, a streaming JsonReader or a standalone CachedMaster, and createDetachedCopy copies
 * managed data back out into a plain object. Every accessor checks the owning Realm first and then
 * reads or writes the bound row directly, so a proxy needs its realm and row set before any field
 * is used.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import com.valsatia.fruittracker.models.CachedMaster;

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

@SuppressWarnings("all")
public class CachedMasterRealmProxy extends CachedMaster
    implements RealmObjectProxy, CachedMasterRealmProxyInterface {

    /**
     * Holds the column position of each of the nine fields, looked up by name once so the
     * accessors can work by index.
     */
    static final class CachedMasterColumnInfo extends ColumnInfo {

        /**
         * Each index is assigned once in the constructor from getValidColumnIndex and is then used
         * unchanged by every getter and setter of proxies sharing this info.
         */
        public final long scanCodeIndex;
        public final long orgIdIndex;
        public final long eventIdIndex;
        public final long farmNodeIdIndex;
        public final long packedTimestampIndex;
        public final long contactIdIndex;
        public final long palletIdIndex;
        public final long syncStatusIndex;
        public final long syncMessageIndex;

        CachedMasterColumnInfo(String path, Table table) {
            // Sized for the nine columns; it maps each field name to the same index stored in the
            // matching field, so lookups by name and by field agree.
            final Map<String, Long> indicesMap = new HashMap<String, Long>(9);
            this.scanCodeIndex = getValidColumnIndex(path, table, "CachedMaster", "scanCode");
            indicesMap.put("scanCode", this.scanCodeIndex);
            this.orgIdIndex = getValidColumnIndex(path, table, "CachedMaster", "orgId");
            indicesMap.put("orgId", this.orgIdIndex);
            this.eventIdIndex = getValidColumnIndex(path, table, "CachedMaster", "eventId");
            indicesMap.put("eventId", this.eventIdIndex);
            this.farmNodeIdIndex = getValidColumnIndex(path, table, "CachedMaster", "farmNodeId");
            indicesMap.put("farmNodeId", this.farmNodeIdIndex);
            this.packedTimestampIndex = getValidColumnIndex(path, table, "CachedMaster", "packedTimestamp");
            indicesMap.put("packedTimestamp", this.packedTimestampIndex);
            this.contactIdIndex = getValidColumnIndex(path, table, "CachedMaster", "contactId");
            indicesMap.put("contactId", this.contactIdIndex);
            this.palletIdIndex = getValidColumnIndex(path, table, "CachedMaster", "palletId");
            indicesMap.put("palletId", this.palletIdIndex);
            this.syncStatusIndex = getValidColumnIndex(path, table, "CachedMaster", "syncStatus");
            indicesMap.put("syncStatus", this.syncStatusIndex);
            this.syncMessageIndex = getValidColumnIndex(path, table, "CachedMaster", "syncMessage");
            indicesMap.put("syncMessage", this.syncMessageIndex);

            // The name-to-index map is handed to the ColumnInfo base so code that looks columns up
            // by field name gets the same positions.
            setIndicesMap(indicesMap);
        }
    }

    /**
     * Shared column indices for this proxy, taken from the schema's info for CachedMaster in each
     * factory below.
     */
    private final CachedMasterColumnInfo columnInfo;

    /**
     * Field names in the same order as the columns added in initTable and resolved in
     * CachedMasterColumnInfo.
     */
    private static final List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("scanCode");
        fieldNames.add("orgId");
        fieldNames.add("eventId");
        fieldNames.add("farmNodeId");
        fieldNames.add("packedTimestamp");
        fieldNames.add("contactId");
        fieldNames.add("palletId");
        fieldNames.add("syncStatus");
        fieldNames.add("syncMessage");
        // Wrapped as unmodifiable so callers of getFieldNames cannot change the shared list.
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    /**
     * The cast requires a CachedMasterColumnInfo; info built for another class would fail here
     * with ClassCastException.
     */
    CachedMasterRealmProxy(ColumnInfo columnInfo) {
        this.columnInfo = (CachedMasterColumnInfo) columnInfo;
    }

    @Override
    @SuppressWarnings("cast")
    public String realmGet$scanCode() {
        // The Realm check runs before any row access, so reading a field through a closed or
        // invalid Realm fails here rather than inside the row.
        realm.checkIfValid();
        return (java.lang.String) row.getString(columnInfo.scanCodeIndex);
    }

    @Override
    public void realmSet$scanCode(String value) {
        // Writes go through the same Realm check as reads before the row is touched.
        realm.checkIfValid();
        // Primary Key
        if (value == null) {
            // scanCode is the primary key column and was created non-nullable, so null is refused
            // before it reaches the row.
            throw new IllegalArgumentException("Trying to set non-nullable field scanCode to null.");
        }
        row.setString(columnInfo.scanCodeIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public long realmGet$orgId() {
        realm.checkIfValid();
        // The INTEGER column holds a long, so the value is returned as stored with no range
        // change.
        return (long) row.getLong(columnInfo.orgIdIndex);
    }

    @Override
    public void realmSet$orgId(long value) {
        realm.checkIfValid();
        // Long columns are non-nullable, and a primitive parameter cannot carry null, so no null
        // branch is needed here.
        row.setLong(columnInfo.orgIdIndex, (long) value);
    }

    @Override
    @SuppressWarnings("cast")
    public long realmGet$eventId() {
        realm.checkIfValid();
        return (long) row.getLong(columnInfo.eventIdIndex);
    }

    @Override
    public void realmSet$eventId(long value) {
        realm.checkIfValid();
        row.setLong(columnInfo.eventIdIndex, (long) value);
    }

    @Override
    @SuppressWarnings("cast")
    public long realmGet$farmNodeId() {
        realm.checkIfValid();
        return (long) row.getLong(columnInfo.farmNodeIdIndex);
    }

    @Override
    public void realmSet$farmNodeId(long value) {
        realm.checkIfValid();
        row.setLong(columnInfo.farmNodeIdIndex, (long) value);
    }

    @Override
    @SuppressWarnings("cast")
    public long realmGet$packedTimestamp() {
        realm.checkIfValid();
        return (long) row.getLong(columnInfo.packedTimestampIndex);
    }

    @Override
    public void realmSet$packedTimestamp(long value) {
        realm.checkIfValid();
        row.setLong(columnInfo.packedTimestampIndex, (long) value);
    }

    @Override
    @SuppressWarnings("cast")
    public long realmGet$contactId() {
        realm.checkIfValid();
        return (long) row.getLong(columnInfo.contactIdIndex);
    }

    @Override
    public void realmSet$contactId(long value) {
        realm.checkIfValid();
        row.setLong(columnInfo.contactIdIndex, (long) value);
    }

    @Override
    @SuppressWarnings("cast")
    public long realmGet$palletId() {
        realm.checkIfValid();
        return (long) row.getLong(columnInfo.palletIdIndex);
    }

    @Override
    public void realmSet$palletId(long value) {
        realm.checkIfValid();
        row.setLong(columnInfo.palletIdIndex, (long) value);
    }

    @Override
    @SuppressWarnings("cast")
    public String realmGet$syncStatus() {
        realm.checkIfValid();
        return (java.lang.String) row.getString(columnInfo.syncStatusIndex);
    }

    @Override
    public void realmSet$syncStatus(String value) {
        realm.checkIfValid();
        // syncStatus was created nullable, so null is stored as a real null cell instead of being
        // rejected.
        if (value == null) {
            row.setNull(columnInfo.syncStatusIndex);
            return;
        }
        row.setString(columnInfo.syncStatusIndex, (String) value);
    }

    @Override
    @SuppressWarnings("cast")
    public String realmGet$syncMessage() {
        realm.checkIfValid();
        return (java.lang.String) row.getString(columnInfo.syncMessageIndex);
    }

    @Override
    public void realmSet$syncMessage(String value) {
        realm.checkIfValid();
        // Same nullable handling as syncStatus: a null message clears the cell and returns early.
        if (value == null) {
            row.setNull(columnInfo.syncMessageIndex);
            return;
        }
        row.setString(columnInfo.syncMessageIndex, (String) value);
    }

    /**
     * Creates the table and its columns only when absent; an existing table is returned untouched,
     * with no check that it matches this layout.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_CachedMaster")) {
            Table table = transaction.getTable("class_CachedMaster");
            // The third argument is the nullable flag: false for scanCode and the six longs, true
            // only for the two sync strings.
            table.addColumn(RealmFieldType.STRING, "scanCode", false);
            table.addColumn(RealmFieldType.INTEGER, "orgId", false);
            table.addColumn(RealmFieldType.INTEGER, "eventId", false);
            table.addColumn(RealmFieldType.INTEGER, "farmNodeId", false);
            table.addColumn(RealmFieldType.INTEGER, "packedTimestamp", false);
            table.addColumn(RealmFieldType.INTEGER, "contactId", false);
            table.addColumn(RealmFieldType.INTEGER, "palletId", false);
            table.addColumn(RealmFieldType.STRING, "syncStatus", true);
            table.addColumn(RealmFieldType.STRING, "syncMessage", true);
            // The search index is added before the column is made primary key, and validateTable
            // later requires both on scanCode.
            table.addSearchIndex(table.getColumnIndex("scanCode"));
            table.setPrimaryKey("scanCode");
            return table;
        }
        return transaction.getTable("class_CachedMaster");
    }

    /**
     * Checks an existing table against this model and throws RealmMigrationNeededException at the
     * first mismatch, returning the resolved column info only if all nine fields pass.
     */
    public static CachedMasterColumnInfo validateTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_CachedMaster")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The CachedMaster class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_CachedMaster");
        // The count must be exactly 9; a table with an extra or missing column is rejected here
        // before any per-field check.
        if (table.getColumnCount() != 9) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 9 but was " + table.getColumnCount());
        }
        Map<String, RealmFieldType> columnTypes = new HashMap<String, RealmFieldType>();
        // Builds a name-to-type map over columns 0 to 8 so each field below can be found and
        // type-checked by name regardless of column order.
        for (long i = 0; i < 9; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        // The column info is resolved before the per-field checks because the nullability checks
        // below read their column positions from it.
        final CachedMasterColumnInfo columnInfo = new CachedMasterColumnInfo(transaction.getPath(), table);

        if (!columnTypes.containsKey("scanCode")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'scanCode' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("scanCode") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'scanCode' in existing Realm file.");
        }
        // For scanCode nullability is refused, the primary key must be this column and the search
        // index must exist, matching what initTable sets up.
        if (table.isColumnNullable(columnInfo.scanCodeIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'scanCode' does support null values in the existing Realm file. Remove @Required or @PrimaryKey from field 'scanCode' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        if (table.getPrimaryKey() != table.getColumnIndex("scanCode")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Primary key not defined for field 'scanCode' in existing Realm file. Add @PrimaryKey.");
        }
        if (!table.hasSearchIndex(table.getColumnIndex("scanCode"))) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Index not defined for field 'scanCode' in existing Realm file. Either set @Index or migrate using io.realm.internal.Table.removeSearchIndex().");
        }
        if (!columnTypes.containsKey("orgId")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'orgId' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("orgId") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'long' for field 'orgId' in existing Realm file.");
        }
        // Each long field must be INTEGER and non-nullable, the same rule repeated for orgId
        // through palletId.
        if (table.isColumnNullable(columnInfo.orgIdIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'orgId' does support null values in the existing Realm file. Use corresponding boxed type for field 'orgId' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        if (!columnTypes.containsKey("eventId")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'eventId' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("eventId") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'long' for field 'eventId' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.eventIdIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'eventId' does support null values in the existing Realm file. Use corresponding boxed type for field 'eventId' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        if (!columnTypes.containsKey("farmNodeId")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'farmNodeId' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("farmNodeId") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'long' for field 'farmNodeId' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.farmNodeIdIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'farmNodeId' does support null values in the existing Realm file. Use corresponding boxed type for field 'farmNodeId' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        if (!columnTypes.containsKey("packedTimestamp")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'packedTimestamp' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("packedTimestamp") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'long' for field 'packedTimestamp' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.packedTimestampIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'packedTimestamp' does support null values in the existing Realm file. Use corresponding boxed type for field 'packedTimestamp' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        if (!columnTypes.containsKey("contactId")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'contactId' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("contactId") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'long' for field 'contactId' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.contactIdIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'contactId' does support null values in the existing Realm file. Use corresponding boxed type for field 'contactId' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        if (!columnTypes.containsKey("palletId")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'palletId' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("palletId") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'long' for field 'palletId' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.palletIdIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'palletId' does support null values in the existing Realm file. Use corresponding boxed type for field 'palletId' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        if (!columnTypes.containsKey("syncStatus")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'syncStatus' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("syncStatus") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'syncStatus' in existing Realm file.");
        }
        // The two sync strings are checked the other way round: their columns must be nullable,
        // matching the setters that store null.
        if (!table.isColumnNullable(columnInfo.syncStatusIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'syncStatus' is required. Either set @Required to field 'syncStatus' or migrate using io.realm.internal.Table.convertColumnToNullable().");
        }
        if (!columnTypes.containsKey("syncMessage")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'syncMessage' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("syncMessage") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'syncMessage' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.syncMessageIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'syncMessage' is required. Either set @Required to field 'syncMessage' or migrate using io.realm.internal.Table.convertColumnToNullable().");
        }
        // Reached only when all nine fields have the expected name, type and nullability.
        return columnInfo;
    }

    /**
     * Same table name that initTable and validateTable use.
     */
    public static String getTableName() {
        return "class_CachedMaster";
    }

    /**
     * Returns the shared unmodifiable list, so every call gives the same instance.
     */
    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    /**
     * Applies a JSONObject to a managed CachedMaster: with update set it reuses the row whose
     * scanCode matches, otherwise it creates a row, then writes each key that is present and
     * leaves absent fields as they are.
     */
    @SuppressWarnings("cast")
    public static CachedMaster createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        CachedMaster obj = null;
        // Looking for an existing row only happens in update mode and only when the JSON carries a
        // non-null scanCode.
        if (update) {
            Table table = realm.getTable(CachedMaster.class);
            long pkColumnIndex = table.getPrimaryKey();
            if (!json.isNull("scanCode")) {
                long rowIndex = table.findFirstString(pkColumnIndex, json.getString("scanCode"));
                // findFirstString returns -1 when no row has this key; in that case obj stays null
                // and a new row is created below.
                if (rowIndex != -1L) {
                    // A proxy for the found row is built by hand from the schema's column info and
                    // bound to the realm and row before any field is set.
                    obj = new CachedMasterRealmProxy(realm.schema.getColumnInfo(CachedMaster.class));
                    obj.realm = realm;
                    obj.row = table.getUncheckedRow(rowIndex);
                }
            }
        }
        // Reached when update is false, when scanCode is null or absent, or when no row matched;
        // the new row gets the JSON key as its primary key when one is given.
        if (obj == null) {
            if (json.has("scanCode")) {
                if (json.isNull("scanCode")) {
                    obj = (CachedMasterRealmProxy) realm.createObject(CachedMaster.class, null);
                } else {
                    obj = (CachedMasterRealmProxy) realm.createObject(CachedMaster.class, json.getString("scanCode"));
                }
            } else {
                obj = (CachedMasterRealmProxy) realm.createObject(CachedMaster.class);
            }
        }
        // The key is written again even on a found or newly keyed row, so it ends up equal to the
        // JSON value; a null here reaches realmSet$scanCode, which throws.
        if (json.has("scanCode")) {
            if (json.isNull("scanCode")) {
                ((CachedMasterRealmProxyInterface) obj).realmSet$scanCode(null);
            } else {
                ((CachedMasterRealmProxyInterface) obj).realmSet$scanCode((String) json.getString("scanCode"));
            }
        }
        // A key with JSON null for a long field throws; fields set earlier in this method stay
        // written on obj when that happens.
        if (json.has("orgId")) {
            if (json.isNull("orgId")) {
                throw new IllegalArgumentException("Trying to set non-nullable field orgId to null.");
            } else {
                ((CachedMasterRealmProxyInterface) obj).realmSet$orgId((long) json.getLong("orgId"));
            }
        }
        if (json.has("eventId")) {
            if (json.isNull("eventId")) {
                throw new IllegalArgumentException("Trying to set non-nullable field eventId to null.");
            } else {
                ((CachedMasterRealmProxyInterface) obj).realmSet$eventId((long) json.getLong("eventId"));
            }
        }
        if (json.has("farmNodeId")) {
            if (json.isNull("farmNodeId")) {
                throw new IllegalArgumentException("Trying to set non-nullable field farmNodeId to null.");
            } else {
                ((CachedMasterRealmProxyInterface) obj).realmSet$farmNodeId((long) json.getLong("farmNodeId"));
            }
        }
        if (json.has("packedTimestamp")) {
            if (json.isNull("packedTimestamp")) {
                throw new IllegalArgumentException("Trying to set non-nullable field packedTimestamp to null.");
            } else {
                ((CachedMasterRealmProxyInterface) obj).realmSet$packedTimestamp((long) json.getLong("packedTimestamp"));
            }
        }
        if (json.has("contactId")) {
            if (json.isNull("contactId")) {
                throw new IllegalArgumentException("Trying to set non-nullable field contactId to null.");
            } else {
                ((CachedMasterRealmProxyInterface) obj).realmSet$contactId((long) json.getLong("contactId"));
            }
        }
        if (json.has("palletId")) {
            if (json.isNull("palletId")) {
                throw new IllegalArgumentException("Trying to set non-nullable field palletId to null.");
            } else {
                ((CachedMasterRealmProxyInterface) obj).realmSet$palletId((long) json.getLong("palletId"));
            }
        }
        // For the nullable strings a JSON null clears the column rather than throwing, for example
        // {"syncStatus":null} leaves syncStatus null.
        if (json.has("syncStatus")) {
            if (json.isNull("syncStatus")) {
                ((CachedMasterRealmProxyInterface) obj).realmSet$syncStatus(null);
            } else {
                ((CachedMasterRealmProxyInterface) obj).realmSet$syncStatus((String) json.getString("syncStatus"));
            }
        }
        if (json.has("syncMessage")) {
            if (json.isNull("syncMessage")) {
                ((CachedMasterRealmProxyInterface) obj).realmSet$syncMessage(null);
            } else {
                ((CachedMasterRealmProxyInterface) obj).realmSet$syncMessage((String) json.getString("syncMessage"));
            }
        }
        // The result is always a managed proxy, either the found row or the one created above.
        return obj;
    }

    /**
     * Builds a new managed row from a streamed JSON object, applying keys in the order they arrive
     * and ignoring unknown names.
     */
    public static CachedMaster createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        // The row is created without a primary key argument; scanCode is set only if the stream
        // contains it.
        CachedMaster obj = realm.createObject(CachedMaster.class);
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("scanCode")) {
                // A null token is consumed with skipValue before any other handling so the reader
                // stays positioned on the next name.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((CachedMasterRealmProxyInterface) obj).realmSet$scanCode(null);
                } else {
                    ((CachedMasterRealmProxyInterface) obj).realmSet$scanCode((String) reader.nextString());
                }
            } else if (name.equals("orgId")) {
                if (reader.peek() == JsonToken.NULL) {
                    // The null is skipped first and the exception follows, so the reader has moved
                    // past the value when the caller sees the throw.
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field orgId to null.");
                } else {
                    ((CachedMasterRealmProxyInterface) obj).realmSet$orgId((long) reader.nextLong());
                }
            } else if (name.equals("eventId")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field eventId to null.");
                } else {
                    ((CachedMasterRealmProxyInterface) obj).realmSet$eventId((long) reader.nextLong());
                }
            } else if (name.equals("farmNodeId")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field farmNodeId to null.");
                } else {
                    ((CachedMasterRealmProxyInterface) obj).realmSet$farmNodeId((long) reader.nextLong());
                }
            } else if (name.equals("packedTimestamp")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field packedTimestamp to null.");
                } else {
                    ((CachedMasterRealmProxyInterface) obj).realmSet$packedTimestamp((long) reader.nextLong());
                }
            } else if (name.equals("contactId")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field contactId to null.");
                } else {
                    ((CachedMasterRealmProxyInterface) obj).realmSet$contactId((long) reader.nextLong());
                }
            } else if (name.equals("palletId")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field palletId to null.");
                } else {
                    ((CachedMasterRealmProxyInterface) obj).realmSet$palletId((long) reader.nextLong());
                }
            } else if (name.equals("syncStatus")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((CachedMasterRealmProxyInterface) obj).realmSet$syncStatus(null);
                } else {
                    ((CachedMasterRealmProxyInterface) obj).realmSet$syncStatus((String) reader.nextString());
                }
            } else if (name.equals("syncMessage")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((CachedMasterRealmProxyInterface) obj).realmSet$syncMessage(null);
                } else {
                    ((CachedMasterRealmProxyInterface) obj).realmSet$syncMessage((String) reader.nextString());
                }
            } else {
                // Unrecognised keys are consumed whole, including nested objects or arrays, so the
                // loop can continue with the next name.
                reader.skipValue();
            }
        }
        // Closes the object the loop walked; the reader must be positioned at its end for this to
        // succeed.
        reader.endObject();
        return obj;
    }

    /**
     * Returns a managed CachedMaster for object: the same instance if it already lives in a Realm
     * with this path, otherwise an updated existing row or a fresh copy, recording the mapping in
     * cache.
     */
    public static CachedMaster copyOrUpdate(Realm realm, CachedMaster object, boolean update, Map<RealmObject, RealmObjectProxy> cache) {
        // Objects already in a Realm with the same file path are returned as is, with nothing
        // copied and nothing put in cache.
        if (object.realm != null && object.realm.getPath().equals(realm.getPath())) {
            return object;
        }
        CachedMaster realmObject = null;
        boolean canUpdate = update;
        if (canUpdate) {
            Table table = realm.getTable(CachedMaster.class);
            long pkColumnIndex = table.getPrimaryKey();
            // In update mode the key is needed to find the row, so a null scanCode throws instead
            // of searching.
            if (((CachedMasterRealmProxyInterface) object).realmGet$scanCode() == null) {
                throw new IllegalArgumentException("Primary key value must not be null.");
            }
            long rowIndex = table.findFirstString(pkColumnIndex, ((CachedMasterRealmProxyInterface) object).realmGet$scanCode());
            if (rowIndex != -1L) {
                realmObject = new CachedMasterRealmProxy(realm.schema.getColumnInfo(CachedMaster.class));
                realmObject.realm = realm;
                realmObject.row = table.getUncheckedRow(rowIndex);
                // The found row is cached against the source object before its fields are updated.
                cache.put(object, (RealmObjectProxy) realmObject);
            } else {
                // No row with this key exists, so the call falls through to copy with a new row.
                canUpdate = false;
            }
        }

        if (canUpdate) {
            return update(realm, realmObject, object, cache);
        } else {
            return copy(realm, object, update, cache);
        }
    }

    /**
     * Creates a new row keyed by the source's scanCode, registers it in cache, then copies all
     * nine fields from the source.
     */
    public static CachedMaster copy(Realm realm, CachedMaster newObject, boolean update, Map<RealmObject, RealmObjectProxy> cache) {
        CachedMaster realmObject = realm.createObject(CachedMaster.class, ((CachedMasterRealmProxyInterface) newObject).realmGet$scanCode());
        // The mapping is recorded before fields are copied so the cache already points at the new
        // row while the copy is in progress.
        cache.put(newObject, (RealmObjectProxy) realmObject);
        ((CachedMasterRealmProxyInterface) realmObject).realmSet$scanCode(((CachedMasterRealmProxyInterface) newObject).realmGet$scanCode());
        ((CachedMasterRealmProxyInterface) realmObject).realmSet$orgId(((CachedMasterRealmProxyInterface) newObject).realmGet$orgId());
        ((CachedMasterRealmProxyInterface) realmObject).realmSet$eventId(((CachedMasterRealmProxyInterface) newObject).realmGet$eventId());
        ((CachedMasterRealmProxyInterface) realmObject).realmSet$farmNodeId(((CachedMasterRealmProxyInterface) newObject).realmGet$farmNodeId());
        ((CachedMasterRealmProxyInterface) realmObject).realmSet$packedTimestamp(((CachedMasterRealmProxyInterface) newObject).realmGet$packedTimestamp());
        ((CachedMasterRealmProxyInterface) realmObject).realmSet$contactId(((CachedMasterRealmProxyInterface) newObject).realmGet$contactId());
        ((CachedMasterRealmProxyInterface) realmObject).realmSet$palletId(((CachedMasterRealmProxyInterface) newObject).realmGet$palletId());
        ((CachedMasterRealmProxyInterface) realmObject).realmSet$syncStatus(((CachedMasterRealmProxyInterface) newObject).realmGet$syncStatus());
        ((CachedMasterRealmProxyInterface) realmObject).realmSet$syncMessage(((CachedMasterRealmProxyInterface) newObject).realmGet$syncMessage());
        return realmObject;
    }

    /**
     * Copies a managed CachedMaster into a plain object, returning null when realmObject is null
     * or currentDepth exceeds maxDepth, and reusing one copy per source through cache.
     */
    public static CachedMaster createDetachedCopy(CachedMaster realmObject, int currentDepth, int maxDepth, Map<RealmObject, CacheData<RealmObject>> cache) {
        CachedMaster standaloneObject;
        // Example: with maxDepth 0 a call at depth 0 copies, while a call at depth 1 returns null.
        if (currentDepth <= maxDepth && realmObject != null) {
            CacheData<RealmObject> cachedObject = cache.get(realmObject);
            if (cachedObject != null) {
                // A copy already made at this depth or shallower is returned unchanged; for
                // example minDepth 2 and currentDepth 3 returns the cached object.
                if (currentDepth >= cachedObject.minDepth) {
                    return (CachedMaster) cachedObject.object;
                }
                // A cached copy reached at a shallower depth, such as minDepth 2 and currentDepth
                // 1, is refilled in place and its minDepth lowered to 1.
                standaloneObject = (CachedMaster) cachedObject.object;
                cachedObject.minDepth = currentDepth;
            } else {
                // The first visit creates the plain object and caches it with the current depth
                // before the fields are filled.
                standaloneObject = new CachedMaster();
                cache.put(realmObject, new CacheData<RealmObject>(currentDepth, standaloneObject));
            }
            ((CachedMasterRealmProxyInterface) standaloneObject).realmSet$scanCode(((CachedMasterRealmProxyInterface) realmObject).realmGet$scanCode());
            ((CachedMasterRealmProxyInterface) standaloneObject).realmSet$orgId(((CachedMasterRealmProxyInterface) realmObject).realmGet$orgId());
            ((CachedMasterRealmProxyInterface) standaloneObject).realmSet$eventId(((CachedMasterRealmProxyInterface) realmObject).realmGet$eventId());
            ((CachedMasterRealmProxyInterface) standaloneObject).realmSet$farmNodeId(((CachedMasterRealmProxyInterface) realmObject).realmGet$farmNodeId());
            ((CachedMasterRealmProxyInterface) standaloneObject).realmSet$packedTimestamp(((CachedMasterRealmProxyInterface) realmObject).realmGet$packedTimestamp());
            ((CachedMasterRealmProxyInterface) standaloneObject).realmSet$contactId(((CachedMasterRealmProxyInterface) realmObject).realmGet$contactId());
            ((CachedMasterRealmProxyInterface) standaloneObject).realmSet$palletId(((CachedMasterRealmProxyInterface) realmObject).realmGet$palletId());
            ((CachedMasterRealmProxyInterface) standaloneObject).realmSet$syncStatus(((CachedMasterRealmProxyInterface) realmObject).realmGet$syncStatus());
            ((CachedMasterRealmProxyInterface) standaloneObject).realmSet$syncMessage(((CachedMasterRealmProxyInterface) realmObject).realmGet$syncMessage());
            return standaloneObject;
        }
        // Also returned when realmObject is null, so callers get null for both cases.
        return null;
    }

    /**
     * Copies every field but scanCode onto an existing row; the key is left alone because the row
     * was found by that same key value.
     */
    static CachedMaster update(Realm realm, CachedMaster realmObject, CachedMaster newObject, Map<RealmObject, RealmObjectProxy> cache) {
        ((CachedMasterRealmProxyInterface) realmObject).realmSet$orgId(((CachedMasterRealmProxyInterface) newObject).realmGet$orgId());
        ((CachedMasterRealmProxyInterface) realmObject).realmSet$eventId(((CachedMasterRealmProxyInterface) newObject).realmGet$eventId());
        ((CachedMasterRealmProxyInterface) realmObject).realmSet$farmNodeId(((CachedMasterRealmProxyInterface) newObject).realmGet$farmNodeId());
        ((CachedMasterRealmProxyInterface) realmObject).realmSet$packedTimestamp(((CachedMasterRealmProxyInterface) newObject).realmGet$packedTimestamp());
        ((CachedMasterRealmProxyInterface) realmObject).realmSet$contactId(((CachedMasterRealmProxyInterface) newObject).realmGet$contactId());
        ((CachedMasterRealmProxyInterface) realmObject).realmSet$palletId(((CachedMasterRealmProxyInterface) newObject).realmGet$palletId());
        ((CachedMasterRealmProxyInterface) realmObject).realmSet$syncStatus(((CachedMasterRealmProxyInterface) newObject).realmGet$syncStatus());
        ((CachedMasterRealmProxyInterface) realmObject).realmSet$syncMessage(((CachedMasterRealmProxyInterface) newObject).realmGet$syncMessage());
        // Returns the same managed instance it was given, now holding newObject's values.
        return realmObject;
    }

    /**
     * Reads every field from the row, so the text reflects the stored data at the moment of the
     * call.
     */
    @Override
    public String toString() {
        // An invalid object returns this fixed text without touching the row.
        if (!isValid()) {
            return "Invalid object";
        }
        // Output looks like CachedMaster = [{scanCode:A1},{orgId:3},...,{syncMessage:null}], with
        // fields in column order.
        StringBuilder stringBuilder = new StringBuilder("CachedMaster = [");
        stringBuilder.append("{scanCode:");
        stringBuilder.append(realmGet$scanCode());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{orgId:");
        stringBuilder.append(realmGet$orgId());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{eventId:");
        stringBuilder.append(realmGet$eventId());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{farmNodeId:");
        stringBuilder.append(realmGet$farmNodeId());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{packedTimestamp:");
        stringBuilder.append(realmGet$packedTimestamp());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{contactId:");
        stringBuilder.append(realmGet$contactId());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{palletId:");
        stringBuilder.append(realmGet$palletId());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{syncStatus:");
        // Null sync strings are shown as the text null.
        stringBuilder.append(realmGet$syncStatus() != null ? realmGet$syncStatus() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{syncMessage:");
        stringBuilder.append(realmGet$syncMessage() != null ? realmGet$syncMessage() : "null");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * Hashes the row's identity, not its field values: the Realm path, the table name and the row
     * index, which are the same things equals compares.
     */
    @Override
    public int hashCode() {
        String realmName = realm.getPath();
        String tableName = row.getTable().getName();
        long rowIndex = row.getIndex();

        // Standard 17 and 31 combining, with a zero for a null path or table name.
        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // The long index is folded into an int by XOR of its high and low halves; for example
        // index 4294967296 gives 1 ^ 4294967296, which casts to 1.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    /**
     * Two proxies are equal when they point at the same row of the same table in the same Realm
     * file, even if their field values were read at different times.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Only another CachedMasterRealmProxy can be equal, so a plain CachedMaster with the same
        // values is not.
        if (o == null || getClass() != o.getClass()) return false;
        CachedMasterRealmProxy aCachedMaster = (CachedMasterRealmProxy)o;

        String path = realm.getPath();
        String otherPath = aCachedMaster.realm.getPath();
        // A null path on both sides counts as a match; a null on only one side does not.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = row.getTable().getName();
        String otherTableName = aCachedMaster.row.getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // Having passed the path and table checks, the row index alone decides the result.
        if (row.getIndex() != aCachedMaster.row.getIndex()) return false;

        return true;
    }

}
