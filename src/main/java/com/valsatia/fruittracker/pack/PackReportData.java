package com.valsatia.fruittracker.pack;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * POJO for deserialization of JSON data return for each inventory record associated with a pack event containing the inventory
 * record details.
 *
 */
public class PackReportData {

	@SerializedName("event_farm_node_inventory_id")
	@Expose
	private String eventFarmNodeInventoryId;
	@Expose
	private String date;
	@SerializedName("event_id")
	@Expose
	private String eventId;
	@SerializedName("farm_node_id")
	@Expose
	private String farmNodeId;
	@Expose
	private String variety;
	@Expose
	private String block;
	@Expose
	private String units;
	@SerializedName("event_type")
	@Expose
	private String eventType;
	/**
	 * Every value, ids and volumes included, is a String and is shown as received; no numbers are
	 * parsed in this class.
	 */
	@SerializedName("volume_amount")
	@Expose
	private String volumeAmount;
	/**
	 * Shown as the default pack amount for new earmarked inputs.
	 */
	@SerializedName("volume_available")
	@Expose
	private String volumeAvailable;
	@SerializedName("tracking_code")
	@Expose
	private String trackingCode;
	@SerializedName("volume_used")
	@Expose
	private String volumeUsed;
	/**
	 * Shown as the default pack amount when editing an existing input.
	 */
	@SerializedName("packed_amount")
	@Expose
	private String packedAmount;
	/**
	 * When deserialized by PackRecordInput this is null or "ok", because any other status is
	 * handled before parsing.
	 */
	@Expose
	private String status;

	/**
	 *
	 * @return
	 * The eventFarmNodeInventoryId
	 */
	public String getEventFarmNodeInventoryId() {
		// A key missing from the response leaves its field null, which string concatenation shows
		// as "null".
		return eventFarmNodeInventoryId;
	}

	/**
	 *
	 * @param eventFarmNodeInventoryId
	 * The event_farm_node_inventory_id
	 */
	public void setEventFarmNodeInventoryId(String eventFarmNodeInventoryId) {
		// Gson sets fields by reflection; these setters are not called during deserialization.
		this.eventFarmNodeInventoryId = eventFarmNodeInventoryId;
	}

	/**
	 *
	 * @return
	 * The date
	 */
	public String getDate() {
		return date;
	}

	/**
	 *
	 * @param date
	 * The date
	 */
	public void setDate(String date) {
		this.date = date;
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
	 * The variety
	 */
	public String getVariety() {
		return variety;
	}

	/**
	 *
	 * @param variety
	 * The variety
	 */
	public void setVariety(String variety) {
		this.variety = variety;
	}

	/**
	 *
	 * @return
	 * The block
	 */
	public String getBlock() {
		return block;
	}

	/**
	 *
	 * @param block
	 * The block
	 */
	public void setBlock(String block) {
		this.block = block;
	}

	/**
	 *
	 * @return
	 * The units
	 */
	public String getUnits() {
		return units;
	}

	/**
	 *
	 * @param units
	 * The units
	 */
	public void setUnits(String units) {
		this.units = units;
	}

	/**
	 *
	 * @return
	 * The eventType
	 */
	public String getEventType() {
		return eventType;
	}

	/**
	 *
	 * @param eventType
	 * The event_type
	 */
	public void setEventType(String eventType) {
		this.eventType = eventType;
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
	 * The volumeAvailable
	 */
	public String getVolumeAvailable() {
		return volumeAvailable;
	}

	/**
	 *
	 * @param volumeAvailable
	 * The volume_available
	 */
	public void setVolumeAvailable(String volumeAvailable) {
		this.volumeAvailable = volumeAvailable;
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
	 * The volumeUsed
	 */
	public String getVolumeUsed() {
		return volumeUsed;
	}

	/**
	 *
	 * @param volumeUsed
	 * The volume_used
	 */
	public void setVolumeUsed(String volumeUsed) {
		this.volumeUsed = volumeUsed;
	}
	/**
	 *
	 * @return
	 * The status
	 */
	public String getStatus() {
		return status;
	}

	/**
	 *
	 * @param status
	 * The status
	 */
	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 *
	 * @return
	 * The packedAmount
	 */
	public String getPackedAmount() {
		return packedAmount;
	}

	/**
	 *
	 * @param packedAmount
	 * The packed_amount
	 */
	public void setPackedAmount(String packedAmount) {
		this.packedAmount = packedAmount;
	}
}
