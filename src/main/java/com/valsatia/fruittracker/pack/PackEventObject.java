package com.valsatia.fruittracker.pack;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One row of getPackingEvents / getFieldPackEvents. The summary, comments and notes are HTML.
 */
public class PackEventObject {

    /**
     * Used for the list placeholder. The other fields stay null.
     */
    public PackEventObject(String eventId, String date) {
        this.eventId = eventId;
        this.date = date;
    }

    @Expose
    @SerializedName("event_id")
    private String eventId;
    public String getEventId() { return eventId; }

    @Expose
    private String date;
    public String getDate() { return date; }

    @Expose
    @SerializedName("pallet_summary")
    private String palletSummary;
    public String getPalletSummary() { return palletSummary; }

    @Expose
    private String comments;
    public String getComments() { return comments; }

    @Expose
    private String notes;
    public String getNotes() { return notes; }
}
