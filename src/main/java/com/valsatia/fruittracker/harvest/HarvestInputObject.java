/*
 * Holds one harvest input row as Gson reads it from the server's list: its RFID label, inventory
 * id, tracking code, location, volume amount and unit, and an untyped company value. The adapter
 * shows these fields in each row, and the list screen uses the inventory id to open and delete
 * inputs.
 */
package com.valsatia.fruittracker.harvest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class HarvestInputObject {

  @SerializedName("rfid_label")
  @Expose
  private String rfidLabel;
  /**
   * Kept as a string; the list screen parses it to an int when opening an input.
   */
  @SerializedName("event_farm_node_inventory_id")
  @Expose
  private String eventFarmNodeInventoryId;
  @SerializedName("tracking_code")
  @Expose
  private String trackingCode;
  @Expose
  private String location;
  /**
   * Declared as Object, so Gson fills it with whatever JSON shape arrives, such as a string,
   * number, map or list, or null.
   */
  @Expose
  private Object company;
  @SerializedName("volume_amount")
  @Expose
  private String volumeAmount;
  @SerializedName("volume_unit")
  @Expose
  private String volumeUnit;

  public String getRfidLabel() {
    return rfidLabel;
  }

  public void setRfidLabel(String rfidLabel) {
    this.rfidLabel = rfidLabel;
  }

  public String getEventFarmNodeInventoryId() {
    return eventFarmNodeInventoryId;
  }

  public void setEventFarmNodeInventoryId(String eventFarmNodeInventoryId) {
    this.eventFarmNodeInventoryId = eventFarmNodeInventoryId;
  }

  public String getTrackingCode() {
    return trackingCode;
  }

  public void setTrackingCode(String trackingCode) {
    this.trackingCode = trackingCode;
  }

  public String getLocation() {
    return location;
  }

  public void setLocation(String location) {
    this.location = location;
  }

  public Object getCompany() {
    return company;
  }

  public void setCompany(Object company) {
    this.company = company;
  }

  public String getVolumeAmount() {
    return volumeAmount;
  }

  public void setVolumeAmount(String volumeAmount) {
    this.volumeAmount = volumeAmount;
  }

  public String getVolumeUnit() {
    return volumeUnit;
  }

  public void setVolumeUnit(String volumeUnit) {
    this.volumeUnit = volumeUnit;
  }
}
