/*
 * Stores one location fix as a Realm object: setFrom copies a platform Location into it, and
 * toJson turns it into a JSONObject with snake_case keys. Both methods go through the realmGet$
 * and realmSet$ accessors rather than the public fields, so they also work when Realm overrides
 * those accessors on a managed object. Vertical accuracy, orgId, usrId and syncStatus are neither
 * filled by setFrom nor written by toJson, so callers set and read them separately.
 */
package com.valsatia.fruittracker.models;

import android.location.Location;

import io.realm.CachedLocationRealmProxyInterface;
import io.realm.RealmObject;

import org.json.JSONException;
import org.json.JSONObject;

public class CachedLocation extends RealmObject implements CachedLocationRealmProxyInterface {
    /**
     * Every numeric field starts at 0 and syncStatus at null, so an object never passed to setFrom
     * serializes as seven zero values.
     */
    public double latitude = 0;
    public double longitude = 0;
    public double altitude = 0;
    public float speed = 0f;
    public float bearing = 0f;
    public float horizontalAccuracy = 0f;
    public float verticalAccuracy = 0f;
    /**
     * Seconds since the epoch, not milliseconds, once setFrom has run.
     */
    public long timestamp = 0;
    public int orgId = 0;
    public int usrId = 0;
    public String syncStatus;

    /**
     * Converts time with integer division, so 1500 ms becomes 1 s and the sub-second part is lost.
     * Fields not copied here keep their previous values.
     */
    public void setFrom(Location location){
        realmSet$timestamp(location.getTime() / 1000);
        realmSet$latitude(location.getLatitude());
        realmSet$longitude(location.getLongitude());
        realmSet$altitude(location.getAltitude());
        realmSet$speed(location.getSpeed());
        realmSet$bearing(location.getBearing());
        realmSet$horizontalAccuracy(location.getAccuracy());
    }

    public JSONObject toJson(){
        JSONObject location = new JSONObject();

        // org.json rejects NaN and infinite doubles, so a NaN altitude throws here. The catch only
        // logs, and the object comes back holding just the keys put before the failure: timestamp,
        // latitude and longitude in that case.
        try {
            location.put("timestamp", realmGet$timestamp());
            location.put("latitude", realmGet$latitude());
            location.put("longitude", realmGet$longitude());
            location.put("altitude", realmGet$altitude());
            location.put("speed", realmGet$speed());
            location.put("bearing", realmGet$bearing());
            location.put("horizontal_accuracy", realmGet$horizontalAccuracy());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return location;
    }

    /**
     * These accessors implement the Realm proxy interface and, on an unmanaged object, only read
     * or write the backing field.
     */
    @Override
    public double realmGet$altitude() {
        return altitude;
    }

    @Override
    public float realmGet$bearing() {
        return bearing;
    }

    @Override
    public float realmGet$horizontalAccuracy() {
        return horizontalAccuracy;
    }

    @Override
    public double realmGet$latitude() {
        return latitude;
    }

    @Override
    public double realmGet$longitude() {
        return longitude;
    }

    @Override
    public int realmGet$orgId() {
        return orgId;
    }

    @Override
    public float realmGet$speed() {
        return speed;
    }

    @Override
    public String realmGet$syncStatus() {
        return syncStatus;
    }

    @Override
    public long realmGet$timestamp() {
        return timestamp;
    }

    @Override
    public int realmGet$usrId() {
        return usrId;
    }

    @Override
    public float realmGet$verticalAccuracy() {
        return verticalAccuracy;
    }

    @Override
    public void realmSet$altitude(double altitude) {
        this.altitude = altitude;
    }

    @Override
    public void realmSet$bearing(float bearing) {
        this.bearing = bearing;
    }

    @Override
    public void realmSet$horizontalAccuracy(float horizontalAccuracy) {
        this.horizontalAccuracy = horizontalAccuracy;
    }

    @Override
    public void realmSet$latitude(double latitude) {
        this.latitude = latitude;
    }

    @Override
    public void realmSet$longitude(double longitude) {
        this.longitude = longitude;
    }

    @Override
    public void realmSet$orgId(int orgId) {
        this.orgId = orgId;
    }

    @Override
    public void realmSet$speed(float speed) {
        this.speed = speed;
    }

    @Override
    public void realmSet$syncStatus(String syncStatus) {
        this.syncStatus = syncStatus;
    }

    @Override
    public void realmSet$timestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public void realmSet$usrId(int usrId) {
        this.usrId = usrId;
    }

    @Override
    public void realmSet$verticalAccuracy(float verticalAccuracy) {
        this.verticalAccuracy = verticalAccuracy;
    }
}
