/*
 * Realm record for one pallet, keyed by its int id and holding a label, an event id and a
 * capacity. As in the other cached models, the getters and setters forward to the realmGet$ and
 * realmSet$ accessors.
 */
package com.valsatia.fruittracker.models;

import io.realm.CachedPalletRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class CachedPallet extends RealmObject implements CachedPalletRealmProxyInterface {
    /**
     * An unset palletId is 0, so pallets built without setPalletId all share key 0 and map to the
     * same stored row.
     */
    @PrimaryKey
    private int palletId;
    private String palletLabel;
    private int eventId;
    private long capacity;

    /**
     * Public no-argument constructor that Realm uses to create instances.
     */
    public CachedPallet() { }

    public int getPalletId() {
        return realmGet$palletId();
    }

    public void setPalletId(int palletId) {
        realmSet$palletId(palletId);
    }

    public String getPalletLabel() {
        return realmGet$palletLabel();
    }

    public void setPalletLabel(String palletLabel) {
        realmSet$palletLabel(palletLabel);
    }

    public int getEventId() {
        return realmGet$eventId();
    }

    public void setEventId(int eventId) {
        realmSet$eventId(eventId);
    }

    public long getCapacity() {
        return realmGet$capacity();
    }

    public void setCapacity(long capacity) {
        realmSet$capacity(capacity);
    }

    @Override
    public long realmGet$capacity() {
        return capacity;
    }

    @Override
    public int realmGet$eventId() {
        return eventId;
    }

    @Override
    public int realmGet$palletId() {
        return palletId;
    }

    @Override
    public String realmGet$palletLabel() {
        return palletLabel;
    }

    @Override
    public void realmSet$capacity(long capacity) {
        this.capacity = capacity;
    }

    @Override
    public void realmSet$eventId(int eventId) {
        this.eventId = eventId;
    }

    @Override
    public void realmSet$palletId(int palletId) {
        this.palletId = palletId;
    }

    @Override
    public void realmSet$palletLabel(String palletLabel) {
        this.palletLabel = palletLabel;
    }
}
