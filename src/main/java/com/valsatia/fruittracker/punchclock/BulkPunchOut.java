/*
 * Collects a set of cached employees and sends one bulk punch-out request for them, with a
 * punch-out time and an optional lunch break. On creation it builds the form, sets the punch-out
 * time to now and downloads the employee list, passing the JSON array to Utils.saveEmployees. The
 * scan button opens BulkPunchScanner. Its returned badge codes are looked up in the local Realm
 * store in onActivityResult and merged into scannedEmployees, which backs the list adapter. The
 * punch-out button runs isValid and then posts the form; both network tasks reuse the
 * progressDialog field and dismiss it in their loadIntoUI.
 */
package com.valsatia.fruittracker.punchclock;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.models.CachedEmployee;
import com.valsatia.fruittracker.net.AsyncInterface;
import com.valsatia.fruittracker.net.NetworkResultSuccess;
import com.valsatia.fruittracker.net.NetworkTask;
import com.valsatia.fruittracker.utils.AdapterViewInterface;
import com.valsatia.fruittracker.utils.FTDateUtils;
import com.valsatia.fruittracker.utils.FruitTrackerApp;
import com.valsatia.fruittracker.utils.GenericArrayAdapter;
import com.valsatia.fruittracker.utils.Utils;
import com.valsatia.fruittracker.workcrewtimetracker.PunchError;
import com.valsatia.fruittracker.workcrewtimetracker.PunchErrorsDialog;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class BulkPunchOut extends AppCompatActivity {

    private Context c = this;
    private String TAG = "BulkPunchOut";
    private ListView scannedEmployeesListView;
    /**
     * Employees picked for punch-out, in the order they were added. This is the adapter's backing
     * list, so each change to it must be followed by refreshListView to redraw the rows and toggle
     * the empty-state text.
     */
    private ArrayList<CachedEmployee> scannedEmployees;
    private ProgressDialog progressDialog;
    private GenericArrayAdapter adapter;

    //form elements
    private Button punchOutTime;
    private Button lunchStartTime;
    /**
     * Sent exactly as typed, without parsing; isValid only requires it to be filled exactly when a
     * lunch start has been picked.
     */
    private EditText lunchDuration;
    private Button scanButton;
    private Button punchOutButton;
    /**
     * Visible instead of the list while scannedEmployees is empty.
     */
    private TextView noEmployees;
    private FruitTrackerApp app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bulk_punch_out);

        app = ((FruitTrackerApp) getApplicationContext());
        scannedEmployeesListView = (ListView) findViewById(R.id.scanned_employees);
        scannedEmployees = new ArrayList<CachedEmployee>();
        punchOutTime = (Button) findViewById(R.id.punchOutTime);
        lunchStartTime = (Button) findViewById(R.id.lunchStartTime);
        lunchDuration = (EditText) findViewById(R.id.lunchDuration);
        scanButton = (Button) findViewById(R.id.scanButton);
        punchOutButton = (Button) findViewById(R.id.punchOutButton);
        noEmployees = (TextView) findViewById(R.id.noEmployees);

        Date dateToday = Calendar.getInstance().getTime();
        // The button label doubles as the stored value: on submit its text goes through
        // FTDateUtils.dateTimePickerToTimestamp to become punch_out_ts, so the default is the
        // current time to the minute.
        punchOutTime.setText(new SimpleDateFormat("dd-MMM-yyyy HH:mm").format(dateToday));

        // Each row shows the employee's name and a delete button. A confirmed delete removes the
        // employee object captured for that row and redraws the list; choosing no just closes the
        // dialog.
        adapter = new GenericArrayAdapter(c, R.layout.bulk_punch_employee_list_cell_layout, scannedEmployees, new AdapterViewInterface() {
            @Override
            public View getView(View v, Object object) {
                final CachedEmployee employee = (CachedEmployee) object;
                TextView employeeName = (TextView) v.findViewById(R.id.employeeName);
                employeeName.setText(employee.getName());
                ImageButton deleteButton = (ImageButton) v.findViewById(R.id.deleteButton);
                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new AlertDialog.Builder(c).setTitle(R.string.confirm)
                                .setMessage(R.string.remove_employee_confirmation)
                                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        scannedEmployees.remove(employee);
                                        refreshListView();
                                    }
                                })
                                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    }
                });
                return v;
            }
        });
        scannedEmployeesListView.setAdapter(adapter);

        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code REQUEST_BULK_PUNCH_SCANNER must match the check in onActivityResult.
                startActivityForResult(new Intent(c, BulkPunchScanner.class), Utils.REQUEST_BULK_PUNCH_SCANNER);
            }
        });

        punchOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When validation fails, nothing is sent and no progress dialog appears, because
                // isValid has already shown the reason.
                if (isValid()) {
                    progressDialog = ProgressDialog.show(c, getString(R.string.punching_out), getString(R.string.please_wait));
                    NetworkTask getEmployees = new NetworkTask(c, "/croptracker/workschedule/action/bulkPunchOut", new AsyncInterface() {

                        // Errors parsed from the response are kept here so loadIntoUI can choose
                        // between the per-employee error dialog and a plain message. A fresh
                        // callback, and so a fresh list, is created on each press of the button.
                        ArrayList<PunchError> punchErrors = new ArrayList<>();

                        @Override
                        public NetworkResultSuccess parseResults(String resultString) {
                            NetworkResultSuccess resultSuccess = new NetworkResultSuccess();
                            try {
                                JSONObject resultObj = new JSONObject(resultString);
                                // There are three outcomes. A response with no status key is a
                                // failure, with the raw response as debug text. Status "error" is
                                // a failure with one PunchError per entry in errors, and each
                                // entry needs error, name, time and constr_time. Any other status
                                // leaves the result as constructed. Malformed JSON or a missing
                                // field falls into the catch, which reports the exception through
                                // the app. Entries parsed before the failing one stay in
                                // punchErrors.
                                if (!resultObj.has("status")) {
                                    resultSuccess.setErrorMsg("An unknown error occurred while punching out. \nDebug info: " + resultString);
                                    resultSuccess.setSuccess(false);
                                } else if (resultObj.getString("status").equals("error")) {
                                    resultSuccess.setSuccess(false);
                                    JSONArray errors = resultObj.getJSONArray("errors");
                                    for (int i = 0; i < errors.length(); i++) {
                                        JSONObject error = errors.getJSONObject(i);
                                        String errorType = error.getString("error");
                                        String contactName = error.getString("name");
                                        String selectedTime = error.getString("time");
                                        String constrainingTime = error.getString("constr_time");
                                        punchErrors.add(new PunchError(errorType, contactName, selectedTime, constrainingTime));
                                    }
                                }
                            } catch (Exception e) {
                                app.sendErrorMessage(c, e + " Result: " + resultString);
                                e.printStackTrace();
                                resultSuccess.setErrorMsg("Error message: " + e.getMessage() + "\nDebug: " + resultString);
                                resultSuccess.setSuccess(false);
                            }
                            return resultSuccess;
                        }

                        @Override
                        public void loadIntoUI(NetworkResultSuccess resultSuccess) {
                            progressDialog.dismiss();
                            if (resultSuccess.isSuccess()) {
                                Toast.makeText(c, R.string.employees_punched_out, Toast.LENGTH_LONG).show();
                                BulkPunchOut.this.finish();
                            } else {
                                // With per-employee errors, the dialog is shown and its OK button
                                // also closes this screen. Otherwise the message from parseResults
                                // is shown and the form stays open for another try.
                                if (punchErrors.size() > 0) {
                                    //There are Punch Errors
                                    PunchErrorsDialog errorDialog = new PunchErrorsDialog(c, punchErrors);
                                    errorDialog.setOnOkClicked(new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            finish();
                                        }
                                    });
                                    errorDialog.displayForm();
                                } else {
                                    Utils.showErrorMessage(c, getString(R.string.error_punching_out), resultSuccess.getErrorMsg(), false);
                                }
                            }
                        }
                    });

                    // Both timestamps are read back from the button labels. The employees value is
                    // built from scannedEmployees by Utils.cachedEmployeesToContactIDArray.
                    // lunch_duration is the raw text and is empty when no lunch was entered.
                    HashMap<String, String> nameValuePairs = new HashMap<String, String>();
                    nameValuePairs.put("punch_out_ts", String.valueOf(FTDateUtils.dateTimePickerToTimestamp(punchOutTime.getText().toString())));
                    nameValuePairs.put("employees", Utils.cachedEmployeesToContactIDArray(scannedEmployees));
                    nameValuePairs.put("lunch_start_ts", String.valueOf(FTDateUtils.dateTimePickerToTimestamp(lunchStartTime.getText().toString())));
                    nameValuePairs.put("lunch_duration", String.valueOf(lunchDuration.getText().toString()));
                    getEmployees.setNameValuePairs(nameValuePairs);
                    getEmployees.execute((Void) null);
                }
            }
        });

        lunchStartTime.setOnClickListener(Utils.dateTimePickerListener(c, lunchStartTime));
        punchOutTime.setOnClickListener(Utils.dateTimePickerListener(c, punchOutTime));

        // Runs before the download so the empty-state text shows at once.
        refreshListView();
        progressDialog = ProgressDialog.show(c, getString(R.string.downloading_employee_list), getString(R.string.please_wait));
        // Refreshes the employee cache that onActivityResult and the scanner query by scanCode. A
        // failure only shows a message and does not close the screen.
        NetworkTask getEmployees = new NetworkTask(c, "/croptracker/workschedule/action/getEmployees", new AsyncInterface() {
            @Override
            public NetworkResultSuccess parseResults(String resultString) {
                NetworkResultSuccess resultSuccess = new NetworkResultSuccess();
                try {
                    JSONArray aContacts = new JSONArray(resultString);
                    Utils.saveEmployees(aContacts);
                } catch (Exception e) {
                    app.sendErrorMessage(c, e + " Result: " + resultString);
                    e.printStackTrace();
                    resultSuccess.setErrorMsg("An error occurred while attempting to download the employee list. Error message: " + e.getMessage() + "\nDebug: " + resultString);
                    resultSuccess.setSuccess(false);
                }
                return resultSuccess;
            }

            @Override
            public void loadIntoUI(NetworkResultSuccess resultSuccess) {
                progressDialog.dismiss();
                if (!resultSuccess.isSuccess()) {
                    Utils.showErrorMessage(c, getString(R.string.error_fetching_employee_cache), resultSuccess.getErrorMsg(), false);
                }
            }
        });
        getEmployees.execute((Void) null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, or one from another request code, is ignored. An empty
        // badge list leaves the screen unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == Utils.REQUEST_BULK_PUNCH_SCANNER) {
                ArrayList<String> scannedBadges = data.getStringArrayListExtra("SCANNED_EMPLOYEE_BADGES");
                if (!scannedBadges.isEmpty()) {
                    Realm realm = Realm.getDefaultInstance();
                    try {
                        RealmQuery<CachedEmployee> query = realm.where(CachedEmployee.class);
                        // Builds one OR chain of scanCode matches. For example, badges X1, X2, X3
                        // give equalTo(X1).or().equalTo(X2).or().equalTo(X3); or() is placed only
                        // between terms, so a lone badge is a single equalTo.
                        if (scannedBadges.size() == 1) {
                            query = query.equalTo("scanCode", scannedBadges.get(0));
                        } else {
                            for (int i = 0; i < scannedBadges.size(); i++) {
                                if (i > 0) {
                                    query = query.or();
                                }
                                query = query.equalTo("scanCode", scannedBadges.get(i));
                            }
                        }
                        RealmResults<CachedEmployee> results = query.findAll();
                        for (CachedEmployee employee : results) {
                            // Results from repeated visits to the scanner are merged, skipping
                            // employees the list already contains by equals.
                            if (!scannedEmployees.contains(employee)) {
                                scannedEmployees.add(employee);
                            }
                        }
                        refreshListView();
                    } finally {
                        // Closes the Realm instance on every path, including when the query
                        // throws.
                        realm.close();
                    }
                }
            }
        }
    }

    /**
     * Notifies the adapter first, then swaps visibility so that exactly one of the empty-state
     * text and the list is shown.
     */
    private void refreshListView() {
        adapter.notifyDataSetChanged();
        if (scannedEmployees.isEmpty()) {
            noEmployees.setVisibility(View.VISIBLE);
            scannedEmployeesListView.setVisibility(View.GONE);
        } else {
            noEmployees.setVisibility(View.GONE);
            scannedEmployeesListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The lunch fields must be both set or both empty; a start time counts as unset while its
     * label still equals the tap_to_select string. For example, a duration of 30 with no start
     * picked fails the first check, and an empty duration with a start picked fails the second.
     * Only after these passes is an empty employee list rejected. Each failure shows its own
     * dialog and returns false.
     */
    private boolean isValid() {
        boolean valid = false;
        if (!TextUtils.isEmpty(lunchDuration.getText().toString()) && lunchStartTime.getText().toString().equalsIgnoreCase(getString(R.string.tap_to_select))) {
            Utils.showErrorMessage(c, getString(R.string.no_start_time), getString(R.string.enter_lunch_start_time), false);
        } else if (TextUtils.isEmpty(lunchDuration.getText().toString()) && !lunchStartTime.getText().toString().equalsIgnoreCase(getString(R.string.tap_to_select))) {
            Utils.showErrorMessage(c, getString(R.string.no_duration), getString(R.string.enter_lunch_duration), false);
        } else if (scannedEmployees.isEmpty()) {
            Utils.showErrorMessage(c, getString(R.string.no_employees), getString(R.string.please_scan_employee), false);
        } else {
            valid = true;
        }
        return valid;
    }
}
