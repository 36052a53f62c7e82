/*
 * Stand-in for Google Play services' ConnectionResult (com.google.android.gms.common); Play
 * services, its host, is absent here. Written from the app's callers: the result code SUCCESS
 * (the stand-in is always present, so no other result is ever given).
 */
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;
}
