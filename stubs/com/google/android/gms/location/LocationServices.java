/*
 * Stand-in for Google Play services' LocationServices (com.google.android.gms.location); Play
 * services, its host, is absent here. Written from the app's caller: the location API to add to a
 * GoogleApiClient, and the fused location API, which hands on to Android's LocationManager.
 */
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public class LocationServices {

    public static final Api API = new Api("LocationServices.API");

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    private LocationServices() {
    }
}
