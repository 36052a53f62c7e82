package com.valsatia.fruittracker.palletmanagement;

import android.text.TextUtils;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;

import org.json.JSONObject;

/**
 * One lookup: the code, its type (one of the PalletFinder TYPE constants) and when it was made.
 * The server result is stored as JSON text.
 */
public class RecentScan extends RealmObject {
    private String scanCode, scanCodeType, resultObject;
    private long scanTimeMillis;

    /**
     * Not persisted, so it resets for scans loaded from Realm.
     */
    @Ignore
    private boolean selected;

    public RecentScan() {}

    public RecentScan(String scanCode, String scanCodeType, long scanTimeMillis, JSONObject resultObject) {
        this.scanCode = scanCode;
        this.scanCodeType = scanCodeType;
        this.scanTimeMillis = scanTimeMillis;
        setResultObject(resultObject);
    }

    public String getScanCode() {
        return scanCode;
    }

    public void setScanCode(String barcode) {
        this.scanCode = barcode;
    }

    public long getScanTimeMillis() {
        return scanTimeMillis;
    }

    public void setScanTimeMillis(long scanTimeMillis) {
        this.scanTimeMillis = scanTimeMillis;
    }

    /**
     * Parses again on every call. Returns null when nothing is stored or the text does not parse.
     */
    public JSONObject getResultObject() {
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

    public void setResultObject(JSONObject resultObject) {
        if (resultObject == null) {
            this.resultObject = null;
        } else {
            this.resultObject = resultObject.toString();
        }
    }

    public String getScanCodeType() {
        return scanCodeType;
    }

    public void setScanCodeType(String scanCodeType) {
        this.scanCodeType = scanCodeType;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
