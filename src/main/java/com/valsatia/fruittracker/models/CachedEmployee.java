package com.valsatia.fruittracker.models;

import android.text.TextUtils;
import android.text.format.DateUtils;

import com.valsatia.fruittracker.utils.FTDateUtils;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Employee record cached in Realm, keyed by contactId, with punch and activity times stored as
 * epoch seconds.
 */
public class CachedEmployee extends RealmObject {

    @PrimaryKey
    private int contactId;
    private String name;
    private String scanCode;

    private long punchInTs;
    private long punchOutTs;

    private long activityStartTs;
    private long activityEndTs;
    private String activityName;
    private String farmNodeName;

    public int getContactId() {
        return contactId;
    }

    public void setContactId(int contactId) {
        this.contactId = contactId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getScanCode() {
        return scanCode;
    }

    public void setScanCode(String scanCode) {
        this.scanCode = scanCode;
    }

    public long getPunchInTs() {
        return punchInTs;
    }

    public void setPunchInTs(long punchInTs) {
        this.punchInTs = punchInTs;
    }

    public long getPunchOutTs() {
        return punchOutTs;
    }

    public void setPunchOutTs(long punchOutTs) {
        this.punchOutTs = punchOutTs;
    }

    public long getActivityStartTs() {
        return activityStartTs;
    }

    public void setActivityStartTs(long activityStartTs) {
        this.activityStartTs = activityStartTs;
    }

    public long getActivityEndTs() {
        return activityEndTs;
    }

    public void setActivityEndTs(long activityEndTs) {
        this.activityEndTs = activityEndTs;
    }

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public String getFarmNodeName() {
        return farmNodeName;
    }

    public void setFarmNodeName(String farmNodeName) {
        this.farmNodeName = farmNodeName;
    }

    @SuppressWarnings("deprecation")
    public String getPunchStatus() {

        String ret = "";

        // A zero timestamp means the punch or activity has not happened yet, so an employee who
        // never punched in gets an empty status.
        if (punchInTs == 0) {
            return ret;
        }

        // An open punch-in is shown until a punch-out is recorded. Once punchOutTs is set, only
        // the punch-out time is reported.
        if (punchOutTs == 0) {

            ret += "Punched in: ";

            // Timestamps are stored in seconds, but isToday expects milliseconds, so they are
            // multiplied by 1000.
            if (DateUtils.isToday(punchInTs * 1000)) {
                ret += FTDateUtils.timestampToTimeOfDay(punchInTs, true);
            } else {
                // A punch-in from an earlier day that is still open is wrapped in a red font tag,
                // so the result is HTML rather than plain text.
                ret += "<font color='#EE0000'>" + FTDateUtils.timestampToTimeOfDayDetailed(punchInTs) + "</font>";
            }
        } else {

            ret += "Punched out: ";

            if (DateUtils.isToday(punchOutTs * 1000)) {
                ret += FTDateUtils.timestampToTimeOfDay(punchOutTs, true);
            } else {
                ret += FTDateUtils.timestampToTimeOfDayDetailed(punchOutTs);
            }
        }

        return ret;

    }

    @SuppressWarnings("deprecation")
    public String getActivityStatus() {

        String ret = "";

        // Only an activity that has started and not yet ended produces text. Otherwise the result
        // is empty.
        if (activityStartTs == 0) {
            return ret;
        } else if (activityEndTs != 0) {
            return ret;
        }

        ret += activityName;

        if (!TextUtils.isEmpty(farmNodeName)) {
            ret += " in " + farmNodeName;
        }

        ret += ", started at ";

        if (DateUtils.isToday(activityStartTs * 1000)) {
            ret += FTDateUtils.timestampToTimeOfDay(activityStartTs, true);
        } else {
            ret += "<font color='#EE0000'>" + FTDateUtils.timestampToTimeOfDayDetailed(activityStartTs) + "</font>";
        }

        return ret;

    }

}
