/*
 * Stand-in for PersistentCookieJar's SharedPrefsCookiePersistor (com.franmontiel.persistentcookiejar),
 * which is not served. Written from the app's one caller: keeps a cookie jar's cookies as one JSON
 * array in the SharedPreferences file "CookiePersistence", so they outlive the process.
 */
package com.franmontiel.persistentcookiejar.persistence;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import okhttp3.Cookie;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SharedPrefsCookiePersistor {

    private static final String TAG = "CookiePersistor";
    private static final String KEY_COOKIES = "cookies";
    private final SharedPreferences mPrefs;

    public SharedPrefsCookiePersistor(Context context) {
        mPrefs = context.getSharedPreferences("CookiePersistence", Context.MODE_PRIVATE);
    }

    public List<Cookie> loadAll() {
        List<Cookie> cookies = new ArrayList<>();
        try {
            JSONArray stored = new JSONArray(mPrefs.getString(KEY_COOKIES, "[]"));
            for (int i = 0; i < stored.length(); i++) {
                JSONObject o = stored.getJSONObject(i);
                Cookie.Builder builder = new Cookie.Builder()
                        .name(o.getString("name"))
                        .value(o.getString("value"))
                        .path(o.getString("path"));
                if (o.getBoolean("hostOnly")) {
                    builder.hostOnlyDomain(o.getString("domain"));
                } else {
                    builder.domain(o.getString("domain"));
                }
                // A session cookie is stored without an expiry and comes back as one.
                if (o.has("expiresAt")) {
                    builder.expiresAt(o.getLong("expiresAt"));
                }
                if (o.getBoolean("secure")) {
                    builder.secure();
                }
                if (o.getBoolean("httpOnly")) {
                    builder.httpOnly();
                }
                cookies.add(builder.build());
            }
        } catch (JSONException | IllegalArgumentException e) {
            // A bad entry stops the load, and only the cookies read before it are kept; the
            // library skips an unreadable cookie and reads the rest.
            Log.w(TAG, "Stored cookies unreadable", e);
        }
        return cookies;
    }

    public void saveAll(Collection<Cookie> cookies) {
        JSONArray stored = new JSONArray();
        try {
            for (Cookie cookie : cookies) {
                JSONObject o = new JSONObject()
                        .put("name", cookie.name())
                        .put("value", cookie.value())
                        .put("domain", cookie.domain())
                        .put("hostOnly", cookie.hostOnly())
                        .put("path", cookie.path())
                        .put("secure", cookie.secure())
                        .put("httpOnly", cookie.httpOnly());
                if (cookie.persistent()) {
                    o.put("expiresAt", cookie.expiresAt());
                }
                stored.put(o);
            }
        } catch (JSONException e) {
            Log.w(TAG, "Cookies not saved", e);
            return;
        }
        // This replaces the whole stored list, so a cookie left out of the call is dropped; the
        // library's persistor instead writes each given cookie under its own key and keeps the
        // others.
        mPrefs.edit().putString(KEY_COOKIES, stored.toString()).apply();
    }
}
