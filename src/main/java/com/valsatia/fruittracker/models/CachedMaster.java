/*
 * Realm record keyed by scanCode that ties a scanned code to its organisation, farm node, contact,
 * pallet and event, plus a packed time and a sync status and message. The public getters and
 * setters do no work of their own. Each one forwards to the matching realmGet$ or realmSet$
 * accessor, so the same calls read and write stored data when Realm manages the object. Numeric
 * ids are long and are 0 until set, and both sync strings start as null.
 */
package com.valsatia.fruittracker.models;

import io.realm.CachedMasterRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class CachedMaster extends RealmObject implements CachedMasterRealmProxyInterface {
    /**
     * As the primary key, scanCode must be unique: two objects with the same scanCode stand for
     * one stored row.
     */
    @PrimaryKey
    private String scanCode;
    private long orgId;
    private long farmNodeId;
    private long packedTimestamp;
    private long contactId;
    private String syncStatus;
    private String syncMessage;
    /**
     * Held as long, while CachedPallet keys pallets by int. A value copied from there widens
     * without loss, but a value above Integer.MAX_VALUE cannot go back to a pallet id without a
     * narrowing cast.
     */
    private long palletId;
    private long eventId;

    /**
     * Realm needs a public no-argument constructor to create instances itself.
     */
    public CachedMaster() { }

    public long getOrgId() {
        return realmGet$orgId();
    }

    public void setOrgId(long orgId) {
        realmSet$orgId(orgId);
    }

    public long getFarmNodeId() {
        return realmGet$farmNodeId();
    }

    public void setFarmNodeId(long farmNodeId) {
        realmSet$farmNodeId(farmNodeId);
    }

    public long getPackedTimestamp() {
        return realmGet$packedTimestamp();
    }

    public void setPackedTimestamp(long packedTimestamp) {
        realmSet$packedTimestamp(packedTimestamp);
    }

    public long getContactId() {
        return realmGet$contactId();
    }

    public void setContactId(long contactId) {
        realmSet$contactId(contactId);
    }

    public String getScanCode() {
        return realmGet$scanCode();
    }

    public void setScanCode(String scanCode) {
        realmSet$scanCode(scanCode);
    }

    public String getSyncStatus() {
        return realmGet$syncStatus();
    }

    public void setSyncStatus(String syncStatus) {
        realmSet$syncStatus(syncStatus);
    }

    public String getSyncMessage() {
        return realmGet$syncMessage();
    }

    public void setSyncMessage(String syncMessage) {
        realmSet$syncMessage(syncMessage);
    }

    public long getPalletId() {
        return realmGet$palletId();
    }

    public void setPalletId(long palletId) {
        realmSet$palletId(palletId);
    }

    public long getEventId() {
        return realmGet$eventId();
    }

    public void setEventId(long eventId) {
        realmSet$eventId(eventId);
    }

    /**
     * Each accessor pair only touches its private field, and the public getters and setters above
     * depend on it, so a new field needs both a realmGet$ and a realmSet$ here.
     */
    @Override
    public long realmGet$contactId() {
        return contactId;
    }

    @Override
    public long realmGet$eventId() {
        return eventId;
    }

    @Override
    public long realmGet$farmNodeId() {
        return farmNodeId;
    }

    @Override
    public long realmGet$orgId() {
        return orgId;
    }

    @Override
    public long realmGet$packedTimestamp() {
        return packedTimestamp;
    }

    @Override
    public long realmGet$palletId() {
        return palletId;
    }

    @Override
    public String realmGet$scanCode() {
        return scanCode;
    }

    @Override
    public String realmGet$syncMessage() {
        return syncMessage;
    }

    @Override
    public String realmGet$syncStatus() {
        return syncStatus;
    }

    @Override
    public void realmSet$contactId(long contactId) {
        this.contactId = contactId;
    }

    @Override
    public void realmSet$eventId(long eventId) {
        this.eventId = eventId;
    }

    @Override
    public void realmSet$farmNodeId(long farmNodeId) {
        this.farmNodeId = farmNodeId;
    }

    @Override
    public void realmSet$orgId(long orgId) {
        this.orgId = orgId;
    }

    @Override
    public void realmSet$packedTimestamp(long packedTimestamp) {
        this.packedTimestamp = packedTimestamp;
    }

    @Override
    public void realmSet$palletId(long palletId) {
        this.palletId = palletId;
    }

    @Override
    public void realmSet$scanCode(String scanCode) {
        this.scanCode = scanCode;
    }

    @Override
    public void realmSet$syncMessage(String syncMessage) {
        this.syncMessage = syncMessage;
    }

    @Override
    public void realmSet$syncStatus(String syncStatus) {
        this.syncStatus = syncStatus;
    }
}
