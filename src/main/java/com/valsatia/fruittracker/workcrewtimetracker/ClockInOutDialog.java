/*
 * Shows a date-and-time dialog that either punches a group of employees in or out, or adjusts one
 * employee's existing punch-in or punch-out, and sends the picked time to the server through a
 * NetworkTask. displayForm builds the dialog, and its positive button formats the picked moment
 * into punchDateTime, which both buildContactList and the adjust URL read, so that field is set
 * before either runs. The server response is parsed into errorList as PunchError entries. After a
 * successful request, PunchErrorsDialog shows them if there are any; otherwise the hosting
 * WorkcrewTrackerList is refreshed. For adjustments, validateAdjust first keeps punch-in from
 * landing after punch-out and punch-out from landing before punch-in.
 */
package com.valsatia.fruittracker.workcrewtimetracker;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.employeemanager.EmployeeObject;
import com.valsatia.fruittracker.net.AsyncInterface;
import com.valsatia.fruittracker.net.NetworkResultSuccess;
import com.valsatia.fruittracker.net.NetworkTask;
import com.valsatia.fruittracker.utils.FruitTrackerApp;
import com.valsatia.fruittracker.utils.Utils;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class ClockInOutDialog {
    private Context c = null;
    private EmployeeObject employee;
    private ArrayList<EmployeeObject> employeeList;
    /**
     * Either "In" or "Out". It is compared against those exact strings and also pasted into titles
     * and into the URL paths, for example punchInContacts or adjustContactPunchOut.
     */
    private String punchDirection;
    /**
     * Set from the pickers on each positive click, in the format "MMMM d, yyyy, hh:mm a". It
     * becomes the time sent for every contact or for the single adjustment.
     */
    private String punchDateTime = "";
    private FruitTrackerApp app;
    /**
     * Created just before a request executes and dismissed in loadIntoUI, whichever way the
     * request ends.
     */
    private ProgressDialog progressDialog;
    /**
     * True selects the single-employee adjust path, which reads employee. False selects the group
     * punch path, which reads employeeList.
     */
    private boolean adjusting;
    private ArrayList<PunchError> errorList;//All non-fatal errors that occur while executing the request to the server.

    /**
     * Constructor for adjusting one employee. employeeList stays null, so this instance is meant
     * to be used with adjusting true.
     */
    public ClockInOutDialog(Context c, EmployeeObject employee, String punchDirection, FruitTrackerApp app, boolean adjusting) {
        super();
        this.c = c;
        this.employee = employee;
        this.punchDirection = punchDirection;
        this.app = app;
        this.adjusting = adjusting;
        errorList = new ArrayList<>();
    }

    /**
     * Constructor for punching many employees. employee stays null. With adjusting false,
     * displayForm and its handlers never read employee, because every use of it sits behind an
     * adjusting check.
     */
    public ClockInOutDialog(Context c, ArrayList<EmployeeObject> employeeList, String punchDirection, FruitTrackerApp app, boolean adjusting) {
        super();
        this.c = c;
        this.employeeList = employeeList;
        this.punchDirection = punchDirection;
        this.app = app;
        this.adjusting = adjusting;
        errorList = new ArrayList<>();
    }

    public void displayForm() {
        // "N/A" in both punch fields means there is nothing to adjust. Because && short-circuits,
        // employee is only read when adjusting is true.
        if (adjusting && employee.getPunchIn().equals("N/A") && employee.getPunchOut().equals("N/A")) {
            showErrorMessage(c, "Error", "This employee has no records to adjust");
        } else {
            LayoutInflater inflater = LayoutInflater.from(c);//this is used to inflate/show the XML part.
            View promptsView = inflater.inflate(R.layout.clock_in_out_dialog, null);//there is no parent view here

            // The positive button gets a null listener here so it does not dismiss the dialog on
            // its own. The real handler is attached in onShow, which lets the dialog stay open
            // when validateAdjust rejects the picked time.
            AlertDialog d = new AlertDialog.Builder(c)
                    .setView(promptsView)
                    .setTitle(adjusting ? "Adjusting " + employee.getFirstName() + "'s Punch " + punchDirection : "Confirm")
                    .setPositiveButton(adjusting ? "Adjust" : "Punch " + punchDirection, null)
                    .setNegativeButton(android.R.string.cancel, null)
                    .create();

            final DatePicker date = (DatePicker) promptsView.findViewById(R.id.CL_Date);
            final TimePicker time = (TimePicker) promptsView.findViewById(R.id.CL_Time);

            //this is required to get access to the positive and negative buttons so we can put an onClick for them.
            d.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    if (adjusting) {
                        try {
                            // Must match the format of the employee's punch strings, or parse
                            // throws and the pickers keep their default values.
                            SimpleDateFormat sdf = new SimpleDateFormat("MMMM d, yyyy, hh:mm a");
                            Calendar cal = Calendar.getInstance();
                            // If the punch being adjusted is "N/A", neither branch runs and cal
                            // keeps the current time, so the pickers open on now.
                            if (punchDirection.equals("In") && !employee.getPunchIn().equals("N/A")) {//sets date and time to match the selected punch-in time that we are adjusting
                                cal.setTime(sdf.parse(employee.getPunchIn()));
                            } else if (punchDirection.equals("Out") && !employee.getPunchOut().equals("N/A")) {
                                cal.setTime(sdf.parse(employee.getPunchOut()));
                            }

                            // Calendar.MONTH is zero-based, just like DatePicker's month argument,
                            // so no offset is needed.
                            date.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                            // HOUR_OF_DAY runs from 0 to 23, which is what TimePicker expects. For
                            // example, 2 PM is set as 14.
                            time.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
                            time.setCurrentMinute(cal.get(Calendar.MINUTE));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                    // These buttons only exist once the dialog is shown, which is why listeners
                    // are attached here rather than at build time.
                    Button positive = d.getButton(AlertDialog.BUTTON_POSITIVE);
                    Button negative = d.getButton(AlertDialog.BUTTON_NEGATIVE);

                    positive.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            int day = date.getDayOfMonth();
                            int month = date.getMonth();//this is zero-based. January=0
                            int year = date.getYear();
                            int hour = time.getCurrentHour();
                            int minute = time.getCurrentMinute();
                            // Seconds and milliseconds are cleared, so the picked time holds only
                            // year through minute.
                            Calendar cal = Calendar.getInstance();
                            // For example, if the pickers show 14:30, the time formats as "hh:mm
                            // a", giving "02:30 PM" on the picked day.
                            cal.set(year, month, day, hour, minute);
                            cal.set(Calendar.SECOND, 0);
                            cal.set(Calendar.MILLISECOND, 0);
                            SimpleDateFormat sdf = new SimpleDateFormat("MMMM d, yyyy, hh:mm a");
                            String formattedDate = sdf.format(cal.getTime());
                            punchDateTime = formattedDate;
                            Log.v("formattedDate", " " + formattedDate);

                            // Created with an empty URL. Each branch below calls setUrl before
                            // execute.
                            NetworkTask punchEmployees = new NetworkTask(c, "", new AsyncInterface() {
                                @Override
                                public NetworkResultSuccess parseResults(String resultString) {
                                    NetworkResultSuccess resultSuccess = new NetworkResultSuccess();

                                    try {
                                        // A group punch returns one object per contact key. Only
                                        // entries holding an "error" object become PunchError
                                        // entries, and entries without one count as punched.
                                        if (!adjusting) {
                                            JSONObject resultObj = new JSONObject(resultString);
                                            try {
                                                Iterator<?> keys = resultObj.keys();

                                                while (keys.hasNext()) {
                                                    String key = (String) keys.next();
                                                    JSONObject contactResultLog = resultObj.getJSONObject(key);
                                                    if (contactResultLog.has("error")) {
                                                        JSONObject error = contactResultLog.getJSONObject("error");
                                                        /*
                                                          If an error occurred, the contactResultLog json object looks like below.
                                                            {"error":{"constr_time":<timestamp>,"contact_name":<name>,"time":<timestamp>,"error":"IN_MAX_START_TS_VIOLATION"}}

                                                          Explanation of results:
                                                            time - user selected timestamp
                                                            constr_time - the timestamp from the database that is used as a basis for building the error message.
                                                            contact_name - user name
                                                            error - error type (used to decide what to show on the screen).
                                                         */
                                                        String errorType = error.getString("error");
                                                        String contactName = error.getString("contact_name");
                                                        String selectedTime = error.getString("time");
                                                        String constrainingTime = error.getString("constr_time");
                                                        errorList.add(new PunchError(errorType, contactName, selectedTime, constrainingTime));
                                                    }
                                                }
                                            } catch (Exception e) {
                                                // A malformed entry stops reading any remaining
                                                // keys, but resultSuccess is left as it is, so
                                                // loadIntoUI still treats the request as done and
                                                // shows whatever errors were collected.
                                                e.printStackTrace();
                                            }
                                        } else {
                                            /*
                                             Success example:
                                               {"result":"success", "message":"string"}

                                             Error example:
                                               {"error":{"constr_time":<timestamp>,"contact_name":<name>,"time":<timestamp>,"error":"ADJUST_MAX_START_TS_VIOLATION"}}
                                             */
                                            JSONObject resultObj = new JSONObject(resultString);

                                            // Anything other than result "success" must carry an
                                            // "error" object. If it is absent, getJSONObject
                                            // throws and the outer catch marks the request failed.
                                            if (!resultObj.has("result") || !resultObj.getString("result").equals("success")) {
                                                JSONObject error = resultObj.getJSONObject("error");
                                                String errorType = error.getString("error");
                                                String contactName = error.getString("contact_name");
                                                String selectedTime = error.getString("time");
                                                String constrainingTime = error.getString("constr_time");
                                                errorList.add(new PunchError(errorType, contactName, selectedTime, constrainingTime));
                                            }
                                        }
                                    } catch (Exception e) {
                                        // Reached when the response is not parseable JSON or an
                                        // adjust error is incomplete. The exception message
                                        // becomes the text shown by loadIntoUI.
                                        app.sendErrorMessage(c, e);
                                        e.printStackTrace();
                                        resultSuccess.setErrorMsg(e.getMessage());
                                        resultSuccess.setSuccess(false);
                                    }
                                    return resultSuccess;
                                }

                                @Override
                                public void loadIntoUI(NetworkResultSuccess resultSuccess) {
                                    if (resultSuccess.isSuccess()) {
                                        if (progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }

                                        // PunchErrorsDialog refreshes the list itself when its Ok
                                        // is pressed, so a refresh only happens here when there is
                                        // nothing to show.
                                        if (errorList.size() > 0) {
                                            PunchErrorsDialog errorDialog = new PunchErrorsDialog(c, errorList);
                                            errorDialog.displayForm();
                                        } else {
                                            ((WorkcrewTrackerList) c).refresh();
                                        }
                                    } else {
                                        if (progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }

                                        // Shows the exception message from parseResults, with the
                                        // direction in the title.
                                        showErrorMessage(c, "Error punching " + punchDirection + " employee(s)", "Error message: " + resultSuccess.getErrorMsg());
                                    }
                                }
                            });

                            if (adjusting) {
                                // The edit dialog is dismissed only if validation passes. On
                                // failure an alert appears above it and the user can pick again.
                                if (validateAdjust(cal, sdf)) {
                                    progressDialog = ProgressDialog.show(d.getContext(), "Adjusting Punch " + punchDirection + " Time...", "Please wait...", true);
                                    //adjustContactPunchIn (for punch in) or adjustContactPunchOut (for punch out)
                                    punchEmployees.setUrl("/croptracker/workschedule/action/adjustContactPunch" + punchDirection + "?payrollScheduleContactId=" + employee.getPayrollScheduleContactId() + "&time=" + Utils.encode(punchDateTime) + "&contactId=" + employee.getContactId());
                                    punchEmployees.execute((Void) null);
                                    d.dismiss();
                                }
                            } else {
                                // Sent as a JSON object mapping each contactId to the same
                                // punchDateTime.
                                String selectedEmployeesJsn = new Gson().toJson(buildContactList(employeeList));
                                HashMap<String, String> nameValuePairs = new HashMap<String, String>();
                                nameValuePairs.put("aContacts", selectedEmployeesJsn);
                                punchEmployees.setNameValuePairs(nameValuePairs);
                                progressDialog = ProgressDialog.show(d.getContext(), "Punching " + punchDirection + " employees...", "Please wait...", true);
                                // Unlike the adjust call, a group punch is scoped by the current
                                // organisation rather than by the employee's ids.
                                punchEmployees.setUrl("/croptracker/workschedule/action/punch" + punchDirection + "Contacts?orgId=" + app.getCurrentOrgId());
                                punchEmployees.execute((Void) null);
                                d.dismiss();
                            }


                        }
                    });

                    negative.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            d.dismiss();
                        }
                    });

                }
            });

            d.show();
        }
    }

    /**
     * Returns false and shows an alert when the picked time crosses the opposite punch. Equal
     * times pass, and a missing opposite punch ("N/A") skips the check. Both sides compare at
     * minute precision, because the parsed strings carry no seconds and selectedDate has its
     * seconds cleared. For example, with a punch-out at 05:00 PM, a punch-in of 05:00 PM is
     * allowed and 05:01 PM is rejected.
     */
    private boolean validateAdjust(Calendar selectedDate, SimpleDateFormat sdf) {
        boolean valid = true;
        try {
            // Only the opposite punch is checked. For "In" that is the existing punch-out.
            if (punchDirection.equals("In") && !employee.getPunchOut().equals("N/A")) {
                Calendar punchOutTime = Calendar.getInstance();
                punchOutTime.setTime(sdf.parse(employee.getPunchOut()));
                Log.v("comparing:", sdf.format(selectedDate.getTime()) + " with " + sdf.format(punchOutTime.getTime()));
                //validate date and time is not after the punch-out value of employee.
                if (selectedDate.after(punchOutTime)) {
                    showErrorMessage(c, "Invalid Date and Time", "Please select a punch-in time before " + employee.getFirstName() + "'s punch-out time (" + sdf.format(punchOutTime.getTime()) + ")");
                    valid = false;
                }
            }

            // For "Out", the picked time must not be before the existing punch-in.
            if (punchDirection.equals("Out") && !employee.getPunchIn().equals("N/A")) {
                Calendar punchInTime = Calendar.getInstance();
                punchInTime.setTime(sdf.parse(employee.getPunchIn()));
                Log.v("comparing:", sdf.format(selectedDate.getTime()) + " with " + sdf.format(punchInTime.getTime()));
                //validate date and time is not before the punch-in value of employee.
                if (selectedDate.before(punchInTime)) {
                    showErrorMessage(c, "Invalid Date and Time", "Please select a punch-out time later than " + employee.getFirstName() + "'s punch-in time (" + sdf.format(punchInTime.getTime()) + ")");
                    valid = false;
                }
            }
        } catch (ParseException e) {
            // If the stored punch cannot be parsed, valid stays true and the adjustment is sent
            // unchecked.
            e.printStackTrace();
        }
        return valid;
    }

    /**
     * Keys by contactId, so an employee listed twice yields a single entry. Every value is the
     * same punchDateTime, which must already be set by the positive click.
     */
    private HashMap<String, String> buildContactList(ArrayList<EmployeeObject> list) {
        HashMap<String, String> result = new HashMap<String, String>();
        for (EmployeeObject obj : list) {
            result.put(obj.getContactId(), punchDateTime);
        }
        return result;
    }

    /**
     * Shows a standalone alert over whatever is on screen. Its OK button only dismisses the alert.
     */
    public void showErrorMessage(Context c, String title, String message) {
        new AlertDialog.Builder(c)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }

                })

                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }
}
