package com.valsatia.fruittracker.harvest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one event in the history of an RFID tag (getEventsForEPC). Every value is kept as
 * text: the dates are unix seconds, and the ids are null when the event has none.
 */
public class RFIDTagEventObject {
    @Expose
    @SerializedName("event_type")
    private String eventType;
    @Expose
    @SerializedName("rfid_state")
    private String rfidState;
    @Expose
    @SerializedName("date_added")
    private String dateAdded;
    @Expose
    @SerializedName("date_updated")
    private String dateUpdated;
    @Expose
    @SerializedName("tracking_code")
    private String trackingCode;
    @Expose
    @SerializedName("inventory_id")
    private String inventoryId;
    @Expose
    @SerializedName("event_id")
    private String eventId;
    @Expose
    @SerializedName("harvest_label")
    private String harvestLabel;

    public RFIDTagEventObject() {
    }

    public String getEventType() {
        return eventType;
    }

    public String getRfidState() {
        return rfidState;
    }

    public String getDateAdded() {
        return dateAdded;
    }

    public String getDateUpdated() {
        return dateUpdated;
    }

    public String getTrackingCode() {
        return trackingCode;
    }

    public String getInventoryId() {
        return inventoryId;
    }

    public String getEventId() {
        return eventId;
    }

    public String getHarvestLabel() {
        return harvestLabel;
    }
}
