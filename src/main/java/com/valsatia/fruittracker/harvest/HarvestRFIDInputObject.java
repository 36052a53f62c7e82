/*
 * Holds one row of the RFID-earmarked input list, filled by Gson from the server's JSON and read
 * by HarvestRFIDInputList. The constructor also lets a row be built in code, with every field,
 * including isPlaceholder, set directly.
 */
package com.valsatia.fruittracker.harvest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class HarvestRFIDInputObject {

    private boolean isPlaceholder = false;
    @Expose
    private Integer Harvested;
    @Expose
    private Integer Ready;
    @Expose
    @SerializedName("total_tags")
    private Integer totalTags;
    @Expose
    private String detail;
    @Expose
    @SerializedName("tracking_code")
    private String trackingCode;
    /**
     * The node and payload ids are strings in JSON, and HarvestRFIDInputList parses them with
     * Integer.parseInt before passing them on, so they must hold decimal integers there.
     */
    @Expose
    @SerializedName("farm_node_id")
    private String farmNodeId;
    @Expose
    @SerializedName("payload_id")
    private String payloadId;

    public HarvestRFIDInputObject(String trackingCode, String farmNodeId, String payloadId, Integer harvested, Integer ready, Integer totalTags, String detail, boolean isPlaceholder) {
        this.trackingCode = trackingCode;
        this.farmNodeId = farmNodeId;
        this.payloadId = payloadId;
        Harvested = harvested;
        Ready = ready;
        this.totalTags = totalTags;
        this.detail = detail;
        this.isPlaceholder = isPlaceholder;
    }
    public boolean isPlaceholder() {
        return isPlaceholder;
    }

    public void setPlaceholder(boolean placeholder) {
        isPlaceholder = placeholder;
    }

    public String getTrackingCode() {
        return trackingCode;
    }

    public void setTrackingCode(String trackingCode) {
        this.trackingCode = trackingCode;
    }

    public String getFarmNodeId() {
        return farmNodeId;
    }

    public void setFarmNodeId(String farmNodeId) {
        this.farmNodeId = farmNodeId;
    }

    public String getPayloadId() {
        return payloadId;
    }

    public void setPayloadId(String payloadId) {
        this.payloadId = payloadId;
    }

    public Integer getHarvested() {
        return Harvested;
    }

    public void setHarvested(Integer harvested) {
        Harvested = harvested;
    }

    public Integer getReady() {
        return Ready;
    }

    public void setReady(Integer ready) {
        Ready = ready;
    }

    public Integer getTotalTags() {
        return totalTags;
    }

    public void setTotalTags(Integer totalTags) {
        this.totalTags = totalTags;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }
}
