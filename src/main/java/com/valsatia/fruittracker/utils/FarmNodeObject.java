/*
 * Holds a plain, Serializable copy of a cached farm node's fields, for passing around or
 * converting with Gson, where the @SerializedName values give the JSON keys. The constructor
 * copies sixteen values from a CachedFarmNodeDetailed. The locked flag, the harvest code and the
 * query string are not copied from the cached node and carry no Gson annotations. getQueryString
 * builds a comma-joined search string on first use, and the selected state is kept as the text
 * "true" or "false".
 */
package com.valsatia.fruittracker.utils;

import android.text.TextUtils;

import com.valsatia.fruittracker.models.CachedFarmNodeDetailed;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A non-database copy of a farm node, with a combined query string for filtering.
 */
public class FarmNodeObject implements Serializable {
  /**
   * A fixed id keeps Java deserialization of stored instances working after compatible changes to
   * the class.
   */
  private static final long serialVersionUID = -7728535201582409344L;
  /**
   * The locked flag and harvestCode start at false and null and are changed only through their
   * setters.
   */
  private boolean locked;
  private String harvestCode;
  @Expose
  @SerializedName("farm_node_id") private String farmNodeId;
  @Expose
  @SerializedName("org_id") private String orgId;
  @Expose
  @SerializedName("farm_node_type_id") private String farmNodeTypeId;
  @Expose
  @SerializedName("farm_node_type_label") private String farmNodeTypeLabel;
  @Expose
  @SerializedName("parent_id") private String parentId;
  @Expose
  @SerializedName("crop_type_id") private String cropTypeId;
  @Expose
  @SerializedName("crop_type_label") private String cropTypeLabel;
  @Expose
  @SerializedName("block_id") private String blockId;
  @Expose
  @SerializedName("variety_id") private String varietyId;
  @Expose
  @SerializedName("variety") private String variety;
  @Expose
  @SerializedName("farm_node_name") private String farmNodeName;
  /**
   * Filled lazily by getQueryString; no constructor or setter other than setQueryString writes it.
   */
  private String queryString;
  @Expose
  @SerializedName("farm_id") private String farmId;
  @Expose
  @SerializedName("farm_name") private String farmName;
  @Expose
  @SerializedName("phi") private String phi;
  @Expose
  @SerializedName("rei") private String rei;
  @Expose
  @SerializedName("parent_block_name") private String parentBlockName;
  /**
   * Stored as text rather than a boolean, so getSelected compares the string instead of reading a
   * flag.
   */
  @Expose
  private String selected = "false";

  /**
   * locked, harvestCode, queryString and selected are not taken from the cached node and keep
   * their field defaults.
   */
  public FarmNodeObject(CachedFarmNodeDetailed farmNodeDetailed) {
    this.farmNodeId = farmNodeDetailed.getFarmNodeId();
    this.orgId = farmNodeDetailed.getOrgId();
    this.farmNodeTypeId = farmNodeDetailed.getFarmNodeTypeId();
    this.farmNodeTypeLabel = farmNodeDetailed.getFarmNodeTypeLabel();
    this.parentId = farmNodeDetailed.getParentId();
    this.cropTypeId = farmNodeDetailed.getCropTypeId();
    this.cropTypeLabel = farmNodeDetailed.getCropTypeLabel();
    this.blockId = farmNodeDetailed.getBlockId();
    this.varietyId = farmNodeDetailed.getVarietyId();
    this.variety = farmNodeDetailed.getVariety();
    this.farmNodeName = farmNodeDetailed.getFarmNodeName();
    this.farmId = farmNodeDetailed.getFarmId();
    this.farmName = farmNodeDetailed.getFarmName();
    this.phi = farmNodeDetailed.getPhi();
    this.rei = farmNodeDetailed.getRei();
    this.parentBlockName = farmNodeDetailed.getParentBlockName();
  }

  public boolean isLocked() {
    return locked;
  }

  public void setLocked(boolean locked) {
    this.locked = locked;
  }

  public String getHarvestCode() {
    return harvestCode;
  }

  public void setHarvestCode(String harvestCode) {
    this.harvestCode = harvestCode;
  }

  public String getFarmNodeId() {
    return farmNodeId;
  }

  public void setFarmNodeId(String farmNodeId) {
    this.farmNodeId = farmNodeId;
  }

  public String getOrgId() {
    return orgId;
  }

  public void setOrgId(String orgId) {
    this.orgId = orgId;
  }

  public String getFarmNodeTypeId() {
    return farmNodeTypeId;
  }

  public void setFarmNodeTypeId(String farmNodeTypeId) {
    this.farmNodeTypeId = farmNodeTypeId;
  }

  public String getFarmNodeTypeLabel() {
    return farmNodeTypeLabel;
  }

  public void setFarmNodeTypeLabel(String farmNodeTypeLabel) {
    this.farmNodeTypeLabel = farmNodeTypeLabel;
  }

  public String getParentId() {
    return parentId;
  }

  public void setParentId(String parentId) {
    this.parentId = parentId;
  }

  public String getCropTypeId() {
    return cropTypeId;
  }

  public void setCropTypeId(String cropTypeId) {
    this.cropTypeId = cropTypeId;
  }

  public String getCropTypeLabel() {
    return cropTypeLabel;
  }

  public void setCropTypeLabel(String cropTypeLabel) {
    this.cropTypeLabel = cropTypeLabel;
  }

  public String getBlockId() {
    return blockId;
  }

  public void setBlockId(String blockId) {
    this.blockId = blockId;
  }

  public String getVarietyId() {
    return varietyId;
  }

  public void setVarietyId(String varietyId) {
    this.varietyId = varietyId;
  }

  public String getVariety() {
    return variety;
  }

  public void setVariety(String variety) {
    this.variety = variety;
  }

  public String getFarmNodeName() {
    return farmNodeName;
  }

  public void setFarmNodeName(String farmNodeName) {
    this.farmNodeName = farmNodeName;
  }

  public String getFarmId() {
    return farmId;
  }

  public void setFarmId(String farmId) {
    this.farmId = farmId;
  }

  public String getPhi() {
    return phi;
  }

  public void setPhi(String phi) {
    this.phi = phi;
  }

  public String getRei() {
    return rei;
  }

  public void setRei(String rei) {
    this.rei = rei;
  }

  public String getQueryString() {
    // The string is built only once, while it is null or empty, so later setter calls on the name
    // fields do not change it until setQueryString is called again.
    if (TextUtils.isEmpty(queryString)) {
      setQueryString();
    }
    return queryString;
  }

  public void setQueryString() {
    // Null fields become the literal text "null"; for example, name "North" and type "Block" with
    // every other field null give "North,Block,null,null,null,null".
    this.queryString = farmNodeName + "," + farmNodeTypeLabel + "," + cropTypeLabel + "," + variety
        + "," + farmName + "," + parentBlockName;
  }

  public boolean getSelected() {
    // Only the exact text "true" counts as selected; null, empty or any other text yields false.
    return !TextUtils.isEmpty(selected) && selected.equals("true");
  }

  public void setSelected(boolean selected) {
    // String.valueOf stores "true" or "false", which getSelected reads back exactly.
    this.selected = String.valueOf(selected);
  }

  public String getFarmName() {
    return farmName;
  }

  public void setFarmName(String farmName) {
    this.farmName = farmName;
  }

  public String getParentBlockName() {
    return parentBlockName;
  }

  public void setParentBlockName(String parentBlockName) {
    this.parentBlockName = parentBlockName;
  }
}
