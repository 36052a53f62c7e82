/*
 * Declares a get and a set method for each of sixteen CachedFarmNodeDetailed fields, and every one
 * of them is a String, including farmNodeId, orgId, farmId, blockId, parentId and varietyId.
 * Because farmNodeId is an int in CachedFarmNodeRealmProxyInterface but text here, values passing
 * between the two need an explicit conversion.
 */
package io.realm;

/**
 * Id fields sit beside their readable counterparts, such as farmNodeTypeId with farmNodeTypeLabel
 * and cropTypeId with cropTypeLabel, and each field can be set on its own.
 */
public interface CachedFarmNodeDetailedRealmProxyInterface {
    public String realmGet$farmNodeId();
    public void realmSet$farmNodeId(String value);
    public String realmGet$orgId();
    public void realmSet$orgId(String value);
    public String realmGet$farmId();
    public void realmSet$farmId(String value);
    public String realmGet$blockId();
    public void realmSet$blockId(String value);
    public String realmGet$parentId();
    public void realmSet$parentId(String value);
    public String realmGet$farmNodeName();
    public void realmSet$farmNodeName(String value);
    public String realmGet$farmName();
    public void realmSet$farmName(String value);
    public String realmGet$parentBlockName();
    public void realmSet$parentBlockName(String value);
    public String realmGet$varietyId();
    public void realmSet$varietyId(String value);
    public String realmGet$variety();
    public void realmSet$variety(String value);
    public String realmGet$rei();
    public void realmSet$rei(String value);
    public String realmGet$phi();
    public void realmSet$phi(String value);
    public String realmGet$farmNodeTypeId();
    public void realmSet$farmNodeTypeId(String value);
    public String realmGet$farmNodeTypeLabel();
    public void realmSet$farmNodeTypeLabel(String value);
    public String realmGet$cropTypeId();
    public void realmSet$cropTypeId(String value);
    public String realmGet$cropTypeLabel();
    public void realmSet$cropTypeLabel(String value);
}
