/*
 * Holds one inventory record from the getPackInfoByLabel reply. BarcodeScanResultList turns each
 * JSON object in the array into one instance with Gson, BarcodeScanResultsArrayAdapter draws it as
 * a list row, and a tapped selectable row hands the instance to PackRecordInput.
 */
package com.valsatia.fruittracker.pack;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BarcodeScanResultObject implements Serializable {
//This class represents the data received from the server when a barcode scan is processed
/*
[{"selectable" : "true" // A shipping pack event, or a null packEventId, can only select packing events
 "event_farm_node_inventory_id" : "96",
 "event_type" : "receiving",  //harvest, storage, receiving, shipment, or packing
 "date" : "01/03/2012",
 "event_id" : "129",               //packing event record, the ID from the event table (not the harvest inventory ID)
 "farm_node_id" : "4",
 "variety" : "Valencia",
 "block" : "Block1",
 "volume_amount" : "0",
 "volume_available" : "0",
 "units" : "box",
 "tracking_code" : "Berry Bunch",
 "volume_used" : 0.0,
 "status" : "Good Fruit"}, ..]
*/

    private static final long serialVersionUID = -6186404817727463859L;
    /**
     * Kept as the server's text rather than a boolean; isSelectable does the interpreting.
     */
    @Expose private String selectable;
    @Expose @SerializedName("event_farm_node_inventory_id") private String eventFarmNodeInventoryId;
    @Expose private String date;
    @Expose @SerializedName("event_type") private String eventType;
    @Expose @SerializedName("event_id") private String eventId;
    @Expose @SerializedName("farm_node_id") private String farmNodeId;
    @Expose private String variety;
    @Expose private String block;
    @Expose private String units;
    @Expose @SerializedName("volume_amount") private String volumeAmount;
    @Expose @SerializedName("volume_available") private String volumeAvailable;
    @Expose @SerializedName("tracking_code") private String trackingCode;
    /**
     * The only numeric field. A missing key leaves it at 0.0, while missing string keys leave
     * null.
     */
    @Expose @SerializedName("volume_used") private double volumeUsed;
    /**
     * BarcodeScanResultList checks the raw JSON status key before this object is built and reports
     * failure for any value other than "ok".
     */
    @Expose private String status;

    /**
     * True only for the exact lowercase text "true". Null and "" are caught by isEmpty before
     * equals, and "True" gives false. This decides whether a tapped row opens PackRecordInput or
     * only shows a toast.
     */
    public boolean isSelectable() { return (!TextUtils.isEmpty(selectable)) && selectable.equals("true"); }

    /**
     * The list passes this to Integer.parseInt, so it must hold whole-number text such as "96".
     */
    public String getEventFarmNodeInventoryId() {
        return eventFarmNodeInventoryId;
    }
    public void setEventFarmNodeInventoryId(String eventFarmNodeInventoryId) {
        this.eventFarmNodeInventoryId = eventFarmNodeInventoryId;
    }
    public String getDate() {
        return date;
    }
    public void setDate(String date) {
        this.date = date;
    }
    public String getEventId() {
        return eventId;
    }
    public void setEventId(String eventId) {
        this.eventId = eventId;
    }
    public String getFarmNodeId() {
        return farmNodeId;
    }
    public void setFarmNodeId(String farmNodeId) {
        this.farmNodeId = farmNodeId;
    }
    public String getVariety() {
        return variety;
    }
    public void setVariety(String variety) {
        this.variety = variety;
    }
    public String getBlock() {
        return block;
    }
    public void setBlock(String block) {
        this.block = block;
    }
    public String getUnits() {
        return units;
    }
    public void setUnits(String units) {
        this.units = units;
    }
    public String getEventType() {
        return eventType;
    }
    public void setEventType(String eventType) {
        this.eventType = eventType;
    }
    public String getVolumeAmount() {
        return volumeAmount;
    }
    public void setVolumeAmount(String volumeAmount) {
        this.volumeAmount = volumeAmount;
    }
    public String getVolumeAvailable() {
        return volumeAvailable;
    }
    public void setVolumeAvailable(String volumeAvailable) {
        this.volumeAvailable = volumeAvailable;
    }
    public String getTrackingCode() {
        return trackingCode;
    }
    public void setTrackingCode(String trackingCode) {
        this.trackingCode = trackingCode;
    }
    public double getVolumeUsed() {
        return volumeUsed;
    }
    public void setVolumeUsed(double volumeUsed) {
        this.volumeUsed = volumeUsed;
    }
    public String getStatus() {
        return status;
    }
    public void setStatus(String status) {
        this.status = status;
    }

}
