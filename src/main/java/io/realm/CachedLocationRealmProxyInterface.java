/*
 * Declares get and set methods for eleven location fields: double latitude, longitude and
 * altitude, float speed, bearing, horizontalAccuracy and verticalAccuracy, int orgId and usrId, a
 * long timestamp and a String syncStatus. Because the widths differ, passing a double to one of
 * the float setters needs an explicit cast.
 */
package io.realm;

public interface CachedLocationRealmProxyInterface {
    public double realmGet$latitude();
    public void realmSet$latitude(double value);
    public double realmGet$longitude();
    public void realmSet$longitude(double value);
    public int realmGet$orgId();
    public void realmSet$orgId(int value);
    public int realmGet$usrId();
    public void realmSet$usrId(int value);
    public long realmGet$timestamp();
    public void realmSet$timestamp(long value);
    public float realmGet$speed();
    public void realmSet$speed(float value);
    public float realmGet$bearing();
    public void realmSet$bearing(float value);
    public double realmGet$altitude();
    public void realmSet$altitude(double value);
    public float realmGet$horizontalAccuracy();
    public void realmSet$horizontalAccuracy(float value);
    public float realmGet$verticalAccuracy();
    public void realmSet$verticalAccuracy(float value);
    public String realmGet$syncStatus();
    public void realmSet$syncStatus(String value);
}
