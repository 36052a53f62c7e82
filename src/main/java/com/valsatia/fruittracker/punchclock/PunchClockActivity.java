/*
 * Holds one scheduled activity as received from the server, with Gson mapping each JSON key named
 * in @SerializedName onto a String field. Timestamps are kept as strings and converted to numbers
 * on demand. The schedule id comes from whichever of the workcrew or contact schedule ids is set.
 */
package com.valsatia.fruittracker.punchclock;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PunchClockActivity {

    /**
     * The JSON "label" key is stored as activityType.
     */
    @SerializedName("label")
    @Expose
    private String activityType;

    @SerializedName("category_id")
    @Expose
    private String categoryId;

    @SerializedName("activity_type_id")
    @Expose
    private String activityTypeId;

    @SerializedName("activity_schedule_contact_id")
    @Expose
    private String activityScheduleContactId;

    @SerializedName("activity_workcrew_schedule_id")
    @Expose
    private String activityScheduleWorkcrewId;

    @SerializedName("farm_node_name")
    @Expose
    private String farmNodeName;

    @SerializedName("farm_node_id")
    @Expose
    private String farmNodeId;

    @SerializedName("start_ts")
    @Expose
    private String startTs;

    @SerializedName("end_ts")
    @Expose
    private String endTs;

    @SerializedName("category_label")
    @Expose
    private String categoryLabel;

    public String getCategoryLabel() {
        return categoryLabel;
    }

    public void setCategoryLabel(String categoryLabel) {
        this.categoryLabel = categoryLabel;
    }

    public String getActivityTypeId() {
        return activityTypeId;
    }

    public void setActivityTypeId(String activityTypeId) {
        this.activityTypeId = activityTypeId;
    }

    public String getActivityType() {
        return activityType;
    }

    public void setActivityType(String activityType) {
        this.activityType = activityType;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    /**
     * The workcrew schedule id wins when it is non-empty. A null or empty one falls back to the
     * contact schedule id, which may itself be null.
     */
    public String getActivityScheduleId() {
        return TextUtils.isEmpty(activityScheduleWorkcrewId) ? activityScheduleContactId : activityScheduleWorkcrewId;
    }

    public String getFarmNodeId() {
        return farmNodeId;
    }

    public void setFarmNodeId(String farmNodeId) {
        this.farmNodeId = farmNodeId;
    }

    public String getFarmNodeName() {
        return farmNodeName;
    }

    public void setFarmNodeName(String farmNodeName) {
        this.farmNodeName = farmNodeName;
    }

    public String getStartTs() {
        return startTs;
    }

    /**
     * Parses start_ts as a long and returns 0 when it is null or not a whole number: "1500" gives
     * 1500 and "15.5" gives 0.
     */
    public long getStartTimestamp() {
        long startTs = 0;
        try {
            startTs = Long.parseLong(this.startTs);
        } catch(Exception e) {}

        return startTs;
    }

    public void setStartTs(String startTs) {
        this.startTs = startTs;
    }

    public String getEndTs() {
        return endTs;
    }

    /**
     * Same conversion for end_ts, so a missing or malformed end cannot be told apart from a
     * literal "0".
     */
    public long getEndTimestamp() {
        long endTs = 0;
        try {
            endTs = Long.parseLong(this.endTs);
        } catch(Exception e) {}

        return endTs;
    }

    public void setEndTs(String endTs) {
        this.endTs = endTs;
    }
}
