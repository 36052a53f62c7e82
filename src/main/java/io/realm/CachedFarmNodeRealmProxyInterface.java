/*
 * Get and set pairs for both CachedFarmNode fields, implemented over a table row by
 * CachedFarmNodeRealmProxy.
 */
package io.realm;

public interface CachedFarmNodeRealmProxyInterface {
    public int realmGet$farmNodeId();
    public void realmSet$farmNodeId(int value);
    public String realmGet$farmNodeName();
    public void realmSet$farmNodeName(String value);
}
