/*
 * Runs a kiosk where employees punch in or out by showing a badge barcode to the camera or by
 * typing their code from the menu. Each accepted code goes through two server requests in order.
 * onEmployeeScanned looks up the employee's current punch status, and its result picks the
 * opposite direction for punchEmployee, which records the punch. Both requests share one progress
 * dialog: it is retitled while showing and dismissed when the punch finishes or either request
 * fails. Successful punches are added newest first to an on-screen list capped at maxRecentScans
 * and are confirmed in a dialog that closes itself.
 */
package com.valsatia.fruittracker.punchclock;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.net.AsyncInterface;
import com.valsatia.fruittracker.net.NetworkResultSuccess;
import com.valsatia.fruittracker.net.NetworkTask;
import com.valsatia.fruittracker.utils.AdapterViewInterface;
import com.valsatia.fruittracker.utils.FTCompoundBarcodeView;
import com.valsatia.fruittracker.utils.FTDateUtils;
import com.valsatia.fruittracker.utils.FruitTrackerApp;
import com.valsatia.fruittracker.utils.GenericArrayAdapter;
import com.valsatia.fruittracker.utils.Utils;
import com.valsatia.fruittracker.workcrewtimetracker.PunchError;
import com.valsatia.fruittracker.workcrewtimetracker.PunchErrorsDialog;
import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Scanning is one-shot. decodeSingle delivers a single result to callback, and the camera keeps
 * reading badges after the first only because callback calls decodeSingle again.
 */
public class KioskPunchClock extends AppCompatActivity {
    private static final String TAG = "KioskPunchClock";
    private FruitTrackerApp app;
    /**
     * Holds the activity itself so anonymous listeners and network callbacks can use it as a
     * Context.
     */
    private Context c = this;
    private ProgressDialog progressDialog;
    private FTCompoundBarcodeView barcodeView;
    /**
     * Punch summaries with the newest at index 0; it backs the adapter and is trimmed to
     * maxRecentScans after each successful punch.
     */
    private ArrayList<String> recentScanList;
    /**
     * Maps badge text to the time in milliseconds it was last accepted, and is used to drop repeat
     * reads of the same badge; entries are never removed here.
     */
    private HashMap<String, Long> badgeLastScanTime;
    private GenericArrayAdapter adapter;
    private ListView recentScans;
    /**
     * Upper bound on recentScanList length; with 25, the 26th successful punch pushes the oldest
     * line off the end.
     */
    private int maxRecentScans = 25;

    private BarcodeCallback callback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {

            // ignore repeated scans of the same badge within 10 seconds
            if(result.getText() != null && (!badgeLastScanTime.containsKey(result.getText()) || System.currentTimeMillis()-badgeLastScanTime.get(result.getText()) > 10000)) {
                // The accept time is recorded before the lookup starts. A second read of the same
                // badge 4000 ms later fails the > 10000 check and is skipped even if the lookup is
                // still running, while a read 10001 ms later goes through.
                badgeLastScanTime.put(result.getText(), System.currentTimeMillis());
                Utils.playProcessSound(c);
                final String resultStr = result.getText();
                onEmployeeScanned(resultStr);
            }

            // Re-arms the one-shot decoder one second later whether or not this scan was accepted,
            // which leaves a pause before the next read.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(barcodeView!=null) {
                        barcodeView.decodeSingle(callback);
                    }
                }
            }, 1000);
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {}
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kiosk_punch_clock);

        // The cast works only when the application class is FruitTrackerApp; app is used to report
        // parse exceptions.
        app = (FruitTrackerApp)getApplicationContext();

        barcodeView = (FTCompoundBarcodeView)findViewById(R.id.barcode_scanner);
        recentScans = (ListView)findViewById(R.id.recentScans);
        badgeLastScanTime = new HashMap<>();

        recentScanList = new ArrayList<>();
        barcodeView.setStatusText(getString(R.string.camera_instructions));
        // Arms the first decode; every later one is armed from callback.
        barcodeView.decodeSingle(callback);
        barcodeView.setFrontCamera();
        // Tapping the camera preview toggles it between paused and running.
        barcodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(barcodeView.isPaused()) {
                    barcodeView.resume();
                } else {
                    barcodeView.pause();
                }
            }
        });


        // Each row shows the item's toString(), which for these strings is the punch summary
        // itself.
        adapter = new GenericArrayAdapter(c, android.R.layout.simple_list_item_1, recentScanList, new AdapterViewInterface() {
            @Override
            public View getView(View v, Object object) {
                ((TextView)v).setText(object.toString());
                return v;
            }
        });

        recentScans.setAdapter(adapter);

        // Keeps the display from sleeping while the kiosk waits for badges.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the camera preview and decoding whenever the activity returns to the
        // foreground.
        barcodeView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the camera while the activity is not in the foreground.
        barcodeView.pause();
    }

    /**
     * If the dialog is already showing, only its title changes, so the lookup and the punch that
     * follows appear as one dialog. Otherwise, including on the first call, a new dialog is shown.
     */
    private void showProgressDialog(String title) {
        if(progressDialog != null) {

            if(progressDialog.isShowing()) {
                progressDialog.setTitle(title);
            } else {
                progressDialog = ProgressDialog.show(c, title, getString(R.string.please_wait));
            }
        } else {
            progressDialog = ProgressDialog.show(c, title, getString(R.string.please_wait));
        }
    }

    /**
     * Does nothing before the first showProgressDialog call.
     */
    private void dismissProgressDialog() {
        if(progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Starts the lookup for a scanned or typed code. The code is URL-encoded so characters such as
     * & or spaces cannot break the query string.
     */
    private void onEmployeeScanned(String employeeCode) {

        showProgressDialog(getString(R.string.looking_up_employee));

        NetworkTask getEmployeePunchStatus = new NetworkTask(c,
                "/croptracker/workschedule/action/getEmployeePunchStatus?employeeCode="+Uri.encode(employeeCode),
                new AsyncInterface()
                {
                    // parseResults fills these fields and loadIntoUI reads them, so they carry the
                    // lookup result between the two callbacks.
                    String employeeName, employeePunchStatus;
                    int contactId;
                    @Override
                    public NetworkResultSuccess parseResults(String resultString)
                    {
                        NetworkResultSuccess resultSuccess = new NetworkResultSuccess();
                        try
                        {
                            JSONObject resultObj = new JSONObject(resultString);

                            if(resultObj.has("employee_name")) {
                                employeeName = resultObj.getString("employee_name");
                            }

                            if(resultObj.has("contact_id")) {
                                contactId = resultObj.getInt("contact_id");
                            }

                            if(resultObj.has("employee_punch_status")) {
                                employeePunchStatus = resultObj.getString("employee_punch_status");
                            }

                            // An explicit non-ok status is reported with the server's message.
                            // That message key must exist, or getString throws and the catch below
                            // reports the exception instead.
                            if(resultObj.has("status") && !resultObj.getString("status").equals("ok"))
                            {
                                resultSuccess.setErrorMsg(resultObj.getString("message"));
                                resultSuccess.setSuccess(false);
                            }
                            else
                            {
                                // Even without an error status, the lookup succeeds only when a
                                // name, a non-zero contact id, a punch status and status "ok" are
                                // all present. For example, a reply of {"status":"ok"} alone fails
                                // here, and its message includes "N/A" plus the raw response.
                                if(TextUtils.isEmpty(employeeName) || contactId == 0 || TextUtils.isEmpty(employeePunchStatus) || !resultObj.has("status") || !resultObj.getString("status").equals("ok"))
                                {
                                    resultSuccess.setErrorMsg(getString(R.string.employee_lookup_error, resultObj.has("message") ? resultObj.getString("message") : "N/A", resultString));
                                    resultSuccess.setSuccess(false);
                                }
                            }
                        }
                        catch(Exception e)
                        {
                            // Any parse failure, such as a non-JSON reply, is reported through the
                            // app and turned into a failed result carrying the exception message.
                            app.sendErrorMessage(c, e);
                            e.printStackTrace();

                            resultSuccess.setErrorMsg(e.getMessage());
                            resultSuccess.setSuccess(false);
                        }
                        return resultSuccess;
                    }

                    @Override
                    public void loadIntoUI(NetworkResultSuccess resultSuccess)
                    {

                        // The progress dialog stays up on success because punchEmployee retitles
                        // it for the second request.
                        if(resultSuccess.isSuccess())
                        {
                            // Any status other than exactly "out" leads to a punch out: "out"
                            // becomes "in" and "in" becomes "out". The time is sent in whole
                            // seconds, so 12345678 ms becomes 12345.
                            if(employeePunchStatus.equals("out")) {
                                punchEmployee(contactId, "in", System.currentTimeMillis()/1000, employeeName);
                            } else {
                                punchEmployee(contactId, "out", System.currentTimeMillis()/1000, employeeName);
                            }
                        }
                        else
                        {
                            dismissProgressDialog();
                            Utils.showErrorMessage(c, getString(R.string.error), resultSuccess.getErrorMsg(), false);
                        }
                    }
                });

        getEmployeePunchStatus.execute((Void) null);
    }

    /**
     * Records one punch for contactId in punchDirection at time, in seconds. employeeName is used
     * only for the recent list and the confirmation text.
     */
    private void punchEmployee(final int contactId, final String punchDirection, final long time, final String employeeName) {

        showProgressDialog(punchDirection.equals("out") ? getString(R.string.punching_out) : getString(R.string.punching_in));

        NetworkTask punchEmployee = new NetworkTask(c,
                "/croptracker/workschedule/action/punchEmployee?contact_id="+contactId+"&punch_direction="+punchDirection+"&timestamp="+time,
                new AsyncInterface()
        {
            // parseResults sets this when the server returns an error block, and loadIntoUI reads
            // it.
            PunchError punchError = null;
            @Override
            public NetworkResultSuccess parseResults(String resultString)
            {
                NetworkResultSuccess resultSuccess = new NetworkResultSuccess();
                try
                {
                    JSONObject resultObj = new JSONObject(resultString);

                    // A reply without a status counts as a failure and shows the raw reply.
                    if(!resultObj.has("status"))
                    {
                        resultSuccess.setSuccess(false);
                        resultSuccess.setErrorMsg(getString(R.string.unknown_punch_error, resultString));
                    }
                    else if(resultObj.getString("status").equals("error"))
                    {
                        // A status of "error" does not mark the result failed; its details become
                        // a PunchError, which loadIntoUI checks inside its success branch. A
                        // missing name, time or constr_time key throws and lands in the catch. Any
                        // other status value is treated as a recorded punch.
                        JSONObject error = resultObj.getJSONObject("error");

                        String errorType = error.getString("error"),
                                contactName = error.getString("name"),
                                selectedTime = error.getString("time"),
                                constrainingTime = error.getString("constr_time");

                        punchError = new PunchError(errorType, contactName, selectedTime, constrainingTime);
                    }
                }
                catch(Exception e)
                {
                    app.sendErrorMessage(c, e);
                    e.printStackTrace();

                    resultSuccess.setErrorMsg(e.getMessage());
                    resultSuccess.setSuccess(false);
                }
                return resultSuccess;
            }

            @Override
            public void loadIntoUI(NetworkResultSuccess resultSuccess)
            {
                // Closes the progress dialog shared with the lookup, whatever the outcome.
                dismissProgressDialog();
                if(resultSuccess.isSuccess())
                {
                    if(punchError != null) {
                        final ArrayList<PunchError> punchErrors = new ArrayList<>();
                        punchErrors.add(punchError);
                        PunchErrorsDialog errorDialog = new PunchErrorsDialog(c, punchErrors);
                        errorDialog.setOnOkClicked(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                // Only a warning-level PunchError leads on to ActivityScreen for
                                // the same contact; after any other error, OK just closes the
                                // dialog.
                                if(punchError.isWarning()) {
                                    startActivity(new Intent(c, com.valsatia.fruittracker.punchclock.ActivityScreen.class).putExtra("EXTRA_CONTACT_ID", contactId));
                                }
                            }
                        });
                        errorDialog.displayForm();
                    } else {

                        recentScanList.add(0, employeeName+" punched "+punchDirection+" at "+ FTDateUtils.timestampToTimeOfDay(time, true));

                        // Trims from the end so only the newest maxRecentScans entries remain.
                        while(recentScanList.size() > maxRecentScans) {
                            recentScanList.remove(recentScanList.size()-1);
                        }

                        adapter.notifyDataSetChanged();

                        // Scrolls to the new entry at the top.
                        recentScans.smoothScrollToPosition(0);

                        // "in" greets with Hello; any other direction says Goodbye.
                        showConfirmationDialog((punchDirection.equals("in") ? "Hello " : "Goodbye ")+employeeName, "Punched "+punchDirection+" at "+FTDateUtils.timestampToTimeOfDay(time, true));
                    }

                }
                else
                {
                    Utils.showErrorMessage(c, getString(R.string.error), resultSuccess.getErrorMsg(), false);
                }
            }
        });

        punchEmployee.execute((Void) null);
    }

    /**
     * Shows a short greeting that closes itself after 2000 ms unless it is closed earlier.
     */
    private void showConfirmationDialog(String title, String message) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(c).setTitle(title).setMessage(message).setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        final AlertDialog alert = dialog.create();
        alert.show();
        //dismiss the dialog automatically after 2 seconds
        final Handler handler = new Handler();
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (alert.isShowing()) {
                    alert.dismiss();
                }
            }
        };

        // However the dialog closes, the pending auto-dismiss is removed so it does not run later
        // against this alert.
        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                handler.removeCallbacks(runnable);
            }
        });

        handler.postDelayed(runnable, 2000);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.kiosk_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Manual entry sends a non-empty code down the same path as a scanned one, but calls
            // onEmployeeScanned directly, so the 10-second repeat check does not apply.
            case R.id.enterManual:
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                final EditText edittext = new EditText(c);
                alert.setMessage("Enter your employee code");
                alert.setView(edittext);

                alert.setPositiveButton("Go", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // An empty code shows an error instead of starting a lookup.
                        if(!TextUtils.isEmpty(edittext.getText().toString())) {
                            onEmployeeScanned(edittext.getText().toString());
                            dialog.dismiss();
                        } else {
                            Utils.showErrorMessage(c, getString(R.string.no_employee_code_entered), getString(R.string.please_enter_an_employee_code), false);
                        }
                    }
                });

                alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });

                alert.show();
                return super.onOptionsItemSelected(item);
            case R.id.toggleCamera:
                // Switches cameras through the custom barcode view.
                barcodeView.toggleCamera();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
