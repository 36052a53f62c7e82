/*
 * Stand-in for PersistentCookieJar (com.franmontiel.persistentcookiejar), which is not served.
 * Written from the app's one caller: an okhttp3 CookieJar that keeps the cookies the server sets
 * in memory and in SharedPreferences, so that a login session survives an app restart. Session
 * cookies are kept too (that is what the login session is); expired ones are dropped.
 */
package com.franmontiel.persistentcookiejar;

import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class PersistentCookieJar implements ClearableCookieJar {

    private final SetCookieCache mCache;
    private final SharedPrefsCookiePersistor mPersistor;

    public PersistentCookieJar(SetCookieCache cache, SharedPrefsCookiePersistor persistor) {
        mCache = cache;
        mPersistor = persistor;
        mCache.addAll(persistor.loadAll());
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        mCache.addAll(cookies);
        mCache.removeExpired();
        mPersistor.saveAll(mCache.getAll());
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        if (mCache.removeExpired()) {
            mPersistor.saveAll(mCache.getAll());
        }
        List<Cookie> matching = new ArrayList<>();
        for (Cookie cookie : mCache.getAll()) {
            if (cookie.matches(url)) {
                matching.add(cookie);
            }
        }
        return matching;
    }
}
