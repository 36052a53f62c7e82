/*
 * Stand-in for Google Play services' Api (com.google.android.gms.common.api); Play services, its
 * host, is absent here. Written from the app's callers: names an API added to a GoogleApiClient
 * (LocationServices.API).
 */
package com.google.android.gms.common.api;

public final class Api {

    private final String mName;

    public Api(String name) {
        mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }
}
