/*
 * Stand-in for Google Play services' InstanceID (com.google.android.gms.iid); Play services, its
 * host, is absent here. Written from the app's caller: getToken gives a token that is unique to
 * this installation and stable across restarts (the app sends it as its device id on every
 * request). It is made once per sender and scope, a random UUID, and kept in the
 * SharedPreferences file "com.google.android.gms.iid".
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {

    private final SharedPreferences mPrefs;

    private InstanceID(Context context) {
        mPrefs = context.getSharedPreferences("com.google.android.gms.iid", Context.MODE_PRIVATE);
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        String key = "token|" + authorizedEntity + "|" + scope;
        synchronized (InstanceID.class) {
            String token = mPrefs.getString(key, null);
            if (token == null) {
                token = UUID.randomUUID().toString();
                if (!mPrefs.edit().putString(key, token).commit()) {
                    throw new IOException("Token could not be stored");
                }
            }
            return token;
        }
    }
}
