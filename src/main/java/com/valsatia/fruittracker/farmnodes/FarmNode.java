/*
 * Holds one node of a four-level tree (organisation, farm, block, row) whose JSON snake_case keys
 * Gson maps onto the annotated fields. Almost every value is kept as the raw string it arrived as,
 * so callers parse numbers and flags themselves; only `hasChildren()` and `getPlantingDateTs()`
 * interpret their fields here. The type id string is the hub of the derived behaviour:
 * `getFarmNodeTypeId()` normalises it and `getFarmNodeCategory()` folds the nine type ids into
 * four categories. `isAdhoc()` tests the same id directly, and the edit, add-child, label and icon
 * lookups all switch on that category.
 */
package com.valsatia.fruittracker.farmnodes;

import android.text.TextUtils;

import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.utils.Utils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

public class FarmNode {
    private static final String TAG = "FarmNode";
    /**
     * Type ids are compared as strings against `farmNodeTypeId`, so a numeric-looking id such as
     * "02" matches none of them.
     */
    public static final String TYPE_ORGANISATION = "1";
    public static final String TYPE_FARM = "2";
    public static final String TYPE_BLOCK = "3";
    public static final String TYPE_ROW = "4";
    /**
     * Vineyard and orchard ids (5 and 6) have no category of their own; `getFarmNodeCategory()`
     * folds both into FARM alongside type 2.
     */
    public static final String TYPE_VINEYARD = "5";
    public static final String TYPE_ORCHARD = "6";
    /**
     * The three ad hoc ids (7, 8, 9) are the only ones `isAdhoc()` accepts, and each maps to the
     * same category as its plain counterpart: 7 with 1, 8 with 2, 9 with 3.
     */
    public static final String TYPE_ADHOC_ORGANISATION = "7";
    public static final String TYPE_ADHOC_FARM = "8";
    public static final String TYPE_ADHOC_BLOCK = "9";

    @Expose
    @SerializedName("farm_node_id")
    private String farmNodeId;
    @Expose
    @SerializedName("farm_node_type_id")
    private String farmNodeTypeId;

    @Expose
    @SerializedName("farm_node_name")
    private String farmNodeName;
    @Expose
    @SerializedName("org_id")
    private String orgId;
    @Expose
    @SerializedName("grower_id")
    private String growerId;
    @Expose
    @SerializedName("association_grower_id")
    private String associationGrowerId;
    @Expose
    @SerializedName("farm_id")
    private String farmId;
    @Expose
    @SerializedName("block_id")
    private String blockId;
    @Expose
    @SerializedName("alt_block_id")
    private String altBlockId;
    @Expose
    @SerializedName("variety_id")
    private String varietyId;
    @Expose
    @SerializedName("variety")
    private String variety;
    /**
     * Area, count, spacing and percentage values are held as strings exactly as received; nothing
     * in this class converts or validates them, so arithmetic needs parsing at the call site.
     */
    @Expose
    @SerializedName("measured_area")
    private String measuredArea;
    @Expose
    @SerializedName("growing_area")
    private String growingArea;
    @Expose
    @SerializedName("inventory_area")
    private String inventoryArea;
    @Expose
    @SerializedName("row_count")
    private String rowCount;
    @Expose
    @SerializedName("row_spacing")
    private String rowSpacing;
    @Expose
    @SerializedName("plant_count")
    private String plantCount;
    @Expose
    @SerializedName("spray_rate_percent")
    private String sprayRatePercent;
    @Expose
    @SerializedName("plant_spacing")
    private String plantSpacing;
    @Expose
    @SerializedName("planting_date")
    private String plantingDate;
    @Expose
    @SerializedName("rootstock")
    private String rootstock;
    @Expose
    @SerializedName("lat")
    private String lat;
    @Expose
    @SerializedName("lng")
    private String lng;
    /**
     * The root, left, right, order, level and parent ids are stored and returned unchanged; this
     * class never reads them to build or walk the tree.
     */
    @Expose
    @SerializedName("root_id")
    private String rootId;
    @Expose
    @SerializedName("left_id")
    private String leftId;
    @Expose
    @SerializedName("right_id")
    private String rightId;
    @Expose
    @SerializedName("order_id")
    private String orderId;
    @Expose
    @SerializedName("level_id")
    private String levelId;
    @Expose
    @SerializedName("parent_id")
    private String parentId;
    /**
     * Kept as the raw string; unlike `hasChildren`, no getter here turns it into a boolean, so
     * callers decide which spellings count as enabled.
     */
    @Expose
    @SerializedName("is_enabled")
    private String isEnabled;
    /**
     * Declared as `Object` rather than `String`, so Gson fills it with whatever JSON shape arrives
     * (string, number, map or list), and callers must check the runtime type before using it.
     */
    @Expose
    @SerializedName("hash")
    private Object hash;
    @Expose
    @SerializedName("farm_node_date_created")
    private String farmNodeDateCreated;
    @Expose
    @SerializedName("farm_node_created_by")
    private String farmNodeCreatedBy;
    @Expose
    @SerializedName("farm_node_last_updated")
    private String farmNodeLastUpdated;
    @Expose
    @SerializedName("farm_node_updated_by")
    private String farmNodeUpdatedBy;
    @Expose
    @SerializedName("pg_source")
    private String pgSource;
    @Expose
    @SerializedName("farm_node_disable_date")
    private String farmNodeDisableDate;
    @Expose
    @SerializedName("farm_node_previous_id")
    private String farmNodePreviousId;
    @Expose
    @SerializedName("nursery_source")
    private String nurserySource;
    @Expose
    @SerializedName("budwood_source")
    private String budwoodSource;
    @Expose
    @SerializedName("tile_spacing")
    private String tileSpacing;
    @Expose
    @SerializedName("training_system1")
    private String trainingSystem1;
    @Expose
    @SerializedName("training_system2")
    private String trainingSystem2;
    @Expose
    @SerializedName("organic")
    private String organic;
    @Expose
    @SerializedName("row_orientation")
    private String rowOrientation;
    @Expose
    @SerializedName("netting_type")
    private String nettingType;
    @Expose
    @SerializedName("trellis_type")
    private String trellisType;
    @Expose
    @SerializedName("notes")
    private String notes;
    @Expose
    @SerializedName("replant_farm_node_id")
    private String replantFarmNodeId;
    @Expose
    @SerializedName("address_id")
    private String addressId;
    @Expose
    @SerializedName("crop_type_id")
    private String cropTypeId;

    /**
     * Bound to the key `farm_node_name_` with a trailing underscore, distinct from
     * `farm_node_name`, so a payload can carry both names at once.
     */
    @Expose
    @SerializedName("farm_node_name_")
    private String farmNodeNameOverride;

    /**
     * A text label for the node type, separate from `farmNodeTypeId`; only the id drives the
     * category logic, while this label feeds `getQueryString()`.
     */
    @Expose
    @SerializedName("farm_node_type")
    private String farmNodeType;
    @Expose
    @SerializedName("crop")
    private String crop;
    /**
     * Boxed `Integer`, so an absent `child_count` key leaves it null rather than 0; unboxing the
     * getter's result without a null check can fail.
     */
    @Expose
    @SerializedName("child_count")
    private Integer childCount;
    @Expose
    @SerializedName("public_address_id")
    private String publicAddressId;
    @Expose
    @SerializedName("growing_area_unit_label")
    private String growingAreaUnitLabel;
    @Expose
    @SerializedName("spacing_unit_label")
    private String spacingUnitLabel;
    /**
     * The three converted values and the two unit labels arrive precomputed in the payload; this
     * class performs no unit conversion itself.
     */
    @Expose
    @SerializedName("row_spacing_converted")
    private String rowSpacingConverted;
    @Expose
    @SerializedName("plant_spacing_converted")
    private String plantSpacingConverted;
    @Expose
    @SerializedName("growing_area_converted")
    private String growingAreaConverted;
    /**
     * Stored as a string so that payloads sending either "true" or "1" can be read by
     * `hasChildren()`.
     */
    @Expose
    @SerializedName("has_children")
    private String hasChildren;
    /**
     * Kept as text and parsed lazily by `getPlantingDateTs()`, which turns any unparsable value
     * into 0.
     */
    @Expose
    @SerializedName("planting_date_ts")
    private String plantingDateTs;


    /**
     * Sets only the id and the type id; every other field stays null until a setter or Gson fills
     * it. A node built here already has a category, because that depends solely on the type id.
     */
    public FarmNode(String farmNodeId, String farmNodeTypeId) {
        this.farmNodeId = farmNodeId;
        this.farmNodeTypeId = farmNodeTypeId;
    }

    /**
     * Joins exactly five values in a fixed order (name, crop, variety, type label, planting date)
     * with commas, so the result always has four commas. For example, "North", "Apple", "Gala",
     * "Block" and a date give "North,Apple,Gala,Block,<date>". Callers matching against a field
     * position depend on this order.
     */
    public String getQueryString() {
        return TextUtils.join(",", Arrays.asList(farmNodeName, crop, variety, farmNodeType, plantingDate));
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

    /**
     * Returns "" for a null or empty id, so the String switch in `getFarmNodeCategory()` and the
     * `equals` calls in `isAdhoc()` never receive null. A Java switch on a null String would
     * throw.
     */
    public String getFarmNodeTypeId() {
        return TextUtils.isEmpty(farmNodeTypeId) ? "" : farmNodeTypeId;
    }

    public void setFarmNodeTypeId(String farmNodeTypeId) {
        this.farmNodeTypeId = farmNodeTypeId;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getGrowerId() {
        return growerId;
    }

    public void setGrowerId(String growerId) {
        this.growerId = growerId;
    }

    public String getAssociationGrowerId() {
        return associationGrowerId;
    }

    public void setAssociationGrowerId(String associationGrowerId) {
        this.associationGrowerId = associationGrowerId;
    }

    public String getFarmId() {
        return farmId;
    }

    public void setFarmId(String farmId) {
        this.farmId = farmId;
    }

    public String getBlockId() {
        return blockId;
    }

    public void setBlockId(String blockId) {
        this.blockId = blockId;
    }

    public String getAltBlockId() {
        return altBlockId;
    }

    public void setAltBlockId(String altBlockId) {
        this.altBlockId = altBlockId;
    }

    public String getVarietyId() {
        return varietyId;
    }

    public void setVarietyId(String varietyId) {
        this.varietyId = varietyId;
    }

    public String getCropTypeId() {
        return cropTypeId;
    }

    public void setCropTypeId(String cropTypeId) {
        this.cropTypeId = cropTypeId;
    }

    public String getVariety() {
        return variety;
    }

    public void setVariety(String variety) {
        this.variety = variety;
    }

    public String getMeasuredArea() {
        return measuredArea;
    }

    public void setMeasuredArea(String measuredArea) {
        this.measuredArea = measuredArea;
    }

    public String getGrowingArea() {
        return growingArea;
    }

    public void setGrowingArea(String growingArea) {
        this.growingArea = growingArea;
    }

    public String getInventoryArea() {
        return inventoryArea;
    }

    public void setInventoryArea(String inventoryArea) {
        this.inventoryArea = inventoryArea;
    }

    public String getRowCount() {
        return rowCount;
    }

    public void setRowCount(String rowCount) {
        this.rowCount = rowCount;
    }

    public String getRowSpacing() {
        return rowSpacing;
    }

    public void setRowSpacing(String rowSpacing) {
        this.rowSpacing = rowSpacing;
    }

    public String getPlantCount() {
        return plantCount;
    }

    public void setPlantCount(String plantCount) {
        this.plantCount = plantCount;
    }

    public String getSprayRatePercent() {
        return sprayRatePercent;
    }

    public void setSprayRatePercent(String sprayRatePercent) {
        this.sprayRatePercent = sprayRatePercent;
    }

    public String getPlantSpacing() {
        return plantSpacing;
    }

    public void setPlantSpacing(String plantSpacing) {
        this.plantSpacing = plantSpacing;
    }

    public String getPlantingDate() {
        return plantingDate;
    }

    public void setPlantingDate(String plantingDate) {
        this.plantingDate = plantingDate;
    }

    public String getRootstock() {
        return rootstock;
    }

    public void setRootstock(String rootstock) {
        this.rootstock = rootstock;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getRootId() {
        return rootId;
    }

    public void setRootId(String rootId) {
        this.rootId = rootId;
    }

    public String getLeftId() {
        return leftId;
    }

    public void setLeftId(String leftId) {
        this.leftId = leftId;
    }

    public String getRightId() {
        return rightId;
    }

    public void setRightId(String rightId) {
        this.rightId = rightId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getLevelId() {
        return levelId;
    }

    public void setLevelId(String levelId) {
        this.levelId = levelId;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getIsEnabled() {
        return isEnabled;
    }

    public void setIsEnabled(String isEnabled) {
        this.isEnabled = isEnabled;
    }

    public Object getHash() {
        return hash;
    }

    public void setHash(Object hash) {
        this.hash = hash;
    }

    public String getFarmNodeDateCreated() {
        return farmNodeDateCreated;
    }

    public void setFarmNodeDateCreated(String farmNodeDateCreated) {
        this.farmNodeDateCreated = farmNodeDateCreated;
    }

    public String getFarmNodeCreatedBy() {
        return farmNodeCreatedBy;
    }

    public void setFarmNodeCreatedBy(String farmNodeCreatedBy) {
        this.farmNodeCreatedBy = farmNodeCreatedBy;
    }

    public String getFarmNodeLastUpdated() {
        return farmNodeLastUpdated;
    }

    public void setFarmNodeLastUpdated(String farmNodeLastUpdated) {
        this.farmNodeLastUpdated = farmNodeLastUpdated;
    }

    public String getFarmNodeUpdatedBy() {
        return farmNodeUpdatedBy;
    }

    public void setFarmNodeUpdatedBy(String farmNodeUpdatedBy) {
        this.farmNodeUpdatedBy = farmNodeUpdatedBy;
    }

    public String getPgSource() {
        return pgSource;
    }

    public void setPgSource(String pgSource) {
        this.pgSource = pgSource;
    }

    public String getFarmNodeDisableDate() {
        return farmNodeDisableDate;
    }

    public void setFarmNodeDisableDate(String farmNodeDisableDate) {
        this.farmNodeDisableDate = farmNodeDisableDate;
    }

    public String getFarmNodePreviousId() {
        return farmNodePreviousId;
    }

    public void setFarmNodePreviousId(String farmNodePreviousId) {
        this.farmNodePreviousId = farmNodePreviousId;
    }

    public String getNurserySource() {
        return nurserySource;
    }

    public void setNurserySource(String nurserySource) {
        this.nurserySource = nurserySource;
    }

    public String getBudwoodSource() {
        return budwoodSource;
    }

    public void setBudwoodSource(String budwoodSource) {
        this.budwoodSource = budwoodSource;
    }

    public String getTileSpacing() {
        return tileSpacing;
    }

    public void setTileSpacing(String tileSpacing) {
        this.tileSpacing = tileSpacing;
    }

    public String getTrainingSystem1() {
        return trainingSystem1;
    }

    public void setTrainingSystem1(String trainingSystem1) {
        this.trainingSystem1 = trainingSystem1;
    }

    public String getTrainingSystem2() {
        return trainingSystem2;
    }

    public void setTrainingSystem2(String trainingSystem2) {
        this.trainingSystem2 = trainingSystem2;
    }

    public String getOrganic() {
        return organic;
    }

    public void setOrganic(String organic) {
        this.organic = organic;
    }

    public String getRowOrientation() {
        return rowOrientation;
    }

    public void setRowOrientation(String rowOrientation) {
        this.rowOrientation = rowOrientation;
    }

    public String getNettingType() {
        return nettingType;
    }

    public void setNettingType(String nettingType) {
        this.nettingType = nettingType;
    }

    public String getTrellisType() {
        return trellisType;
    }

    public void setTrellisType(String trellisType) {
        this.trellisType = trellisType;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getReplantFarmNodeId() {
        return replantFarmNodeId;
    }

    public void setReplantFarmNodeId(String replantFarmNodeId) {
        this.replantFarmNodeId = replantFarmNodeId;
    }

    public String getAddressId() {
        return addressId;
    }

    /**
     * `addressId` and `publicAddressId` are separate keys with separate accessors; neither one
     * falls back to the other.
     */
    public void setAddressId(String addressId) {
        this.addressId = addressId;
    }

    /**
     * Plain accessor; `getFarmNodeName()` does not consult this override, so any preference
     * between the two names is decided by callers.
     */
    public String getFarmNodeNameOverride() {
        return farmNodeNameOverride;
    }

    public void setFarmNodeNameOverride(String farmNodeNameOverride) {
        this.farmNodeNameOverride = farmNodeNameOverride;
    }


    public String getFarmNodeType() {
        return farmNodeType;
    }

    public void setFarmNodeType(String farmNodeType) {
        this.farmNodeType = farmNodeType;
    }

    public String getCrop() {
        return crop;
    }

    public void setCrop(String crop) {
        this.crop = crop;
    }

    public Integer getChildCount() {
        return childCount;
    }

    public void setChildCount(Integer childCount) {
        this.childCount = childCount;
    }

    public String getPublicAddressId() {
        return publicAddressId;
    }

    public void setPublicAddressId(String publicAddressId) {
        this.publicAddressId = publicAddressId;
    }

    public String getGrowingAreaUnitLabel() {
        return growingAreaUnitLabel;
    }

    public void setGrowingAreaUnitLabel(String growingAreaUnitLabel) {
        this.growingAreaUnitLabel = growingAreaUnitLabel;
    }

    public String getSpacingUnitLabel() {
        return spacingUnitLabel;
    }

    public void setSpacingUnitLabel(String spacingUnitLabel) {
        this.spacingUnitLabel = spacingUnitLabel;
    }

    public String getRowSpacingConverted() {
        return rowSpacingConverted;
    }

    public void setRowSpacingConverted(String rowSpacingConverted) {
        this.rowSpacingConverted = rowSpacingConverted;
    }

    public String getPlantSpacingConverted() {
        return plantSpacingConverted;
    }

    public void setPlantSpacingConverted(String plantSpacingConverted) {
        this.plantSpacingConverted = plantSpacingConverted;
    }

    public String getGrowingAreaConverted() {
        return growingAreaConverted;
    }

    public void setGrowingAreaConverted(String growingAreaConverted) {
        this.growingAreaConverted = growingAreaConverted;
    }

    /**
     * True only for the exact, case-sensitive strings "true" or "1". Null, "", "TRUE", "yes" and
     * "0" all give false.
     */
    public boolean hasChildren() {
        return !TextUtils.isEmpty(hasChildren) && (hasChildren.equals("true") || hasChildren.equals("1"));
    }

    public void setHasChildren(String hasChildren) {
        this.hasChildren = hasChildren;
    }

    /**
     * Any value `Integer.parseInt` rejects gives 0: null, "", "abc", "12.5", or anything above
     * 2147483647. So "1500" returns 1500, while "3000000000" returns 0. A result of 0 therefore
     * cannot tell a missing timestamp from a bad one.
     */
    public int getPlantingDateTs() {
        int ts = 0;
        try {
            ts = Integer.parseInt(plantingDateTs);
        } catch (Exception e) {
        }
        return ts;
    }

    /**
     * Passes crop and then variety, with " - " as the separator, to `Utils.joinNonEmpty`; the crop
     * always comes first.
     */
    public String getCropVarietyString() {
        return Utils.joinNonEmpty(" - ", getCrop(), getVariety());
    }

    /**
     * Four categories covering all nine type ids; the enum order has no meaning to the switches
     * below, which match by name.
     */
    public enum FarmNodeCategories {
        ORG, FARM, BLOCK, ROW
    }

    /**
     * Mapping by type id: 2, 5, 6 and 8 become FARM; 1 and 7 become ORG; 3 and 9 become BLOCK; 4
     * becomes ROW. Any other id, including the "" produced for a null id, falls past the switch to
     * the null return.
     */
    public FarmNodeCategories getFarmNodeCategory() {
        switch (getFarmNodeTypeId()) {
            case FarmNode.TYPE_ORCHARD:
            case FarmNode.TYPE_VINEYARD:
            case FarmNode.TYPE_ADHOC_FARM:
            case FarmNode.TYPE_FARM:
                return FarmNodeCategories.FARM;
            case FarmNode.TYPE_ORGANISATION:
            case FarmNode.TYPE_ADHOC_ORGANISATION:
                return FarmNodeCategories.ORG;
            case FarmNode.TYPE_BLOCK:
            case FarmNode.TYPE_ADHOC_BLOCK:
                return FarmNodeCategories.BLOCK;
            case FarmNode.TYPE_ROW:
                return FarmNodeCategories.ROW;
        }
        // Reached for unrecognised ids. Every method below switches on this result, so they depend
        // on the type id being one of the nine constants.
        return null;
    }

    /**
     * Checks the normalised id against 7, 8 and 9 only. Because `getFarmNodeTypeId()` never
     * returns null, the `equals` calls are made on a real string. For example, id "8" gives true
     * and id "2" gives false.
     */
    public boolean isAdhoc() {
        return getFarmNodeTypeId().equals(TYPE_ADHOC_ORGANISATION) || getFarmNodeTypeId().equals(TYPE_ADHOC_FARM) || getFarmNodeTypeId().equals(TYPE_ADHOC_BLOCK);
    }

    /**
     * Picks the screen for editing this node by its own category: FARM, BLOCK and ROW each map to
     * their own activity class.
     */
    public Class<?> getEditActivity() {
        switch (getFarmNodeCategory()) {
            case FARM:
                return FarmActivity.class;
            case BLOCK:
                return BlockActivity.class;
            case ROW:
                return RowActivity.class;
            // ORG reaches this default, so an organisation node has no edit activity and the
            // caller gets null.
            default:
                return null;
        }
    }

    /**
     * Shifts one level down the tree: an ORG opens the farm screen, a FARM the block screen, and a
     * BLOCK the row screen.
     */
    public Class<?> getAddChildActivity() {
        switch (getFarmNodeCategory()) {
            case FARM:
                return BlockActivity.class;
            case BLOCK:
                return RowActivity.class;
            case ORG:
                return FarmActivity.class;
            // ROW is the bottom level, so it lands here and returns null, meaning a row cannot get
            // a child.
            default:
                return null;
        }
    }

    /**
     * Follows the same one-level-down mapping as `getAddChildActivity()`, returning the child's
     * label text; keep the two switches in step when adding a category.
     */
    public String getChildTypeString() {
        switch (getFarmNodeCategory()) {
            case FARM:
                return "Block";
            case BLOCK:
                return "Row";
            case ORG:
                return "Farm";
            // ROW again yields null, so callers that show this label must handle a missing child
            // type.
            default:
                return null;
        }
    }


    /**
     * Gives the icon for this node's children using the one-level-down mapping, e.g. a FARM node
     * shows `ic_block` for its children.
     */
    public int getChildIcon() {
        switch (getFarmNodeCategory()) {
            case FARM:
                return R.drawable.ic_block;
            case BLOCK:
                return R.drawable.ic_row;
            case ORG:
                return R.drawable.ic_farm;
            // ROW shares the default branch, so a row reports `ic_block` even though it has no
            // child level.
            case ROW:
            default:
                return R.drawable.ic_block;
        }
    }

    /**
     * Gives the icon for the node itself, one level higher than `getChildIcon()`: a FARM node gets
     * `ic_farm` here but `ic_block` there.
     */
    public int getIcon() {
        switch (getFarmNodeCategory()) {
            case FARM:
                return R.drawable.ic_farm;
            case BLOCK:
                return R.drawable.ic_block;
            case ROW:
                return R.drawable.ic_row;
            // ORG has no case of its own and falls through to `ic_block`, whereas `getChildIcon()`
            // uses `ic_farm` for an ORG's children.
            default:
                return R.drawable.ic_block;
        }
    }
}
