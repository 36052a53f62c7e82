package com.valsatia.fruittracker.punchclock;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.SpinnerListItem;
import com.valsatia.fruittracker.net.AsyncInterface;
import com.valsatia.fruittracker.net.NetworkResultSuccess;
import com.valsatia.fruittracker.net.NetworkTask;
import com.valsatia.fruittracker.utils.FTDateUtils;
import com.valsatia.fruittracker.utils.FarmNodeObject;
import com.valsatia.fruittracker.utils.FarmNodeSelector;
import com.valsatia.fruittracker.utils.FruitTrackerApp;
import com.valsatia.fruittracker.utils.MultiSelectSpinner;
import com.valsatia.fruittracker.utils.SearchableSpinner.SearchableSpinner;
import com.valsatia.fruittracker.utils.Utils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONObject;

public class RecordActivity extends AppCompatActivity {
    private static final String TAG = "RecordActivity";

    /**
     * So nested functions inside of the context can access the context.
     */
    private Context c = this;

    /**
     * Global App
     */
    private FruitTrackerApp app;
    /**
     * 0 means the extra was not supplied; the visibility, query and save logic all test against 0.
     */
    private int workcrewId;
    private int contactId;

    /**
     * Layout elements
     */
    private SearchableSpinner categorySpinner;
    private SearchableSpinner activitySpinner;
    private Button farmNodeSelector;
    private MultiSelectSpinner<SpinnerListItem> equipmentSelector;
    private Button saveButton;
    private Button startTime;
    private Button endTime;
    private ProgressDialog progressDialog;
    private LinearLayout useWorkScheduleLayout;
    private CheckBox useWorkSchedule;
    private Button useWorkScheduleHelp;
    /**
     * Stays false until the server reports a work schedule for this screen.
     */
    private boolean hasWorkSchedule = false;

    /**
     * Data arrays for the spinners
     */
    private ArrayList<SpinnerListItem> aCategories = new ArrayList<SpinnerListItem>();
    private ArrayList<SpinnerListItem> aActivities = new ArrayList<SpinnerListItem>();
    private ArrayList<FarmNodeObject> aFarmNodesAll = new ArrayList<FarmNodeObject>();
    private ArrayList<FarmNodeObject> aSelectedFarmNodes = new ArrayList<FarmNodeObject>();
    private ArrayList<SpinnerListItem> aEquipment = new ArrayList<SpinnerListItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.record_activity);

        /**
         * Initialize layout elements
         */
        app = ((FruitTrackerApp) getApplicationContext());
        categorySpinner = (SearchableSpinner) findViewById(R.id.categorySpinner);
        activitySpinner = (SearchableSpinner) findViewById(R.id.activitySpinner);
        farmNodeSelector = (Button) findViewById(R.id.blockSelector);
        equipmentSelector = (MultiSelectSpinner<SpinnerListItem>) findViewById(R.id.equipmentSelector);
        saveButton = (Button) findViewById(R.id.saveButton);
        startTime = (Button) findViewById(R.id.startTime);
        endTime = (Button) findViewById(R.id.endTime);
        useWorkScheduleLayout = ((LinearLayout) findViewById(R.id.useWorkScheduleLayout));
        useWorkSchedule = ((CheckBox) findViewById(R.id.useWorkSchedule));
        useWorkScheduleHelp = ((Button) findViewById(R.id.useWorkScheduleHelp));

        /**
         * Configure the searchable spinner dialogs
         */
        activitySpinner.setTitle(getString(R.string.select_an_activity));
        activitySpinner.setPositiveButton(getString(R.string.ok));
        activitySpinner.setHideBlackBar(true);
        categorySpinner.setTitle(getString(R.string.select_a_category));
        categorySpinner.setPositiveButton(getString(R.string.ok));
        categorySpinner.setHideBlackBar(true);

        /**
         * Get the the workcrew ID or contact ID from the activity
         */
        Intent intent = getIntent();
        workcrewId = intent.getIntExtra("EXTRA_WORKCREW_ID", 0);
        contactId = intent.getIntExtra("EXTRA_CONTACT_ID", 0);

        /**
         * Identify if this is a workcrew and make the work schedule section visible or not
         */
        refreshUseWorkcrewSection();

        /**
         * Make the use work schedule help button do something
         */
        useWorkScheduleHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(c)
                        .setMessage(R.string.work_schedule_help)
                        .setIcon(R.drawable.ic_info_black_48dp)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {dialog.dismiss();}
                        })
                        .show();
            }
        });

        /**
         * Default the start time to the current time
         */
        Calendar now = Calendar.getInstance();
        // The start button text is later parsed back into a timestamp, so it must keep the format
        // FTDateUtils produces.
        startTime.setText(FTDateUtils.hoursMinutesToTime(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE)));
        startTime.setOnClickListener(Utils.timePickerListener(c, startTime, false));
        endTime.setOnClickListener(Utils.timePickerListener(c, endTime, true));

        /**
         * Make a web request to obtain the record activity screen info using the task:getRecordActivityScreen
         */
        progressDialog = ProgressDialog.show(c, getString(R.string.fetching_activity_info), getString(R.string.please_wait));
        // Without a workcrew the URL ends in a bare "?" and the server decides the form from the
        // session alone.
        NetworkTask getActivityForm = new NetworkTask(c, "/croptracker/workschedule/action/getRecordActivityScreen?" + (isWorkcrew() ? "workcrew_id=" + workcrewId: ""), new AsyncInterface() {

            /**
             * This function is called first before the "loadIntoUI" function. It is script that runs on a separate thread to
             * make network requests and handle data in non-UI ways.
             * @param resultString
             * The resulting string from the server's query
             * @return result
             * A NetworkResultSuccess object. If the function failed it has error text inside of it. Will be passed to
             * loadIntoUI.
             **/
            @Override
            public NetworkResultSuccess parseResults(String resultString) {
                NetworkResultSuccess resultSuccess = new NetworkResultSuccess();

                try {
                    JSONObject resultObj = new JSONObject(resultString);
                    // If the key is absent, hasWorkSchedule stays false and the work schedule
                    // section stays hidden.
                    if (resultObj.has("hasWorkSchedule")) {
                        hasWorkSchedule = resultObj.getBoolean("hasWorkSchedule");
                    }
                    // A missing key leaves that list empty, so its spinner loads with no items.
                    if (resultObj.has("aCategories"))
                        aCategories = Utils.jsonToSpinnerListItemArray(resultObj.getJSONObject("aCategories"), true);
                    if (resultObj.has("aActivities"))
                        aActivities = Utils.jsonToSpinnerListItemArray(resultObj.getJSONObject("aActivities"), true);
                    if (resultObj.has("aEquipment"))
                        aEquipment = Utils.jsonToSpinnerListItemArray(resultObj.getJSONObject("aEquipment"), false);
                    // Farm nodes are fetched here on the background thread, keyed by the current
                    // organization ID, so the block selector has data once the form loads.
                    aFarmNodesAll = Utils.getFarmNodes(String.valueOf(app.getCurrentOrgId()));
                } catch (Exception e) {
                    app.sendErrorMessage(c, e);
                    e.printStackTrace();
                    resultSuccess.setErrorMsg(e.getMessage());
                    resultSuccess.setSuccess(false);
                }
                return resultSuccess;
            }


            /**
             * This function is sort of a callback for the asynchronous NetworkTask. When the web request has finished
             * asynchronously and parseResults has parsed the information into a NetworkResultSuccess object, it is then
             * passed to loadIntoUI for use in runOnUi thread.
             * @param resultSuccess
             * The resulting NetworkResultSuccess object which was returned from parseResults. It cointains the data and
             * error messages from the web request.
             */
            @Override
            public void loadIntoUI(NetworkResultSuccess resultSuccess) {
                // The dialog is dismissed before the success check so it closes on both paths.
                progressDialog.dismiss();

                if (resultSuccess.isSuccess()) {
                    /**
                     * Put the categories into the category spinner and the activities into the activity spinner
                     */
                    Utils.setDataInSpinner(categorySpinner, aCategories, c, null);
                    Utils.setDataInSpinner(activitySpinner, aActivities, c, null);
                    equipmentSelector.setItems(aEquipment).setItemStrings(getString(R.string.equipment), getString(R.string.equipment));
                    equipmentSelector.setThreshold(2); // So the box pops up when you type

                    /**
                     * Identify if this is a workcrew and make the work schedule section visible or not
                     */
                    refreshUseWorkcrewSection();
                } else {
                    Utils.showErrorMessage(c, "Error", "Error retrieving activity information. \nError message: " + resultSuccess.getErrorMsg(), true);
                }
            }
        });
        getActivityForm.execute();

        /**
         * The farm node selector launches the FarmNodeSelector activity
         */
        farmNodeSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty list means the load failed or the organization has no blocks; the
                // selector is not opened then.
                if (!aFarmNodesAll.isEmpty()) {
                    Intent intent = new Intent(c, FarmNodeSelector.class);
                    intent.putExtra("EXTRA_ALL_NODES", aFarmNodesAll);
                    // This request code must match the check in onActivityResult, or the selection
                    // is never read back.
                    startActivityForResult(intent, Utils.REQUEST_FARM_NODE_LIST);
                } else {
                    Utils.showErrorMessage(c, getString(R.string.no_blocks), getString(R.string.no_blocks_message), false);
                }
            }
        });

        /**
         * The save button logges the activity after validating it
         */
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isValid()) {
                    // The field is reused for the save dialog; the load dialog was already
                    // dismissed in loadIntoUI.
                    progressDialog = ProgressDialog.show(c, getString(R.string.saving_activity), getString(R.string.please_wait));

                    // Save the activity
                    NetworkTask recordActivity = new NetworkTask(c, "/croptracker/workschedule/action/recordActivity", new AsyncInterface() {

                        /**
                         * This function is called first before the "loadIntoUI" function. It is script that runs on a separate thread to
                         * make network requests and handle data in non-UI ways.
                         * @param resultString
                         *     The resulting string from the server's query
                         * @return result
                         *     A NetworkResultSuccess object. If the function failed it has error text inside of it. Will be passed to
                         *     loadIntoUI.
                         **/
                        @Override
                        public NetworkResultSuccess parseResults(String resultString) {
                            NetworkResultSuccess resultSuccess = new NetworkResultSuccess();

                            try {
                                JSONObject resultObj = new JSONObject(resultString);

                                // If the status is not "success", mark the result as failed.
                                if (!resultObj.has("status") || !resultObj.get("status").equals("success")) {
                                    resultSuccess.setErrorMsg("An unknown error occurred while saving this activity. \nDebug info: " + resultString);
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

                        /**
                         * This function is sort of a callback for the asynchronous NetworkTask. When the web request has finished
                         * asynchronously and parseResults has parsed the information into a NetworkResultSuccess object, it is then
                         * passed to loadIntoUI for use in runOnUi thread.
                         * @param resultSuccess
                         *     The resulting NetworkResultSuccess object which was returned from parseResults. It contains the data and
                         *     error messages from the web request.
                         */
                        @Override
                        public void loadIntoUI(NetworkResultSuccess resultSuccess) {
                            progressDialog.dismiss();

                            if (resultSuccess.isSuccess()) {
                                // The screen closes only after a confirmed save; on failure it
                                // stays open with the entered values so the user can retry.
                                finish();
                            } else {
                                Utils.showErrorMessage(c, "Error", resultSuccess.getErrorMsg(), false);
                            }

                        }
                    });

                    // Assemble the request bundle
                    HashMap<String, String> nameValuePairs = new HashMap<String, String>();
                    // IDs are sent only when nonzero. Both can be sent if both extras were
                    // supplied.
                    if (contactId != 0)
                        nameValuePairs.put("contact_id", String.valueOf(contactId));
                    if (workcrewId != 0)
                        nameValuePairs.put("workcrew_id", String.valueOf(workcrewId));
                    nameValuePairs.put("useWorkschedule", ((useWorkScheduleLayout.getVisibility() == View.VISIBLE && useWorkSchedule.isChecked())? "1" : "0"));
                    nameValuePairs.put("category_id", Utils.getSelectedSpinnerItemId(categorySpinner));
                    nameValuePairs.put("activity_type_id", Utils.getSelectedSpinnerItemId(activitySpinner));
                    // An empty block selection is sent as the JSON array "[]".
                    nameValuePairs.put("aFarmNodeData", (new Gson()).toJson(aSelectedFarmNodes));
                    nameValuePairs.put("equipment", (new Gson()).toJson(equipmentSelector.getSelectedItemsAsArrayList()));

                    // Convert the start time to a timestamp
                    nameValuePairs.put("start_ts", String.valueOf(FTDateUtils.stringHoursMinutesToTimestamp(startTime.getText().toString())));

                    // If there is an end time, set it
                    if (!endTime.getText().toString().equalsIgnoreCase(getString(R.string.tap_to_select)))
                        nameValuePairs.put("end_ts", String.valueOf(FTDateUtils.stringHoursMinutesToTimestamp(endTime.getText().toString())));

                    // Execute the request bundle
                    recordActivity.setNameValuePairs(nameValuePairs);
                    recordActivity.execute();
                }
             }
        });
    }

    /**
     * Make the use the workschedule section only visible if this is a workcrew, has work schedule as a task, and has
     * many farm nodes selected
     */
    private void refreshUseWorkcrewSection() {
        // All three conditions must hold; zero or one selected block hides the section. A hidden
        // checkbox still keeps its checked state, but useWorkschedule is sent as off on save
        // while the section is hidden.
        if (isWorkcrew() && hasWorkSchedule && aSelectedFarmNodes.size() > 1) {
            useWorkScheduleLayout.setVisibility(View.VISIBLE);
        } else {
            useWorkScheduleLayout.setVisibility(View.GONE);
        }
    }

    private boolean isValid() {
        boolean valid = false;

        // Checks run in order and only the first failure is shown. With more than one block
        // selected, an end time is required, because the time is prorated across blocks. An end
        // equal to the start passes; only a strictly earlier end is rejected.
        if (aSelectedFarmNodes.size() > 1 && endTime.getText().toString().equalsIgnoreCase(this.getString(R.string.tap_to_select))) {
            Utils.showErrorMessage(c, getString(R.string.error_saving_activity), getString(R.string.proration_error_message), false);
        } else if (!endTime.getText().toString().equalsIgnoreCase(this.getString(R.string.tap_to_select)) && FTDateUtils.stringHoursMinutesToTimestamp(endTime.getText().toString()) < FTDateUtils.stringHoursMinutesToTimestamp(startTime.getText().toString())) {
            Utils.showErrorMessage(c, getString(R.string.error_saving_activity), getString(R.string.end_time_before_start_time), false);
        } else if (workcrewId == 0 && contactId == 0) {
            Utils.showErrorMessage(c, getString(R.string.invalid_id), getString(R.string.invalid_id_description), true);
        } else {
            valid = true;
        }

        return valid;
    }


    /**
     * For getting the resulting data from FarmNodeSelector
     *
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled selector returns a result other than RESULT_OK, so the previous block
        // selection and button label stay as they were.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == Utils.REQUEST_FARM_NODE_LIST) {
                aSelectedFarmNodes.clear();
                // The selector returns both lists, so the next launch opens with the updated node
                // list and current selection.
                aSelectedFarmNodes = ((ArrayList<FarmNodeObject>) data.getSerializableExtra("EXTRA_SELECTED_NODES"));
                aFarmNodesAll = ((ArrayList<FarmNodeObject>) data.getSerializableExtra("EXTRA_ALL_NODES"));
                // The label shows the count, e.g. "3 selected" after three blocks are picked.
                farmNodeSelector.setText(getString(R.string.tap_to_select_blocks_x_selected, aSelectedFarmNodes.size()));

                /**
                 * Refresh the work schedule section depending on if the block is > 1 selected
                 */
                refreshUseWorkcrewSection();
            }
        }
    }

    public boolean isWorkcrew() {
        // Workcrew mode needs a nonzero workcrew ID and a zero contact ID. If both IDs are given,
        // the screen is treated as a contact, so the workcrew_id query parameter and the work
        // schedule section are left out.
        return workcrewId != 0 && contactId == 0;
    }
}
