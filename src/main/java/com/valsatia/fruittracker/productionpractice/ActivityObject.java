/*
 * Models one row of the production-practice activity list, either a work-crew header or an
 * activity under that crew, told apart by the type string ("workcrew_header" or "activity" in the
 * adapter). Each constructor fills only the fields its row kind uses, and the rest stay null or
 * zero. @SerializedName sets each field's JSON key, and @Expose only has an effect on a Gson built
 * with excludeFieldsWithoutExposeAnnotation. Per-crew totals are not stored but worked out from
 * the whole row list through Utils.
 */
package com.valsatia.fruittracker.productionpractice;

import com.valsatia.fruittracker.utils.Utils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.json.JSONArray;

@SuppressWarnings("UnusedDeclaration")
public class ActivityObject {

    @Expose
    @SerializedName("production_practice_id")
    private String productionPracticeTypeId;
    @Expose
    @SerializedName("production_practice_label")
    private String productionPracticeType;
    @Expose
    @SerializedName("activity_type_id")
    private String activityTypeId;
    @Expose
    @SerializedName("activity_type_label")
    private String activityType;
    @Expose
    @SerializedName("activity_workcrew_schedule_id")
    private String activityWorkcrewScheduleId;
    @Expose
    @SerializedName("org_id")
    private String orgId;
    @Expose
    @SerializedName("farm_node_id")
    private String farmNodeId;
    @Expose
    @SerializedName("farm_node_name")
    private String farmNodeName;
    @Expose
    @SerializedName("event_id")
    private String eventId;
    @Expose
    @SerializedName("workcrew_id")
    private String workcrewId;
    @Expose
    @SerializedName("workcrew_name")
    private String workcrewLabel;
    /**
     * Sent as bUsePayroll "1" or "0" when the adapter asks for a crew's schedule limit.
     */
    private boolean usePayroll;
    /**
     * Only meaningful on header rows; -1 means the limit must still be fetched, and the adapter
     * sets it back to -1 when dates change.
     */
    private int maxDuration;
    /**
     * Only meaningful on activity rows; header totals are summed from these.
     */
    private int duration;
    @Expose
    @SerializedName("category_id")
    private String categoryId;
    @Expose
    @SerializedName("category_label")
    private String categoryLabel;
    @Expose
    private String type;
    private JSONArray equipment;

    /**
     * Header-row constructor; activity, block, category and equipment fields stay null, so
     * getEquipmentString must not be called on these rows.
     */
    public ActivityObject(String workcrewId, String workcrewName, int maxDuration, boolean usePayroll, String type) {
        this.workcrewId = workcrewId;
        this.workcrewLabel = workcrewName;
        this.usePayroll = usePayroll;
        this.maxDuration = maxDuration;
        this.type = type;
    }

    /**
     * Activity-row constructor; blockId must not be null, and "-1" is stored as an empty farm node
     * id while blockName is kept as given.
     */
    public ActivityObject(String activityTypeId, String activityLabel, String blockId, String blockName, String workcrewId, String workcrewName, int duration, String type, JSONArray equipment) {
        this.activityTypeId = activityTypeId;
        this.activityType = activityLabel;
        this.farmNodeId = blockId.equals("-1") ? "" : blockId;
        this.farmNodeName = blockName;
        this.workcrewId = workcrewId;
        this.workcrewLabel = workcrewName;
        this.duration = duration;
        this.type = type;
        this.equipment = equipment;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryLabel() {
        return categoryLabel;
    }

    public void setCategoryLabel(String categoryLabel) {
        this.categoryLabel = categoryLabel;
    }

    public boolean isUsingPayroll() {
        return usePayroll;
    }

    public void setUsePayroll(boolean bUsePayroll) {
        this.usePayroll = bUsePayroll;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getProductionPracticeTypeId() {
        return productionPracticeTypeId;
    }

    public void setProductionPracticeTypeId(String productionPracticeTypeId) {
        this.productionPracticeTypeId = productionPracticeTypeId;
    }

    public String getProductionPracticeType() {
        return productionPracticeType;
    }

    @SuppressWarnings("UnusedDeclaration")
    public void setProductionPracticeType(String productionPracticeType) {
        this.productionPracticeType = productionPracticeType;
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

    public String getActivityWorkcrewScheduleId() {
        return activityWorkcrewScheduleId;
    }

    public void setActivityWorkcrewScheduleId(String activityWorkcrewScheduleId) {
        this.activityWorkcrewScheduleId = activityWorkcrewScheduleId;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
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

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getWorkcrewId() {
        return workcrewId;
    }

    public void setWorkcrewId(String workcrewId) {
        this.workcrewId = workcrewId;
    }

    public String getWorkcrewLabel() {
        return workcrewLabel;
    }

    public void setWorkcrewLabel(String workcrewLabel) {
        this.workcrewLabel = workcrewLabel;
    }

    /**
     * Looks up this row's parent crew header in the given list through Utils and totals that crew
     * over the same list, so the result depends on the list passed, not on fields of this object.
     */
    public int getTotalDuration(ArrayList<ActivityObject> objects) {
        return Utils.recalculateParentWorkcrewTotal(Utils.getParentWorkcrew(objects, this), objects);
    }

    public int getMaxDuration() {
        return maxDuration;
    }

    public void setMaxDuration(int maxDuration) {
        this.maxDuration = maxDuration;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public JSONArray getEquipment() {
        return equipment;
    }

    public void setEquipment(JSONArray aEquipment) {
        equipment = aEquipment;
    }

    /**
     * Joins each entry's equipment_name with ", "; an entry that is not an object or lacks the key
     * reads "N/A", e.g. [{"equipment_name":"Tractor"},{}] gives "Tractor, N/A", and an empty array
     * gives "".
     */
    public String getEquipmentString() {
        StringBuilder sb = new StringBuilder();
        boolean firstTime = true;
        for (int i = 0; i < equipment.length(); i++) {
            if (firstTime) {
                firstTime = false;
            } else {
                sb.append(", ");
            }
            try {
                sb.append(equipment.getJSONObject(i).getString("equipment_name"));
            } catch (Exception e) {
                sb.append("N/A");
            }
        }
        return sb.toString();
    }

    /**
     * Category fields and equipment are not included.
     */
    @Override
    public String toString() {
        return "ActivityObject{" +
                "productionPracticeTypeId='" + productionPracticeTypeId + '\'' +
                ", productionPracticeType='" + productionPracticeType + '\'' +
                ", activityTypeId='" + activityTypeId + '\'' +
                ", activityType='" + activityType + '\'' +
                ", activityWorkcrewScheduleId='" + activityWorkcrewScheduleId + '\'' +
                ", orgId='" + orgId + '\'' +
                ", farmNodeId='" + farmNodeId + '\'' +
                ", farmNodeName='" + farmNodeName + '\'' +
                ", eventId='" + eventId + '\'' +
                ", workcrewId='" + workcrewId + '\'' +
                ", workcrewLabel='" + workcrewLabel + '\'' +
                ", usePayroll=" + usePayroll +
                ", maxDuration=" + maxDuration +
                ", duration=" + duration +
                ", type='" + type + '\'' +
                '}';
    }
}
