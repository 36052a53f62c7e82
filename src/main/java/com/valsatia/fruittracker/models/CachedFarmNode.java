package com.valsatia.fruittracker.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Minimal farm node cached in Realm. The primary key allows only one row per farmNodeId.
 */
public class CachedFarmNode extends RealmObject {

    @PrimaryKey
    private int farmNodeId;
    private String farmNodeName;

    public int getFarmNodeId() {
        return farmNodeId;
    }

    public void setFarmNodeId(int farmNodeId) {
        this.farmNodeId = farmNodeId;
    }

    public String getFarmNodeName() {
        return farmNodeName;
    }

    public void setFarmNodeName(String farmNodeName) {
        this.farmNodeName = farmNodeName;
    }

}
