/*
 * Upgrades the local Realm schema from any older version up to version 8, one version per step.
 * Each if block handles one starting version and then increments oldVersion, so the blocks chain:
 * a file at version 5 runs the steps that add RecentScan, add CachedLocation and add the accuracy
 * fields, all in one call. Steps that add fields to an existing class check hasField first, so a
 * field that is already there is skipped instead of added twice. The steps must stay in ascending
 * order, and the final version must equal the schema version set in FruitTrackerApp.
 */
package com.valsatia.fruittracker.utils;

import io.realm.DynamicRealm;
import io.realm.FieldAttribute;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

public class Migration implements RealmMigration {

    @Override
    public void migrate(DynamicRealm dynamicRealm, long oldVersion, long newVersion) {
        // DynamicRealm exposes an editable schema
        RealmSchema schema = dynamicRealm.getSchema();

        // Migrate to version 1: Adding new Model for caching detailed farm nodes
        if (oldVersion == 0) {
            // farmNodeId is the primary key, so there can be at most one cached row per farm node
            // id.
            schema.create("CachedFarmNodeDetailed")
                    .addField("farmNodeId", String.class, FieldAttribute.PRIMARY_KEY)
                    .addField("orgId", String.class)
                    .addField("farmNodeTypeId", String.class)
                    .addField("farmNodeTypeLabel", String.class)
                    .addField("parentId", String.class)
                    .addField("cropTypeId", String.class)
                    .addField("cropTypeLabel", String.class)
                    .addField("blockId", String.class)
                    .addField("varietyId", String.class)
                    .addField("variety", String.class)
                    .addField("farmNodeName", String.class)
                    .addField("farmId", String.class)
                    .addField("phi", String.class)
                    .addField("rei", String.class);
            // Each step ends with this increment; without it the next if would not match and every
            // later step would be skipped.
            oldVersion++;
        }

        // Migrate to version 2: Adding units to cached pallet
        if (oldVersion == 1) {
            RealmObjectSchema pallet = schema.get("CachedPallet");
            // Primitive long fields added to existing rows read as 0 until they are written.
            if (!pallet.hasField("units"))
                pallet.addField("units", long.class);
            oldVersion++;
        }

        // Migrate to version 3: Adding additional variables to CachedEmployee
        if (oldVersion == 2) {
            RealmObjectSchema employee = schema.get("CachedEmployee");
            if (!employee.hasField("punchInTs"))
                employee.addField("punchInTs", long.class);
            if (!employee.hasField("punchOutTs"))
                employee.addField("punchOutTs", long.class);
            if (!employee.hasField("activityStartTs"))
                employee.addField("activityStartTs", long.class);
            if (!employee.hasField("activityEndTs"))
                employee.addField("activityEndTs", long.class);
            if (!employee.hasField("activityName"))
                employee.addField("activityName", String.class);
            if (!employee.hasField("farmNodeName"))
                employee.addField("farmNodeName", String.class);
            oldVersion++;
        }

        // Migrate to version 4: Adding additional variables to CachedFarmNodeDetailed
        if (oldVersion == 3) {
            RealmObjectSchema cachedFarmNodeDetailed = schema.get("CachedFarmNodeDetailed");
            if (!cachedFarmNodeDetailed.hasField("farmName"))
                cachedFarmNodeDetailed.addField("farmName", String.class);
            if (!cachedFarmNodeDetailed.hasField("parentBlockName"))
                cachedFarmNodeDetailed.addField("parentBlockName", String.class);
            oldVersion++;
        }

        // Migrate to version 5: Renaming units to capacity in CachedPallet
        if (oldVersion == 4) {
            // Renaming keeps the stored values; units exists here only because the version 2 step
            // added it.
            schema.get("CachedPallet").renameField("units", "capacity");
            oldVersion++;
        }

        // Migrate to version 6: Adding RecentScan Object to store recent scans and results
        if (oldVersion == 5) {
            // No primary key is declared, so repeated scans of the same code are stored as
            // separate rows.
            schema.create("RecentScan")
                    .addField("scanCode", String.class)
                    .addField("scanCodeType", String.class)
                    .addField("scanTimeMillis", long.class)
                    .addField("resultObject", String.class);
            oldVersion++;
        }

        // Migrate to version 7: Adding CachedLocation Object to store locations for tracking
        if (oldVersion == 6) {
            // orgId and usrId are ints here, while the farm node ids in the first step are
            // Strings.
            schema.create("CachedLocation")
                    .addField("orgId", int.class)
                    .addField("usrId", int.class)
                    .addField("timestamp", long.class)
                    .addField("latitude", double.class)
                    .addField("longitude", double.class)
                    .addField("altitude", double.class)
                    .addField("speed", float.class)
                    .addField("bearing", float.class)
                    .addField("syncStatus", String.class);
            oldVersion++;
        }

        // Migrate to version 8: Adding horizontal and vertical accuracy to cached location
        if (oldVersion == 7) {
            // Only the two accuracy fields are new; existing location rows get 0 for both.
            RealmObjectSchema cachedLocation = schema.get("CachedLocation");
            if (!cachedLocation.hasField("horizontalAccuracy"))
                cachedLocation.addField("horizontalAccuracy", float.class);
            if (!cachedLocation.hasField("verticalAccuracy"))
                cachedLocation.addField("verticalAccuracy", float.class);
            oldVersion++;
        }
    }
}
