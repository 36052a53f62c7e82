/*
 * A dialog that moves the contact shown on an ActivityScreen to another work crew at a chosen time
 * of day. showDialog fills the crew spinner with the current crew preselected and sets the time
 * button to now. On Save it converts the time to a timestamp and sends the switch to the server.
 * The Context passed in must be an ActivityScreen, because Save reads its contactId and every
 * reply calls its refresh, and the dialog closes only when the switch succeeds.
 */
package com.valsatia.fruittracker.punchclock;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.SpinnerListItem;
import com.valsatia.fruittracker.net.AsyncInterface;
import com.valsatia.fruittracker.net.NetworkResultSuccess;
import com.valsatia.fruittracker.net.NetworkTask;
import com.valsatia.fruittracker.utils.FTDateUtils;
import com.valsatia.fruittracker.utils.FruitTrackerApp;
import com.valsatia.fruittracker.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

public class SwitchWorkcrewDialog {
    private Context c;
    private Spinner workcrewSpinner;
    private Button switchTime;
    private ProgressDialog progressDialog;
    private FruitTrackerApp app;


    /**
     * The application object is taken from the context and used only to report parse errors.
     */
    public SwitchWorkcrewDialog(Context c){
        this.c = c;
        app = (FruitTrackerApp) c.getApplicationContext();
    }

    /**
     * workcrews fills the spinner, and employeeCurrentWorkcrewId picks its first selection through
     * Utils.setDataInSpinner.
     */
    public void showDialog(final ArrayList<SpinnerListItem> workcrews, String employeeCurrentWorkcrewId){
        View promptsView = LayoutInflater.from(c).inflate(R.layout.switch_workcrew, null);

        // Both buttons get null listeners here and real ones in onShow; a listener set on the
        // Button itself replaces the default handling, so Save does not close the dialog on its
        // own and it can stay open after a failed switch.
        final AlertDialog d = new AlertDialog.Builder(c).setView(promptsView).setTitle(R.string.switch_workcrew)
                .setPositiveButton(R.string.save, null)
                .setNegativeButton(android.R.string.cancel, null).create();

        workcrewSpinner = (Spinner) promptsView.findViewById(R.id.workcrewSpinner);
        switchTime = (Button) promptsView.findViewById(R.id.switchTime);
        switchTime.setOnClickListener(Utils.timePickerListener(c, switchTime, false));

        // The time starts at the current hour and minute, e.g. at 14:05 it passes 14 and 5 to
        // hoursMinutesToTime.
        Calendar now = Calendar.getInstance();
        switchTime.setText(FTDateUtils.hoursMinutesToTime(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE)));

        Utils.setDataInSpinner(workcrewSpinner, workcrews, c, employeeCurrentWorkcrewId);

        d.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // getButton only returns the buttons once the dialog is showing, which is why the
                // listeners are attached here and not before show().
                Button positive = d.getButton(AlertDialog.BUTTON_POSITIVE);
                Button negative = d.getButton(AlertDialog.BUTTON_NEGATIVE);

                positive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The time is read back from the button's text, so whatever the time
                        // picker last wrote there is what gets sent.
                        long switchTs = FTDateUtils.stringHoursMinutesToTimestamp(switchTime.getText().toString());
                        // This cast needs c to be an ActivityScreen; any other Context throws
                        // ClassCastException when Save is pressed.
                        int contactId = ((ActivityScreen)c).contactId;
                        // The id of the selected spinner item, as a string.
                        String workcrewId = Utils.getSelectedSpinnerItemId(workcrewSpinner);

                        progressDialog = ProgressDialog.show(c, c.getString(R.string.switching_workcrews), c.getString(R.string.please_wait));

                        NetworkTask switchWorkcrews = new NetworkTask(c, "/croptracker/workschedule/action/switchWorkcrews?switch_ts=" + switchTs + "&contact_id=" + contactId + "&workcrew_id=" + workcrewId, new AsyncInterface() {
                            @Override
                            public NetworkResultSuccess parseResults(String resultString) {
                                NetworkResultSuccess resultSuccess = new NetworkResultSuccess();
                                try{
                                    JSONObject resultObj = new JSONObject(resultString);

                                    // A reply with no status fails with the raw reply appended;
                                    // status "error" fails with the server's message; any other
                                    // status counts as success.
                                    if(!resultObj.has("status")){
                                        resultSuccess.setSuccess(false);
                                        resultSuccess.setErrorMsg("An unknown error occured while attempting to switch workcrews. \n\nDebug Info: " + resultString);
                                    }else if(resultObj.getString("status").equals("error")){
                                        resultSuccess.setErrorMsg(resultObj.getString("message"));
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
                                // refresh is called after every reply, successful or not.
                                if(c instanceof ActivityScreen){
                                    ((ActivityScreen)c).refresh();
                                }
                                // Only success closes the switch dialog; on failure it stays open
                                // behind the error dialog so Save can be pressed again.
                                if(resultSuccess.isSuccess()){
                                    Toast.makeText(c, R.string.workcrews_switched_successfully, Toast.LENGTH_LONG).show();
                                    d.dismiss();
                                }else{
                                    Utils.showErrorMessage(c, c.getString(R.string.error_switching_workcrews), resultSuccess.getErrorMsg(), false);
                                }
                            }
                        });

                        switchWorkcrews.execute((Void) null);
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
