package com.valsatia.fruittracker.spray;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A spray event row of the spray event list, mapped from JSON by Gson.
 */
public class SprayEventObject {
    /**
     * Also used for the list placeholder, whose date is the prompt text.
     */
    public SprayEventObject(String eventId, String date) {
        this.eventId = eventId;
        this.date = date;
    }

    /**
     * Kept as a string, but deleting parses it as an int, so it must be numeric.
     */
    @Expose
    @SerializedName("event_id")
    private String eventId;

    @Expose
    private String date;

    /**
     * HTML summary of the event; may be empty.
     */
    @Expose
    @SerializedName("summary")
    private String summary;

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * Never null: a missing summary reads as "".
     */
    public String getSummary() {
        return summary == null ? "" : summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }
}
