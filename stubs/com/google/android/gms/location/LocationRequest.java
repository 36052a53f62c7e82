/*
 * Stand-in for Google Play services' LocationRequest (com.google.android.gms.location); Play
 * services, its host, is absent here. Written from the app's caller: the priority, interval and
 * smallest displacement of a request for location updates.
 */
package com.google.android.gms.location;

public class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private int mPriority;
    private long mInterval;
    private float mSmallestDisplacement;

    private LocationRequest() {
    }

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        mPriority = priority;
        return this;
    }

    /**
     * In milliseconds.
     */
    public LocationRequest setInterval(long millis) {
        mInterval = millis;
        return this;
    }

    /**
     * In milliseconds. Android's LocationManager has no such bound, so the stand-in does not use it.
     */
    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    /**
     * In metres.
     */
    public LocationRequest setSmallestDisplacement(float meters) {
        mSmallestDisplacement = meters;
        return this;
    }

    int getPriority() {
        return mPriority;
    }

    long getInterval() {
        return mInterval;
    }

    float getSmallestDisplacement() {
        return mSmallestDisplacement;
    }
}
