/*
 * Stores a detailed farm node in Realm, keyed by a string id. Besides the node's own name and
 * type, it records its parent, block, farm, crop type and variety. Every field is a String, ids
 * included, and the class does no parsing or checking. Each public getter and setter passes
 * through the matching realmGet$ or realmSet$ method, which on a plain object reads or writes the
 * field directly.
 */
package com.valsatia.fruittracker.models;

import io.realm.CachedFarmNodeDetailedRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class CachedFarmNodeDetailed extends RealmObject implements CachedFarmNodeDetailedRealmProxyInterface {

    /**
     * The primary key here is a String, unlike CachedFarmNode, whose farm node id is an int.
     */
    @PrimaryKey
    private String farmNodeId;
    private String orgId;
    private String farmNodeTypeId;
    private String farmNodeTypeLabel;
    /**
     * Holds the parent's id as text; nothing in this class looks the parent up.
     */
    private String parentId;
    private String cropTypeId;
    /**
     * Label fields sit beside their ids, so a display name can be shown without a second lookup.
     */
    private String cropTypeLabel;
    private String blockId;
    private String varietyId;
    private String variety;
    private String farmNodeName;
    private String farmId;
    private String farmName;
    /**
     * Stored and returned as text, exactly as set; no numeric form is derived here.
     */
    private String phi;
    private String rei;
    /**
     * Kept as plain text alongside parentId; this class does not link the two.
     */
    private String parentBlockName;

    /**
     * Every getter and setter below follows this one pattern: delegate to the realmGet$ or
     * realmSet$ method of the same field, with no other logic.
     */
    public String getFarmNodeId() {
        return realmGet$farmNodeId();
    }

    public void setFarmNodeId(String farmNodeId) {
        realmSet$farmNodeId(farmNodeId);
    }

    public String getOrgId() {
        return realmGet$orgId();
    }

    public void setOrgId(String orgId) {
        realmSet$orgId(orgId);
    }

    public String getFarmNodeTypeId() {
        return realmGet$farmNodeTypeId();
    }

    public void setFarmNodeTypeId(String farmNodeTypeId) {
        realmSet$farmNodeTypeId(farmNodeTypeId);
    }

    public String getFarmNodeTypeLabel() {
        return realmGet$farmNodeTypeLabel();
    }

    public void setFarmNodeTypeLabel(String farmNodeTypeLabel) {
        realmSet$farmNodeTypeLabel(farmNodeTypeLabel);
    }

    public String getParentId() {
        return realmGet$parentId();
    }

    public void setParentId(String parentId) {
        realmSet$parentId(parentId);
    }

    public String getCropTypeId() {
        return realmGet$cropTypeId();
    }

    public void setCropTypeId(String cropTypeId) {
        realmSet$cropTypeId(cropTypeId);
    }

    public String getCropTypeLabel() {
        return realmGet$cropTypeLabel();
    }

    public void setCropTypeLabel(String cropTypeLabel) {
        realmSet$cropTypeLabel(cropTypeLabel);
    }

    public String getBlockId() {
        return realmGet$blockId();
    }

    public void setBlockId(String blockId) {
        realmSet$blockId(blockId);
    }

    public String getVarietyId() {
        return realmGet$varietyId();
    }

    public void setVarietyId(String varietyId) {
        realmSet$varietyId(varietyId);
    }

    public String getVariety() {
        return realmGet$variety();
    }

    public void setVariety(String variety) {
        realmSet$variety(variety);
    }

    public String getFarmNodeName() {
        return realmGet$farmNodeName();
    }

    public void setFarmNodeName(String farmNodeName) {
        realmSet$farmNodeName(farmNodeName);
    }

    public String getFarmId() {
        return realmGet$farmId();
    }

    public void setFarmId(String farmId) {
        realmSet$farmId(farmId);
    }

    /**
     * Returned as the same String that was set, so any parsing falls to the caller.
     */
    public String getPhi() {
        return realmGet$phi();
    }

    public void setPhi(String phi) {
        realmSet$phi(phi);
    }

    public String getRei() {
        return realmGet$rei();
    }

    public void setRei(String rei) {
        realmSet$rei(rei);
    }

    public String getFarmName() {
        return realmGet$farmName();
    }

    public void setFarmName(String farmName) {
        realmSet$farmName(farmName);
    }

    public String getParentBlockName() {
        return realmGet$parentBlockName();
    }

    public void setParentBlockName(String parentBlockName) {
        realmSet$parentBlockName(parentBlockName);
    }

    /**
     * Plain field reads that back the public getters.
     */
    @Override
    public String realmGet$blockId() {
        return blockId;
    }

    @Override
    public String realmGet$cropTypeId() {
        return cropTypeId;
    }

    @Override
    public String realmGet$cropTypeLabel() {
        return cropTypeLabel;
    }

    @Override
    public String realmGet$farmId() {
        return farmId;
    }

    @Override
    public String realmGet$farmName() {
        return farmName;
    }

    @Override
    public String realmGet$farmNodeId() {
        return farmNodeId;
    }

    @Override
    public String realmGet$farmNodeName() {
        return farmNodeName;
    }

    @Override
    public String realmGet$farmNodeTypeId() {
        return farmNodeTypeId;
    }

    @Override
    public String realmGet$farmNodeTypeLabel() {
        return farmNodeTypeLabel;
    }

    @Override
    public String realmGet$orgId() {
        return orgId;
    }

    @Override
    public String realmGet$parentBlockName() {
        return parentBlockName;
    }

    @Override
    public String realmGet$parentId() {
        return parentId;
    }

    @Override
    public String realmGet$phi() {
        return phi;
    }

    @Override
    public String realmGet$rei() {
        return rei;
    }

    @Override
    public String realmGet$variety() {
        return variety;
    }

    @Override
    public String realmGet$varietyId() {
        return varietyId;
    }

    /**
     * Plain field writes that back the public setters. They do no null or format checks.
     */
    @Override
    public void realmSet$blockId(String blockId) {
        this.blockId = blockId;
    }

    @Override
    public void realmSet$cropTypeId(String cropTypeId) {
        this.cropTypeId = cropTypeId;
    }

    @Override
    public void realmSet$cropTypeLabel(String cropTypeLabel) {
        this.cropTypeLabel = cropTypeLabel;
    }

    @Override
    public void realmSet$farmId(String farmId) {
        this.farmId = farmId;
    }

    @Override
    public void realmSet$farmName(String farmName) {
        this.farmName = farmName;
    }

    @Override
    public void realmSet$farmNodeId(String farmNodeId) {
        this.farmNodeId = farmNodeId;
    }

    @Override
    public void realmSet$farmNodeName(String farmNodeName) {
        this.farmNodeName = farmNodeName;
    }

    @Override
    public void realmSet$farmNodeTypeId(String farmNodeTypeId) {
        this.farmNodeTypeId = farmNodeTypeId;
    }

    @Override
    public void realmSet$farmNodeTypeLabel(String farmNodeTypeLabel) {
        this.farmNodeTypeLabel = farmNodeTypeLabel;
    }

    @Override
    public void realmSet$orgId(String orgId) {
        this.orgId = orgId;
    }

    @Override
    public void realmSet$parentBlockName(String parentBlockName) {
        this.parentBlockName = parentBlockName;
    }

    @Override
    public void realmSet$parentId(String parentId) {
        this.parentId = parentId;
    }

    @Override
    public void realmSet$phi(String phi) {
        this.phi = phi;
    }

    @Override
    public void realmSet$rei(String rei) {
        this.rei = rei;
    }

    @Override
    public void realmSet$variety(String variety) {
        this.variety = variety;
    }

    @Override
    public void realmSet$varietyId(String varietyId) {
        this.varietyId = varietyId;
    }
}
