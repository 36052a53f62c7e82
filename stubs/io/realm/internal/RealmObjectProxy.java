/*
 * Stand-in for Realm Java 0.88, written from the app's generated proxies (not the vendor's code):
 * the mark of a generated proxy class, and the cache entry used when detaching copies.
 */
package io.realm.internal;

import io.realm.RealmObject;

public interface RealmObjectProxy {

    class CacheData<E extends RealmObject> {
        public int minDepth;
        public final E object;

        public CacheData(int minDepth, E object) {
            this.minDepth = minDepth;
            this.object = object;
        }
    }
}
