/*
 * Collects a lunch start time and a duration in a dialog and sends them to the server as a lunch
 * record for the ActivityScreen that opened it. The save button is wired in onShow, after the
 * dialog exists. A click validates the duration, posts the request, and closes the dialog only
 * when the server accepts the record; on failure the dialog stays open and shows an error. The
 * record goes to a workcrew or to a single contact depending on the screen's isWorkcrew, and that
 * screen is refreshed after every reply.
 */
package com.valsatia.fruittracker.punchclock;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.net.AsyncInterface;
import com.valsatia.fruittracker.net.NetworkResultSuccess;
import com.valsatia.fruittracker.net.NetworkTask;
import com.valsatia.fruittracker.utils.FTDateUtils;
import com.valsatia.fruittracker.utils.FruitTrackerApp;
import com.valsatia.fruittracker.utils.Utils;

import org.json.JSONObject;

public class LunchDialog {

    private FruitTrackerApp app;
    private Context c;

    /**
     * Views from the record_lunch layout. They are reassigned on every showDialog call and read by
     * the save handler and by isValid.
     */
    private Button lunchStartTimeButton;
    private EditText lunchDuration;
    private ProgressDialog progressDialog;

    public LunchDialog(Context c)
    {
        this.c=c;
        app = (FruitTrackerApp)c.getApplicationContext();

    }

    public void showDialog()
    {
        View promptsView = LayoutInflater.from(c).inflate(R.layout.record_lunch, null);

        final AlertDialog d = new AlertDialog.Builder(c)
                .setView(promptsView)
                .setTitle(R.string.record_lunch)
                .setPositiveButton(R.string.save, null)
                .setNegativeButton(android.R.string.cancel, null)
                .create();

        lunchStartTimeButton = (Button)promptsView.findViewById(R.id.lunchStartTime);
        lunchDuration = (EditText)promptsView.findViewById(R.id.lunchDuration);

        // The save handler parses this button's text as the start time, so the picker listener is
        // given the button itself.
        lunchStartTimeButton.setOnClickListener(Utils.timePickerListener(c, lunchStartTimeButton, false));

        // Keeps the keyboard hidden when the dialog opens, even though the dialog contains a text
        // field.
        d.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        d.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {

                // The dialog's buttons exist only once it is shown, which is why they are fetched
                // here rather than after create().
                Button b = d.getButton(AlertDialog.BUTTON_POSITIVE);
                Button negative = d.getButton(AlertDialog.BUTTON_NEGATIVE);

                // replace the default click handling so the dialog stays open until the lunch is recorded
                b.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        if(isValid()) {

                            long lunchStartTs = FTDateUtils.stringHoursMinutesToTimestamp(lunchStartTimeButton.getText().toString());
                            // The duration is parsed as a double and sent as is, so "30" or "22.5"
                            // are both accepted; isValid has already checked that it parses.
                            double durationMins = Double.parseDouble(lunchDuration.getText().toString());

                            // Submission happens only from an ActivityScreen, whose workcrewId or
                            // contactId targets the record. From any other Context a valid click
                            // does nothing.
                            if(LunchDialog.this.c instanceof ActivityScreen) {
                                final ActivityScreen a = (ActivityScreen) LunchDialog.this.c;
                                // Stored in a field so that loadIntoUI can dismiss it.
                                progressDialog = ProgressDialog.show(LunchDialog.this.c, LunchDialog.this.c.getString(R.string.recording_lunch), LunchDialog.this.c.getString(R.string.please_wait));

                                final NetworkTask recordLunch = new NetworkTask(LunchDialog.this.c,
                                        "/croptracker/workschedule/action/recordLunch?start_ts=" + lunchStartTs + "&duration=" + durationMins + (a.isWorkcrew() ? "&workcrew_id=" + a.workcrewId : "&contact_id=" + a.contactId),
                                        new AsyncInterface() {
                                            @Override
                                            public NetworkResultSuccess parseResults(String resultString) {
                                                NetworkResultSuccess resultSuccess = new NetworkResultSuccess();
                                                try {
                                                    JSONObject resultObj = new JSONObject(resultString);

                                                    // A missing status means an unexpected reply,
                                                    // reported with the raw text appended. A status of
                                                    // "error" uses the server's message, and any other
                                                    // status counts as saved.
                                                    if (!resultObj.has("status")) {
                                                        resultSuccess.setSuccess(false);
                                                        resultSuccess.setErrorMsg("An unknown error occured while attempting to record lunch. \n\nDebug Info: " + resultString);
                                                    } else if (resultObj.getString("status").equals("error")) {
                                                        resultSuccess.setErrorMsg(resultObj.getString("message"));
                                                        resultSuccess.setSuccess(false);
                                                    }
                                                } catch (Exception e) {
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

                                                // The screen is refreshed whether or not the save
                                                // worked, before the outcome is shown.
                                                if (LunchDialog.this.c instanceof ActivityScreen) {
                                                    ((ActivityScreen) LunchDialog.this.c).refresh();
                                                }

                                                if (resultSuccess.isSuccess()) {
                                                    Toast.makeText(LunchDialog.this.c, R.string.lunch_recorded_successfully, Toast.LENGTH_LONG).show();
                                                    // Only success closes the lunch dialog; on error it
                                                    // stays open so the entries can be corrected and
                                                    // saved again.
                                                    d.dismiss();
                                                } else {
                                                    Utils.showErrorMessage(LunchDialog.this.c, LunchDialog.this.c.getString(R.string.error_recording_lunch), resultSuccess.getErrorMsg(), false);
                                                }
                                            }
                                        });
                                recordLunch.execute((Void) null);
                            }
                        }

                    }
                });

                // Cancel is rebound as well, so it closes the dialog explicitly.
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

    /**
     * Checks only the duration, which must parse as a number: "45" passes, while "" or "abc" fails
     * and shows an error. The start time is not checked here.
     */
    private boolean isValid() {
        boolean errors = false;

        try
        {
            Double.parseDouble(lunchDuration.getText().toString());
        }

        catch(Exception e)
        {
            Utils.showErrorMessage(c, c.getString(R.string.invalid_duration), c.getString(R.string.duration_error_message), false);
            errors = true;
        }

        return (!errors);
    }
}
