/*
 * Stores a Realm record that pairs an integer farm node id, used as the primary key, with its
 * name. The public getters and setters go through the realmGet$ and realmSet$ methods, which on a
 * plain object read and write the fields directly.
 */
package com.valsatia.fruittracker.models;

import io.realm.CachedFarmNodeRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class CachedFarmNode extends RealmObject implements CachedFarmNodeRealmProxyInterface {

    /**
     * The id is the primary key, so a second node saved with the same id matches the existing
     * record.
     */
    @PrimaryKey
    private int farmNodeId;
    private String farmNodeName;

    public int getFarmNodeId() {
        return realmGet$farmNodeId();
    }

    public void setFarmNodeId(int farmNodeId) {
        realmSet$farmNodeId(farmNodeId);
    }

    public String getFarmNodeName() {
        return realmGet$farmNodeName();
    }

    public void setFarmNodeName(String farmNodeName) {
        realmSet$farmNodeName(farmNodeName);
    }

    /**
     * Plain field access; the public accessors above delegate here.
     */
    @Override
    public int realmGet$farmNodeId() {
        return farmNodeId;
    }

    @Override
    public String realmGet$farmNodeName() {
        return farmNodeName;
    }

    @Override
    public void realmSet$farmNodeId(int farmNodeId) {
        this.farmNodeId = farmNodeId;
    }

    @Override
    public void realmSet$farmNodeName(String farmNodeName) {
        this.farmNodeName = farmNodeName;
    }
}
