/*
 * Stand-in for Google Analytics' HitBuilders (com.google.android.gms.analytics); Play services,
 * its host, is absent here. Written from the app's caller: builds an exception hit as a map of
 * Measurement Protocol fields ("&t" = exception, "&exd" = the description).
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class ExceptionBuilder {

        private final Map<String, String> mHit = new HashMap<>();

        public ExceptionBuilder() {
            mHit.put("&t", "exception");
        }

        public ExceptionBuilder setDescription(String description) {
            mHit.put("&exd", description);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(mHit);
        }
    }
}
