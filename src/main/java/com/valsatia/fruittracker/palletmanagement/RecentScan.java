/*
 * Stores one pallet lookup as a Realm record: the scanned code, its type, when it was made, and
 * the server reply. The reply is kept as JSON text because Realm fields cannot hold a JSONObject,
 * and it is parsed back on each read. The public getters and setters go through the realmGet$ and
 * realmSet$ methods, which read and write the fields directly.
 */
package com.valsatia.fruittracker.palletmanagement;

import android.text.TextUtils;

import io.realm.RealmObject;
import io.realm.RecentScanRealmProxyInterface;
import io.realm.annotations.Ignore;

import org.json.JSONObject;

public class RecentScan extends RealmObject implements RecentScanRealmProxyInterface {
    /**
     * resultObject holds the reply's JSON text, or null when no pallet was found.
     */
    private String scanCode, scanCodeType, resultObject;
    private long scanTimeMillis;

    @Ignore
    private boolean selected;

    /**
     * Realm needs a no-argument constructor to create instances when loading records.
     */
    public RecentScan() {}

    public RecentScan(String scanCode, String scanCodeType, long scanTimeMillis, JSONObject resultObject) {
        this.scanCode = scanCode;
        this.scanCodeType = scanCodeType;
        this.scanTimeMillis = scanTimeMillis;
        setResultObject(resultObject);
    }

    public String getScanCode() {
        return realmGet$scanCode();
    }

    public void setScanCode(String barcode) {
        realmSet$scanCode(barcode);
    }

    public long getScanTimeMillis() {
        return realmGet$scanTimeMillis();
    }

    public void setScanTimeMillis(long scanTimeMillis) {
        realmSet$scanTimeMillis(scanTimeMillis);
    }

    /**
     * Parses the stored text on every call, so each call returns a new JSONObject and changes made
     * to it are not saved; empty or unparsable text yields null, which callers treat as not found.
     */
    public JSONObject getResultObject() {
        String resultObject = realmGet$resultObject();
        JSONObject result = null;
        if (!TextUtils.isEmpty(resultObject)) {
            try {
                result = new JSONObject(resultObject);
            } catch (Exception e) {
                result = null;
            }
        }
        return result;
    }

    /**
     * Null clears the stored reply; otherwise the object's JSON text form is stored.
     */
    public void setResultObject(JSONObject resultObject) {
        if (resultObject == null) {
            realmSet$resultObject(null);
        } else {
            realmSet$resultObject(resultObject.toString());
        }
    }

    public String getScanCodeType() {
        return realmGet$scanCodeType();
    }

    public void setScanCodeType(String scanCodeType) {
        realmSet$scanCodeType(scanCodeType);
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public String realmGet$resultObject() {
        return resultObject;
    }

    @Override
    public String realmGet$scanCode() {
        return scanCode;
    }

    @Override
    public String realmGet$scanCodeType() {
        return scanCodeType;
    }

    @Override
    public long realmGet$scanTimeMillis() {
        return scanTimeMillis;
    }

    @Override
    public void realmSet$resultObject(String resultObject) {
        this.resultObject = resultObject;
    }

    @Override
    public void realmSet$scanCode(String scanCode) {
        this.scanCode = scanCode;
    }

    @Override
    public void realmSet$scanCodeType(String scanCodeType) {
        this.scanCodeType = scanCodeType;
    }

    @Override
    public void realmSet$scanTimeMillis(long scanTimeMillis) {
        this.scanTimeMillis = scanTimeMillis;
    }
}
