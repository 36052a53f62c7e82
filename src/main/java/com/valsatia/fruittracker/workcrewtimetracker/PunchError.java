package com.valsatia.fruittracker.workcrewtimetracker;

import android.text.TextUtils;

import com.valsatia.fruittracker.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

//It includes translation for all of the errors that can occur when punching in/out.
//The "time" is the time as was selected by the user, while the "constr_time" is the time as it was retrieved from the database,
//and is typically the cause of the error (used to display existing information as the basis for the error).
public class PunchError {
    /**
     * These values are compared by switch and equals against the server's "error" string, so they
     * must match it exactly.
     */
    public static final String IN_MAX_START_TS_VIOLATION = "IN_MAX_START_TS_VIOLATION";//cannot insert new punch-in record prior to existing punch-in record. As a result, they were NOT punched in.
    public static final String IN_MAX_END_TS_VIOLATION = "IN_MAX_END_TS_VIOLATION";//cannot insert new punch-in record prior to existing punch-out. As a result, they were NOT punched in.
    /**
     * The three AUTO_* types are warnings: the punch went through. The other types mean the punch
     * or adjustment was not recorded.
     */
    public static final String AUTO_PUNCH_OUT_WARN = "AUTO_PUNCH_OUT_WARN";//the employee did not have a punch-out after their last punch-in record. So to punch them in, we had to record their inaccurate punch-out at time of the new punch-in for this user.
    public static final String OUT_MAX_START_TS_VIOLATION = "OUT_MAX_START_TS_VIOLATION";//cannot insert new punch-out record prior to existing punch-in record. As a result, they were NOT punched out.
    public static final String OUT_MAX_END_TS_VIOLATION = "OUT_MAX_END_TS_VIOLATION";//cannot insert new punch-out record prior to existing punch-out. As a result, they were NOT punched out.
    public static final String AUTO_PUNCH_IN_WARN = "AUTO_PUNCH_IN_WARN";//they already have a punch-out record after their present date and time. So to punch-in, we had to record their inaccurate punch in at time of their latest punch-out.
    public static final String AUTO_PUNCH_IN_WARN_NO_RECORDS = "AUTO_PUNCH_IN_WARN_NO_RECORDS";//this user didn't have previous punch records. So their punch in date+time is recorded as being at the moment before we recorded their punch-out date+time.
    public static final String ADJUST_MAX_START_TS_VIOLATION = "ADJUST_MAX_START_TS_VIOLATION";//selected punch-in starts before the last punch-in record of the user.
    private String errorType;
    private String employeeName;
    private String selectedTime;
    private String constrainingTime;

    /**
     * selectedTime and constrainingTime are kept as the raw strings from the response.
     * getErrorDesc needs them to hold whole seconds.
     */
    public PunchError(String errorType, String employeeName, String selectedTime, String constrainingTime) {
        this.errorType = errorType;
        this.employeeName = employeeName;
        this.selectedTime = selectedTime;
        this.constrainingTime = constrainingTime;
    }

    public String getErrorType() {
        return errorType;
    }

    public void setErrorType(String errorType) {
        this.errorType = errorType;
    }

    public String getEmployeeName() {
        return employeeName;
    }

    public void setEmployeeName(String employeeName) {
        this.employeeName = employeeName;
    }

    public String getSelectedTime() {
        return selectedTime;
    }

    public void setSelectedTime(String selectedTime) {
        this.selectedTime = selectedTime;
    }

    public String getConstrainingTime() {
        return constrainingTime;
    }

    public void setConstrainingTime(String constrainingTime) {
        this.constrainingTime = constrainingTime;
    }

    /**
     * An unknown type returns 0, which Android never assigns as a resource id, so callers should
     * treat 0 as no image. A null errorType makes the String switch throw NullPointerException.
     */
    public int getErrorImageResourceId() {
        int resId = 0;
        switch (errorType) {
            case IN_MAX_START_TS_VIOLATION:
                resId = R.drawable.in_max_start_ts_violation;
                break;
            case IN_MAX_END_TS_VIOLATION:
                resId = R.drawable.in_max_end_ts_violation;
                break;
            case AUTO_PUNCH_OUT_WARN:
                resId = R.drawable.auto_punch_out_warn;
                break;
            case OUT_MAX_START_TS_VIOLATION:
                resId = R.drawable.out_max_start_ts_violation;
                break;
            case OUT_MAX_END_TS_VIOLATION:
                resId = R.drawable.out_max_end_ts_violation;
                break;
            case AUTO_PUNCH_IN_WARN:
                resId = R.drawable.auto_punch_in_warn;
                break;
            case AUTO_PUNCH_IN_WARN_NO_RECORDS:
                resId = R.drawable.auto_punch_in_warn_no_records;
                break;
            case ADJUST_MAX_START_TS_VIOLATION:
                resId = R.drawable.adjust_max_start_ts_violation;
                break;
            default:
                break;
        }
        return resId;
    }

    /**
     * Both times are epoch seconds. Long.parseLong throws NumberFormatException on null or
     * non-numeric text, even for types whose text ignores a time.
     */
    public String getErrorDesc() {
        String desc = "";
        // Gives text like "02:30 PM (" + month name + " d)", rendered in the device's default time
        // zone.
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a (MMMM d)");
        Calendar selectedTimeCal = Calendar.getInstance();
        // Seconds to milliseconds in long arithmetic, e.g. "90" becomes 90000.
        selectedTimeCal.setTimeInMillis(Long.parseLong(selectedTime) * 1000);
        String fSelectedTime = sdf.format(selectedTimeCal.getTime());

        Calendar constrainingTimeCal = Calendar.getInstance();
        constrainingTimeCal.setTimeInMillis(Long.parseLong(constrainingTime) * 1000);
        String fConstrainingTime = sdf.format(constrainingTimeCal.getTime());

        // An unknown type leaves desc empty; a null type throws here.
        switch (errorType) {
            case IN_MAX_START_TS_VIOLATION:
                desc = fSelectedTime + " is earlier than " + employeeName + "'s punch in time of " + fConstrainingTime + ". As a result, they were NOT punched in.";
                break;
            case IN_MAX_END_TS_VIOLATION:
                desc = employeeName + " was punched out at " + fConstrainingTime + " which is later than the selected punch in time of " + fSelectedTime + ". As a result, they were NOT punched in.";
                break;
            case AUTO_PUNCH_OUT_WARN:
                desc = employeeName + " last punched in at " + fConstrainingTime + " and was never punched out. They have been automatically punched out at " + fSelectedTime + " in order to punch them in. Admin action may be required to adjust this inaccurate log.";
                break;
            case OUT_MAX_START_TS_VIOLATION:
                desc = fSelectedTime + " is earlier than " + employeeName + "'s punch in time of " + fConstrainingTime + ". As a result, they were NOT punched out.";
                break;
            case OUT_MAX_END_TS_VIOLATION:
                desc = employeeName + " was already punched out at " + fConstrainingTime + " which is later than the selected punch out time of " + fSelectedTime + ". As a result, they were NOT punched out.";
                break;
            case AUTO_PUNCH_IN_WARN:
                desc = employeeName + " was already punched out. Therefore they were automatically punched in at " + fConstrainingTime + " in order to be punched out at " + fSelectedTime + ". Admin action may be required to adjust these inaccurate logs.";
                break;
            case AUTO_PUNCH_IN_WARN_NO_RECORDS:
                desc = employeeName + " had no previous punch records. Therefore they were automatically punched in at " + fConstrainingTime + " in order to be punched out at " + fSelectedTime + ". Admin action may be required to adjust these inaccurate logs.";
                break;
            case ADJUST_MAX_START_TS_VIOLATION:
                desc = "Cannot adjust " + employeeName + "'s start time to be earlier than " + fConstrainingTime;
                break;
        }
        return desc;
    }

    /**
     * An unknown type gives an empty title; a null type throws NullPointerException.
     */
    public String getErrorTitle() {
        String title = "";
        switch (errorType) {
            case IN_MAX_START_TS_VIOLATION:
                title = "Cannot select a punch-in time earlier than existing punch-in times.";
                break;
            case IN_MAX_END_TS_VIOLATION:
                title = "Cannot select a punch-in time earlier than existing punch-out times.";
                break;
            case AUTO_PUNCH_OUT_WARN://may actually be an error in the selection here. In any case they were successfully punched in.
                title = "Auto-punching out to punch in";
                break;
            case OUT_MAX_START_TS_VIOLATION:
                title = "Cannot select a punch-out time earlier than existing punch-in times.";
                break;
            case OUT_MAX_END_TS_VIOLATION:
                title = "Cannot select a punch-out time earlier than existing punch-out times.";
                break;
            case AUTO_PUNCH_IN_WARN://may actually be an error in the selection here. In any case they were successfully punched out.
                title = "Auto-punching in to punch out";
                break;
            case AUTO_PUNCH_IN_WARN_NO_RECORDS:
                title = "No previous records";
                break;
            case ADJUST_MAX_START_TS_VIOLATION:
                title = "Tried to adjust punch-in to be earlier than an older punch-in";
                break;
        }
        return title;
    }

    /**
     * Unlike the switch methods, this accepts a null or empty errorType and returns false.
     */
    public boolean isWarning() {
        return !TextUtils.isEmpty(errorType) && (errorType.equals(PunchError.AUTO_PUNCH_OUT_WARN) ||
                errorType.equals(PunchError.AUTO_PUNCH_IN_WARN) ||
                errorType.equals(PunchError.AUTO_PUNCH_IN_WARN_NO_RECORDS));
    }
}
