/*
 * Declares get and set methods for nine fields: six longs, namely orgId, eventId, contactId,
 * packedTimestamp, farmNodeId and palletId, and three Strings, namely syncStatus, syncMessage and
 * scanCode. Here orgId, contactId and farmNodeId are long, whereas the other interfaces declare
 * the same names as int or String.
 */
package io.realm;

public interface CachedMasterRealmProxyInterface {
    public long realmGet$orgId();
    public void realmSet$orgId(long value);
    public long realmGet$eventId();
    public void realmSet$eventId(long value);
    public long realmGet$contactId();
    public void realmSet$contactId(long value);
    public long realmGet$packedTimestamp();
    public void realmSet$packedTimestamp(long value);
    public long realmGet$farmNodeId();
    public void realmSet$farmNodeId(long value);
    public long realmGet$palletId();
    public void realmSet$palletId(long value);
    public String realmGet$syncStatus();
    public void realmSet$syncStatus(String value);
    public String realmGet$syncMessage();
    public void realmSet$syncMessage(String value);
    public String realmGet$scanCode();
    public void realmSet$scanCode(String value);
}
