/*
 * Data holder for one earmarked object record, with no logic beyond plain getters and setters.
 * Every field carries both @Expose and @SerializedName, so a Gson instance set to honour @Expose
 * reads and writes each one under the snake_case key shown beside it. The volume amount and volume
 * used are kept as strings, while the available volume is a primitive double.
 */
package com.valsatia.fruittracker.pack;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PackEarmarkedObject {
    @Expose
    @SerializedName("rfid_label")
    private String rfidLabel;
    @Expose
    @SerializedName("farm_node_name")
    private String farmNodeName;
    /**
     * The ids are boxed Integers, so a key missing from the JSON leaves them null rather than 0,
     * and callers unboxing them must check for null first.
     */
    @Expose
    @SerializedName("event_id")
    private Integer eventId;
    @Expose
    @SerializedName("inventory_id")
    private Integer inventoryId;
    @Expose
    @SerializedName("farm_node_id")
    private Integer farmNodeId;
    @Expose
    @SerializedName("tracking_code")
    private String trackingCode;
    /**
     * Both volume amounts are held as text exactly as received, so any arithmetic on them needs
     * parsing first, and an empty or non-numeric value only fails at that point.
     */
    @Expose
    @SerializedName("volume_amount_used")
    private String volumeAmountUsed;
    @Expose
    @SerializedName("volume_amount")
    private String volumeAmount;
    @Expose
    @SerializedName("volume_unit")
    private String volumeUnit;
    /**
     * Being a primitive, this field defaults to 0.0 when the key is absent, which cannot be told
     * apart from a real zero volume.
     */
    @Expose
    @SerializedName("volume_available")
    private double volumeAvailable;

    public String getRfidLabel() {
        return rfidLabel;
    }

    public void setRfidLabel(String rfidLabel) {
        this.rfidLabel = rfidLabel;
    }

    public String getFarmNodeName() {
        return farmNodeName;
    }

    public void setFarmNodeName(String farmNodeName) {
        this.farmNodeName = farmNodeName;
    }

    public Integer getEventId() {
        return eventId;
    }

    public void setEventId(Integer eventId) {
        this.eventId = eventId;
    }

    public Integer getInventoryId() {
        return inventoryId;
    }

    public void setInventoryId(Integer inventoryId) {
        this.inventoryId = inventoryId;
    }

    public Integer getFarmNodeId() {
        return farmNodeId;
    }

    public void setFarmNodeId(Integer farmNodeId) {
        this.farmNodeId = farmNodeId;
    }

    public String getTrackingCode() {
        return trackingCode;
    }

    public void setTrackingCode(String trackingCode) {
        this.trackingCode = trackingCode;
    }

    public String getVolumeAmountUsed() {
        return volumeAmountUsed;
    }

    public void setVolumeAmountUsed(String volumeAmountUsed) {
        this.volumeAmountUsed = volumeAmountUsed;
    }

    public String getVolumeAmount() {
        return volumeAmount;
    }

    public void setVolumeAmount(String volumeAmount) {
        this.volumeAmount = volumeAmount;
    }

    /**
     * Unlike the two amount getters, this returns a number that is ready to use, never null.
     */
    public double getVolumeAvailable() {
        return volumeAvailable;
    }

    public void setVolumeAvailable(double volumeAvailable) {
        this.volumeAvailable = volumeAvailable;
    }

    public String getVolumeUnit() {
        return volumeUnit;
    }

    public void setVolumeUnit(String volumeUnit) {
        this.volumeUnit = volumeUnit;
    }
}
