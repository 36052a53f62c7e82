/*
 * Stand-in for Realm Java 0.88, written from the app's callers (not the vendor's code): the
 * objects a query found, as a java.util.List. clear() removes their rows from the Realm, inside
 * a write transaction.
 */
package io.realm;

import java.util.AbstractList;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final List<E> objects;

    RealmResults(List<E> objects) {
        this.objects = objects;
    }

    @Override
    public E get(int location) {
        return objects.get(location);
    }

    @Override
    public int size() {
        return objects.size();
    }

    @Override
    public void clear() {
        for (E object : objects) {
            object.removeFromRealm();
        }
        objects.clear();
        modCount++;
    }
}
