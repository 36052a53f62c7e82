/*
 * One shipping event as parsed from JSON through Gson field annotations, also used through the
 * constructor to build the list's placeholder row. Equality and hash use only eventId and date,
 * which is what lets a freshly built placeholder match the one in the list.
 */
package com.valsatia.fruittracker.shipping;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ShipEventObject {
    public ShipEventObject(String eventId, String date) {
        this.eventId = eventId;
        this.date = date;
    }

    /**
     * Exposed fields are read from the server keys named in SerializedName; date uses its own
     * field name as the key.
     */
    @Expose
    @SerializedName("event_id")
    private String eventId;
    @Expose
    private String date;

    @Expose
    @SerializedName("croptracker_event_shipping_shipped_ts")
    private String shippedTs;

    @Expose
    @SerializedName("summary")
    private String palletSummaryHtml;

    @Expose
    @SerializedName("reference_number")
    private String refNumber;

    /**
     * Shipped time, summary and reference number are ignored, so two objects with the same id and
     * date are equal even if their status differs.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ShipEventObject)) return false;

        ShipEventObject that = (ShipEventObject) o;

        if (eventId != null ? !eventId.equals(that.eventId) : that.eventId != null) return false;
        return date != null ? date.equals(that.date) : that.date == null;

    }

    @Override
    public int hashCode() {
        int result = eventId != null ? eventId.hashCode() : 0;
        result = 31 * result + (date != null ? date.hashCode() : 0);
        return result;
    }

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
     * A missing, empty or "0" timestamp means not shipped; any other text, e.g. "17", counts as
     * shipped.
     */
    public boolean isEventShipped() {
        return !TextUtils.isEmpty(shippedTs) && !shippedTs.equals("0");
    }

    public String getPalletSummaryHtml() {
        return palletSummaryHtml;
    }

    public void setPalletSummaryHtml(String palletSummaryHtml) {
        this.palletSummaryHtml = palletSummaryHtml;
    }

    public String getRefNumber() {
        return refNumber;
    }

    public void setRefNumber(String refNumber) {
        this.refNumber = refNumber;
    }

}
