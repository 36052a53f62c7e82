/*
 * Stand-in for Google Play services' location LocationListener (com.google.android.gms.location);
 * Play services, its host, is absent here. Written from the app's caller: told of each fix.
 */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
