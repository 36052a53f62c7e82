/*
 * Gson maps each element of the earmarked-inputs response onto these fields, and the getters feed
 * the picker's adapter and the chosen farm node id.
 */
package com.valsatia.fruittracker.harvest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class HarvestEarmarkedObject {
    @SerializedName("farm_node_id")
    @Expose
    private String farmNodeId;
    @SerializedName("farm_node_name")
    @Expose
    private String farmNodeName;
    @Expose
    private String variety;
    @SerializedName("tracking_code")
    @Expose
    private String trackingCode;

    public String getFarmNodeId() {
        return farmNodeId;
    }

    public void setFarmNodeId(String farmNodeId) {
        this.farmNodeId = farmNodeId;
    }

    public String getFarmNodeName() {
        return farmNodeName;
    }

    public void setFarmNodeName(String farmNodeName) {
        this.farmNodeName = farmNodeName;
    }

    public String getVariety() {
        return variety;
    }

    public void setVariety(String variety) {
        this.variety = variety;
    }

    public String getTrackingCode() {
        return trackingCode;
    }

    public void setTrackingCode(String trackingCode) {
        this.trackingCode = trackingCode;
    }

}
