/*
 * Plain data holder for one grower crop estimate that Gson fills from, or writes to, JSON using
 * the keys given in each @SerializedName. Every field is kept as a String, including ids, weight,
 * the enabled flag and the timestamp, so nothing here parses or checks a value. The only logic is
 * isEnabled, which turns the text flag into a boolean.
 */
package com.valsatia.fruittracker.growercommunication.CropEstimates;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GrowerCropEstimateObject {
    /**
     * True only when the flag is exactly "1". A null or empty value is caught by TextUtils.isEmpty
     * before equals runs, so it gives false without an exception. For example "1" gives true,
     * while "0", "true" or " 1" all give false.
     */
    public boolean isEnabled() {
        return !TextUtils.isEmpty(enabled) && enabled.equals("1");
    }

    @Expose
    @SerializedName ("crop_type_id")
    private String cropTypeId;
    @Expose
    @SerializedName ("crop")
    private String crop;

    @Expose
    @SerializedName ("variety_id")
    private String varietyId;
    @Expose
    @SerializedName ("variety")
    private String variety;

    /**
     * Weight is stored as raw text with no unit of its own. It only has meaning together with
     * weightUnitId or weightUnits, and callers must parse it before doing any arithmetic.
     */
    @Expose
    @SerializedName ("weight")
    private String weight;
    @Expose
    @SerializedName ("weight_unit_id")
    private String weightUnitId;
    /**
     * This JSON key is camelCase, unlike the snake_case keys around it. It must match the payload
     * exactly, or Gson leaves the field null.
     */
    @Expose
    @SerializedName ("weightUnits")
    private String weightUnits;

    @Expose
    @SerializedName ("notes")
    private String notes;

    @Expose
    @SerializedName ("grower_crop_estimate_id")
    private String growerCropEstimateId;
    /**
     * Kept as the raw string from the payload and read as a boolean through isEnabled. No getter
     * or setter for the text form is shown.
     */
    @Expose
    @SerializedName ("enabled")
    private String enabled;

    @Expose
    @SerializedName ("org_id")
    private String orgId;
    /**
     * Timestamp text is passed through as received, with no format assumed or parsed here.
     */
    @Expose
    @SerializedName ("timestamp")
    private String timestamp;

    ///////////////////////////////////////////////////////////////////////////
    //Get, Set
    ///////////////////////////////////////////////////////////////////////////

    public String getGrowerCropEstimateId () {
        return growerCropEstimateId;
    }

    public void setGrowerCropEstimateId (String growerCropEstimateId) {
        this.growerCropEstimateId = growerCropEstimateId;
    }

    public String getCropTypeId () {
        return cropTypeId;
    }

    public void setCropTypeId (String cropTypeId) {
        this.cropTypeId = cropTypeId;
    }

    public String getCrop () {
        return crop;
    }

    public void setCrop (String crop) {
        this.crop = crop;
    }

    public String getVarietyId () {
        return varietyId;
    }

    public void setVarietyId (String varietyId) {
        this.varietyId = varietyId;
    }

    public String getVariety () {
        return variety;
    }

    public void setVariety (String variety) {
        this.variety = variety;
    }

    public String getWeight () {
        return weight;
    }

    public void setWeight (String weight) {
        this.weight = weight;
    }

    public String getWeightUnitId () {
        return weightUnitId;
    }

    public void setWeightUnitId (String weightUnitId) {
        this.weightUnitId = weightUnitId;
    }

    public String getWeightUnits () {
        return weightUnits;
    }

    public void setWeightUnits (String weightUnits) {
        this.weightUnits = weightUnits;
    }

    public String getNotes () {
        return notes;
    }

    public void setNotes (String notes) {
        this.notes = notes;
    }

    public String getOrgId () {
        return orgId;
    }

    public void setOrgId (String orgId) {
        this.orgId = orgId;
    }

    public String getTimestamp () {
        return timestamp;
    }

    public void setTimestamp (String timestamp) {
        this.timestamp = timestamp;
    }
}
