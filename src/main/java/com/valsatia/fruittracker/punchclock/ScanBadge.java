/*
 * Punch-clock screen where an employee code comes either from a camera barcode scan or from the
 * typed field, and onEmployeeScanned sends it to the server's punch-status lookup. The reply
 * decides the next step: crews in the reply lead to a choice between the employee and one selected
 * crew, and with no crews the employee path runs. handleEmployee and handleWorkcrew either offer a
 * punch-in when the status is "out" or open ActivityScreen with the contact or crew id. The
 * punch-in methods send the punch to the server, then open ActivityScreen or show the returned
 * punch error. The options menu opens the bulk punch and kiosk screens.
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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.net.AsyncInterface;
import com.valsatia.fruittracker.net.NetworkResultSuccess;
import com.valsatia.fruittracker.net.NetworkTask;
import com.valsatia.fruittracker.utils.AdapterViewInterface;
import com.valsatia.fruittracker.utils.FTCompoundBarcodeView;
import com.valsatia.fruittracker.utils.FruitTrackerApp;
import com.valsatia.fruittracker.utils.GenericArrayAdapter;
import com.valsatia.fruittracker.utils.Utils;
import com.valsatia.fruittracker.workcrewtimetracker.PunchError;
import com.valsatia.fruittracker.workcrewtimetracker.PunchErrorsDialog;
import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScanBadge extends AppCompatActivity{
    /**
     * The activity itself, used as the Context for every dialog, network task and intent on this
     * screen.
     */
    private Context c = this;
    /**
     * Filled from a punch reply's error object and read by the error dialog's OK handler; each
     * punch-in method resets it to null before its request, so an error from an earlier punch is
     * not shown again.
     */
    private PunchError punchError;
    /**
     * Reassigned by every request method and dismissed at the start of that request's loadIntoUI.
     */
    private ProgressDialog progressDialog;
    private FruitTrackerApp app;
    /**
     * Camera scanner; decodeSingle delivers one result, so decoding must be started again after
     * each scan.
     */
    private FTCompoundBarcodeView barcodeView;
    private Button employeeCodeButton;
    /**
     * Manual alternative to the scanner; cleared in every onResume.
     */
    private EditText employeeCode;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_badge);
        app = (FruitTrackerApp) getApplicationContext();
        employeeCodeButton= (Button) findViewById(R.id.employeeCodeButton);
        employeeCode = (EditText) findViewById(R.id.employeeCode);


        barcodeView = (FTCompoundBarcodeView) findViewById(R.id.barcode_scanner);

        barcodeView.setStatusText(getString(R.string.camera_instructions));
        // Starts one-shot decoding with callback, which restarts decoding itself after each
        // result.
        barcodeView.decodeSingle(callback);
        // Tapping the preview toggles the camera between paused and running, which is how the user
        // restarts it after a scan has paused it.
        barcodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(barcodeView.isPaused()){
                    barcodeView.resume();
                }else{
                    barcodeView.pause();
                }
            }
        });

        employeeCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty field shows an error instead of a lookup; TextUtils.isEmpty only checks
                // for null or zero length, so text made of spaces still goes to the server.
                if(!TextUtils.isEmpty(employeeCode.getText().toString())) {
                    onEmployeeScanned(employeeCode.getText().toString());
                }else{
                    Utils.showErrorMessage(c, getString(R.string.no_employee_code_entered), getString(R.string.please_enter_an_employee_code), false);
                }
            }
        });


    }

    /**
     * On decoded text it plays the process sound, starts the lookup and pauses the camera, so the
     * preview is stopped while the lookup runs.
     */
    private BarcodeCallback callback = new BarcodeCallback()
    {
        @Override
        public void barcodeResult(BarcodeResult result)
        {
            if (result.getText() != null)
            {
                Utils.playProcessSound(c);
                String resultStr = result.getText();
                onEmployeeScanned(resultStr);
                barcodeView.pause();
            }

            // This runs whether or not text was decoded: after 1000 ms decoding is started again
            // with this same callback, but after a scan the camera stays paused until the user
            // taps it or the activity resumes.
            new Handler().postDelayed(new Runnable(){
                public void run(){
                    if(barcodeView!=null){
                        barcodeView.decodeSingle(callback);//CB is paused so I've restarted it
                    }
                }
            }, 1000);//Handler
        }//barcodeResult

        // Candidate points are ignored; only complete results start a lookup.
        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints)
        {
        }
    };


    @Override
    protected void onResume() {
        super.onResume();
        // Clearing the field on return keeps the previous employee's code from being sent again by
        // the button.
        employeeCode.setText("");
        // Paired with onPause, so the camera only runs while this screen is in the foreground.
        barcodeView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        barcodeView.pause();
    }

    /**
     * Looks up the employee by badge code, with employeeCode URL-encoded into the query. With
     * crews listed, the user can act on the employee or on one crew; otherwise the employee is
     * handled directly.
     */
    private void onEmployeeScanned(final String employeeCode){
        // Shown before the request and dismissed at the start of loadIntoUI whatever the outcome.
        progressDialog = ProgressDialog.show(c, getString(R.string.please_wait), getString(R.string.looking_up_employee));
        // Uri.encode percent-escapes the code, e.g. "A 1&2" goes out as "A%201%262", so a space or
        // ampersand cannot split the query string.
        NetworkTask getEmployeePunchStatus = new NetworkTask(c, "/croptracker/workschedule/action/getEmployeePunchStatus?employeeCode=" + Uri.encode(employeeCode), new AsyncInterface() {

            // Per-lookup state filled by parseResults from the reply and read by loadIntoUI and
            // the dialog buttons.
            String employeeName;
            int contactId;
            String employeePunchStatus;
            ArrayList<JSONObject> workcrews;

            @Override
            public NetworkResultSuccess parseResults(String resultString) {
                NetworkResultSuccess resultSuccess = new NetworkResultSuccess();
                try{
                    JSONObject resultObj = new JSONObject(resultString);

                    // Each key is optional at this point; a missing key leaves its field null or
                    // 0, and the checks below turn that into an error.
                    if(resultObj.has("employee_name")){
                        employeeName = resultObj.getString("employee_name");
                    }
                    if(resultObj.has("contact_id")){
                        contactId = resultObj.getInt("contact_id");
                    }
                    if(resultObj.has("employee_punch_status")){
                        employeePunchStatus = resultObj.getString("employee_punch_status");
                    }
                    if(resultObj.has("workcrews")){
                        // workcrews stays null when the key is absent, and an empty array gives an
                        // empty list; both send loadIntoUI to the employee path.
                        workcrews = new ArrayList<>();
                        JSONArray aWorkcrews = resultObj.getJSONArray("workcrews");
                        for(int i=0; i<aWorkcrews.length(); i++){
                            workcrews.add(aWorkcrews.getJSONObject(i));
                        }
                    }
                    // A status present but not "ok" reports the server's message; if "message" is
                    // absent, getString throws and the catch reports the exception text instead.
                    if(resultObj.has("status") && !resultObj.getString("status").equals("ok")){
                        resultSuccess.setErrorMsg(resultObj.getString("message"));
                        resultSuccess.setSuccess(false);
                    }else if(TextUtils.isEmpty(employeeName) || contactId == 0 || TextUtils.isEmpty(employeePunchStatus) || !(resultObj.has("status") && resultObj.getString("status").equals("ok"))){
                        resultSuccess.setErrorMsg(getString(R.string.employee_lookup_error, resultObj.has("message") ? resultObj.getString("message") : "N/A", resultString));
                        resultSuccess.setSuccess(false);
                    }
                }catch (Exception e){
                    app.sendErrorMessage(c, e);
                    e.printStackTrace();
                    resultSuccess.setErrorMsg(e.getMessage());
                    resultSuccess.setSuccess(false);
                }
                return resultSuccess;
            }

            @Override
            public void loadIntoUI(NetworkResultSuccess resultSuccess) {
                progressDialog.dismiss();
                if(resultSuccess.isSuccess()){

                    // With at least one crew, a dialog shows a crew spinner; the negative button,
                    // labelled with the employee's name, acts on the employee, and the positive
                    // one acts on the spinner's selected crew.
                    if(workcrews != null && workcrews.size() > 0) {
                        View promptsView = LayoutInflater.from(c).inflate(R.layout.spinner_dialog, null);
                        final Spinner crewSpinner = (Spinner)promptsView.findViewById(R.id.spinner);
                        // Each crew is shown by its "workcrew_name"; a crew without that key shows
                        // "N/A" instead of failing the whole list.
                        crewSpinner.setAdapter(new GenericArrayAdapter<JSONObject>(c, R.layout.report_spinner_cell_layout, workcrews, new AdapterViewInterface() {
                            @Override
                            public View getView(View view, Object object) {
                                JSONObject workcrew = (JSONObject) object;
                                TextView textView = (TextView) view.findViewById(R.id.SpinnerText);
                                try {
                                    textView.setText(workcrew.getString("workcrew_name"));
                                }catch (Exception e){
                                    textView.setText("N/A");
                                }
                                return view;
                            }
                        }));

                        TextView instructions = (TextView) promptsView.findViewById(R.id.instructions);
                        // The employee name fills the placeholder in the instruction text.
                        instructions.setText(getString(R.string.perform_operations, employeeName));

                        AlertDialog d = new AlertDialog.Builder(c).setView(promptsView).setTitle(employeeName)
                                .setNegativeButton(employeeName, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        handleEmployee(contactId, employeeName, employeePunchStatus);
                                        dialog.dismiss(); //close the dialog window
                                    }
                                })
                                .setPositiveButton(R.string.selected_crew, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // A missing workcrew_id, workcrew_name or
                                        // workcrew_punch_status makes getInt or getString throw,
                                        // which shows an error and skips handleWorkcrew.
                                        JSONObject selectedWorkcrew = (JSONObject)crewSpinner.getSelectedItem();
                                        try {
                                            handleWorkcrew(selectedWorkcrew.getInt("workcrew_id"), selectedWorkcrew.getString("workcrew_name"), selectedWorkcrew.getString("workcrew_punch_status"));
                                            dialog.dismiss(); //close the dialog window
                                        }catch (Exception e){
                                            Utils.showErrorMessage(c, getString(R.string.error), e.getMessage(), false);
                                        }
                                    }
                                })
                                .create();
                        d.show();
                    }else{
                        handleEmployee(contactId, employeeName, employeePunchStatus);
                    }
                }else{
                    // A failed lookup, from the server or from parsing, shows its message in an
                    // error dialog.
                    Utils.showErrorMessage(c, getString(R.string.error), resultSuccess.getErrorMsg(), false);
                }
            }
        });

        getEmployeePunchStatus.execute((Void) null);
    }

    /**
     * Only the exact status "out" offers a punch-in; any other value, such as "in", opens
     * ActivityScreen for the contact straight away. punchStatus is never null here, since a
     * successful lookup has already rejected an empty status.
     */
    private void handleEmployee(final int contactId, final String employeeName, final String punchStatus){
        if(punchStatus.equals("out")){
            new AlertDialog.Builder(c)
                    .setTitle(employeeName)
                    .setPositiveButton(getString(R.string.punch_in), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The timestamp is in whole seconds: e.g. 5000123 ms becomes 5000,
                            // dropping the milliseconds.
                            punchEmployeeIn(contactId, System.currentTimeMillis()/1000);
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }else{
            startActivity(new Intent(c, ActivityScreen.class).putExtra("EXTRA_CONTACT_ID", contactId));
        }
    }

    /**
     * Same decision as handleEmployee but for a crew: "out" offers a crew punch-in, and anything
     * else opens ActivityScreen with the crew id. punchStatus comes from JSONObject.getString,
     * which throws rather than returning null.
     */
    private void handleWorkcrew(final int workcrewId, final String workcrewName, final String punchStatus){
        if(punchStatus.equals("out")){
            new AlertDialog.Builder(c)
                    .setTitle(workcrewName)
                    .setPositiveButton(getString(R.string.punch_in), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            punchWorkcrewIn(workcrewId, System.currentTimeMillis()/1000);
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }else{
            startActivity(new Intent(c, ActivityScreen.class).putExtra("EXTRA_WORKCREW_ID", workcrewId));
        }
    }

    /**
     * Sends a punch-in for the contact at the given seconds timestamp. A reply without "status"
     * fails with the raw text appended; status "error" does not mark the result failed but fills
     * punchError, which loadIntoUI shows; any other status leads to ActivityScreen.
     */
    private void punchEmployeeIn(final int contactId, long time){
        progressDialog = ProgressDialog.show(c, getString(R.string.please_wait), getString(R.string.punching_in));

        //Do the background request to punch the employee in
        punchError = null;
        NetworkTask punchEmployeeIn = new NetworkTask(c, "/croptracker/workschedule/action/punchEmployee?contact_id=" + contactId + "&punch_direction=in" + "&timestamp=" + time, new AsyncInterface() {
            @Override
            public NetworkResultSuccess parseResults(String resultString) {
                NetworkResultSuccess resultSuccess = new NetworkResultSuccess();
                try{
                    JSONObject resultObj = new JSONObject(resultString);

                    if(!resultObj.has("status")){
                        resultSuccess.setSuccess(false);
                        resultSuccess.setErrorMsg(getString(R.string.unknown_punch_error, resultString));
                    }else if(resultObj.getString("status").equals("error")){
                        // All four error fields are required; if one is missing, getString throws
                        // and the catch turns the reply into a plain failure.
                        JSONObject error = resultObj.getJSONObject("error");
                        String errorType = error.getString("error");
                        String contactName = error.getString("name");
                        String punchTime = error.getString("time");
                        String constrTime = error.getString("constr_time");
                        punchError = new PunchError(errorType, contactName, punchTime, constrTime);
                    }
                }catch (Exception e){
                    app.sendErrorMessage(c, e);
                    e.printStackTrace();
                    resultSuccess.setErrorMsg(e.getMessage());
                    resultSuccess.setSuccess(false);
                }
                return resultSuccess;
            }

            @Override
            public void loadIntoUI(NetworkResultSuccess resultSuccess) {
                progressDialog.dismiss();
                if(resultSuccess.isSuccess()){
                    // The error dialog takes a list, so the single error is wrapped in a one-item
                    // list.
                    if(punchError != null){
                        ArrayList<PunchError> punchErrors = new ArrayList<>();
                        punchErrors.add(punchError);
                        PunchErrorsDialog errorDialog = new PunchErrorsDialog(c, punchErrors);
                        errorDialog.setOnOkClicked(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Only when isWarning() is true does OK go on to ActivityScreen;
                                // any other punch error leaves the user on this screen.
                                if(punchError.isWarning()){
                                    startActivity(new Intent(c, ActivityScreen.class).putExtra("EXTRA_CONTACT_ID", contactId));
                                }
                            }
                        });
                        errorDialog.displayForm();
                    }else{
                        // No error object in the reply means the punch went through, so the
                        // contact's screen opens directly.
                        startActivity(new Intent(c, ActivityScreen.class).putExtra("EXTRA_CONTACT_ID", contactId));
                    }
                }else{
                    Utils.showErrorMessage(c, getString(R.string.error), resultSuccess.getErrorMsg(), false);
                }
            }
        });

        punchEmployeeIn.execute((Void) null);
    }

    /**
     * Same flow as punchEmployeeIn, but it sends the punchWorkcrew action with workcrew_id and
     * opens ActivityScreen with EXTRA_WORKCREW_ID. It shares the punchError and progressDialog
     * fields with the employee path.
     */
    private void punchWorkcrewIn(final int workcrewId, long time){
        progressDialog = ProgressDialog.show(c, getString(R.string.please_wait), getString(R.string.punching_in));

        //Do the background request to punch the workcrew in
        punchError = null;
        NetworkTask punchWorkcrewIn = new NetworkTask(c, "/croptracker/workschedule/action/punchWorkcrew?workcrew_id=" + workcrewId + "&punch_direction=in" + "&timestamp=" + time, new AsyncInterface() {
            @Override
            public NetworkResultSuccess parseResults(String resultString) {
                NetworkResultSuccess resultSuccess = new NetworkResultSuccess();
                try{
                    JSONObject resultObj = new JSONObject(resultString);

                    if(!resultObj.has("status")){
                        resultSuccess.setSuccess(false);
                        resultSuccess.setErrorMsg(getString(R.string.unknown_punch_error, resultString));
                    }else if(resultObj.getString("status").equals("error")){
                        // Same four required error fields as the employee punch; a missing one
                        // ends in the catch below.
                        JSONObject error = resultObj.getJSONObject("error");
                        String errorType = error.getString("error");
                        String contactName = error.getString("name");
                        String punchTime = error.getString("time");
                        String constrTime = error.getString("constr_time");
                        punchError = new PunchError(errorType, contactName, punchTime, constrTime);
                    }
                }catch (Exception e){
                    app.sendErrorMessage(c, e);
                    e.printStackTrace();
                    resultSuccess.setErrorMsg(e.getMessage());
                    resultSuccess.setSuccess(false);
                }
                return resultSuccess;
            }

            @Override
            public void loadIntoUI(NetworkResultSuccess resultSuccess) {
                progressDialog.dismiss();
                if(resultSuccess.isSuccess()){
                    if(punchError != null){
                        ArrayList<PunchError> punchErrors = new ArrayList<>();
                        punchErrors.add(punchError);
                        PunchErrorsDialog errorDialog = new PunchErrorsDialog(c, punchErrors);
                        errorDialog.setOnOkClicked(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                if(punchError.isWarning()){
                                    startActivity(new Intent(c, ActivityScreen.class).putExtra("EXTRA_WORKCREW_ID", workcrewId));
                                }
                            }
                        });
                        errorDialog.displayForm();
                    }else{
                        startActivity(new Intent(c, ActivityScreen.class).putExtra("EXTRA_WORKCREW_ID", workcrewId));
                    }
                }else{
                    Utils.showErrorMessage(c, getString(R.string.error), resultSuccess.getErrorMsg(), false);
                }
            }
        });

        punchWorkcrewIn.execute((Void) null);
    }


    /**
     * Menu Stuff
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true makes the inflated menu visible.
        getMenuInflater().inflate(R.menu.scan_badge_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue;
        // Each of the four punch-clock items starts a screen and consumes the click; both bulk
        // punch-in items open BulkPunchIn and differ only in EXTRA_IS_SWITCH_ACTIVITY. Any other
        // item goes to the superclass.
        switch(item.getItemId()){
            case R.id.bulk_punch_in:
                startActivity(new Intent(c, BulkPunchIn.class).putExtra("EXTRA_IS_SWITCH_ACTIVITY", false));
                retValue = true;
                break;
            case R.id.bulk_switch_activity:
                startActivity(new Intent(c, BulkPunchIn.class).putExtra("EXTRA_IS_SWITCH_ACTIVITY", true));
                retValue = true;
                break;
            case R.id.bulk_punch_out:
                startActivity(new Intent(c, BulkPunchOut.class));
                retValue = true;
                break;
            case R.id.kiosk_mode:
                startActivity(new Intent(c, KioskPunchClock.class));
                retValue = true;
                break;
            default:
                retValue = super.onOptionsItemSelected(item);
                break;
        }
        return retValue;
    }

}
