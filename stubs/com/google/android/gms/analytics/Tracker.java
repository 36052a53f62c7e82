/*
 * Stand-in for Google Analytics' Tracker (com.google.android.gms.analytics); Play services, its
 * host, is absent here. Written from the app's caller: it keeps the fields set on it (such as
 * "&uid") and logs each hit, with those fields, with android.util.Log under the tag "GAv4". It is
 * used from background threads, so it is synchronized.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    private static final String TAG = "GAv4";
    private final Map<String, String> mFields = new HashMap<>();

    Tracker(int configResId, int dispatchPeriod) {
        Log.i(TAG, "Tracker 0x" + Integer.toHexString(configResId) + " (dispatch period " + dispatchPeriod + " s)");
    }

    public synchronized void enableAutoActivityTracking(boolean enabled) {
        Log.i(TAG, "Auto activity tracking " + (enabled ? "on" : "off"));
    }

    public synchronized void enableExceptionReporting(boolean enabled) {
        Log.i(TAG, "Exception reporting " + (enabled ? "on" : "off"));
    }

    public synchronized void set(String key, String value) {
        mFields.put(key, value);
    }

    public synchronized void send(Map<String, String> hit) {
        Map<String, String> all = new HashMap<>(mFields);
        all.putAll(hit);
        Log.i(TAG, "Hit " + all);
    }
}
