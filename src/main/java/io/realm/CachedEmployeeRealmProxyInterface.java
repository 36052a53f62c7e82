/*
 * Declares a get and a set method for each of nine employee fields: an int contactId, String
 * values for name, farmNodeName, scanCode and activityName, and long values for punchInTs,
 * punchOutTs, activityStartTs and activityEndTs.
 */
package io.realm;

public interface CachedEmployeeRealmProxyInterface {
    public int realmGet$contactId();
    public void realmSet$contactId(int value);
    public String realmGet$name();
    public void realmSet$name(String value);
    public long realmGet$punchInTs();
    public void realmSet$punchInTs(long value);
    public long realmGet$punchOutTs();
    public void realmSet$punchOutTs(long value);
    public String realmGet$farmNodeName();
    public void realmSet$farmNodeName(String value);
    public String realmGet$scanCode();
    public void realmSet$scanCode(String value);
    public String realmGet$activityName();
    public void realmSet$activityName(String value);
    public long realmGet$activityStartTs();
    public void realmSet$activityStartTs(long value);
    public long realmGet$activityEndTs();
    public void realmSet$activityEndTs(long value);
}
