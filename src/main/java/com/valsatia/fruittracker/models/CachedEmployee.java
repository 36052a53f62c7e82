/*
 * Stores a cached employee in Realm, keyed by contact id, and turns the stored punch and activity
 * timestamps into short display strings. Each public getter and setter goes through the matching
 * realmGet$ or realmSet$ method, which on a plain object just reads or writes the field.
 * Timestamps are seconds since the epoch, and 0 means unset. The two status methods compare them
 * with today and return HTML text, in which an open punch-in or activity that began on another day
 * is wrapped in a red font tag.
 */
package com.valsatia.fruittracker.models;

import android.text.TextUtils;
import android.text.format.DateUtils;

import com.valsatia.fruittracker.utils.FTDateUtils;

import io.realm.CachedEmployeeRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class CachedEmployee extends RealmObject implements CachedEmployeeRealmProxyInterface {

    /**
     * The contact id is the Realm primary key, so two cached employees cannot share one.
     */
    @PrimaryKey
    private int contactId;
    private String name;
    private String scanCode;

    /**
     * These are seconds since the epoch. 0 means no punch, and getPunchStatus checks for 0 before
     * formatting.
     */
    private long punchInTs;
    private long punchOutTs;

    /**
     * These use the same units as the punch times. A start with no end is what getActivityStatus
     * reports as ongoing.
     */
    private long activityStartTs;
    private long activityEndTs;
    private String activityName;
    private String farmNodeName;

    public int getContactId() {
        return realmGet$contactId();
    }

    public void setContactId(int contactId) {
        realmSet$contactId(contactId);
    }

    public String getName() {
        return realmGet$name();
    }

    public void setName(String name) {
        realmSet$name(name);
    }

    public String getScanCode() {
        return realmGet$scanCode();
    }

    public void setScanCode(String scanCode) {
        realmSet$scanCode(scanCode);
    }

    public long getPunchInTs() {
        return realmGet$punchInTs();
    }

    public void setPunchInTs(long punchInTs) {
        realmSet$punchInTs(punchInTs);
    }

    public long getPunchOutTs() {
        return realmGet$punchOutTs();
    }

    public void setPunchOutTs(long punchOutTs) {
        realmSet$punchOutTs(punchOutTs);
    }

    public long getActivityStartTs() {
        return realmGet$activityStartTs();
    }

    public void setActivityStartTs(long activityStartTs) {
        realmSet$activityStartTs(activityStartTs);
    }

    public long getActivityEndTs() {
        return realmGet$activityEndTs();
    }

    public void setActivityEndTs(long activityEndTs) {
        realmSet$activityEndTs(activityEndTs);
    }

    public String getActivityName() {
        return realmGet$activityName();
    }

    public void setActivityName(String activityName) {
        realmSet$activityName(activityName);
    }

    public String getFarmNodeName() {
        return realmGet$farmNodeName();
    }

    public void setFarmNodeName(String farmNodeName) {
        realmSet$farmNodeName(farmNodeName);
    }

    /**
     * Returns "" when the employee never punched in. If there is no punch-out yet, it gives
     * "Punched in: " plus the time; otherwise it gives "Punched out: " plus the time. A time from
     * today is short; any other day uses the detailed form. For example, with punchInTs 100 and
     * punchOutTs 0, the result is "Punched in: " followed by the detailed time in red.
     */
    @SuppressWarnings("deprecation")
    public String getPunchStatus() {
        // Read through the accessors, which a managed proxy overrides.
        long punchInTs = realmGet$punchInTs(), punchOutTs = realmGet$punchOutTs();

        String ret = "";

        if (punchInTs == 0) {
            return ret;
        }

        // A punch-out of 0 means the shift is still open, so the punch-in time is shown.
        if (punchOutTs == 0) {

            ret += "Punched in: ";

            // isToday expects milliseconds, hence the scaling by 1000.
            if (DateUtils.isToday(punchInTs * 1000)) {
                ret += FTDateUtils.timestampToTimeOfDay(punchInTs, true);
            } else {
                ret += "<font color='#EE0000'>" + FTDateUtils.timestampToTimeOfDayDetailed(punchInTs) + "</font>";
            }
        } else {

            ret += "Punched out: ";

            if (DateUtils.isToday(punchOutTs * 1000)) {
                ret += FTDateUtils.timestampToTimeOfDay(punchOutTs, true);
            } else {
                // Unlike the punch-in case, a punch-out from another day is not colored.
                ret += FTDateUtils.timestampToTimeOfDayDetailed(punchOutTs);
            }
        }

        return ret;

    }

    /**
     * Returns "" unless an activity has started and not yet ended. Otherwise it builds "<name> in
     * <farm node>, started at <time>", dropping the " in" part when the farm node name is null or
     * empty. For example, name X with no farm node started today gives "X, started at " plus the
     * short time. A null activity name is added as the text "null".
     */
    @SuppressWarnings("deprecation")
    public String getActivityStatus() {
        // Read through the accessors, which a managed proxy overrides.
        long activityStartTs = realmGet$activityStartTs(), activityEndTs = realmGet$activityEndTs();
        String activityName = realmGet$activityName(), farmNodeName = realmGet$farmNodeName();

        String ret = "";

        // A start of 0 means no activity, and a nonzero end means it is already finished; both
        // give the empty string.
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

        // As in getPunchStatus, a start on an earlier day is shown in detail and in red.
        if (DateUtils.isToday(activityStartTs * 1000)) {
            ret += FTDateUtils.timestampToTimeOfDay(activityStartTs, true);
        } else {
            ret += "<font color='#EE0000'>" + FTDateUtils.timestampToTimeOfDayDetailed(activityStartTs) + "</font>";
        }

        return ret;

    }

    /**
     * These accessors read and write the fields directly. The public getters and setters above
     * always go through them, never through the fields.
     */
    @Override
    public long realmGet$activityEndTs() {
        return activityEndTs;
    }

    @Override
    public String realmGet$activityName() {
        return activityName;
    }

    @Override
    public long realmGet$activityStartTs() {
        return activityStartTs;
    }

    @Override
    public int realmGet$contactId() {
        return contactId;
    }

    @Override
    public String realmGet$farmNodeName() {
        return farmNodeName;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public long realmGet$punchInTs() {
        return punchInTs;
    }

    @Override
    public long realmGet$punchOutTs() {
        return punchOutTs;
    }

    @Override
    public String realmGet$scanCode() {
        return scanCode;
    }

    @Override
    public void realmSet$activityEndTs(long activityEndTs) {
        this.activityEndTs = activityEndTs;
    }

    @Override
    public void realmSet$activityName(String activityName) {
        this.activityName = activityName;
    }

    @Override
    public void realmSet$activityStartTs(long activityStartTs) {
        this.activityStartTs = activityStartTs;
    }

    @Override
    public void realmSet$contactId(int contactId) {
        this.contactId = contactId;
    }

    @Override
    public void realmSet$farmNodeName(String farmNodeName) {
        this.farmNodeName = farmNodeName;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public void realmSet$punchInTs(long punchInTs) {
        this.punchInTs = punchInTs;
    }

    @Override
    public void realmSet$punchOutTs(long punchOutTs) {
        this.punchOutTs = punchOutTs;
    }

    @Override
    public void realmSet$scanCode(String scanCode) {
        this.scanCode = scanCode;
    }
}
