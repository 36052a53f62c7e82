/*
 * Holds one RFID tag row as read from JSON through Gson, plus three flags set in code that drive
 * how the tag is listed. The exposed fields map to the JSON keys named in their @SerializedName
 * annotations, while selected, pending and linked carry no annotations. Identity is the EPC alone:
 * search builds a bare probe that matches any tag with that EPC in equals-based lookups.
 * getPendingTag builds a placeholder whose title and subtitle show that its EPC is still being
 * checked.
 */
package com.valsatia.fruittracker.warehouse.devicerfidtaglinker;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DeviceRFIDTag {
    @SerializedName("org_rfidtag_id")
    @Expose
    private String orgRfidtagId;
    @SerializedName("org_rfidtag_label")
    @Expose
    private String label;
    @SerializedName("epc")
    @Expose
    private String epc;
    @SerializedName("rfidtag_state_id")
    @Expose
    private String stateId;
    @SerializedName("rfidtag_state")
    @Expose
    private String state;

    @Expose
    @SerializedName("device_id")
    private String deviceId;

    private boolean selected;

    private boolean pending;

    private boolean linked;


    /**
     * Kept as a string; only the exact value "1" makes isSelectable return false.
     */
    @Expose
    @SerializedName("locked")
    private String locked;

    public String getOrgRfidtagId() {
        return orgRfidtagId;
    }

    public void setOrgRfidtagId(String orgRfidtagId) {
        this.orgRfidtagId = orgRfidtagId;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getEpc() {
        return epc;
    }

    public void setEpc(String epc) {
        this.epc = epc;
    }

    public String getStateId() {
        return stateId;
    }

    public void setStateId(String stateId) {
        this.stateId = stateId;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isPending() {
        return pending;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    public boolean isLinked() {
        return linked;
    }

    public void setLinked(boolean linked) {
        this.linked = linked;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public boolean isInitialized() {
        // True when state is non-empty and is not the literal "Uninitialized"; a null state counts
        // as not initialized.
        return !TextUtils.isEmpty(state) && !state.equals("Uninitialized");
    }

    public boolean isSelectable() {
        // For example, a tag with an EPC that is neither pending nor linked is selectable when
        // locked is null or "0". If locked is "1" or the EPC is empty, it is not selectable.
        return !pending && !linked && !TextUtils.isEmpty(epc) && (TextUtils.isEmpty(locked) || !locked.equals("1"));
    }

    public String getTitle() {
        return pending ? "Unknown" : label;
    }

    public String getSubtitle() {
        // Pending wins over linked: a pending tag with EPC E reads "Checking E...". Otherwise a
        // linked tag shows the fixed linked text, and any other tag shows its state.
        return pending ? "Checking " + epc + "..." : (linked ? "Linked to this device." : state);
    }

    @Override
    public boolean equals(Object o) {
        boolean result;
        if (this == o) {
            result = true;
        } else if (!(o instanceof DeviceRFIDTag)) {
            result = false;
        } else {
            DeviceRFIDTag rfidTag = (DeviceRFIDTag) o;
            // Compares EPCs only, so this object's epc must be non-null; the other object's epc
            // may be null, in which case the result is false.
            result = epc.equals(rfidTag.epc);
        }
        return result;
    }

    @Override
    public int hashCode() {
        return epc.hashCode();
    }

    public static DeviceRFIDTag getPendingTag(String epc) {
        DeviceRFIDTag pendingTag = new DeviceRFIDTag();
        pendingTag.setEpc(epc);
        pendingTag.setPending(true);
        return pendingTag;
    }

    public static DeviceRFIDTag search(String epc) {
        DeviceRFIDTag searchTag = new DeviceRFIDTag();
        searchTag.setEpc(epc);
        return searchTag;
    }
}
