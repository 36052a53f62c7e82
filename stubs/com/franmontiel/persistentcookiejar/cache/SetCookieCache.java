/*
 * Stand-in for PersistentCookieJar's SetCookieCache (com.franmontiel.persistentcookiejar), which
 * is not served. Written from the app's one caller: the in-memory set of cookies of a
 * PersistentCookieJar, one per name, domain and path (a newer one replaces the older).
 */
package com.franmontiel.persistentcookiejar.cache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;

public class SetCookieCache {

    private final Map<String, Cookie> mCookies = new LinkedHashMap<>();

    public synchronized void addAll(Collection<Cookie> cookies) {
        for (Cookie cookie : cookies) {
            String key = cookie.name() + "|" + cookie.domain() + "|" + cookie.path();
            mCookies.remove(key);
            mCookies.put(key, cookie);
        }
    }

    /**
     * Drops the cookies whose expiry has passed (a server deletes a cookie by setting it expired)
     * and tells whether any was dropped.
     */
    public synchronized boolean removeExpired() {
        boolean removed = false;
        long now = System.currentTimeMillis();
        for (Iterator<Cookie> it = mCookies.values().iterator(); it.hasNext(); ) {
            if (it.next().expiresAt() < now) {
                it.remove();
                removed = true;
            }
        }
        return removed;
    }

    public synchronized List<Cookie> getAll() {
        return new ArrayList<>(mCookies.values());
    }
}
