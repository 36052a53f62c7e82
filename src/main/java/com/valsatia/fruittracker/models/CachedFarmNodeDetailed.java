package com.valsatia.fruittracker.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Fuller farm node record cached in Realm. Every field, ids included, is a String, so numeric use
 * needs parsing.
 */
public class CachedFarmNodeDetailed extends RealmObject {

    /**
     * The primary key is the string form of the id, so values that differ only in format, such as
     * "7" and "07", are stored as separate rows.
     */
    @PrimaryKey
    private String farmNodeId;
    private String orgId;
    private String farmNodeTypeId;
    private String farmNodeTypeLabel;
    /**
     * parentId and parentBlockName link to another node only by value. Nothing here checks that
     * the parent is cached.
     */
    private String parentId;
    private String cropTypeId;
    private String cropTypeLabel;
    private String blockId;
    private String varietyId;
    private String variety;
    private String farmNodeName;
    private String farmId;
    private String farmName;
    /**
     * phi and rei are kept as strings with no unit or format enforced here.
     */
    private String phi;
    private String rei;
    private String parentBlockName;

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
