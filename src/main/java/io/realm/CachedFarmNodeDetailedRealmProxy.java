/*
 * Maps the CachedFarmNodeDetailed model onto a Realm table of sixteen string columns keyed by
 * farmNodeId, and sends every property read and write to the current row through column indices
 * that are looked up once per schema. Schema setup goes through initTable, which creates the table
 * only when it is absent, and validateTable, which checks the table in an existing file and
 * returns the CachedFarmNodeDetailedColumnInfo that each proxy constructor then takes. Objects
 * enter the Realm in three ways: from a JSONObject, from a streamed JsonReader, or from an
 * unmanaged instance through copyOrUpdate, which either rewrites the row that already holds the
 * same farmNodeId or inserts a new row through copy. createDetachedCopy goes the other way and
 * fills a plain CachedFarmNodeDetailed from a managed one. Every accessor first calls
 * realm.checkIfValid, so the inherited realm and row must be set before any getter or setter runs.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import com.valsatia.fruittracker.models.CachedFarmNodeDetailed;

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
 * A proxy stands for exactly one row, held in the inherited row field of the Realm in the
 * inherited realm field. The realmGet$/realmSet$ overrides replace plain field access with reads
 * and writes on that row. Two proxies for the same row compare equal through equals and hashCode,
 * even if they were created separately.
 */
public class CachedFarmNodeDetailedRealmProxy extends CachedFarmNodeDetailed
    implements io.realm.internal.RealmObjectProxy, CachedFarmNodeDetailedRealmProxyInterface {

    /**
     * Holds the position of each of the sixteen model fields in the table. Positions are looked up
     * by column name, so a file whose columns sit in another physical order still maps every field
     * to its own column. One instance is built per schema check and shared by every proxy passed
     * it.
     */
    static final class CachedFarmNodeDetailedColumnInfo extends ColumnInfo {
        /**
         * Each of these sixteen fields is a column position in the table and not a declaration
         * position. farmNodeIdIndex is the primary-key column, and the other fifteen are nullable
         * string columns.
         */
        public final long farmNodeIdIndex;
        public final long orgIdIndex;
        public final long farmNodeTypeIdIndex;
        public final long farmNodeTypeLabelIndex;
        public final long parentIdIndex;
        public final long cropTypeIdIndex;
        public final long cropTypeLabelIndex;
        public final long blockIdIndex;
        public final long varietyIdIndex;
        public final long varietyIndex;
        public final long farmNodeNameIndex;
        public final long farmNameIndex;
        public final long parentBlockNameIndex;
        public final long farmIdIndex;
        public final long phiIndex;
        public final long reiIndex;

        /**
         * Resolves each field name against the "CachedFarmNodeDetailed" class in the given table,
         * using path when it reports a lookup problem. It records each result twice: in a final
         * field for the accessors, and in the name-to-index map for name-based lookup.
         */
        CachedFarmNodeDetailedColumnInfo(String path, Table table) {
            // The initial capacity of 16 matches the sixteen entries put below. If a field is
            // added, add a matching put here as well as a new index field.
            final Map<String, Long> indicesMap = new HashMap<String, Long>(16);
            this.farmNodeIdIndex = getValidColumnIndex(path, table, "CachedFarmNodeDetailed", "farmNodeId");
            indicesMap.put("farmNodeId", this.farmNodeIdIndex);

            this.orgIdIndex = getValidColumnIndex(path, table, "CachedFarmNodeDetailed", "orgId");
            indicesMap.put("orgId", this.orgIdIndex);

            this.farmNodeTypeIdIndex = getValidColumnIndex(path, table, "CachedFarmNodeDetailed", "farmNodeTypeId");
            indicesMap.put("farmNodeTypeId", this.farmNodeTypeIdIndex);

            this.farmNodeTypeLabelIndex = getValidColumnIndex(path, table, "CachedFarmNodeDetailed", "farmNodeTypeLabel");
            indicesMap.put("farmNodeTypeLabel", this.farmNodeTypeLabelIndex);

            this.parentIdIndex = getValidColumnIndex(path, table, "CachedFarmNodeDetailed", "parentId");
            indicesMap.put("parentId", this.parentIdIndex);

            this.cropTypeIdIndex = getValidColumnIndex(path, table, "CachedFarmNodeDetailed", "cropTypeId");
            indicesMap.put("cropTypeId", this.cropTypeIdIndex);

            this.cropTypeLabelIndex = getValidColumnIndex(path, table, "CachedFarmNodeDetailed", "cropTypeLabel");
            indicesMap.put("cropTypeLabel", this.cropTypeLabelIndex);

            this.blockIdIndex = getValidColumnIndex(path, table, "CachedFarmNodeDetailed", "blockId");
            indicesMap.put("blockId", this.blockIdIndex);

            this.varietyIdIndex = getValidColumnIndex(path, table, "CachedFarmNodeDetailed", "varietyId");
            indicesMap.put("varietyId", this.varietyIdIndex);

            this.varietyIndex = getValidColumnIndex(path, table, "CachedFarmNodeDetailed", "variety");
            indicesMap.put("variety", this.varietyIndex);

            this.farmNodeNameIndex = getValidColumnIndex(path, table, "CachedFarmNodeDetailed", "farmNodeName");
            indicesMap.put("farmNodeName", this.farmNodeNameIndex);

            this.farmNameIndex = getValidColumnIndex(path, table, "CachedFarmNodeDetailed", "farmName");
            indicesMap.put("farmName", this.farmNameIndex);

            this.parentBlockNameIndex = getValidColumnIndex(path, table, "CachedFarmNodeDetailed", "parentBlockName");
            indicesMap.put("parentBlockName", this.parentBlockNameIndex);

            this.farmIdIndex = getValidColumnIndex(path, table, "CachedFarmNodeDetailed", "farmId");
            indicesMap.put("farmId", this.farmIdIndex);

            this.phiIndex = getValidColumnIndex(path, table, "CachedFarmNodeDetailed", "phi");
            indicesMap.put("phi", this.phiIndex);

            this.reiIndex = getValidColumnIndex(path, table, "CachedFarmNodeDetailed", "rei");
            indicesMap.put("rei", this.reiIndex);

            // The name map is handed to the base class only after all sixteen entries are present,
            // so it never exposes a partial mapping.
            setIndicesMap(indicesMap);
        }
    }

    /**
     * Cast once in the constructor so that accessors can read typed index fields such as
     * orgIdIndex without a map lookup on every call.
     */
    private final CachedFarmNodeDetailedColumnInfo columnInfo;

    /**
     * Lists the persisted property names in the same order as the columns initTable adds. It is
     * returned as is by getFieldNames.
     */
    private static final List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("farmNodeId");
        fieldNames.add("orgId");
        fieldNames.add("farmNodeTypeId");
        fieldNames.add("farmNodeTypeLabel");
        fieldNames.add("parentId");
        fieldNames.add("cropTypeId");
        fieldNames.add("cropTypeLabel");
        fieldNames.add("blockId");
        fieldNames.add("varietyId");
        fieldNames.add("variety");
        fieldNames.add("farmNodeName");
        fieldNames.add("farmName");
        fieldNames.add("parentBlockName");
        fieldNames.add("farmId");
        fieldNames.add("phi");
        fieldNames.add("rei");
        // Wrapped as unmodifiable because getFieldNames returns this same list to every caller,
        // and one caller's change would otherwise reach all of them.
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    /**
     * The ColumnInfo passed in must be a CachedFarmNodeDetailedColumnInfo, such as the one
     * validateTable returns or the one realm.schema.getColumnInfo gives for this class; any other
     * subtype fails the cast with ClassCastException.
     */
    CachedFarmNodeDetailedRealmProxy(ColumnInfo columnInfo) {
        this.columnInfo = (CachedFarmNodeDetailedColumnInfo) columnInfo;
    }

    /**
     * Reads the primary key straight from the row, so the value always reflects the current state
     * of the stored data and never a copy kept in this proxy.
     */
    @Override
    public String realmGet$farmNodeId() {
        // checkIfValid runs before the row is touched, so an access through a Realm that is no
        // longer usable fails here rather than inside the row read.
        realm.checkIfValid();
        return row.getString(columnInfo.farmNodeIdIndex);
    }

    /**
     * The primary-key column was created non-nullable, so this setter rejects null up front rather
     * than writing a null the column cannot hold.
     */
    @Override
    public void realmSet$farmNodeId(String value) {
        realm.checkIfValid();
        // For example, realmSet$farmNodeId(null) throws IllegalArgumentException and leaves the
        // stored key unchanged, while realmSet$farmNodeId("n1") writes "n1".
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field farmNodeId to null.");
        }
        row.setString(columnInfo.farmNodeIdIndex, value);
    }

    @Override
    public String realmGet$orgId() {
        realm.checkIfValid();
        return row.getString(columnInfo.orgIdIndex);
    }

    /**
     * orgId and the fourteen setters that follow all use the same rule: null clears the column
     * through setNull, and any other string is written as given.
     */
    @Override
    public void realmSet$orgId(String value) {
        realm.checkIfValid();
        // The early return keeps setString from ever receiving null. A cleared column then reads
        // back as null from realmGet$orgId.
        if (value == null) {
            row.setNull(columnInfo.orgIdIndex);
            return;
        }
        row.setString(columnInfo.orgIdIndex, value);
    }

    /**
     * Like every nullable getter in this class, this returns null when the column was cleared
     * through setNull or by a JSON null.
     */
    @Override
    public String realmGet$farmNodeTypeId() {
        realm.checkIfValid();
        return row.getString(columnInfo.farmNodeTypeIdIndex);
    }

    @Override
    public void realmSet$farmNodeTypeId(String value) {
        realm.checkIfValid();
        if (value == null) {
            row.setNull(columnInfo.farmNodeTypeIdIndex);
            return;
        }
        row.setString(columnInfo.farmNodeTypeIdIndex, value);
    }

    @Override
    public String realmGet$farmNodeTypeLabel() {
        realm.checkIfValid();
        return row.getString(columnInfo.farmNodeTypeLabelIndex);
    }

    @Override
    public void realmSet$farmNodeTypeLabel(String value) {
        realm.checkIfValid();
        if (value == null) {
            row.setNull(columnInfo.farmNodeTypeLabelIndex);
            return;
        }
        row.setString(columnInfo.farmNodeTypeLabelIndex, value);
    }

    @Override
    public String realmGet$parentId() {
        realm.checkIfValid();
        return row.getString(columnInfo.parentIdIndex);
    }

    @Override
    public void realmSet$parentId(String value) {
        realm.checkIfValid();
        if (value == null) {
            row.setNull(columnInfo.parentIdIndex);
            return;
        }
        row.setString(columnInfo.parentIdIndex, value);
    }

    @Override
    public String realmGet$cropTypeId() {
        realm.checkIfValid();
        return row.getString(columnInfo.cropTypeIdIndex);
    }

    @Override
    public void realmSet$cropTypeId(String value) {
        realm.checkIfValid();
        if (value == null) {
            row.setNull(columnInfo.cropTypeIdIndex);
            return;
        }
        row.setString(columnInfo.cropTypeIdIndex, value);
    }

    @Override
    public String realmGet$cropTypeLabel() {
        realm.checkIfValid();
        return row.getString(columnInfo.cropTypeLabelIndex);
    }

    @Override
    public void realmSet$cropTypeLabel(String value) {
        realm.checkIfValid();
        if (value == null) {
            row.setNull(columnInfo.cropTypeLabelIndex);
            return;
        }
        row.setString(columnInfo.cropTypeLabelIndex, value);
    }

    @Override
    public String realmGet$blockId() {
        realm.checkIfValid();
        return row.getString(columnInfo.blockIdIndex);
    }

    /**
     * blockId is stored as free text with no link to another table, so setting it does not check
     * that any row with that value exists.
     */
    @Override
    public void realmSet$blockId(String value) {
        realm.checkIfValid();
        if (value == null) {
            row.setNull(columnInfo.blockIdIndex);
            return;
        }
        row.setString(columnInfo.blockIdIndex, value);
    }

    @Override
    public String realmGet$varietyId() {
        realm.checkIfValid();
        return row.getString(columnInfo.varietyIdIndex);
    }

    @Override
    public void realmSet$varietyId(String value) {
        realm.checkIfValid();
        if (value == null) {
            row.setNull(columnInfo.varietyIdIndex);
            return;
        }
        row.setString(columnInfo.varietyIdIndex, value);
    }

    @Override
    public String realmGet$variety() {
        realm.checkIfValid();
        return row.getString(columnInfo.varietyIndex);
    }

    @Override
    public void realmSet$variety(String value) {
        realm.checkIfValid();
        if (value == null) {
            row.setNull(columnInfo.varietyIndex);
            return;
        }
        row.setString(columnInfo.varietyIndex, value);
    }

    @Override
    public String realmGet$farmNodeName() {
        realm.checkIfValid();
        return row.getString(columnInfo.farmNodeNameIndex);
    }

    @Override
    public void realmSet$farmNodeName(String value) {
        realm.checkIfValid();
        if (value == null) {
            row.setNull(columnInfo.farmNodeNameIndex);
            return;
        }
        row.setString(columnInfo.farmNodeNameIndex, value);
    }

    @Override
    public String realmGet$farmName() {
        realm.checkIfValid();
        return row.getString(columnInfo.farmNameIndex);
    }

    @Override
    public void realmSet$farmName(String value) {
        realm.checkIfValid();
        if (value == null) {
            row.setNull(columnInfo.farmNameIndex);
            return;
        }
        row.setString(columnInfo.farmNameIndex, value);
    }

    @Override
    public String realmGet$parentBlockName() {
        realm.checkIfValid();
        return row.getString(columnInfo.parentBlockNameIndex);
    }

    @Override
    public void realmSet$parentBlockName(String value) {
        realm.checkIfValid();
        if (value == null) {
            row.setNull(columnInfo.parentBlockNameIndex);
            return;
        }
        row.setString(columnInfo.parentBlockNameIndex, value);
    }

    @Override
    public String realmGet$farmId() {
        realm.checkIfValid();
        return row.getString(columnInfo.farmIdIndex);
    }

    @Override
    public void realmSet$farmId(String value) {
        realm.checkIfValid();
        if (value == null) {
            row.setNull(columnInfo.farmIdIndex);
            return;
        }
        row.setString(columnInfo.farmIdIndex, value);
    }

    /**
     * phi is held as a string column like the rest, so the accessor does no parsing and returns
     * exactly the text that was stored.
     */
    @Override
    public String realmGet$phi() {
        realm.checkIfValid();
        return row.getString(columnInfo.phiIndex);
    }

    @Override
    public void realmSet$phi(String value) {
        realm.checkIfValid();
        if (value == null) {
            row.setNull(columnInfo.phiIndex);
            return;
        }
        row.setString(columnInfo.phiIndex, value);
    }

    @Override
    public String realmGet$rei() {
        realm.checkIfValid();
        return row.getString(columnInfo.reiIndex);
    }

    /**
     * rei is the last of the sixteen columns, and its setter follows the same null-to-setNull rule
     * as the other nullable fields.
     */
    @Override
    public void realmSet$rei(String value) {
        realm.checkIfValid();
        if (value == null) {
            row.setNull(columnInfo.reiIndex);
            return;
        }
        row.setString(columnInfo.reiIndex, value);
    }

    /**
     * Creates the table with its sixteen columns only on the first call for a file. Once the table
     * exists it is returned untouched, and any check of its shape is left to validateTable.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        // The table name carries the "class_" prefix. It must match getTableName and the checks in
        // validateTable, or the same class would be stored under two names.
        if (!transaction.hasTable("class_CachedFarmNodeDetailed")) {
            Table table = transaction.getTable("class_CachedFarmNodeDetailed");
            // The third argument of addColumn is nullability: false here makes farmNodeId
            // required, which matches the null check in its setter.
            table.addColumn(RealmFieldType.STRING, "farmNodeId", false);
            // Passing true makes orgId nullable. Every column after farmNodeId is added the same
            // way, so null is a valid stored value for fifteen of the sixteen columns.
            table.addColumn(RealmFieldType.STRING, "orgId", true);
            table.addColumn(RealmFieldType.STRING, "farmNodeTypeId", true);
            table.addColumn(RealmFieldType.STRING, "farmNodeTypeLabel", true);
            table.addColumn(RealmFieldType.STRING, "parentId", true);
            table.addColumn(RealmFieldType.STRING, "cropTypeId", true);
            table.addColumn(RealmFieldType.STRING, "cropTypeLabel", true);
            table.addColumn(RealmFieldType.STRING, "blockId", true);
            table.addColumn(RealmFieldType.STRING, "varietyId", true);
            table.addColumn(RealmFieldType.STRING, "variety", true);
            table.addColumn(RealmFieldType.STRING, "farmNodeName", true);
            table.addColumn(RealmFieldType.STRING, "farmName", true);
            table.addColumn(RealmFieldType.STRING, "parentBlockName", true);
            table.addColumn(RealmFieldType.STRING, "farmId", true);
            table.addColumn(RealmFieldType.STRING, "phi", true);
            table.addColumn(RealmFieldType.STRING, "rei", true);
            // The search index is added before the column is made the primary key. validateTable
            // later requires both the key and this index on farmNodeId.
            table.addSearchIndex(table.getColumnIndex("farmNodeId"));
            // Setting farmNodeId as primary key lets findFirstString on the key column locate a
            // single row for the update paths in copyOrUpdate and createOrUpdateUsingJsonObject.
            table.setPrimaryKey("farmNodeId");
            return table;
        }
        // When the table already exists, columns are not added or changed, so a table with a
        // different shape stays as it is until validateTable reports it.
        return transaction.getTable("class_CachedFarmNodeDetailed");
    }

    /**
     * Checks the table in an existing file against the expected schema and throws
     * RealmMigrationNeededException at the first mismatch. The checks run in order: the table
     * exists, it has exactly sixteen columns, and then, field by field, the column exists, is a
     * STRING, and has the expected nullability. On success it returns the column-index holder that
     * proxies are built with.
     */
    public static CachedFarmNodeDetailedColumnInfo validateTable(ImplicitTransaction transaction) {
        // A file without this table cannot be used, so the check stops here before reading any
        // column.
        if (!transaction.hasTable("class_CachedFarmNodeDetailed")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The CachedFarmNodeDetailed class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_CachedFarmNodeDetailed");
        // The count must be exactly 16: a table with one extra column fails as surely as one with
        // a column missing, even if all sixteen expected names are present.
        if (table.getColumnCount() != 16) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 16 but was " + table.getColumnCount());
        }
        // Collects each column name with its type so that the field checks below are map lookups
        // by name rather than scans of the table.
        Map<String, RealmFieldType> columnTypes = new HashMap<String, RealmFieldType>();
        // This loop reads columns 0 to 15. The count check above has already shown that exactly
        // these sixteen positions exist.
        for (long i = 0; i < 16; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        // The column info is built before the field checks because the nullability checks below
        // read its index fields, for example columnInfo.orgIdIndex.
        final CachedFarmNodeDetailedColumnInfo columnInfo = new CachedFarmNodeDetailedColumnInfo(transaction.getPath(), table);

        // The existence and type checks use the name map, so the result does not depend on the
        // physical position of farmNodeId.
        if (!columnTypes.containsKey("farmNodeId")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'farmNodeId' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("farmNodeId") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'farmNodeId' in existing Realm file.");
        }
        // The primary key has the reverse nullability rule from every other field: a nullable
        // farmNodeId column fails here, while a nullable orgId passes.
        if (table.isColumnNullable(columnInfo.farmNodeIdIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'farmNodeId' does support null values in the existing Realm file. Remove @Required or @PrimaryKey from field 'farmNodeId' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        // Compares the table's primary-key column position with the position of farmNodeId. A
        // table keyed on any other column, or with no key, fails here.
        if (table.getPrimaryKey() != table.getColumnIndex("farmNodeId")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Primary key not defined for field 'farmNodeId' in existing Realm file. Add @PrimaryKey.");
        }
        // Matches the search index that initTable adds, so a table created without that index is
        // treated as needing migration.
        if (!table.hasSearchIndex(table.getColumnIndex("farmNodeId"))) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Index not defined for field 'farmNodeId' in existing Realm file. Either set @Index or migrate using io.realm.internal.Table.removeSearchIndex().");
        }

        // From here on, each of the fifteen other fields gets three checks in turn: the name is
        // present, the type is STRING, and the column is nullable.
        if (!columnTypes.containsKey("orgId")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'orgId' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("orgId") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'orgId' in existing Realm file.");
        }
        // These fields must be nullable, so a column marked required in the file fails even though
        // its name and type match.
        if (!table.isColumnNullable(columnInfo.orgIdIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'orgId' is required. Either set @Required to field 'orgId' or migrate using io.realm.internal.Table.convertColumnToNullable().");
        }

        if (!columnTypes.containsKey("farmNodeTypeId")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'farmNodeTypeId' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("farmNodeTypeId") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'farmNodeTypeId' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.farmNodeTypeIdIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'farmNodeTypeId' is required. Either set @Required to field 'farmNodeTypeId' or migrate using io.realm.internal.Table.convertColumnToNullable().");
        }

        if (!columnTypes.containsKey("farmNodeTypeLabel")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'farmNodeTypeLabel' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("farmNodeTypeLabel") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'farmNodeTypeLabel' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.farmNodeTypeLabelIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'farmNodeTypeLabel' is required. Either set @Required to field 'farmNodeTypeLabel' or migrate using io.realm.internal.Table.convertColumnToNullable().");
        }

        if (!columnTypes.containsKey("parentId")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'parentId' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("parentId") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'parentId' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.parentIdIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'parentId' is required. Either set @Required to field 'parentId' or migrate using io.realm.internal.Table.convertColumnToNullable().");
        }

        if (!columnTypes.containsKey("cropTypeId")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'cropTypeId' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("cropTypeId") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'cropTypeId' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.cropTypeIdIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'cropTypeId' is required. Either set @Required to field 'cropTypeId' or migrate using io.realm.internal.Table.convertColumnToNullable().");
        }

        if (!columnTypes.containsKey("cropTypeLabel")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'cropTypeLabel' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("cropTypeLabel") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'cropTypeLabel' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.cropTypeLabelIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'cropTypeLabel' is required. Either set @Required to field 'cropTypeLabel' or migrate using io.realm.internal.Table.convertColumnToNullable().");
        }

        if (!columnTypes.containsKey("blockId")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'blockId' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("blockId") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'blockId' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.blockIdIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'blockId' is required. Either set @Required to field 'blockId' or migrate using io.realm.internal.Table.convertColumnToNullable().");
        }

        if (!columnTypes.containsKey("varietyId")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'varietyId' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("varietyId") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'varietyId' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.varietyIdIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'varietyId' is required. Either set @Required to field 'varietyId' or migrate using io.realm.internal.Table.convertColumnToNullable().");
        }

        if (!columnTypes.containsKey("variety")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'variety' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("variety") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'variety' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.varietyIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'variety' is required. Either set @Required to field 'variety' or migrate using io.realm.internal.Table.convertColumnToNullable().");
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

        if (!columnTypes.containsKey("farmName")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'farmName' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("farmName") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'farmName' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.farmNameIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'farmName' is required. Either set @Required to field 'farmName' or migrate using io.realm.internal.Table.convertColumnToNullable().");
        }

        if (!columnTypes.containsKey("parentBlockName")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'parentBlockName' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("parentBlockName") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'parentBlockName' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.parentBlockNameIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'parentBlockName' is required. Either set @Required to field 'parentBlockName' or migrate using io.realm.internal.Table.convertColumnToNullable().");
        }

        if (!columnTypes.containsKey("farmId")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'farmId' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("farmId") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'farmId' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.farmIdIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'farmId' is required. Either set @Required to field 'farmId' or migrate using io.realm.internal.Table.convertColumnToNullable().");
        }

        if (!columnTypes.containsKey("phi")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'phi' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("phi") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'phi' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.phiIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'phi' is required. Either set @Required to field 'phi' or migrate using io.realm.internal.Table.convertColumnToNullable().");
        }

        if (!columnTypes.containsKey("rei")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'rei' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("rei") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'rei' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.reiIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'rei' is required. Either set @Required to field 'rei' or migrate using io.realm.internal.Table.convertColumnToNullable().");
        }

        // Only reached when all sixteen fields pass. The same instance built before the checks is
        // returned, with every index already resolved.
        return columnInfo;
    }

    /**
     * Returns the same prefixed name used by initTable and validateTable, so all three stay in
     * step only if this string changes together with theirs.
     */
    public static String getTableName() {
        return "class_CachedFarmNodeDetailed";
    }

    /**
     * Hands out the shared list. Callers receive an unmodifiable list, so they cannot change the
     * field order seen by other callers.
     */
    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    /**
     * Builds or refreshes a managed object from a JSONObject. With update true and a non-null
     * farmNodeId in the JSON, it reuses the row that already holds that key; otherwise it creates
     * a new row. It then writes only the keys present in the JSON, so on an update any field
     * absent from the JSON keeps its stored value.
     */
    public static CachedFarmNodeDetailed createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        CachedFarmNodeDetailed obj = null;
        // The lookup is done only in update mode. With update false a new row is always created,
        // whatever key the JSON carries.
        if (update) {
            Table table = realm.getTable(CachedFarmNodeDetailed.class);
            long pkColumnIndex = table.getPrimaryKey();
            // JSONObject.isNull is true both for an explicit null and for a missing key, so the
            // lookup is skipped in both cases.
            if (!json.isNull("farmNodeId")) {
                long rowIndex = table.findFirstString(pkColumnIndex, json.getString("farmNodeId"));
                // findFirstString gives -1 when no row holds the key. In that case obj stays null
                // and the creation branch below runs instead.
                if (rowIndex != -1L) {
                    // A found row is wrapped in a fresh proxy by hand, with realm and row set
                    // directly, rather than by going through createObject, which would add a new
                    // row.
                    obj = new io.realm.CachedFarmNodeDetailedRealmProxy(realm.schema.getColumnInfo(CachedFarmNodeDetailed.class));
                    obj.realm = realm;
                    obj.row = table.getUncheckedRow(rowIndex);
                }
            }
        }
        // Only runs when no existing row was found or update was false. Creation uses the JSON key
        // as the new row's primary key when the key is present.
        if (obj == null) {
            // has is checked before isNull to tell a key explicitly set to null, which is passed
            // on as a null primary key, from a key that is absent and uses the keyless
            // createObject.
            if (json.has("farmNodeId")) {
                if (json.isNull("farmNodeId")) {
                    obj = (io.realm.CachedFarmNodeDetailedRealmProxy) realm.createObject(CachedFarmNodeDetailed.class, null);
                } else {
                    obj = (io.realm.CachedFarmNodeDetailedRealmProxy) realm.createObject(CachedFarmNodeDetailed.class, json.getString("farmNodeId"));
                }
            } else {
                // With no farmNodeId in the JSON, the row is created without a key value, and the
                // key-setting block below is skipped as well.
                obj = (io.realm.CachedFarmNodeDetailedRealmProxy) realm.createObject(CachedFarmNodeDetailed.class);
            }
        }
        // The key is written again even on a freshly created row. A JSON null here reaches
        // realmSet$farmNodeId(null), which throws IllegalArgumentException.
        if (json.has("farmNodeId")) {
            if (json.isNull("farmNodeId")) {
                ((CachedFarmNodeDetailedRealmProxyInterface) obj).realmSet$farmNodeId(null);
            } else {
                ((CachedFarmNodeDetailedRealmProxyInterface) obj).realmSet$farmNodeId(json.getString("farmNodeId"));
            }
        }
        // This block and each one after it follow the same rule: an absent key leaves the field
        // alone, an explicit null clears it, and any other value is read with getString.
        if (json.has("orgId")) {
            if (json.isNull("orgId")) {
                ((CachedFarmNodeDetailedRealmProxyInterface) obj).realmSet$orgId(null);
            } else {
                ((CachedFarmNodeDetailedRealmProxyInterface) obj).realmSet$orgId(json.getString("orgId"));
            }
        }
        // For example, the JSON {"farmNodeId":"n1","farmNodeTypeId":null} used on an existing row
        // "n1" clears farmNodeTypeId and leaves orgId and all the other fields as stored.
        if (json.has("farmNodeTypeId")) {
            if (json.isNull("farmNodeTypeId")) {
                ((CachedFarmNodeDetailedRealmProxyInterface) obj).realmSet$farmNodeTypeId(null);
            } else {
                ((CachedFarmNodeDetailedRealmProxyInterface) obj).realmSet$farmNodeTypeId(json.getString("farmNodeTypeId"));
            }
        }
        if (json.has("farmNodeTypeLabel")) {
            if (json.isNull("farmNodeTypeLabel")) {
                ((CachedFarmNodeDetailedRealmProxyInterface) obj).realmSet$farmNodeTypeLabel(null);
            } else {
                ((CachedFarmNodeDetailedRealmProxyInterface) obj).realmSet$farmNodeTypeLabel(json.getString("farmNodeTypeLabel"));
            }
        }
        if (json.has("parentId")) {
            if (json.isNull("parentId")) {
                ((CachedFarmNodeDetailedRealmProxyInterface) obj).realmSet$parentId(null);
            } else {
                ((CachedFarmNodeDetailedRealmProxyInterface) obj).realmSet$parentId(json.getString("parentId"));
            }
        }
        if (json.has("cropTypeId")) {
            if (json.isNull("cropTypeId")) {
                ((CachedFarmNodeDetailedRealmProxyInterface) obj).realmSet$cropTypeId(null);
            } else {
                ((CachedFarmNodeDetailedRealmProxyInterface) obj).realmSet$cropTypeId(json.getString("cropTypeId"));
            }
        }
        if (json.has("cropTypeLabel")) {
            if (json.isNull("cropTypeLabel")) {
                ((CachedFarmNodeDetailedRealmProxyInterface) obj).realmSet$cropTypeLabel(null);
            } else {
                ((CachedFarmNodeDetailedRealmProxyInterface) obj).realmSet$cropTypeLabel(json.getString("cropTypeLabel"));
            }
        }
        if (json.has("blockId")) {
            if (json.isNull("blockId")) {
                ((CachedFarmNodeDetailedRealmProxyInterface) obj).realmSet$blockId(null);
            } else {
                ((CachedFarmNodeDetailedRealmProxyInterface) obj).realmSet$blockId(json.getString("blockId"));
            }
        }
        if (json.has("varietyId")) {
            if (json.isNull("varietyId")) {
                ((CachedFarmNodeDetailedRealmProxyInterface) obj).realmSet$varietyId(null);
            } else {
                ((CachedFarmNodeDetailedRealmProxyInterface) obj).realmSet$varietyId(json.getString("varietyId"));
            }
        }
        if (json.has("variety")) {
            if (json.isNull("variety")) {
                ((CachedFarmNodeDetailedRealmProxyInterface) obj).realmSet$variety(null);
            } else {
                ((CachedFarmNodeDetailedRealmProxyInterface) obj).realmSet$variety(json.getString("variety"));
            }
        }
        if (json.has("farmNodeName")) {
            if (json.isNull("farmNodeName")) {
                ((CachedFarmNodeDetailedRealmProxyInterface) obj).realmSet$farmNodeName(null);
            } else {
                ((CachedFarmNodeDetailedRealmProxyInterface) obj).realmSet$farmNodeName(json.getString("farmNodeName"));
            }
        }
        if (json.has("farmName")) {
            if (json.isNull("farmName")) {
                ((CachedFarmNodeDetailedRealmProxyInterface) obj).realmSet$farmName(null);
            } else {
                ((CachedFarmNodeDetailedRealmProxyInterface) obj).realmSet$farmName(json.getString("farmName"));
            }
        }
        if (json.has("parentBlockName")) {
            if (json.isNull("parentBlockName")) {
                ((CachedFarmNodeDetailedRealmProxyInterface) obj).realmSet$parentBlockName(null);
            } else {
                ((CachedFarmNodeDetailedRealmProxyInterface) obj).realmSet$parentBlockName(json.getString("parentBlockName"));
            }
        }
        if (json.has("farmId")) {
            if (json.isNull("farmId")) {
                ((CachedFarmNodeDetailedRealmProxyInterface) obj).realmSet$farmId(null);
            } else {
                ((CachedFarmNodeDetailedRealmProxyInterface) obj).realmSet$farmId(json.getString("farmId"));
            }
        }
        if (json.has("phi")) {
            if (json.isNull("phi")) {
                ((CachedFarmNodeDetailedRealmProxyInterface) obj).realmSet$phi(null);
            } else {
                ((CachedFarmNodeDetailedRealmProxyInterface) obj).realmSet$phi(json.getString("phi"));
            }
        }
        if (json.has("rei")) {
            if (json.isNull("rei")) {
                ((CachedFarmNodeDetailedRealmProxyInterface) obj).realmSet$rei(null);
            } else {
                ((CachedFarmNodeDetailedRealmProxyInterface) obj).realmSet$rei(json.getString("rei"));
            }
        }
        // The returned object is managed and bound to the target Realm, whether it was found
        // through the key or newly created.
        return obj;
    }

    /**
     * Unlike the JSONObject path, this method always creates a new row and has no update mode. It
     * reads the object's fields one by one as they appear in the stream, so a later duplicate key
     * overwrites an earlier one.
     */
    public static CachedFarmNodeDetailed createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        // The row is created before any field is read, so the primary key is not passed at
        // creation and is set only when its name turns up in the stream.
        CachedFarmNodeDetailed obj = realm.createObject(CachedFarmNodeDetailed.class);
        // The reader must be positioned at the start of a JSON object. The matching endObject
        // after the loop consumes its closing brace.
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("farmNodeId")) {
                // peek checks for a null token before reading, because nextString would fail on a
                // JSON null.
                if (reader.peek() == JsonToken.NULL) {
                    // skipValue consumes the null token so that the next nextName call sees the
                    // following key. As in the JSONObject path, a null farmNodeId then makes the
                    // setter throw IllegalArgumentException.
                    reader.skipValue();
                    ((CachedFarmNodeDetailedRealmProxyInterface) obj).realmSet$farmNodeId(null);
                } else {
                    ((CachedFarmNodeDetailedRealmProxyInterface) obj).realmSet$farmNodeId(reader.nextString());
                }
            } else if (name.equals("orgId")) {
                // This branch and the fourteen like it give orgId and the other nullable fields
                // the same treatment: a null token is skipped and clears the column, while a
                // string is stored.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((CachedFarmNodeDetailedRealmProxyInterface) obj).realmSet$orgId(null);
                } else {
                    ((CachedFarmNodeDetailedRealmProxyInterface) obj).realmSet$orgId(reader.nextString());
                }
            } else if (name.equals("farmNodeTypeId")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((CachedFarmNodeDetailedRealmProxyInterface) obj).realmSet$farmNodeTypeId(null);
                } else {
                    ((CachedFarmNodeDetailedRealmProxyInterface) obj).realmSet$farmNodeTypeId(reader.nextString());
                }
            } else if (name.equals("farmNodeTypeLabel")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((CachedFarmNodeDetailedRealmProxyInterface) obj).realmSet$farmNodeTypeLabel(null);
                } else {
                    ((CachedFarmNodeDetailedRealmProxyInterface) obj).realmSet$farmNodeTypeLabel(reader.nextString());
                }
            } else if (name.equals("parentId")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((CachedFarmNodeDetailedRealmProxyInterface) obj).realmSet$parentId(null);
                } else {
                    ((CachedFarmNodeDetailedRealmProxyInterface) obj).realmSet$parentId(reader.nextString());
                }
            } else if (name.equals("cropTypeId")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((CachedFarmNodeDetailedRealmProxyInterface) obj).realmSet$cropTypeId(null);
                } else {
                    ((CachedFarmNodeDetailedRealmProxyInterface) obj).realmSet$cropTypeId(reader.nextString());
                }
            } else if (name.equals("cropTypeLabel")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((CachedFarmNodeDetailedRealmProxyInterface) obj).realmSet$cropTypeLabel(null);
                } else {
                    ((CachedFarmNodeDetailedRealmProxyInterface) obj).realmSet$cropTypeLabel(reader.nextString());
                }
            } else if (name.equals("blockId")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((CachedFarmNodeDetailedRealmProxyInterface) obj).realmSet$blockId(null);
                } else {
                    ((CachedFarmNodeDetailedRealmProxyInterface) obj).realmSet$blockId(reader.nextString());
                }
            } else if (name.equals("varietyId")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((CachedFarmNodeDetailedRealmProxyInterface) obj).realmSet$varietyId(null);
                } else {
                    ((CachedFarmNodeDetailedRealmProxyInterface) obj).realmSet$varietyId(reader.nextString());
                }
            } else if (name.equals("variety")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((CachedFarmNodeDetailedRealmProxyInterface) obj).realmSet$variety(null);
                } else {
                    ((CachedFarmNodeDetailedRealmProxyInterface) obj).realmSet$variety(reader.nextString());
                }
            } else if (name.equals("farmNodeName")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((CachedFarmNodeDetailedRealmProxyInterface) obj).realmSet$farmNodeName(null);
                } else {
                    ((CachedFarmNodeDetailedRealmProxyInterface) obj).realmSet$farmNodeName(reader.nextString());
                }
            } else if (name.equals("farmName")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((CachedFarmNodeDetailedRealmProxyInterface) obj).realmSet$farmName(null);
                } else {
                    ((CachedFarmNodeDetailedRealmProxyInterface) obj).realmSet$farmName(reader.nextString());
                }
            } else if (name.equals("parentBlockName")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((CachedFarmNodeDetailedRealmProxyInterface) obj).realmSet$parentBlockName(null);
                } else {
                    ((CachedFarmNodeDetailedRealmProxyInterface) obj).realmSet$parentBlockName(reader.nextString());
                }
            } else if (name.equals("farmId")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((CachedFarmNodeDetailedRealmProxyInterface) obj).realmSet$farmId(null);
                } else {
                    ((CachedFarmNodeDetailedRealmProxyInterface) obj).realmSet$farmId(reader.nextString());
                }
            } else if (name.equals("phi")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((CachedFarmNodeDetailedRealmProxyInterface) obj).realmSet$phi(null);
                } else {
                    ((CachedFarmNodeDetailedRealmProxyInterface) obj).realmSet$phi(reader.nextString());
                }
            } else if (name.equals("rei")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((CachedFarmNodeDetailedRealmProxyInterface) obj).realmSet$rei(null);
                } else {
                    ((CachedFarmNodeDetailedRealmProxyInterface) obj).realmSet$rei(reader.nextString());
                }
            } else {
                // Unknown names have their value skipped, nested content included, so extra
                // properties in the input do not break parsing.
                reader.skipValue();
            }
        }
        // endObject is reached only after hasNext turns false, which leaves the reader positioned
        // just past this object for the caller.
        reader.endObject();
        return obj;
    }

    /**
     * Returns a managed object that holds the data of object. In update mode it rewrites the
     * existing row with the same farmNodeId; otherwise it inserts a new row through copy. cache
     * records the source object with its managed result.
     */
    public static CachedFarmNodeDetailed copyOrUpdate(Realm realm, CachedFarmNodeDetailed object, boolean update, Map<RealmObject,RealmObjectProxy> cache) {
        // An object already managed by a Realm at the same path is returned as is, with no copying
        // and no cache entry. Objects from a Realm at another path are copied.
        if (object.realm != null && object.realm.getPath().equals(realm.getPath())) {
            return object;
        }
        CachedFarmNodeDetailed realmObject = null;
        // canUpdate starts as the caller's choice and is turned off if no row holds the key, so a
        // missing row falls back to an insert.
        boolean canUpdate = update;
        if (canUpdate) {
            Table table = realm.getTable(CachedFarmNodeDetailed.class);
            long pkColumnIndex = table.getPrimaryKey();
            String value = ((CachedFarmNodeDetailedRealmProxyInterface) object).realmGet$farmNodeId();
            // In update mode the key is required for the lookup, so a null farmNodeId throws
            // before the table is searched.
            if (value == null) {
                throw new IllegalArgumentException("Primary key value must not be null.");
            }
            // For example, if the key "n1" is stored at row 4, rowIndex is 4 and that row is
            // rewritten; if "n1" is not stored, rowIndex is -1 and a new row is inserted.
            long rowIndex = table.findFirstString(pkColumnIndex, value);
            if (rowIndex != -1L) {
                realmObject = new io.realm.CachedFarmNodeDetailedRealmProxy(realm.schema.getColumnInfo(CachedFarmNodeDetailed.class));
                realmObject.realm = realm;
                realmObject.row = table.getUncheckedRow(rowIndex);
                // The cache entry is made before update runs, so any lookup in the shared map
                // during this call already finds the managed counterpart.
                cache.put(object, (RealmObjectProxy) realmObject);
            } else {
                // Falling back to copy creates a new row with this key rather than failing, so
                // update mode behaves as an upsert.
                canUpdate = false;
            }
        }
        // update overwrites the fifteen non-key fields of the found row, and copy creates a new
        // row keyed by the object's farmNodeId.
        return (canUpdate) ? update(realm, realmObject, object, cache) : copy(realm, object, update, cache);
    }

    /**
     * Inserts a new row keyed by the source's farmNodeId and then copies all sixteen fields over
     * through the accessors. The update flag is accepted but not read here.
     */
    public static CachedFarmNodeDetailed copy(Realm realm, CachedFarmNodeDetailed newObject, boolean update, Map<RealmObject,RealmObjectProxy> cache) {
        // The key is given at creation, so the primary key is set from the start rather than after
        // the other fields.
        CachedFarmNodeDetailed realmObject = realm.createObject(CachedFarmNodeDetailed.class, ((CachedFarmNodeDetailedRealmProxyInterface)newObject).realmGet$farmNodeId());
        // The mapping is recorded straight after creation and before the fields are copied, so the
        // cache already points to this row while the copy runs.
        cache.put(newObject, (RealmObjectProxy) realmObject);
        ((CachedFarmNodeDetailedRealmProxyInterface) realmObject).realmSet$farmNodeId(((CachedFarmNodeDetailedRealmProxyInterface) newObject).realmGet$farmNodeId());
        ((CachedFarmNodeDetailedRealmProxyInterface) realmObject).realmSet$orgId(((CachedFarmNodeDetailedRealmProxyInterface) newObject).realmGet$orgId());
        ((CachedFarmNodeDetailedRealmProxyInterface) realmObject).realmSet$farmNodeTypeId(((CachedFarmNodeDetailedRealmProxyInterface) newObject).realmGet$farmNodeTypeId());
        ((CachedFarmNodeDetailedRealmProxyInterface) realmObject).realmSet$farmNodeTypeLabel(((CachedFarmNodeDetailedRealmProxyInterface) newObject).realmGet$farmNodeTypeLabel());
        ((CachedFarmNodeDetailedRealmProxyInterface) realmObject).realmSet$parentId(((CachedFarmNodeDetailedRealmProxyInterface) newObject).realmGet$parentId());
        ((CachedFarmNodeDetailedRealmProxyInterface) realmObject).realmSet$cropTypeId(((CachedFarmNodeDetailedRealmProxyInterface) newObject).realmGet$cropTypeId());
        ((CachedFarmNodeDetailedRealmProxyInterface) realmObject).realmSet$cropTypeLabel(((CachedFarmNodeDetailedRealmProxyInterface) newObject).realmGet$cropTypeLabel());
        ((CachedFarmNodeDetailedRealmProxyInterface) realmObject).realmSet$blockId(((CachedFarmNodeDetailedRealmProxyInterface) newObject).realmGet$blockId());
        ((CachedFarmNodeDetailedRealmProxyInterface) realmObject).realmSet$varietyId(((CachedFarmNodeDetailedRealmProxyInterface) newObject).realmGet$varietyId());
        ((CachedFarmNodeDetailedRealmProxyInterface) realmObject).realmSet$variety(((CachedFarmNodeDetailedRealmProxyInterface) newObject).realmGet$variety());
        ((CachedFarmNodeDetailedRealmProxyInterface) realmObject).realmSet$farmNodeName(((CachedFarmNodeDetailedRealmProxyInterface) newObject).realmGet$farmNodeName());
        ((CachedFarmNodeDetailedRealmProxyInterface) realmObject).realmSet$farmName(((CachedFarmNodeDetailedRealmProxyInterface) newObject).realmGet$farmName());
        ((CachedFarmNodeDetailedRealmProxyInterface) realmObject).realmSet$parentBlockName(((CachedFarmNodeDetailedRealmProxyInterface) newObject).realmGet$parentBlockName());
        ((CachedFarmNodeDetailedRealmProxyInterface) realmObject).realmSet$farmId(((CachedFarmNodeDetailedRealmProxyInterface) newObject).realmGet$farmId());
        ((CachedFarmNodeDetailedRealmProxyInterface) realmObject).realmSet$phi(((CachedFarmNodeDetailedRealmProxyInterface) newObject).realmGet$phi());
        ((CachedFarmNodeDetailedRealmProxyInterface) realmObject).realmSet$rei(((CachedFarmNodeDetailedRealmProxyInterface) newObject).realmGet$rei());
        // The result is the managed proxy that createObject returned; the source object itself is
        // left unchanged.
        return realmObject;
    }

    /**
     * Builds a plain, unmanaged CachedFarmNodeDetailed holding the values of a managed one. The
     * depth and cache parameters let a caller that walks a graph of objects stop at maxDepth and
     * reuse copies it has already made. This class has no link fields, so the call itself never
     * recurses.
     */
    public static CachedFarmNodeDetailed createDetachedCopy(CachedFarmNodeDetailed realmObject, int currentDepth, int maxDepth, Map<RealmObject, RealmObjectProxy.CacheData<RealmObject>> cache) {
        // For example, with maxDepth 0 a call at currentDepth 0 makes a copy, while a call at
        // depth 1 returns null. A null source also yields null.
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        // The cache key is the managed object, so asking twice for the same object returns the
        // same unmanaged instance and not a second copy.
        RealmObjectProxy.CacheData<RealmObject> cachedObject = cache.get(realmObject);
        CachedFarmNodeDetailed standaloneObject;
        if (cachedObject != null) {
            // Reuse cached object or recreate it because it was encountered at a lower depth.
            if (currentDepth >= cachedObject.minDepth) {
                // If the object was already copied at this depth or a shallower one, that copy is
                // returned as it is. For example, a copy made at depth 1 is reused for a request
                // at depth 2.
                return (CachedFarmNodeDetailed)cachedObject.object;
            } else {
                // If the same object is now reached at a shallower depth than before, the existing
                // instance is refilled and minDepth is lowered. For example, a copy first made at
                // depth 3 and reached again at depth 1 is refilled, and its minDepth becomes 1.
                standaloneObject = (CachedFarmNodeDetailed)cachedObject.object;
                cachedObject.minDepth = currentDepth;
            }
        } else {
            // The new instance is cached before its fields are filled, together with the depth at
            // which it was first reached.
            standaloneObject = new CachedFarmNodeDetailed();
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmObject>(currentDepth, standaloneObject));
        }
        ((CachedFarmNodeDetailedRealmProxyInterface) standaloneObject).realmSet$farmNodeId(((CachedFarmNodeDetailedRealmProxyInterface) realmObject).realmGet$farmNodeId());
        ((CachedFarmNodeDetailedRealmProxyInterface) standaloneObject).realmSet$orgId(((CachedFarmNodeDetailedRealmProxyInterface) realmObject).realmGet$orgId());
        ((CachedFarmNodeDetailedRealmProxyInterface) standaloneObject).realmSet$farmNodeTypeId(((CachedFarmNodeDetailedRealmProxyInterface) realmObject).realmGet$farmNodeTypeId());
        ((CachedFarmNodeDetailedRealmProxyInterface) standaloneObject).realmSet$farmNodeTypeLabel(((CachedFarmNodeDetailedRealmProxyInterface) realmObject).realmGet$farmNodeTypeLabel());
        ((CachedFarmNodeDetailedRealmProxyInterface) standaloneObject).realmSet$parentId(((CachedFarmNodeDetailedRealmProxyInterface) realmObject).realmGet$parentId());
        ((CachedFarmNodeDetailedRealmProxyInterface) standaloneObject).realmSet$cropTypeId(((CachedFarmNodeDetailedRealmProxyInterface) realmObject).realmGet$cropTypeId());
        ((CachedFarmNodeDetailedRealmProxyInterface) standaloneObject).realmSet$cropTypeLabel(((CachedFarmNodeDetailedRealmProxyInterface) realmObject).realmGet$cropTypeLabel());
        ((CachedFarmNodeDetailedRealmProxyInterface) standaloneObject).realmSet$blockId(((CachedFarmNodeDetailedRealmProxyInterface) realmObject).realmGet$blockId());
        ((CachedFarmNodeDetailedRealmProxyInterface) standaloneObject).realmSet$varietyId(((CachedFarmNodeDetailedRealmProxyInterface) realmObject).realmGet$varietyId());
        ((CachedFarmNodeDetailedRealmProxyInterface) standaloneObject).realmSet$variety(((CachedFarmNodeDetailedRealmProxyInterface) realmObject).realmGet$variety());
        ((CachedFarmNodeDetailedRealmProxyInterface) standaloneObject).realmSet$farmNodeName(((CachedFarmNodeDetailedRealmProxyInterface) realmObject).realmGet$farmNodeName());
        ((CachedFarmNodeDetailedRealmProxyInterface) standaloneObject).realmSet$farmName(((CachedFarmNodeDetailedRealmProxyInterface) realmObject).realmGet$farmName());
        ((CachedFarmNodeDetailedRealmProxyInterface) standaloneObject).realmSet$parentBlockName(((CachedFarmNodeDetailedRealmProxyInterface) realmObject).realmGet$parentBlockName());
        ((CachedFarmNodeDetailedRealmProxyInterface) standaloneObject).realmSet$farmId(((CachedFarmNodeDetailedRealmProxyInterface) realmObject).realmGet$farmId());
        ((CachedFarmNodeDetailedRealmProxyInterface) standaloneObject).realmSet$phi(((CachedFarmNodeDetailedRealmProxyInterface) realmObject).realmGet$phi());
        ((CachedFarmNodeDetailedRealmProxyInterface) standaloneObject).realmSet$rei(((CachedFarmNodeDetailedRealmProxyInterface) realmObject).realmGet$rei());
        // Every one of the sixteen values is read through the managed getters, so the returned
        // instance holds the values as they were at the time of this call.
        return standaloneObject;
    }

    /**
     * Overwrites the fifteen non-key fields of an existing managed row with the values of
     * newObject. farmNodeId is not written, because copyOrUpdate found this row by that same key,
     * so the key already matches. A null in any source field clears that column.
     */
    static CachedFarmNodeDetailed update(Realm realm, CachedFarmNodeDetailed realmObject, CachedFarmNodeDetailed newObject, Map<RealmObject, RealmObjectProxy> cache) {
        ((CachedFarmNodeDetailedRealmProxyInterface) realmObject).realmSet$orgId(((CachedFarmNodeDetailedRealmProxyInterface) newObject).realmGet$orgId());
        ((CachedFarmNodeDetailedRealmProxyInterface) realmObject).realmSet$farmNodeTypeId(((CachedFarmNodeDetailedRealmProxyInterface) newObject).realmGet$farmNodeTypeId());
        ((CachedFarmNodeDetailedRealmProxyInterface) realmObject).realmSet$farmNodeTypeLabel(((CachedFarmNodeDetailedRealmProxyInterface) newObject).realmGet$farmNodeTypeLabel());
        ((CachedFarmNodeDetailedRealmProxyInterface) realmObject).realmSet$parentId(((CachedFarmNodeDetailedRealmProxyInterface) newObject).realmGet$parentId());
        ((CachedFarmNodeDetailedRealmProxyInterface) realmObject).realmSet$cropTypeId(((CachedFarmNodeDetailedRealmProxyInterface) newObject).realmGet$cropTypeId());
        ((CachedFarmNodeDetailedRealmProxyInterface) realmObject).realmSet$cropTypeLabel(((CachedFarmNodeDetailedRealmProxyInterface) newObject).realmGet$cropTypeLabel());
        ((CachedFarmNodeDetailedRealmProxyInterface) realmObject).realmSet$blockId(((CachedFarmNodeDetailedRealmProxyInterface) newObject).realmGet$blockId());
        ((CachedFarmNodeDetailedRealmProxyInterface) realmObject).realmSet$varietyId(((CachedFarmNodeDetailedRealmProxyInterface) newObject).realmGet$varietyId());
        ((CachedFarmNodeDetailedRealmProxyInterface) realmObject).realmSet$variety(((CachedFarmNodeDetailedRealmProxyInterface) newObject).realmGet$variety());
        ((CachedFarmNodeDetailedRealmProxyInterface) realmObject).realmSet$farmNodeName(((CachedFarmNodeDetailedRealmProxyInterface) newObject).realmGet$farmNodeName());
        ((CachedFarmNodeDetailedRealmProxyInterface) realmObject).realmSet$farmName(((CachedFarmNodeDetailedRealmProxyInterface) newObject).realmGet$farmName());
        ((CachedFarmNodeDetailedRealmProxyInterface) realmObject).realmSet$parentBlockName(((CachedFarmNodeDetailedRealmProxyInterface) newObject).realmGet$parentBlockName());
        ((CachedFarmNodeDetailedRealmProxyInterface) realmObject).realmSet$farmId(((CachedFarmNodeDetailedRealmProxyInterface) newObject).realmGet$farmId());
        ((CachedFarmNodeDetailedRealmProxyInterface) realmObject).realmSet$phi(((CachedFarmNodeDetailedRealmProxyInterface) newObject).realmGet$phi());
        ((CachedFarmNodeDetailedRealmProxyInterface) realmObject).realmSet$rei(((CachedFarmNodeDetailedRealmProxyInterface) newObject).realmGet$rei());
        // Returns the same managed instance it was given. cache is not read or changed here;
        // copyOrUpdate has already recorded the mapping.
        return realmObject;
    }

    /**
     * Lists all sixteen fields in declaration order, for example "CachedFarmNodeDetailed =
     * [{farmNodeId:n1},{orgId:null},...]".
     */
    @Override
    public String toString() {
        // An invalid proxy returns a fixed text instead of reading its row, since every getter
        // would otherwise fail its checkIfValid.
        if (!isValid()) {
            return "Invalid object";
        }
        // The label names the model class rather than this proxy class.
        StringBuilder stringBuilder = new StringBuilder("CachedFarmNodeDetailed = [");
        stringBuilder.append("{farmNodeId:");
        stringBuilder.append(realmGet$farmNodeId());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{orgId:");
        // Each non-null nullable field is read twice, once for the test and once for the append,
        // so each of these lines calls checkIfValid twice. A null value prints as "null".
        stringBuilder.append(realmGet$orgId() != null ? realmGet$orgId() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{farmNodeTypeId:");
        stringBuilder.append(realmGet$farmNodeTypeId() != null ? realmGet$farmNodeTypeId() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{farmNodeTypeLabel:");
        stringBuilder.append(realmGet$farmNodeTypeLabel() != null ? realmGet$farmNodeTypeLabel() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{parentId:");
        stringBuilder.append(realmGet$parentId() != null ? realmGet$parentId() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{cropTypeId:");
        stringBuilder.append(realmGet$cropTypeId() != null ? realmGet$cropTypeId() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{cropTypeLabel:");
        stringBuilder.append(realmGet$cropTypeLabel() != null ? realmGet$cropTypeLabel() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{blockId:");
        stringBuilder.append(realmGet$blockId() != null ? realmGet$blockId() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{varietyId:");
        stringBuilder.append(realmGet$varietyId() != null ? realmGet$varietyId() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{variety:");
        stringBuilder.append(realmGet$variety() != null ? realmGet$variety() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{farmNodeName:");
        stringBuilder.append(realmGet$farmNodeName() != null ? realmGet$farmNodeName() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{farmName:");
        stringBuilder.append(realmGet$farmName() != null ? realmGet$farmName() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{parentBlockName:");
        stringBuilder.append(realmGet$parentBlockName() != null ? realmGet$parentBlockName() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{farmId:");
        stringBuilder.append(realmGet$farmId() != null ? realmGet$farmId() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{phi:");
        stringBuilder.append(realmGet$phi() != null ? realmGet$phi() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{rei:");
        stringBuilder.append(realmGet$rei() != null ? realmGet$rei() : "null");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * The hash is derived from the Realm path, the table name and the row index, the same three
     * things that equals compares, so equal proxies always hash alike.
     */
    @Override
    public int hashCode() {
        // realm and row must be set, as on any managed proxy; the hash does not use any stored
        // field values.
        String realmName = realm.getPath();
        String tableName = row.getTable().getName();
        long rowIndex = row.getIndex();

        // Each step multiplies by 31 and adds the next part, starting from 17; a null path or
        // table name adds 0.
        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // The 64-bit row index is folded into 32 bits by XORing its high and low halves. For
        // example, index 5 gives 5, and index 4294967297 (2^32 + 1) gives (2^32 + 1) ^ 1 = 2^32,
        // which becomes 0 when cast to int.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    /**
     * Two proxies are equal when they are of the same class and point to the same row index in the
     * same table of the Realm at the same path. Field values are never compared.
     */
    @Override
    public boolean equals(Object o) {
        // The same instance is always equal to itself, and this check avoids reading its Realm
        // path.
        if (this == o) return true;
        // getClass must match exactly, so a plain unmanaged CachedFarmNodeDetailed is never equal
        // to a proxy, even if all its fields hold the same values.
        if (o == null || getClass() != o.getClass()) return false;

        CachedFarmNodeDetailedRealmProxy aCachedFarmNodeDetailed = (CachedFarmNodeDetailedRealmProxy)o;

        String path = realm.getPath();
        String otherPath = aCachedFarmNodeDetailed.realm.getPath();
        // Two Realms at different paths are different files, so the same row index in each stands
        // for different data.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = row.getTable().getName();
        String otherTableName = aCachedFarmNodeDetailed.row.getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // Row index is compared last, once the path and table are known to match.
        if (row.getIndex() != aCachedFarmNodeDetailed.row.getIndex()) return false;

        return true;
    }

}
