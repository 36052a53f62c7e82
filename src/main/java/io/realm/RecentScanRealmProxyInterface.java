/*
 * Declares getter and setter pairs for the four RecentScan fields; the proxy implements them, and
 * its static copy and JSON helpers call through them.
 */
package io.realm;

public interface RecentScanRealmProxyInterface {
    public String realmGet$scanCode();
    public void realmSet$scanCode(String value);
    public String realmGet$scanCodeType();
    public void realmSet$scanCodeType(String value);
    public long realmGet$scanTimeMillis();
    public void realmSet$scanTimeMillis(long value);
    public String realmGet$resultObject();
    public void realmSet$resultObject(String value);
}
