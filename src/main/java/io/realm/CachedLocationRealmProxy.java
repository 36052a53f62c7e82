/*
 * Connects the CachedLocation model to its Realm table. initTable creates the eleven columns when
 * the table is absent. validateTable checks an existing file against that schema and returns the
 * column indexes. The proxy constructor takes those indexes, and each realmGet$/realmSet$ pair
 * then works on the proxy's row. copyOrUpdate and copy bring a plain object into a Realm as a new
 * row, and createDetachedCopy makes a plain copy back out of a row. toString, hashCode and equals
 * read the row, and the last two identify it by Realm path, table name and row index.
 */
package io.realm;

import com.valsatia.fruittracker.models.CachedLocation;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Table;

import java.util.HashMap;
import java.util.Map;

/**
 * Proxy backed by one row of table "class_CachedLocation". Every accessor reads or writes that row
 * through the column indexes in columnInfo. The table has no primary key.
 */
public class CachedLocationRealmProxy extends CachedLocation
    implements RealmObjectProxy, CachedLocationRealmProxyInterface {

    /**
     * Holds the position of each of the eleven fields in the table as found in the file. Accessors
     * index the row with these values rather than with names, so a column's position must not
     * change while a proxy built from this object is in use.
     */
    static final class CachedLocationColumnInfo extends ColumnInfo {

        public final long orgIdIndex;
        public final long usrIdIndex;
        public final long timestampIndex;
        public final long latitudeIndex;
        public final long longitudeIndex;
        public final long altitudeIndex;
        public final long speedIndex;
        public final long bearingIndex;
        public final long syncStatusIndex;
        public final long horizontalAccuracyIndex;
        public final long verticalAccuracyIndex;

        /**
         * Looks up each field by its column name once, in a fixed order. It also records name to
         * index in an eleven-entry map, which setIndicesMap hands to the ColumnInfo base.
         */
        CachedLocationColumnInfo(String path, Table table) {
            final Map<String, Long> indicesMap = new HashMap<String, Long>(11);
            this.orgIdIndex = getValidColumnIndex(path, table, "CachedLocation", "orgId");
            indicesMap.put("orgId", this.orgIdIndex);

            this.usrIdIndex = getValidColumnIndex(path, table, "CachedLocation", "usrId");
            indicesMap.put("usrId", this.usrIdIndex);

            this.timestampIndex = getValidColumnIndex(path, table, "CachedLocation", "timestamp");
            indicesMap.put("timestamp", this.timestampIndex);

            this.latitudeIndex = getValidColumnIndex(path, table, "CachedLocation", "latitude");
            indicesMap.put("latitude", this.latitudeIndex);

            this.longitudeIndex = getValidColumnIndex(path, table, "CachedLocation", "longitude");
            indicesMap.put("longitude", this.longitudeIndex);

            this.altitudeIndex = getValidColumnIndex(path, table, "CachedLocation", "altitude");
            indicesMap.put("altitude", this.altitudeIndex);

            this.speedIndex = getValidColumnIndex(path, table, "CachedLocation", "speed");
            indicesMap.put("speed", this.speedIndex);

            this.bearingIndex = getValidColumnIndex(path, table, "CachedLocation", "bearing");
            indicesMap.put("bearing", this.bearingIndex);

            this.syncStatusIndex = getValidColumnIndex(path, table, "CachedLocation", "syncStatus");
            indicesMap.put("syncStatus", this.syncStatusIndex);

            this.horizontalAccuracyIndex = getValidColumnIndex(path, table, "CachedLocation", "horizontalAccuracy");
            indicesMap.put("horizontalAccuracy", this.horizontalAccuracyIndex);

            this.verticalAccuracyIndex = getValidColumnIndex(path, table, "CachedLocation", "verticalAccuracy");
            indicesMap.put("verticalAccuracy", this.verticalAccuracyIndex);

            setIndicesMap(indicesMap);
        }
    }

    /**
     * Set once, from the value validateTable returns. The constructor casts it, so any ColumnInfo
     * other than a CachedLocationColumnInfo fails at construction with a ClassCastException rather
     * than later in an accessor.
     */
    private final CachedLocationColumnInfo columnInfo;
    CachedLocationRealmProxy(ColumnInfo columnInfo) {
        this.columnInfo = (CachedLocationColumnInfo) columnInfo;
    }

    /**
     * Each accessor calls realm.checkIfValid() before touching the row, so a read or write through
     * a Realm that can no longer be used stops there. The row keeps orgId as a 64-bit INTEGER and
     * the getter narrows it with an int cast, which keeps only the low 32 bits: a stored
     * 4294967297 reads back as 1. Values written through realmSet$orgId come from an int and so
     * read back unchanged.
     */
    @Override
    public int realmGet$orgId() {
        realm.checkIfValid();
        return (int) row.getLong(columnInfo.orgIdIndex);
    }

    @Override
    public void realmSet$orgId(int value) {
        realm.checkIfValid();
        row.setLong(columnInfo.orgIdIndex, value);
    }

    @Override
    public int realmGet$usrId() {
        realm.checkIfValid();
        return (int) row.getLong(columnInfo.usrIdIndex);
    }

    @Override
    public void realmSet$usrId(int value) {
        realm.checkIfValid();
        row.setLong(columnInfo.usrIdIndex, value);
    }

    /**
     * timestamp is stored and returned as a full long, with no narrowing, unlike orgId and usrId.
     */
    @Override
    public long realmGet$timestamp() {
        realm.checkIfValid();
        return row.getLong(columnInfo.timestampIndex);
    }

    @Override
    public void realmSet$timestamp(long value) {
        realm.checkIfValid();
        row.setLong(columnInfo.timestampIndex, value);
    }

    @Override
    public double realmGet$latitude() {
        realm.checkIfValid();
        return row.getDouble(columnInfo.latitudeIndex);
    }

    @Override
    public void realmSet$latitude(double value) {
        realm.checkIfValid();
        row.setDouble(columnInfo.latitudeIndex, value);
    }

    @Override
    public double realmGet$longitude() {
        realm.checkIfValid();
        return row.getDouble(columnInfo.longitudeIndex);
    }

    @Override
    public void realmSet$longitude(double value) {
        realm.checkIfValid();
        row.setDouble(columnInfo.longitudeIndex, value);
    }

    @Override
    public double realmGet$altitude() {
        realm.checkIfValid();
        return row.getDouble(columnInfo.altitudeIndex);
    }

    @Override
    public void realmSet$altitude(double value) {
        realm.checkIfValid();
        row.setDouble(columnInfo.altitudeIndex, value);
    }

    @Override
    public float realmGet$speed() {
        realm.checkIfValid();
        return row.getFloat(columnInfo.speedIndex);
    }

    @Override
    public void realmSet$speed(float value) {
        realm.checkIfValid();
        row.setFloat(columnInfo.speedIndex, value);
    }

    @Override
    public float realmGet$bearing() {
        realm.checkIfValid();
        return row.getFloat(columnInfo.bearingIndex);
    }

    @Override
    public void realmSet$bearing(float value) {
        realm.checkIfValid();
        row.setFloat(columnInfo.bearingIndex, value);
    }

    @Override
    public String realmGet$syncStatus() {
        realm.checkIfValid();
        return row.getString(columnInfo.syncStatusIndex);
    }

    /**
     * syncStatus is the only nullable column (see initTable and validateTable). A null value
     * clears the cell with setNull instead of reaching setString, so getting it back returns null.
     */
    @Override
    public void realmSet$syncStatus(String value) {
        realm.checkIfValid();
        if (value == null) {
            row.setNull(columnInfo.syncStatusIndex);
            return;
        }
        row.setString(columnInfo.syncStatusIndex, value);
    }

    @Override
    public float realmGet$horizontalAccuracy() {
        realm.checkIfValid();
        return row.getFloat(columnInfo.horizontalAccuracyIndex);
    }

    @Override
    public void realmSet$horizontalAccuracy(float value) {
        realm.checkIfValid();
        row.setFloat(columnInfo.horizontalAccuracyIndex, value);
    }

    @Override
    public float realmGet$verticalAccuracy() {
        realm.checkIfValid();
        return row.getFloat(columnInfo.verticalAccuracyIndex);
    }

    @Override
    public void realmSet$verticalAccuracy(float value) {
        realm.checkIfValid();
        row.setFloat(columnInfo.verticalAccuracyIndex, value);
    }

    /**
     * Creates the table only when the transaction lacks it, adding the columns in the order
     * listed, each with its Realm type and nullability. When the table already exists it is
     * returned as is, without checking its columns; validateTable does that checking.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_CachedLocation")) {
            Table table = transaction.getTable("class_CachedLocation");
            // The int fields orgId and usrId and the long timestamp all map to
            // RealmFieldType.INTEGER. The doubles map to DOUBLE and the floats to FLOAT. The final
            // argument false makes each of these columns non-nullable.
            table.addColumn(RealmFieldType.INTEGER, "orgId", false);
            table.addColumn(RealmFieldType.INTEGER, "usrId", false);
            table.addColumn(RealmFieldType.INTEGER, "timestamp", false);
            table.addColumn(RealmFieldType.DOUBLE, "latitude", false);
            table.addColumn(RealmFieldType.DOUBLE, "longitude", false);
            table.addColumn(RealmFieldType.DOUBLE, "altitude", false);
            table.addColumn(RealmFieldType.FLOAT, "speed", false);
            table.addColumn(RealmFieldType.FLOAT, "bearing", false);
            table.addColumn(RealmFieldType.STRING, "syncStatus", true);
            table.addColumn(RealmFieldType.FLOAT, "horizontalAccuracy", false);
            table.addColumn(RealmFieldType.FLOAT, "verticalAccuracy", false);
            table.setPrimaryKey("");
            return table;
        }
        return transaction.getTable("class_CachedLocation");
    }

    /**
     * Checks an existing file against what this proxy expects and throws
     * RealmMigrationNeededException at the first mismatch. The checks run in this order: the table
     * exists, it has exactly eleven columns, then, field by field, the name is present, its type
     * matches and its nullability matches. When every check passes it returns the column indexes
     * that proxies for this table are built with.
     */
    public static CachedLocationColumnInfo validateTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_CachedLocation")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The CachedLocation class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_CachedLocation");
        // An exact count: a file with a twelfth column fails here even if all eleven expected
        // fields are present. For example, a count of 12 gives "expected 11 but was 12".
        if (table.getColumnCount() != 11) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 11 but was " + table.getColumnCount());
        }
        // Maps each column's name to its type. The loop reads positions 0 to 10, which the count
        // check above guarantees exist, so the later name checks do not depend on column order.
        Map<String, RealmFieldType> columnTypes = new HashMap<String, RealmFieldType>();
        for (long i = 0; i < 11; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        // The column indexes are resolved before the per-field checks below, and the nullability
        // checks use them to ask the table about the right column.
        final CachedLocationColumnInfo columnInfo = new CachedLocationColumnInfo(transaction.getPath(), table);

        if (!columnTypes.containsKey("orgId")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'orgId' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        // The type test uses != on RealmFieldType enum constants, which is an identity comparison
        // and is correct for enums.
        if (columnTypes.get("orgId") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'orgId' in existing Realm file.");
        }
        // Primitive fields cannot hold null, so a nullable column in the file is rejected for
        // every field except syncStatus.
        if (table.isColumnNullable(columnInfo.orgIdIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'orgId' does support null values in the existing Realm file. Use corresponding boxed type for field 'orgId' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        if (!columnTypes.containsKey("usrId")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'usrId' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("usrId") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'usrId' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.usrIdIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'usrId' does support null values in the existing Realm file. Use corresponding boxed type for field 'usrId' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        if (!columnTypes.containsKey("timestamp")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'timestamp' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("timestamp") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'long' for field 'timestamp' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.timestampIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'timestamp' does support null values in the existing Realm file. Use corresponding boxed type for field 'timestamp' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        if (!columnTypes.containsKey("latitude")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'latitude' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("latitude") != RealmFieldType.DOUBLE) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'double' for field 'latitude' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.latitudeIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'latitude' does support null values in the existing Realm file. Use corresponding boxed type for field 'latitude' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        if (!columnTypes.containsKey("longitude")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'longitude' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("longitude") != RealmFieldType.DOUBLE) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'double' for field 'longitude' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.longitudeIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'longitude' does support null values in the existing Realm file. Use corresponding boxed type for field 'longitude' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        if (!columnTypes.containsKey("altitude")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'altitude' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("altitude") != RealmFieldType.DOUBLE) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'double' for field 'altitude' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.altitudeIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'altitude' does support null values in the existing Realm file. Use corresponding boxed type for field 'altitude' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        if (!columnTypes.containsKey("speed")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'speed' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("speed") != RealmFieldType.FLOAT) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'float' for field 'speed' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.speedIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'speed' does support null values in the existing Realm file. Use corresponding boxed type for field 'speed' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        if (!columnTypes.containsKey("bearing")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'bearing' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("bearing") != RealmFieldType.FLOAT) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'float' for field 'bearing' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.bearingIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'bearing' does support null values in the existing Realm file. Use corresponding boxed type for field 'bearing' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        if (!columnTypes.containsKey("syncStatus")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'syncStatus' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("syncStatus") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'syncStatus' in existing Realm file.");
        }
        // This test is the reverse of the others: a String field must map to a nullable column. A
        // file where syncStatus is marked not-null is rejected here.
        if (!table.isColumnNullable(columnInfo.syncStatusIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'syncStatus' is required. Either set @Required to field 'syncStatus' or migrate using io.realm.internal.Table.convertColumnToNullable().");
        }
        if (!columnTypes.containsKey("horizontalAccuracy")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'horizontalAccuracy' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("horizontalAccuracy") != RealmFieldType.FLOAT) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'float' for field 'horizontalAccuracy' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.horizontalAccuracyIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'horizontalAccuracy' does support null values in the existing Realm file. Use corresponding boxed type for field 'horizontalAccuracy' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        if (!columnTypes.containsKey("verticalAccuracy")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'verticalAccuracy' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("verticalAccuracy") != RealmFieldType.FLOAT) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'float' for field 'verticalAccuracy' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.verticalAccuracyIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'verticalAccuracy' does support null values in the existing Realm file. Use corresponding boxed type for field 'verticalAccuracy' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        // Only reached when all eleven fields exist with the expected type and nullability.
        return columnInfo;
    }

    /**
     * Returns the same "class_"-prefixed name that initTable and validateTable use.
     */
    public static String getTableName() {
        return "class_CachedLocation";
    }

    /**
     * If the object already belongs to a Realm at the same path, it is returned unchanged.
     * Otherwise, including for a plain object whose realm is null, a new row is made from it by
     * copy.
     */
    public static CachedLocation copyOrUpdate(Realm realm, CachedLocation object, boolean update, Map<RealmObject, RealmObjectProxy> cache) {
        // Realms are compared by file path, not by instance, so an object from another Realm
        // instance on the same file counts as already stored and is not copied.
        if (object.realm != null && object.realm.getPath().equals(realm.getPath())) {
            return object;
        }
        return copy(realm, object, update, cache);
    }

    /**
     * Creates a new row with realm.createObject and copies all eleven fields into it through the
     * proxy interface. The table has no key to match an existing row, so each call adds a row; two
     * calls with one source object give two rows.
     */
    public static CachedLocation copy(Realm realm, CachedLocation newObject, boolean update, Map<RealmObject, RealmObjectProxy> cache) {
        CachedLocation realmObject = realm.createObject(CachedLocation.class);
        // The source is recorded in the cache before any field is copied. A caller sharing the
        // cache can then find the managed counterpart of the source.
        cache.put(newObject, (RealmObjectProxy) realmObject);
        ((CachedLocationRealmProxyInterface) realmObject).realmSet$orgId(((CachedLocationRealmProxyInterface) newObject).realmGet$orgId());
        ((CachedLocationRealmProxyInterface) realmObject).realmSet$usrId(((CachedLocationRealmProxyInterface) newObject).realmGet$usrId());
        ((CachedLocationRealmProxyInterface) realmObject).realmSet$timestamp(((CachedLocationRealmProxyInterface) newObject).realmGet$timestamp());
        ((CachedLocationRealmProxyInterface) realmObject).realmSet$latitude(((CachedLocationRealmProxyInterface) newObject).realmGet$latitude());
        ((CachedLocationRealmProxyInterface) realmObject).realmSet$longitude(((CachedLocationRealmProxyInterface) newObject).realmGet$longitude());
        ((CachedLocationRealmProxyInterface) realmObject).realmSet$altitude(((CachedLocationRealmProxyInterface) newObject).realmGet$altitude());
        ((CachedLocationRealmProxyInterface) realmObject).realmSet$speed(((CachedLocationRealmProxyInterface) newObject).realmGet$speed());
        ((CachedLocationRealmProxyInterface) realmObject).realmSet$bearing(((CachedLocationRealmProxyInterface) newObject).realmGet$bearing());
        ((CachedLocationRealmProxyInterface) realmObject).realmSet$syncStatus(((CachedLocationRealmProxyInterface) newObject).realmGet$syncStatus());
        ((CachedLocationRealmProxyInterface) realmObject).realmSet$horizontalAccuracy(((CachedLocationRealmProxyInterface) newObject).realmGet$horizontalAccuracy());
        ((CachedLocationRealmProxyInterface) realmObject).realmSet$verticalAccuracy(((CachedLocationRealmProxyInterface) newObject).realmGet$verticalAccuracy());
        // Returns the managed proxy, not newObject. The source is left unmanaged and unchanged.
        return realmObject;
    }

    /**
     * Makes a plain CachedLocation holding the row's current values; it is not linked to the
     * Realm. The cache maps each row already copied to the copy and to the shallowest depth it was
     * made at, so repeated requests reuse one copy.
     */
    public static CachedLocation createDetachedCopy(CachedLocation realmObject, int currentDepth, int maxDepth, Map<RealmObject, RealmObjectProxy.CacheData<RealmObject>> cache) {
        // Past maxDepth nothing is copied. With maxDepth 0, a call at currentDepth 0 copies and a
        // call at depth 1 returns null. A null object also gives null.
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        CachedLocation standaloneObject;
        RealmObjectProxy.CacheData<RealmObject> cachedObject = cache.get(realmObject);
        if (cachedObject != null) {
            // A copy made at the same or a shallower depth is returned as it is. For example, with
            // minDepth 1 and a request at depth 2, no fields are copied again.
            if (currentDepth >= cachedObject.minDepth) {
                return (CachedLocation) cachedObject.object;
            }
            standaloneObject = (CachedLocation) cachedObject.object;
            // Reached when the request is shallower than before, for example minDepth 2 and
            // currentDepth 1. The existing copy is reused, minDepth drops to 1, and the fields
            // below are written into it again.
            cachedObject.minDepth = currentDepth;
        } else {
            // The copy is cached with its depth before the fields are filled. The fields are
            // copied right after, in both branches.
            standaloneObject = new CachedLocation();
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmObject>(currentDepth, standaloneObject));
        }
        ((CachedLocationRealmProxyInterface) standaloneObject).realmSet$orgId(((CachedLocationRealmProxyInterface) realmObject).realmGet$orgId());
        ((CachedLocationRealmProxyInterface) standaloneObject).realmSet$usrId(((CachedLocationRealmProxyInterface) realmObject).realmGet$usrId());
        ((CachedLocationRealmProxyInterface) standaloneObject).realmSet$timestamp(((CachedLocationRealmProxyInterface) realmObject).realmGet$timestamp());
        ((CachedLocationRealmProxyInterface) standaloneObject).realmSet$latitude(((CachedLocationRealmProxyInterface) realmObject).realmGet$latitude());
        ((CachedLocationRealmProxyInterface) standaloneObject).realmSet$longitude(((CachedLocationRealmProxyInterface) realmObject).realmGet$longitude());
        ((CachedLocationRealmProxyInterface) standaloneObject).realmSet$altitude(((CachedLocationRealmProxyInterface) realmObject).realmGet$altitude());
        ((CachedLocationRealmProxyInterface) standaloneObject).realmSet$speed(((CachedLocationRealmProxyInterface) realmObject).realmGet$speed());
        ((CachedLocationRealmProxyInterface) standaloneObject).realmSet$bearing(((CachedLocationRealmProxyInterface) realmObject).realmGet$bearing());
        ((CachedLocationRealmProxyInterface) standaloneObject).realmSet$syncStatus(((CachedLocationRealmProxyInterface) realmObject).realmGet$syncStatus());
        ((CachedLocationRealmProxyInterface) standaloneObject).realmSet$horizontalAccuracy(((CachedLocationRealmProxyInterface) realmObject).realmGet$horizontalAccuracy());
        ((CachedLocationRealmProxyInterface) standaloneObject).realmSet$verticalAccuracy(((CachedLocationRealmProxyInterface) realmObject).realmGet$verticalAccuracy());
        return standaloneObject;
    }

    /**
     * Prints each field as {name:value}, joined by commas inside "CachedLocation = [ ]". For
     * example, it starts "CachedLocation = [{orgId:3},{usrId:7},". An invalid proxy prints only
     * "Invalid object" and never reads its row.
     */
    @Override
    public String toString() {
        if (!isValid()) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("CachedLocation = [");
        stringBuilder.append("{orgId:");
        stringBuilder.append(realmGet$orgId());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{usrId:");
        stringBuilder.append(realmGet$usrId());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{timestamp:");
        stringBuilder.append(realmGet$timestamp());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{latitude:");
        stringBuilder.append(realmGet$latitude());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{longitude:");
        stringBuilder.append(realmGet$longitude());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{altitude:");
        stringBuilder.append(realmGet$altitude());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{speed:");
        stringBuilder.append(realmGet$speed());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{bearing:");
        stringBuilder.append(realmGet$bearing());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{syncStatus:");
        // A null syncStatus appears as the text "null".
        stringBuilder.append(realmGet$syncStatus() != null ? realmGet$syncStatus() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{horizontalAccuracy:");
        stringBuilder.append(realmGet$horizontalAccuracy());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{verticalAccuracy:");
        stringBuilder.append(realmGet$verticalAccuracy());
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * The hash is built from the same three values that equals compares: Realm path, table name
     * and row index. Two proxies equal under equals therefore hash alike. A null path or table
     * name adds 0.
     */
    @Override
    public int hashCode() {
        String realmName = realm.getPath();
        String tableName = row.getTable().getName();
        long rowIndex = row.getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // XOR folds the high 32 bits of the index into the low 32 bits before the int cast. Index
        // 5 adds 5, while index 4294967297 (2^32+1) folds to 2^32, which casts to 0.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    /**
     * Two proxies are equal when they point at the same row index of the same table in a Realm at
     * the same path, whatever their field values. Two rows holding identical values are not equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass() is compared exactly, so a plain CachedLocation never equals a proxy, even
        // with the same values.
        if (o == null || getClass() != o.getClass()) return false;

        CachedLocationRealmProxy aCachedLocation = (CachedLocationRealmProxy)o;

        String path = realm.getPath();
        String otherPath = aCachedLocation.realm.getPath();
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = row.getTable().getName();
        String otherTableName = aCachedLocation.row.getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // The index is compared last, after the path and table name already match.
        if (row.getIndex() != aCachedLocation.row.getIndex()) return false;

        return true;
    }
}
