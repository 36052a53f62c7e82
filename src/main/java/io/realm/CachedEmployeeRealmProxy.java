/*
 * Maps the CachedEmployee model onto a Realm table named class_CachedEmployee with nine columns,
 * keyed by the integer contactId. The static methods create or check that table's schema
 * (initTable, validateTable) and build the column index lookup that every proxy instance reads
 * through. Instances then send each getter and setter to the underlying row instead of to Java
 * fields. Objects enter the table from a JSONObject, from a streaming JsonReader, or by copying a
 * standalone instance, and a primary key lookup decides whether an existing row is reused;
 * createDetachedCopy goes the other way, filling a plain CachedEmployee from a row.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import com.valsatia.fruittracker.models.CachedEmployee;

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
 * Subclasses the model so that a proxy can stand wherever a CachedEmployee is expected, while the
 * inherited realm and row fields tie it to one stored row. Callers either get a proxy from
 * realm.createObject or build one with the constructor and then assign realm and row themselves,
 * as the JSON and copy paths below do.
 */
public class CachedEmployeeRealmProxy extends CachedEmployee
    implements RealmObjectProxy, CachedEmployeeRealmProxyInterface {

    /**
     * Holds the table column index of each of the nine fields, looked up by name once per table so
     * that accessors can address cells by number instead of searching by name on every call.
     */
    static final class CachedEmployeeColumnInfo extends ColumnInfo {

        public final long contactIdIndex;
        public final long nameIndex;
        public final long scanCodeIndex;
        public final long punchInTsIndex;
        public final long punchOutTsIndex;
        public final long activityStartTsIndex;
        public final long activityEndTsIndex;
        public final long activityNameIndex;
        public final long farmNodeNameIndex;

        /**
         * Resolves each field name against the given table in the same order as FIELD_NAMES,
         * keeping each index both in a named field for the accessors and in a name-to-index map
         * for the base class.
         */
        CachedEmployeeColumnInfo(String path, Table table) {
            // Sized for the nine entries that are put into it below.
            final Map<String, Long> indicesMap = new HashMap<String, Long>(9);
            this.contactIdIndex = getValidColumnIndex(path, table, "CachedEmployee", "contactId");
            indicesMap.put("contactId", this.contactIdIndex);
            this.nameIndex = getValidColumnIndex(path, table, "CachedEmployee", "name");
            indicesMap.put("name", this.nameIndex);
            this.scanCodeIndex = getValidColumnIndex(path, table, "CachedEmployee", "scanCode");
            indicesMap.put("scanCode", this.scanCodeIndex);
            this.punchInTsIndex = getValidColumnIndex(path, table, "CachedEmployee", "punchInTs");
            indicesMap.put("punchInTs", this.punchInTsIndex);
            this.punchOutTsIndex = getValidColumnIndex(path, table, "CachedEmployee", "punchOutTs");
            indicesMap.put("punchOutTs", this.punchOutTsIndex);
            this.activityStartTsIndex = getValidColumnIndex(path, table, "CachedEmployee", "activityStartTs");
            indicesMap.put("activityStartTs", this.activityStartTsIndex);
            this.activityEndTsIndex = getValidColumnIndex(path, table, "CachedEmployee", "activityEndTs");
            indicesMap.put("activityEndTs", this.activityEndTsIndex);
            this.activityNameIndex = getValidColumnIndex(path, table, "CachedEmployee", "activityName");
            indicesMap.put("activityName", this.activityNameIndex);
            this.farmNodeNameIndex = getValidColumnIndex(path, table, "CachedEmployee", "farmNodeName");
            indicesMap.put("farmNodeName", this.farmNodeNameIndex);

            // Hands the completed map to the base class; the nine puts must all run before this
            // call so that the map covers every field.
            setIndicesMap(indicesMap);
        }
    }

    /**
     * Shared by every accessor, and cast from the ColumnInfo passed to the constructor, so a proxy
     * only works when it receives the info built for this table.
     */
    private final CachedEmployeeColumnInfo columnInfo;

    /**
     * Field names in the same order as the columns that initTable adds, exposed through
     * getFieldNames.
     */
    private static final List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("contactId");
        fieldNames.add("name");
        fieldNames.add("scanCode");
        fieldNames.add("punchInTs");
        fieldNames.add("punchOutTs");
        fieldNames.add("activityStartTs");
        fieldNames.add("activityEndTs");
        fieldNames.add("activityName");
        fieldNames.add("farmNodeName");
        // Wrapped as unmodifiable so that callers of getFieldNames cannot change the shared static
        // list.
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    /**
     * The cast throws ClassCastException if the info was built for a different model; the JSON and
     * copy paths pass realm.schema.getColumnInfo(CachedEmployee.class) to avoid that.
     */
    CachedEmployeeRealmProxy(ColumnInfo columnInfo) {
        this.columnInfo = (CachedEmployeeColumnInfo) columnInfo;
    }

    @Override
    @SuppressWarnings("cast")
    public int realmGet$contactId() {
        // Every accessor checks the Realm before touching the row, so reads and writes go through
        // the Realm's own validity rules rather than straight to storage.
        realm.checkIfValid();
        // The column is an INTEGER column that holds a long; the setter only ever stores widened
        // int values, so narrowing back to int returns the value that was written, for example 42
        // stored as 42L reads back as 42.
        return (int) row.getLong(columnInfo.contactIdIndex);
    }

    @Override
    public void realmSet$contactId(int value) {
        realm.checkIfValid();
        // Widens to long because the row API has only a long setter for INTEGER columns.
        row.setLong(columnInfo.contactIdIndex, (long) value);
    }

    @Override
    public String realmGet$name() {
        realm.checkIfValid();
        // String columns are created nullable, so this read can return null when the setter or a
        // JSON null stored one.
        return (java.lang.String) row.getString(columnInfo.nameIndex);
    }

    @Override
    public void realmSet$name(String value) {
        realm.checkIfValid();
        // A null name is written as a null cell with setNull instead of passing null to setString;
        // validateTable requires this column to be nullable, so the stored null is accepted.
        if (value == null) {
            row.setNull(columnInfo.nameIndex);
            return;
        }
        row.setString(columnInfo.nameIndex, value);
    }

    @Override
    public String realmGet$scanCode() {
        realm.checkIfValid();
        return (java.lang.String) row.getString(columnInfo.scanCodeIndex);
    }

    @Override
    public void realmSet$scanCode(String value) {
        realm.checkIfValid();
        // Same null handling as name: scanCode is a nullable STRING column.
        if (value == null) {
            row.setNull(columnInfo.scanCodeIndex);
            return;
        }
        row.setString(columnInfo.scanCodeIndex, value);
    }

    @Override
    public long realmGet$punchInTs() {
        realm.checkIfValid();
        // punchInTs is a non-nullable INTEGER column, so there is no null branch in this getter or
        // its setter.
        return (long) row.getLong(columnInfo.punchInTsIndex);
    }

    @Override
    public void realmSet$punchInTs(long value) {
        realm.checkIfValid();
        row.setLong(columnInfo.punchInTsIndex, (long) value);
    }

    @Override
    public long realmGet$punchOutTs() {
        realm.checkIfValid();
        return (long) row.getLong(columnInfo.punchOutTsIndex);
    }

    @Override
    public void realmSet$punchOutTs(long value) {
        realm.checkIfValid();
        row.setLong(columnInfo.punchOutTsIndex, (long) value);
    }

    @Override
    public long realmGet$activityStartTs() {
        realm.checkIfValid();
        return (long) row.getLong(columnInfo.activityStartTsIndex);
    }

    @Override
    public void realmSet$activityStartTs(long value) {
        realm.checkIfValid();
        row.setLong(columnInfo.activityStartTsIndex, (long) value);
    }

    @Override
    public long realmGet$activityEndTs() {
        realm.checkIfValid();
        return (long) row.getLong(columnInfo.activityEndTsIndex);
    }

    @Override
    public void realmSet$activityEndTs(long value) {
        realm.checkIfValid();
        row.setLong(columnInfo.activityEndTsIndex, (long) value);
    }

    @Override
    public String realmGet$activityName() {
        realm.checkIfValid();
        return (java.lang.String) row.getString(columnInfo.activityNameIndex);
    }

    @Override
    public void realmSet$activityName(String value) {
        realm.checkIfValid();
        // Null becomes a null cell, which the nullable STRING column created in initTable allows.
        if (value == null) {
            row.setNull(columnInfo.activityNameIndex);
            return;
        }
        row.setString(columnInfo.activityNameIndex, value);
    }

    @Override
    public String realmGet$farmNodeName() {
        realm.checkIfValid();
        return (java.lang.String) row.getString(columnInfo.farmNodeNameIndex);
    }

    @Override
    public void realmSet$farmNodeName(String value) {
        realm.checkIfValid();
        // Null becomes a null cell, as for the other three string fields.
        if (value == null) {
            row.setNull(columnInfo.farmNodeNameIndex);
            return;
        }
        row.setString(columnInfo.farmNodeNameIndex, value);
    }

    /**
     * Returns the table for this model and creates it first when the transaction does not have it
     * yet; an existing table is returned unchanged, since checking its shape is validateTable's
     * job.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_CachedEmployee")) {
            Table table = transaction.getTable("class_CachedEmployee");
            // Columns are added in the same order as FIELD_NAMES; the third argument is the
            // nullable flag, false for the five integer fields and true for the four string
            // fields, and validateTable later enforces exactly these flags.
            table.addColumn(RealmFieldType.INTEGER, "contactId", false);
            table.addColumn(RealmFieldType.STRING, "name", true);
            table.addColumn(RealmFieldType.STRING, "scanCode", true);
            table.addColumn(RealmFieldType.INTEGER, "punchInTs", false);
            table.addColumn(RealmFieldType.INTEGER, "punchOutTs", false);
            table.addColumn(RealmFieldType.INTEGER, "activityStartTs", false);
            table.addColumn(RealmFieldType.INTEGER, "activityEndTs", false);
            table.addColumn(RealmFieldType.STRING, "activityName", true);
            table.addColumn(RealmFieldType.STRING, "farmNodeName", true);
            // contactId gets a search index and becomes the primary key, which lets findFirstLong
            // on the key column locate rows in createOrUpdateUsingJsonObject and copyOrUpdate;
            // validateTable rejects a table lacking either.
            table.addSearchIndex(table.getColumnIndex("contactId"));
            table.setPrimaryKey("contactId");
            return table;
        }
        return transaction.getTable("class_CachedEmployee");
    }

    /**
     * Checks that an existing table matches this model exactly and returns the column info the
     * proxies use; any difference throws RealmMigrationNeededException carrying the Realm path
     * instead of letting accessors read the wrong columns.
     */
    public static CachedEmployeeColumnInfo validateTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_CachedEmployee")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The CachedEmployee class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_CachedEmployee");
        // Requires exactly nine columns, no more and no fewer; for example a file whose table has
        // ten columns fails here with the message expected 9 but was 10.
        if (table.getColumnCount() != 9) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 9 but was " + table.getColumnCount());
        }
        Map<String, RealmFieldType> columnTypes = new HashMap<String, RealmFieldType>();
        // Records each column's name and type; the loop bound of 9 relies on the count check
        // above, which guarantees indices 0 to 8 all exist.
        for (long i = 0; i < 9; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        // Resolves the column indices before the per-field checks, because the nullability checks
        // below need indices such as contactIdIndex.
        final CachedEmployeeColumnInfo columnInfo = new CachedEmployeeColumnInfo(transaction.getPath(), table);

        // Each field is checked in the same sequence: present, right type, right nullability, and
        // for contactId also primary key and search index; the first failure throws, so later
        // fields are not examined.
        if (!columnTypes.containsKey("contactId")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'contactId' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("contactId") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'contactId' in existing Realm file.");
        }
        // contactId maps to a primitive int, so a nullable column is rejected; the same rule
        // applies to the four long fields below.
        if (table.isColumnNullable(columnInfo.contactIdIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'contactId' does support null values in the existing Realm file. Use corresponding boxed type for field 'contactId' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        // The table's primary key must be the contactId column itself, otherwise primary key
        // lookups in the JSON and copy paths would search the wrong column.
        if (table.getPrimaryKey() != table.getColumnIndex("contactId")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Primary key not defined for field 'contactId' in existing Realm file. Add @PrimaryKey.");
        }
        // The search index that initTable adds on contactId must also be present.
        if (!table.hasSearchIndex(table.getColumnIndex("contactId"))) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Index not defined for field 'contactId' in existing Realm file. Either set @Index or migrate using io.realm.internal.Table.removeSearchIndex().");
        }
        if (!columnTypes.containsKey("name")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'name' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("name") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'name' in existing Realm file.");
        }
        // The opposite rule from the integer fields: String fields must be nullable, so a
        // non-nullable column is rejected.
        if (!table.isColumnNullable(columnInfo.nameIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'name' is required. Either set @Required to field 'name' or migrate using io.realm.internal.Table.convertColumnToNullable().");
        }
        if (!columnTypes.containsKey("scanCode")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'scanCode' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("scanCode") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'scanCode' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.scanCodeIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'scanCode' is required. Either set @Required to field 'scanCode' or migrate using io.realm.internal.Table.convertColumnToNullable().");
        }
        if (!columnTypes.containsKey("punchInTs")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'punchInTs' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("punchInTs") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'long' for field 'punchInTs' in existing Realm file.");
        }
        // punchInTs is a primitive long, so its column must not be nullable.
        if (table.isColumnNullable(columnInfo.punchInTsIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'punchInTs' does support null values in the existing Realm file. Use corresponding boxed type for field 'punchInTs' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        if (!columnTypes.containsKey("punchOutTs")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'punchOutTs' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("punchOutTs") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'long' for field 'punchOutTs' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.punchOutTsIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'punchOutTs' does support null values in the existing Realm file. Use corresponding boxed type for field 'punchOutTs' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        if (!columnTypes.containsKey("activityStartTs")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'activityStartTs' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("activityStartTs") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'long' for field 'activityStartTs' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.activityStartTsIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'activityStartTs' does support null values in the existing Realm file. Use corresponding boxed type for field 'activityStartTs' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        if (!columnTypes.containsKey("activityEndTs")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'activityEndTs' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("activityEndTs") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'long' for field 'activityEndTs' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.activityEndTsIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'activityEndTs' does support null values in the existing Realm file. Use corresponding boxed type for field 'activityEndTs' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        if (!columnTypes.containsKey("activityName")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'activityName' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("activityName") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'activityName' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.activityNameIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'activityName' is required. Either set @Required to field 'activityName' or migrate using io.realm.internal.Table.convertColumnToNullable().");
        }
        if (!columnTypes.containsKey("farmNodeName")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'farmNodeName' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("farmNodeName") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'farmNodeName' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.farmNodeNameIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'farmNodeName' is required. Either set @Required to field 'farmNodeName' or migrate using io.realm.internal.Table.convertColumnToNullable().");
        }
        // Only reached after all nine fields pass every check.
        return columnInfo;
    }

    /**
     * Same name that initTable and validateTable use for the table.
     */
    public static String getTableName() {
        return "class_CachedEmployee";
    }

    /**
     * Returns the shared unmodifiable list itself on every call, not a copy.
     */
    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    /**
     * Builds or refreshes a row from a JSONObject; with update true an existing row with the same
     * contactId is reused, otherwise a new row is created. Only keys present in the JSON are
     * written, so during an update an absent key leaves the stored value as it was.
     */
    public static CachedEmployee createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        CachedEmployee obj = null;
        // The lookup runs only when update is true and contactId is present and not null;
        // findFirstLong returns -1 when no row has that key, which leaves obj null so that a new
        // object is created below.
        if (update) {
            Table table = realm.getTable(CachedEmployee.class);
            final long pkColumnIndex = table.getPrimaryKey();
            if (!json.isNull("contactId")) {
                long rowIndex = table.findFirstLong(pkColumnIndex, json.getLong("contactId"));
                if (rowIndex != -1L) {
                    // Wraps the found row in a new proxy and binds realm and row directly, the
                    // order the field-less constructor needs before any accessor can run.
                    obj = new CachedEmployeeRealmProxy(realm.schema.getColumnInfo(CachedEmployee.class));
                    obj.realm = realm;
                    obj.row = table.getUncheckedRow(rowIndex);
                }
            }
        }
        if (obj == null) {
            // A new object gets its primary key at creation when the JSON has one; for example
            // {"contactId":7} with no row 7 creates a row keyed 7.
            if (json.has("contactId")) {
                if (json.isNull("contactId")) {
                    obj = (CachedEmployeeRealmProxy) realm.createObject(CachedEmployee.class, null);
                } else {
                    obj = (CachedEmployeeRealmProxy) realm.createObject(CachedEmployee.class, json.getInt("contactId"));
                }
            } else {
                // Without a contactId key the object is created with no key value passed.
                obj = (CachedEmployeeRealmProxy) realm.createObject(CachedEmployee.class);
            }
        }
        // Writes every field that is present; for contactId on an updated row this writes the same
        // value the row was found by.
        if (json.has("contactId")) {
            if (json.isNull("contactId")) {
                throw new IllegalArgumentException("Trying to set non-nullable field contactId to null.");
            } else {
                ((CachedEmployeeRealmProxyInterface) obj).realmSet$contactId((int) json.getInt("contactId"));
            }
        }
        // For String fields a JSON null is stored as a null cell, while a missing key is skipped;
        // for example {"contactId":7,"name":null} with update true and an existing row 7 clears
        // name and keeps the other seven fields.
        if (json.has("name")) {
            if (json.isNull("name")) {
                ((CachedEmployeeRealmProxyInterface) obj).realmSet$name(null);
            } else {
                ((CachedEmployeeRealmProxyInterface) obj).realmSet$name((String) json.getString("name"));
            }
        }
        if (json.has("scanCode")) {
            if (json.isNull("scanCode")) {
                ((CachedEmployeeRealmProxyInterface) obj).realmSet$scanCode(null);
            } else {
                ((CachedEmployeeRealmProxyInterface) obj).realmSet$scanCode((String) json.getString("scanCode"));
            }
        }
        // The four long fields and contactId reject a JSON null with IllegalArgumentException,
        // because their columns are not nullable.
        if (json.has("punchInTs")) {
            if (json.isNull("punchInTs")) {
                throw new IllegalArgumentException("Trying to set non-nullable field punchInTs to null.");
            } else {
                ((CachedEmployeeRealmProxyInterface) obj).realmSet$punchInTs((long) json.getLong("punchInTs"));
            }
        }
        if (json.has("punchOutTs")) {
            if (json.isNull("punchOutTs")) {
                throw new IllegalArgumentException("Trying to set non-nullable field punchOutTs to null.");
            } else {
                ((CachedEmployeeRealmProxyInterface) obj).realmSet$punchOutTs((long) json.getLong("punchOutTs"));
            }
        }
        if (json.has("activityStartTs")) {
            if (json.isNull("activityStartTs")) {
                throw new IllegalArgumentException("Trying to set non-nullable field activityStartTs to null.");
            } else {
                ((CachedEmployeeRealmProxyInterface) obj).realmSet$activityStartTs((long) json.getLong("activityStartTs"));
            }
        }
        if (json.has("activityEndTs")) {
            if (json.isNull("activityEndTs")) {
                throw new IllegalArgumentException("Trying to set non-nullable field activityEndTs to null.");
            } else {
                ((CachedEmployeeRealmProxyInterface) obj).realmSet$activityEndTs((long) json.getLong("activityEndTs"));
            }
        }
        if (json.has("activityName")) {
            if (json.isNull("activityName")) {
                ((CachedEmployeeRealmProxyInterface) obj).realmSet$activityName(null);
            } else {
                ((CachedEmployeeRealmProxyInterface) obj).realmSet$activityName((String) json.getString("activityName"));
            }
        }
        if (json.has("farmNodeName")) {
            if (json.isNull("farmNodeName")) {
                ((CachedEmployeeRealmProxyInterface) obj).realmSet$farmNodeName(null);
            } else {
                ((CachedEmployeeRealmProxyInterface) obj).realmSet$farmNodeName((String) json.getString("farmNodeName"));
            }
        }
        // Returns the proxy with all present fields written; callers see the same object whether
        // it was found or created.
        return obj;
    }

    /**
     * Streams one JSON object from the reader into a freshly created row, setting fields in the
     * order their names arrive; the reader must be positioned just before the object's opening
     * brace.
     */
    @SuppressWarnings("cast")
    public static CachedEmployee createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        // The object is created before any token is read, so each field can be written as soon as
        // its value is parsed.
        CachedEmployee obj = realm.createObject(CachedEmployee.class);
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("contactId")) {
                // JsonReader requires a null value token to be consumed before reading the next
                // name; skipValue does that before the exception is thrown, so the reader is past
                // the token even on the error path.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field contactId to null.");
                } else {
                    ((CachedEmployeeRealmProxyInterface) obj).realmSet$contactId((int) reader.nextInt());
                }
            } else if (name.equals("name")) {
                // For String fields the null token is skipped and the field set to null, mirroring
                // the JSONObject path.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((CachedEmployeeRealmProxyInterface) obj).realmSet$name(null);
                } else {
                    ((CachedEmployeeRealmProxyInterface) obj).realmSet$name((String) reader.nextString());
                }
            } else if (name.equals("scanCode")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((CachedEmployeeRealmProxyInterface) obj).realmSet$scanCode(null);
                } else {
                    ((CachedEmployeeRealmProxyInterface) obj).realmSet$scanCode((String) reader.nextString());
                }
            } else if (name.equals("punchInTs")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field punchInTs to null.");
                } else {
                    ((CachedEmployeeRealmProxyInterface) obj).realmSet$punchInTs((long) reader.nextLong());
                }
            } else if (name.equals("punchOutTs")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field punchOutTs to null.");
                } else {
                    ((CachedEmployeeRealmProxyInterface) obj).realmSet$punchOutTs((long) reader.nextLong());
                }
            } else if (name.equals("activityStartTs")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field activityStartTs to null.");
                } else {
                    ((CachedEmployeeRealmProxyInterface) obj).realmSet$activityStartTs((long) reader.nextLong());
                }
            } else if (name.equals("activityEndTs")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field activityEndTs to null.");
                } else {
                    ((CachedEmployeeRealmProxyInterface) obj).realmSet$activityEndTs((long) reader.nextLong());
                }
            } else if (name.equals("activityName")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((CachedEmployeeRealmProxyInterface) obj).realmSet$activityName(null);
                } else {
                    ((CachedEmployeeRealmProxyInterface) obj).realmSet$activityName((String) reader.nextString());
                }
            } else if (name.equals("farmNodeName")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((CachedEmployeeRealmProxyInterface) obj).realmSet$farmNodeName(null);
                } else {
                    ((CachedEmployeeRealmProxyInterface) obj).realmSet$farmNodeName((String) reader.nextString());
                }
            } else {
                // Unknown names have their values skipped, whatever their shape, so extra keys in
                // the input are ignored instead of failing.
                reader.skipValue();
            }
        }
        // Consumes the closing brace so that the caller's reader is left just after this object.
        reader.endObject();
        return obj;
    }

    /**
     * Brings a CachedEmployee into this Realm: an object already stored in a Realm with the same
     * path is returned as is, an existing row with the same contactId is updated when update is
     * true, and otherwise a new row is copied in. The cache maps each source object to its
     * resulting proxy.
     */
    public static CachedEmployee copyOrUpdate(Realm realm, CachedEmployee object, boolean update, Map<RealmObject,RealmObjectProxy> cache) {
        // Same-path objects short-circuit with no copy and no cache entry; objects from a Realm at
        // another path are copied like standalone ones.
        if (object.realm != null && object.realm.getPath().equals(realm.getPath())) {
            return object;
        }
        CachedEmployee realmObject = null;
        // Starts as the caller's update flag and drops to false when no row with the key exists,
        // so that branch falls back to copy.
        boolean canUpdate = update;
        if (canUpdate) {
            Table table = realm.getTable(CachedEmployee.class);
            final long pkColumnIndex = table.getPrimaryKey();
            // Looks up the row whose primary key equals the source object's contactId; -1 means no
            // such row.
            long rowIndex = table.findFirstLong(pkColumnIndex, ((CachedEmployeeRealmProxyInterface) object).realmGet$contactId());
            if (rowIndex != -1L) {
                realmObject = new CachedEmployeeRealmProxy(realm.schema.getColumnInfo(CachedEmployee.class));
                realmObject.realm = realm;
                realmObject.row = table.getUncheckedRow(rowIndex);
                // The source object is cached against the found row's proxy before its fields are
                // updated.
                cache.put(object, (RealmObjectProxy) realmObject);
            } else {
                canUpdate = false;
            }
        }

        // For example update true with a matching contactId goes to update, which overwrites the
        // stored row; update false or no match goes to copy, which creates a new row.
        if (canUpdate) {
            return update(realm, realmObject, object, cache);
        } else {
            return copy(realm, object, update, cache);
        }
    }

    /**
     * Creates a new row keyed by the source's contactId and copies all nine fields into it,
     * returning the new proxy.
     */
    public static CachedEmployee copy(Realm realm, CachedEmployee newObject, boolean update, Map<RealmObject,RealmObjectProxy> cache) {
        // The primary key is passed at creation so that the row is stored with its key from the
        // start.
        CachedEmployee realmObject = realm.createObject(CachedEmployee.class, ((CachedEmployeeRealmProxyInterface) newObject).realmGet$contactId());
        // Caches the source against the new proxy before the field copies.
        cache.put(newObject, (RealmObjectProxy) realmObject);
        ((CachedEmployeeRealmProxyInterface) realmObject).realmSet$contactId(((CachedEmployeeRealmProxyInterface) newObject).realmGet$contactId());
        ((CachedEmployeeRealmProxyInterface) realmObject).realmSet$name(((CachedEmployeeRealmProxyInterface) newObject).realmGet$name());
        ((CachedEmployeeRealmProxyInterface) realmObject).realmSet$scanCode(((CachedEmployeeRealmProxyInterface) newObject).realmGet$scanCode());
        ((CachedEmployeeRealmProxyInterface) realmObject).realmSet$punchInTs(((CachedEmployeeRealmProxyInterface) newObject).realmGet$punchInTs());
        ((CachedEmployeeRealmProxyInterface) realmObject).realmSet$punchOutTs(((CachedEmployeeRealmProxyInterface) newObject).realmGet$punchOutTs());
        ((CachedEmployeeRealmProxyInterface) realmObject).realmSet$activityStartTs(((CachedEmployeeRealmProxyInterface) newObject).realmGet$activityStartTs());
        ((CachedEmployeeRealmProxyInterface) realmObject).realmSet$activityEndTs(((CachedEmployeeRealmProxyInterface) newObject).realmGet$activityEndTs());
        ((CachedEmployeeRealmProxyInterface) realmObject).realmSet$activityName(((CachedEmployeeRealmProxyInterface) newObject).realmGet$activityName());
        ((CachedEmployeeRealmProxyInterface) realmObject).realmSet$farmNodeName(((CachedEmployeeRealmProxyInterface) newObject).realmGet$farmNodeName());
        return realmObject;
    }

    /**
     * Builds a standalone CachedEmployee holding the row's current values, with no link back to
     * the Realm. Returns null when currentDepth exceeds maxDepth or the input is null; for example
     * maxDepth 0 copies an object reached at depth 0 but returns null at depth 1. The cache keeps
     * one standalone copy per source object together with the lowest depth it was reached at.
     */
    public static CachedEmployee createDetachedCopy(CachedEmployee realmObject, int currentDepth, int maxDepth, Map<RealmObject, RealmObjectProxy.CacheData<RealmObject>> cache) {
        CachedEmployee standaloneObject;
        // Depth and null are checked before the cache, so an object reached beyond maxDepth gets
        // null even if it was cached earlier.
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        CacheData<RealmObject> cachedObject = cache.get(realmObject);
        if (cachedObject != null) {
            // Reuse the cached object; refill it when it is now reached at a lower depth.
            if (currentDepth >= cachedObject.minDepth) {
                // For example a copy cached at minDepth 2 and reached again at depth 3 is returned
                // as it is, with no new reads.
                return (CachedEmployee)cachedObject.object;
            } else {
                standaloneObject = (CachedEmployee)cachedObject.object;
                // Lowering minDepth records the shallower visit before the field values are copied
                // in again below.
                cachedObject.minDepth = currentDepth;
            }
        } else {
            // First visit: a new standalone object is cached with the current depth before its
            // fields are filled.
            standaloneObject = new CachedEmployee();
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmObject>(currentDepth, standaloneObject));
        }
        ((CachedEmployeeRealmProxyInterface) standaloneObject).realmSet$contactId(((CachedEmployeeRealmProxyInterface) realmObject).realmGet$contactId());
        ((CachedEmployeeRealmProxyInterface) standaloneObject).realmSet$name(((CachedEmployeeRealmProxyInterface) realmObject).realmGet$name());
        ((CachedEmployeeRealmProxyInterface) standaloneObject).realmSet$scanCode(((CachedEmployeeRealmProxyInterface) realmObject).realmGet$scanCode());
        ((CachedEmployeeRealmProxyInterface) standaloneObject).realmSet$punchInTs(((CachedEmployeeRealmProxyInterface) realmObject).realmGet$punchInTs());
        ((CachedEmployeeRealmProxyInterface) standaloneObject).realmSet$punchOutTs(((CachedEmployeeRealmProxyInterface) realmObject).realmGet$punchOutTs());
        ((CachedEmployeeRealmProxyInterface) standaloneObject).realmSet$activityStartTs(((CachedEmployeeRealmProxyInterface) realmObject).realmGet$activityStartTs());
        ((CachedEmployeeRealmProxyInterface) standaloneObject).realmSet$activityEndTs(((CachedEmployeeRealmProxyInterface) realmObject).realmGet$activityEndTs());
        ((CachedEmployeeRealmProxyInterface) standaloneObject).realmSet$activityName(((CachedEmployeeRealmProxyInterface) realmObject).realmGet$activityName());
        ((CachedEmployeeRealmProxyInterface) standaloneObject).realmSet$farmNodeName(((CachedEmployeeRealmProxyInterface) realmObject).realmGet$farmNodeName());
        return standaloneObject;
    }

    /**
     * Copies every field except contactId from newObject onto an existing row's proxy; contactId
     * is left alone because copyOrUpdate found this row by that same key. The cache parameter is
     * not read here.
     */
    static CachedEmployee update(Realm realm, CachedEmployee realmObject, CachedEmployee newObject, Map<RealmObject, RealmObjectProxy> cache) {
        ((CachedEmployeeRealmProxyInterface) realmObject).realmSet$name(((CachedEmployeeRealmProxyInterface) newObject).realmGet$name());
        ((CachedEmployeeRealmProxyInterface) realmObject).realmSet$scanCode(((CachedEmployeeRealmProxyInterface) newObject).realmGet$scanCode());
        ((CachedEmployeeRealmProxyInterface) realmObject).realmSet$punchInTs(((CachedEmployeeRealmProxyInterface) newObject).realmGet$punchInTs());
        ((CachedEmployeeRealmProxyInterface) realmObject).realmSet$punchOutTs(((CachedEmployeeRealmProxyInterface) newObject).realmGet$punchOutTs());
        ((CachedEmployeeRealmProxyInterface) realmObject).realmSet$activityStartTs(((CachedEmployeeRealmProxyInterface) newObject).realmGet$activityStartTs());
        ((CachedEmployeeRealmProxyInterface) realmObject).realmSet$activityEndTs(((CachedEmployeeRealmProxyInterface) newObject).realmGet$activityEndTs());
        ((CachedEmployeeRealmProxyInterface) realmObject).realmSet$activityName(((CachedEmployeeRealmProxyInterface) newObject).realmGet$activityName());
        ((CachedEmployeeRealmProxyInterface) realmObject).realmSet$farmNodeName(((CachedEmployeeRealmProxyInterface) newObject).realmGet$farmNodeName());
        return realmObject;
    }

    @Override
    public String toString() {
        // An invalid object is described without reading any field, since the accessors would
        // otherwise hit the row.
        if (!isValid()) {
            return "Invalid object";
        }
        // Output has the shape CachedEmployee = [{contactId:7},{name:null},...], one brace pair
        // per field in FIELD_NAMES order.
        StringBuilder stringBuilder = new StringBuilder("CachedEmployee = [");
        stringBuilder.append("{contactId:");
        stringBuilder.append(realmGet$contactId());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{name:");
        // Null string fields are printed as the text null.
        stringBuilder.append(realmGet$name() != null ? realmGet$name() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{scanCode:");
        stringBuilder.append(realmGet$scanCode() != null ? realmGet$scanCode() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{punchInTs:");
        stringBuilder.append(realmGet$punchInTs());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{punchOutTs:");
        stringBuilder.append(realmGet$punchOutTs());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{activityStartTs:");
        stringBuilder.append(realmGet$activityStartTs());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{activityEndTs:");
        stringBuilder.append(realmGet$activityEndTs());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{activityName:");
        stringBuilder.append(realmGet$activityName() != null ? realmGet$activityName() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{farmNodeName:");
        stringBuilder.append(realmGet$farmNodeName() != null ? realmGet$farmNodeName() : "null");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * Combines the three values that equals compares, the Realm path, the table name and the row
     * index, so that equal proxies get equal hash codes.
     */
    @Override
    public int hashCode() {
        String realmName = realm.getPath();
        String tableName = row.getTable().getName();
        long rowIndex = row.getIndex();

        // Starts at 17 and folds each part in with a factor of 31; a null path or table name
        // contributes 0.
        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit row index into 32 bits by XORing its high and low halves; for example
        // row index 5 has a zero high half, so it contributes 5.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    /**
     * Two proxies are equal when they point at the same row: same Realm path, same table name and
     * same row index. The field values are not compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires the exact same proxy class, so a proxy is never equal to a plain
        // CachedEmployee.
        if (o == null || getClass() != o.getClass()) return false;

        CachedEmployeeRealmProxy aCachedEmployee = (CachedEmployeeRealmProxy)o;

        String path = realm.getPath();
        String otherPath = aCachedEmployee.realm.getPath();
        // Paths are compared null-safely: two null paths count as equal, one null path does not.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = row.getTable().getName();
        String otherTableName = aCachedEmployee.row.getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // Checked last, since a row index only identifies a row within one table of one Realm.
        if (row.getIndex() != aCachedEmployee.row.getIndex()) return false;

        return true;
    }

}
