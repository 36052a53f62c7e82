/*
 * Carries one queued inventory record as text fields that Gson fills from JSON, and writes back to
 * JSON, using the key in each @SerializedName. Every field is a String, so ids, amounts and
 * timestamps arrive as their JSON text, and any parsing is left to callers. A key absent from the
 * JSON leaves its field null. The getters and setters pass values straight through with no checks.
 * The @Expose marks only take effect on a Gson built to exclude fields that lack them.
 */
package com.valsatia.fruittracker.gcm;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class QueuedInventoryItem
{
    @SerializedName("event_farm_node_inventory_queue_id")
    @Expose
    private String eventFarmNodeInventoryQueueId;
    /**
     * This is held as text, so a string comparison sorts "10" before "9". Convert it to a number
     * before ordering queue entries by it.
     */
    @SerializedName("queue_order")
    @Expose
    private String queueOrder;
    @SerializedName("event_farm_node_inventory_id")
    @Expose
    private String eventFarmNodeInventoryId;
    @SerializedName("source_inventory_id")
    @Expose
    private String sourceInventoryId;
    @SerializedName("source_event_id")
    @Expose
    private String sourceEventId;
    @SerializedName("event_id")
    @Expose
    private String eventId;
    @SerializedName("event_type_id")
    @Expose
    private String eventTypeId;
    @SerializedName("farm_node_id")
    @Expose
    private String farmNodeId;
    @SerializedName("storage_bot_id")
    @Expose
    private String storageBotId;
    @SerializedName("printer_id")
    @Expose
    private String printerId;
    @SerializedName("notes")
    @Expose
    private String notes;
    @SerializedName("size")
    @Expose
    private String size;
    @SerializedName("size_unit_id")
    @Expose
    private String sizeUnitId;
    @SerializedName("grade_id")
    @Expose
    private String gradeId;
    @SerializedName("location_id")
    @Expose
    private String locationId;
    @SerializedName("contact_id")
    @Expose
    private String contactId;
    @SerializedName("crew_id")
    @Expose
    private String crewId;
    @SerializedName("org_rfidtag_id")
    @Expose
    private String orgRfidtagId;
    /**
     * Gson stores a JSON number here as its literal text, so 12.5 becomes "12.5". Callers must
     * parse it before doing arithmetic, and the same holds for the other amount and size fields.
     */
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
    @SerializedName("weight_amount")
    @Expose
    private String weightAmount;
    @SerializedName("weight_unit_id")
    @Expose
    private String weightUnitId;
    @SerializedName("aisle_id")
    @Expose
    private String aisleId;
    @SerializedName("row_id")
    @Expose
    private String rowId;
    @SerializedName("rack_id")
    @Expose
    private String rackId;
    @SerializedName("tracking_code_id")
    @Expose
    private String trackingCodeId;
    @SerializedName("org_rfidtag_label")
    @Expose
    private String orgRfidtagLabel;
    @SerializedName("label_id")
    @Expose
    private String labelId;
    @SerializedName("tracking_code_suffix")
    @Expose
    private String trackingCodeSuffix;
    /**
     * Timestamps keep whatever text form the JSON uses. No date parsing or time zone handling
     * happens in this class.
     */
    @SerializedName("input_timestamp")
    @Expose
    private String inputTimestamp;
    /**
     * The name fields from here on are stored on their own, apart from the id fields above.
     * Setting one never updates its counterpart, so the two can disagree after a local edit.
     */
    @SerializedName("location_name")
    @Expose
    private String locationName;
    @SerializedName("workcrew_name")
    @Expose
    private String workcrewName;
    @SerializedName("aisle_name")
    @Expose
    private String aisleName;
    @SerializedName("row_name")
    @Expose
    private String rowName;
    @SerializedName("rack_name")
    @Expose
    private String rackName;
    @SerializedName("tracking_code")
    @Expose
    private String trackingCode;
    @SerializedName("farm_node_name")
    @Expose
    private String farmNodeName;
    /**
     * Gson turns a JSON boolean here into the text "true" or "false", and a number into its
     * digits. Compare it as a string or parse it explicitly.
     */
    @SerializedName("available")
    @Expose
    private String available;
    @SerializedName("variety_name")
    @Expose
    private String varietyName;
    @SerializedName("volume_unit_label")
    @Expose
    private String volumeUnitLabel;
    @SerializedName("scan_code")
    @Expose
    private String scanCode;
    @SerializedName("harvest_timestamp")
    @Expose
    private String harvestTimestamp;
    /**
     * Unlike every other key in this class, orderUp and orderDown use camelCase JSON names. If the
     * payload spelled them in snake_case, these two fields would stay null.
     */
    @SerializedName("orderUp")
    @Expose
    private String orderUp;
    @SerializedName("orderDown")
    @Expose
    private String orderDown;

    /**
     *
     * @return
     * The eventFarmNodeInventoryQueueId
     */
    public String getEventFarmNodeInventoryQueueId() {
        // Returns null when the key was absent from the parsed JSON.
        return eventFarmNodeInventoryQueueId;
    }

    /**
     *
     * @param eventFarmNodeInventoryQueueId
     * The event_farm_node_inventory_queue_id
     */
    public void setEventFarmNodeInventoryQueueId(String eventFarmNodeInventoryQueueId) {
        // No validation is done: null or empty values are stored as given. When writing JSON, Gson
        // by default leaves out fields that are null.
        this.eventFarmNodeInventoryQueueId = eventFarmNodeInventoryQueueId;
    }

    /**
     *
     * @return
     * The queueOrder
     */
    public String getQueueOrder() {
        return queueOrder;
    }

    /**
     *
     * @param queueOrder
     * The queue_order
     */
    public void setQueueOrder(String queueOrder) {
        this.queueOrder = queueOrder;
    }

    /**
     *
     * @return
     * The eventFarmNodeInventoryId
     */
    public String getEventFarmNodeInventoryId() {
        return eventFarmNodeInventoryId;
    }

    /**
     *
     * @param eventFarmNodeInventoryId
     * The event_farm_node_inventory_id
     */
    public void setEventFarmNodeInventoryId(String eventFarmNodeInventoryId) {
        this.eventFarmNodeInventoryId = eventFarmNodeInventoryId;
    }

    /**
     *
     * @return
     * The sourceInventoryId
     */
    public String getSourceInventoryId() {
        return sourceInventoryId;
    }

    /**
     *
     * @param sourceInventoryId
     * The source_inventory_id
     */
    public void setSourceInventoryId(String sourceInventoryId) {
        this.sourceInventoryId = sourceInventoryId;
    }

    /**
     *
     * @return
     * The sourceEventId
     */
    public String getSourceEventId() {
        return sourceEventId;
    }

    /**
     *
     * @param sourceEventId
     * The source_event_id
     */
    public void setSourceEventId(String sourceEventId) {
        this.sourceEventId = sourceEventId;
    }

    /**
     *
     * @return
     * The eventId
     */
    public String getEventId() {
        return eventId;
    }

    /**
     *
     * @param eventId
     * The event_id
     */
    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    /**
     *
     * @return
     * The eventTypeId
     */
    public String getEventTypeId() {
        return eventTypeId;
    }

    /**
     *
     * @param eventTypeId
     * The event_type_id
     */
    public void setEventTypeId(String eventTypeId) {
        this.eventTypeId = eventTypeId;
    }

    /**
     *
     * @return
     * The farmNodeId
     */
    public String getFarmNodeId() {
        return farmNodeId;
    }

    /**
     *
     * @param farmNodeId
     * The farm_node_id
     */
    public void setFarmNodeId(String farmNodeId) {
        this.farmNodeId = farmNodeId;
    }

    /**
     *
     * @return
     * The storageBotId
     */
    public String getStorageBotId() {
        return storageBotId;
    }

    /**
     *
     * @param storageBotId
     * The storage_bot_id
     */
    public void setStorageBotId(String storageBotId) {
        this.storageBotId = storageBotId;
    }

    /**
     *
     * @return
     * The printerId
     */
    public String getPrinterId() {
        return printerId;
    }

    /**
     *
     * @param printerId
     * The printer_id
     */
    public void setPrinterId(String printerId) {
        this.printerId = printerId;
    }

    /**
     *
     * @return
     * The notes
     */
    public String getNotes() {
        return notes;
    }

    /**
     *
     * @param notes
     * The notes
     */
    public void setNotes(String notes) {
        this.notes = notes;
    }

    /**
     *
     * @return
     * The size
     */
    public String getSize() {
        return size;
    }

    /**
     *
     * @param size
     * The size
     */
    public void setSize(String size) {
        this.size = size;
    }

    /**
     *
     * @return
     * The sizeUnitId
     */
    public String getSizeUnitId() {
        return sizeUnitId;
    }

    /**
     *
     * @param sizeUnitId
     * The size_unit_id
     */
    public void setSizeUnitId(String sizeUnitId) {
        this.sizeUnitId = sizeUnitId;
    }

    /**
     *
     * @return
     * The gradeId
     */
    public String getGradeId() {
        return gradeId;
    }

    /**
     *
     * @param gradeId
     * The grade_id
     */
    public void setGradeId(String gradeId) {
        this.gradeId = gradeId;
    }

    /**
     *
     * @return
     * The locationId
     */
    public String getLocationId() {
        return locationId;
    }

    /**
     *
     * @param locationId
     * The location_id
     */
    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    /**
     *
     * @return
     * The contactId
     */
    public String getContactId() {
        return contactId;
    }

    /**
     *
     * @param contactId
     * The contact_id
     */
    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    /**
     *
     * @return
     * The crewId
     */
    public String getCrewId() {
        return crewId;
    }

    /**
     *
     * @param crewId
     * The crew_id
     */
    public void setCrewId(String crewId) {
        this.crewId = crewId;
    }

    /**
     *
     * @return
     * The orgRfidtagId
     */
    public String getOrgRfidtagId() {
        return orgRfidtagId;
    }

    /**
     *
     * @param orgRfidtagId
     * The org_rfidtag_id
     */
    public void setOrgRfidtagId(String orgRfidtagId) {
        this.orgRfidtagId = orgRfidtagId;
    }

    /**
     *
     * @return
     * The volumeAmount
     */
    public String getVolumeAmount() {
        return volumeAmount;
    }

    /**
     *
     * @param volumeAmount
     * The volume_amount
     */
    public void setVolumeAmount(String volumeAmount) {
        this.volumeAmount = volumeAmount;
    }

    /**
     *
     * @return
     * The volumeUnitId
     */
    public String getVolumeUnitId() {
        return volumeUnitId;
    }

    /**
     *
     * @param volumeUnitId
     * The volume_unit_id
     */
    public void setVolumeUnitId(String volumeUnitId) {
        this.volumeUnitId = volumeUnitId;
    }

    /**
     *
     * @return
     * The unitWeightAmount
     */
    public String getUnitWeightAmount() {
        return unitWeightAmount;
    }

    /**
     *
     * @param unitWeightAmount
     * The unit_weight_amount
     */
    public void setUnitWeightAmount(String unitWeightAmount) {
        this.unitWeightAmount = unitWeightAmount;
    }

    /**
     *
     * @return
     * The unitWeightUnitId
     */
    public String getUnitWeightUnitId() {
        return unitWeightUnitId;
    }

    /**
     *
     * @param unitWeightUnitId
     * The unit_weight_unit_id
     */
    public void setUnitWeightUnitId(String unitWeightUnitId) {
        this.unitWeightUnitId = unitWeightUnitId;
    }

    /**
     *
     * @return
     * The weightAmount
     */
    public String getWeightAmount() {
        return weightAmount;
    }

    /**
     *
     * @param weightAmount
     * The weight_amount
     */
    public void setWeightAmount(String weightAmount) {
        this.weightAmount = weightAmount;
    }

    /**
     *
     * @return
     * The weightUnitId
     */
    public String getWeightUnitId() {
        return weightUnitId;
    }

    /**
     *
     * @param weightUnitId
     * The weight_unit_id
     */
    public void setWeightUnitId(String weightUnitId) {
        this.weightUnitId = weightUnitId;
    }

    /**
     *
     * @return
     * The aisleId
     */
    public String getAisleId() {
        return aisleId;
    }

    /**
     *
     * @param aisleId
     * The aisle_id
     */
    public void setAisleId(String aisleId) {
        this.aisleId = aisleId;
    }

    /**
     *
     * @return
     * The rowId
     */
    public String getRowId() {
        return rowId;
    }

    /**
     *
     * @param rowId
     * The row_id
     */
    public void setRowId(String rowId) {
        this.rowId = rowId;
    }

    /**
     *
     * @return
     * The rackId
     */
    public String getRackId() {
        return rackId;
    }

    /**
     *
     * @param rackId
     * The rack_id
     */
    public void setRackId(String rackId) {
        this.rackId = rackId;
    }

    /**
     *
     * @return
     * The trackingCodeId
     */
    public String getTrackingCodeId() {
        return trackingCodeId;
    }

    /**
     *
     * @param trackingCodeId
     * The tracking_code_id
     */
    public void setTrackingCodeId(String trackingCodeId) {
        this.trackingCodeId = trackingCodeId;
    }

    /**
     *
     * @return
     * The orgRfidtagLabel
     */
    public String getOrgRfidtagLabel() {
        return orgRfidtagLabel;
    }

    /**
     *
     * @param orgRfidtagLabel
     * The org_rfidtag_label
     */
    public void setOrgRfidtagLabel(String orgRfidtagLabel) {
        this.orgRfidtagLabel = orgRfidtagLabel;
    }

    /**
     *
     * @return
     * The labelId
     */
    public String getLabelId() {
        return labelId;
    }

    /**
     *
     * @param labelId
     * The label_id
     */
    public void setLabelId(String labelId) {
        this.labelId = labelId;
    }

    /**
     *
     * @return
     * The trackingCodeSuffix
     */
    public String getTrackingCodeSuffix() {
        return trackingCodeSuffix;
    }

    /**
     *
     * @param trackingCodeSuffix
     * The tracking_code_suffix
     */
    public void setTrackingCodeSuffix(String trackingCodeSuffix) {
        this.trackingCodeSuffix = trackingCodeSuffix;
    }

    /**
     *
     * @return
     * The inputTimestamp
     */
    public String getInputTimestamp() {
        return inputTimestamp;
    }

    /**
     *
     * @param inputTimestamp
     * The input_timestamp
     */
    public void setInputTimestamp(String inputTimestamp) {
        this.inputTimestamp = inputTimestamp;
    }

    /**
     *
     * @return
     * The locationName
     */
    public String getLocationName() {
        return locationName;
    }

    /**
     *
     * @param locationName
     * The location_name
     */
    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    /**
     *
     * @return
     * The workcrewName
     */
    public String getWorkcrewName() {
        return workcrewName;
    }

    /**
     *
     * @param workcrewName
     * The workcrew_name
     */
    public void setWorkcrewName(String workcrewName) {
        this.workcrewName = workcrewName;
    }

    /**
     *
     * @return
     * The aisleName
     */
    public String getAisleName() {
        return aisleName;
    }

    /**
     *
     * @param aisleName
     * The aisle_name
     */
    public void setAisleName(String aisleName) {
        this.aisleName = aisleName;
    }

    /**
     *
     * @return
     * The rowName
     */
    public String getRowName() {
        return rowName;
    }

    /**
     *
     * @param rowName
     * The row_name
     */
    public void setRowName(String rowName) {
        this.rowName = rowName;
    }

    /**
     *
     * @return
     * The rackName
     */
    public String getRackName() {
        return rackName;
    }

    /**
     *
     * @param rackName
     * The rack_name
     */
    public void setRackName(String rackName) {
        this.rackName = rackName;
    }

    /**
     *
     * @return
     * The trackingCode
     */
    public String getTrackingCode() {
        return trackingCode;
    }

    /**
     *
     * @param trackingCode
     * The tracking_code
     */
    public void setTrackingCode(String trackingCode) {
        this.trackingCode = trackingCode;
    }

    /**
     *
     * @return
     * The farmNodeName
     */
    public String getFarmNodeName() {
        return farmNodeName;
    }

    /**
     *
     * @param farmNodeName
     * The farm_node_name
     */
    public void setFarmNodeName(String farmNodeName) {
        this.farmNodeName = farmNodeName;
    }

    /**
     *
     * @return
     * The available
     */
    public String getAvailable() {
        return available;
    }

    /**
     *
     * @param available
     * The available
     */
    public void setAvailable(String available) {
        this.available = available;
    }

    /**
     *
     * @return
     * The varietyName
     */
    public String getVarietyName() {
        return varietyName;
    }

    /**
     *
     * @param varietyName
     * The variety_name
     */
    public void setVarietyName(String varietyName) {
        this.varietyName = varietyName;
    }

    /**
     *
     * @return
     * The volumeUnitLabel
     */
    public String getVolumeUnitLabel() {
        return volumeUnitLabel;
    }

    /**
     *
     * @param volumeUnitLabel
     * The volume_unit_label
     */
    public void setVolumeUnitLabel(String volumeUnitLabel) {
        this.volumeUnitLabel = volumeUnitLabel;
    }

    /**
     *
     * @return
     * The scanCode
     */
    public String getScanCode() {
        return scanCode;
    }

    /**
     *
     * @param scanCode
     * The scan_code
     */
    public void setScanCode(String scanCode) {
        this.scanCode = scanCode;
    }

    /**
     *
     * @return
     * The harvestTimestamp
     */
    public String getHarvestTimestamp()
    {
        // Returns the raw text of the harvest time, or null if the key was absent.
        return harvestTimestamp;
    }

    /**
     *
     * @param harvestTimestamp
     * The harvest_timestamp
     */
    public void setHarvestTimestamp(String harvestTimestamp)
    {
        this.harvestTimestamp = harvestTimestamp;
    }

    /**
     *
     * @return
     * The orderUp
     */
    public String getOrderUp() {
        return orderUp;
    }

    /**
     *
     * @param orderUp
     * The orderUp
     */
    public void setOrderUp(String orderUp) {
        this.orderUp = orderUp;
    }

    /**
     *
     * @return
     * The orderDown
     */
    public String getOrderDown() {
        return orderDown;
    }

    /**
     *
     * @param orderDown
     * The orderDown
     */
    public void setOrderDown(String orderDown) {
        this.orderDown = orderDown;
    }
}
