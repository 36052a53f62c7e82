/*
 * Stand-in for Google Analytics (com.google.android.gms.analytics); Play services, its host, is
 * absent here. Written from the app's caller: it hands out Trackers, which log their hits with
 * android.util.Log under the tag "GAv4" instead of sending them.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private int mLocalDispatchPeriod;

    private GoogleAnalytics() {
    }

    public static GoogleAnalytics getInstance(Context context) {
        return new GoogleAnalytics();
    }

    /**
     * In seconds; kept for the log lines, as hits are logged at once.
     */
    public void setLocalDispatchPeriod(int seconds) {
        mLocalDispatchPeriod = seconds;
    }

    /**
     * configResId is the tracker's XML configuration; the stand-in logs it by id only.
     */
    public Tracker newTracker(int configResId) {
        return new Tracker(configResId, mLocalDispatchPeriod);
    }
}
