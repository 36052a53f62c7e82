/*
 * Holds the fields of a harvest input form as strings, lists and nullable integers, each mapped to
 * a snake_case JSON key for Gson. Every field carries @Expose, so all of them take part when Gson
 * is built to handle only exposed fields. Each field has a plain getter and setter with no checks
 * or conversion. Ids and amounts are stored as strings, so any numeric parsing is left to the code
 * that reads them.
 */
package com.valsatia.fruittracker.harvest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class HarvestInputFormData {

  @SerializedName("harvest_event_id")
  @Expose
  private String harvestEventId;
  @SerializedName("payload_id")
  @Expose
  private String payloadId;
  /**
   * Starts as an empty list, so the getter does not return null before any JSON or setter supplies
   * one, and with Gson's default settings it is written out as an empty array rather than left
   * out.
   */
  @SerializedName("rfidtag_event_state")
  @Expose
  private List<RFIDScanTagObject> rfidtagEventState = new ArrayList<RFIDScanTagObject>();
  @SerializedName("crew_id")
  @Expose
  private String crewId;
  /**
   * Unlike the other two lists this starts as null, so getTagbotId can return null and, with
   * Gson's default settings, the key is left out of serialized output until a list is set.
   */
  @SerializedName("tagbot_id")
  @Expose
  private List<String> tagbotId = null;
  /**
   * Starts empty for the same reason as rfidtag_event_state.
   */
  @SerializedName("rfidtag_id")
  @Expose
  private List<String> rfidtagId = new ArrayList<String>();
  @SerializedName("printer_id")
  @Expose
  private String printerId;
  @SerializedName("printer_name")
  @Expose
  private String printerName;
  @SerializedName("event_farm_node_inventory_id")
  @Expose
  private String eventFarmNodeInventoryId;
  @SerializedName("volume_amount")
  @Expose
  private String volumeAmount;
  @SerializedName("volume_unit_id")
  @Expose
  private String volumeUnitId;
  @SerializedName("unit_weight_amount")
  @Expose
  private String unitWeightAmount;
  @SerializedName("unit_weight_unit_id")
  @Expose
  private String unitWeightUnitId;
  @SerializedName("label_id")
  @Expose
  private String labelId;
  @Expose
  private String size;
  @SerializedName("size_unit_id")
  @Expose
  private String sizeUnitId;
  @Expose
  private String variety;
  @Expose
  private String block;
  @SerializedName("farm_node_id")
  @Expose
  private String farmNodeId;
  @SerializedName("tracking_code")
  @Expose
  private String trackingCode;
  @Expose
  private String status;
  @SerializedName("event_id")
  @Expose
  private String eventId;
  @SerializedName("location_id")
  @Expose
  private String locationId;
  @SerializedName("aisle_id")
  @Expose
  private String aisleId;
  @SerializedName("rack_id")
  @Expose
  private String rackId;
  @SerializedName("row_id")
  @Expose
  private String rowId;
  /**
   * Integer rather than int, so an absent key stays null instead of becoming 0.
   */
  @SerializedName("locked_location")
  @Expose
  private Integer lockedLocation;
  /**
   * The Java name differs from its JSON key: this field is read and written as
   * locked_volume_unit_id.
   */
  @SerializedName("locked_volume_unit_id")
  @Expose
  private Integer lockedVolume;

  public String getRowId() {
    return rowId;
  }

  public void setRowId(String rowId) {
    this.rowId = rowId;
  }

  public String getHarvestEventId() {
    return harvestEventId;
  }

  public void setHarvestEventId(String harvestEventId) {
    this.harvestEventId = harvestEventId;
  }

  public String getEventId() {
    return eventId;
  }

  public void setEventId(String eventId) {
    this.eventId = eventId;
  }

  public String getPayloadId() {
    return payloadId;
  }

  public void setPayloadId(String payloadId) {
    this.payloadId = payloadId;
  }

  /**
   * Returns the list held by this object, so adding to it changes what gets serialized.
   */
  public List<RFIDScanTagObject> getRfidtagEventState() {
    return rfidtagEventState;
  }

  /**
   * Stores the given list reference itself; null is accepted and replaces the default empty list.
   */
  public void setRfidtagEventState(List<RFIDScanTagObject> rfidtagEventState) {
    this.rfidtagEventState = rfidtagEventState;
  }

  public String getCrewId() {
    return crewId;
  }

  public void setCrewId(String crewId) {
    this.crewId = crewId;
  }

  /**
   * Can return null, since this list has no default.
   */
  public List<String> getTagbotId() {
    return tagbotId;
  }

  public void setTagbotId(List<String> tagbotId) {
    this.tagbotId = tagbotId;
  }

  public List<String> getRfidtagId() {
    return rfidtagId;
  }

  /**
   * Keeps the caller's list as it is, so later changes the caller makes to it show through here.
   */
  public void setRfidtagId(List<String> rfidtagId) {
    this.rfidtagId = rfidtagId;
  }

  public String getPrinterId() {
    return printerId;
  }

  public void setPrinterId(String printerId) {
    this.printerId = printerId;
  }

  public String getPrinterName() {
    return printerName;
  }

  public void setPrinterName(String printerName) {
    this.printerName = printerName;
  }

  public String getEventFarmNodeInventoryId() {
    return eventFarmNodeInventoryId;
  }

  public void setEventFarmNodeInventoryId(String eventFarmNodeInventoryId) {
    this.eventFarmNodeInventoryId = eventFarmNodeInventoryId;
  }

  public String getVolumeAmount() {
    return volumeAmount;
  }

  public void setVolumeAmount(String volumeAmount) {
    this.volumeAmount = volumeAmount;
  }

  public String getVolumeUnitId() {
    return volumeUnitId;
  }

  public void setVolumeUnitId(String volumeUnitId) {
    this.volumeUnitId = volumeUnitId;
  }

  public String getUnitWeightAmount() {
    return unitWeightAmount;
  }

  public void setUnitWeightAmount(String unitWeightAmount) {
    this.unitWeightAmount = unitWeightAmount;
  }

  public String getUnitWeightUnitId() {
    return unitWeightUnitId;
  }

  public void setUnitWeightUnitId(String unitWeightUnitId) {
    this.unitWeightUnitId = unitWeightUnitId;
  }

  public String getLabelId() {
    return labelId;
  }

  public void setLabelId(String labelId) {
    this.labelId = labelId;
  }

  public String getSize() {
    return size;
  }

  public void setSize(String size) {
    this.size = size;
  }

  public String getSizeUnitId() {
    return sizeUnitId;
  }

  public void setSizeUnitId(String sizeUnitId) {
    this.sizeUnitId = sizeUnitId;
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

  public String getFarmNodeId() {
    return farmNodeId;
  }

  public void setFarmNodeId(String farmNodeId) {
    this.farmNodeId = farmNodeId;
  }

  public String getTrackingCode() {
    return trackingCode;
  }

  public void setTrackingCode(String trackingCode) {
    this.trackingCode = trackingCode;
  }

  public String getStatus() {
    return status;
  }

  public void setStatus(String status) {
    this.status = status;
  }

  public String getLocationId() {
    return locationId;
  }

  public void setLocationId(String locationId) {
    this.locationId = locationId;
  }

  public String getAisleId() {
    return aisleId;
  }

  public void setAisleId(String aisleId) {
    this.aisleId = aisleId;
  }

  public String getRackId() {
    return rackId;
  }

  public void setRackId(String rackId) {
    this.rackId = rackId;
  }

  /**
   * Returns null when the key was absent or never set, so unboxing into an int needs a null check
   * first.
   */
  public Integer getLockedLocation() {
    return lockedLocation;
  }

  public void setLockedLocation(Integer lockedLocation) {
    this.lockedLocation = lockedLocation;
  }

  /**
   * Same null rule as getLockedLocation.
   */
  public Integer getLockedVolume() {
    return lockedVolume;
  }

  public void setLockedVolume(Integer lockedVolume) {
    this.lockedVolume = lockedVolume;
  }
}
