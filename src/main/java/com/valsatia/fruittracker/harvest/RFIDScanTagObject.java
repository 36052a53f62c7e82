/*
 * Holds one RFID tag record mapped by Gson from server JSON and carries it between Android
 * components as a Parcelable. The snake_case names in SerializedName tie each field to its JSON
 * key, while epc and selected use their own field names. Every field is stored as a String,
 * including the selection flag, which the boolean accessors convert. writeToParcel and the Parcel
 * constructor move all seven fields as one string array in a fixed order.
 */
package com.valsatia.fruittracker.harvest;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Container for RFID Scan Tag information received from the server
 */
public class RFIDScanTagObject implements Parcelable {
    @SerializedName("org_rfidtag_id")
    @Expose
    private String orgRfidtagId;
    @SerializedName("org_rfidtag_label")
    @Expose
    private String orgRfidtagLabel;
    @Expose
    private String epc;
    @SerializedName("rfidtag_state_id")
    @Expose
    private String rfidtagStateId;
    @SerializedName("rfidtag_state")
    @Expose
    private String rfidtagState;
    @SerializedName("locked")
    @Expose
    private String locked;
    /**
     * Kept as text rather than a boolean so it can travel in the same string array as the other
     * fields when parcelled.
     */
    @Expose
    private String selected = "false";

    /**
     * Initialize from values
     * @param orgRfidtagId Tracking Id
     * @param orgRfidtagLabel Tracking Label
     * @param epc RFID
     * @param rfidtagStateId Tag State Id
     * @param rfidtagState Tag State
     * @param locked Locked Status
     * @param selected Selected condition
     * */
    public RFIDScanTagObject(String orgRfidtagId, String orgRfidtagLabel,
                             String epc, String rfidtagStateId, String rfidtagState,
                             String locked, boolean selected) {
        super();
        this.orgRfidtagId = orgRfidtagId;
        this.orgRfidtagLabel = orgRfidtagLabel;
        this.epc = epc;
        this.rfidtagStateId = rfidtagStateId;
        this.rfidtagState = rfidtagState;
        this.locked = locked;
        // The boolean is stored as the text true or false, which is what getSelected compares
        // against.
        this.selected = String.valueOf(selected);
    }

    /**
     * Initialize from Parcel
     * @param in Source parcel
     * */
    public RFIDScanTagObject(Parcel in){
        // Sized to the seven entries writeToParcel writes, and the indices below follow that same
        // order. Adding a field means changing both methods and this size together.
        String[] data = new String[7];

        in.readStringArray(data);

        this.orgRfidtagId = data[0];
        this.orgRfidtagLabel = data[1];
        this.epc = data[2];
        this.rfidtagStateId = data[3];
        this.rfidtagState = data[4];
        this.locked = data[5];
        this.selected = data[6];
    }

    public boolean getSelected() {
        // Only the exact lowercase text true counts as selected; any other stored text reads as
        // false.
        return selected.equals("true");
    }

    public void setSelected(boolean  selected) {
        this.selected = String.valueOf(selected);
    }

    public String getLocked() {
        return locked;
    }

    public void setLocked(String locked) {
        this.locked = locked;
    }

    public String getOrgRfidtagId() {
        return orgRfidtagId;
    }

    public void setOrgRfidtagId(String orgRfidtagId) {
        this.orgRfidtagId = orgRfidtagId;
    }

    public String getOrgRfidtagLabel() {
        return orgRfidtagLabel;
    }

    public void setOrgRfidtagLabel(String orgRfidtagLabel) {
        this.orgRfidtagLabel = orgRfidtagLabel;
    }

    public String getEpc() {
        return epc;
    }

    public void setEpc(String epc) {
        this.epc = epc;
    }

    public String getRfidtagStateId() {
        return rfidtagStateId;
    }

    public void setRfidtagStateId(String rfidtagStateId) {
        this.rfidtagStateId = rfidtagStateId;
    }

    public String getRfidtagState() {
        return rfidtagState;
    }

    public void setRfidtagState(String rfidtagState) {
        this.rfidtagState = rfidtagState;
    }

    @Override
    public int describeContents() {
        // Zero, because no file descriptors are among the parcelled contents.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here defines data[0] through data[6] in the Parcel constructor, so the two
        // must change together.
        dest.writeStringArray(new String[] {this.orgRfidtagId, this.orgRfidtagLabel, this.epc,
        this.rfidtagStateId, this.rfidtagState, this.locked, this.selected});
    }

    /**
     * Parcelable needs this static CREATOR to rebuild single instances and arrays of them when
     * unparcelling.
     */
    public static final Parcelable.Creator<RFIDScanTagObject> CREATOR = new Parcelable.Creator<RFIDScanTagObject>() {
        public RFIDScanTagObject createFromParcel(Parcel in) {
            return new RFIDScanTagObject(in);
        }

        public RFIDScanTagObject[] newArray(int size) {
            return new RFIDScanTagObject[size];
        }
    };

    @Override
    public String toString() {
        // Lists every field, with selected shown as its stored text rather than as a boolean.
        return "RFIDScanTagObject{" +
                "orgRfidtagId='" + orgRfidtagId + '\'' +
                ", orgRfidtagLabel='" + orgRfidtagLabel + '\'' +
                ", epc='" + epc + '\'' +
                ", rfidtagStateId='" + rfidtagStateId + '\'' +
                ", rfidtagState='" + rfidtagState + '\'' +
                ", locked='" + locked + '\'' +
                ", selected='" + selected + '\'' +
                '}';
    }
}
