/*
 * Loads one scheduled activity from the server, lets the user change its category, activity type,
 * block, equipment and start and end times, and posts the edited record back. onCreate wires the
 * views and starts a fetch. That fetch's parseResults fills the option lists and activitySchedule,
 * and its loadIntoUI puts them into the widgets. The block button opens FarmNodeSingleSelector,
 * and its choice comes back through onActivityResult to setSelectedFarmNode. Save runs isValid,
 * writes the current choices into the same activitySchedule object the fetch stored, sends it with
 * the selected equipment, and closes the screen on success.
 */
package com.valsatia.fruittracker.punchclock;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.SpinnerListItem;
import com.valsatia.fruittracker.net.AsyncInterface;
import com.valsatia.fruittracker.net.NetworkResultSuccess;
import com.valsatia.fruittracker.net.NetworkTask;
import com.valsatia.fruittracker.utils.FTDateUtils;
import com.valsatia.fruittracker.utils.FarmNodeObject;
import com.valsatia.fruittracker.utils.FarmNodeSingleSelector;
import com.valsatia.fruittracker.utils.FruitTrackerApp;
import com.valsatia.fruittracker.utils.MultiSelectSpinner;
import com.valsatia.fruittracker.utils.SearchableSpinner.SearchableSpinner;
import com.valsatia.fruittracker.utils.Utils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class EditActivity extends AppCompatActivity {

    /**
     * Holds the activity as a Context so the anonymous listeners and callbacks below can pass it
     * where `this` would mean the listener itself.
     */
    private Context c = this;
    private static final String TAG = "EditActivity";
    private FruitTrackerApp app;
    private ArrayList<SpinnerListItem> aCategories = new ArrayList<>();
    private ArrayList<SpinnerListItem> aActivities = new ArrayList<>();
    private ArrayList<FarmNodeObject> aFarmNodes = new ArrayList<>();
    private ArrayList<SpinnerListItem> aEquipment = new ArrayList<>();
    private SearchableSpinner categorySpinner;
    private SearchableSpinner activitySpinner;
    private Button farmNodeSelector;
    private MultiSelectSpinner<SpinnerListItem> equipmentSelector;
    private Button startTime;
    private Button endTime;
    private Button saveButton;
    /**
     * Null means no block is chosen, and save then sends a null farm_node_id.
     */
    private FarmNodeObject selectedFarmNode;
    /**
     * Set in the fetch's parseResults and read in loadIntoUI; save overwrites the edited keys in
     * this same object and sends all of it back, so keys this screen never touches go back as they
     * were received.
     */
    private JSONObject activitySchedule;
    /**
     * Shared by the fetch and the save; each callback dismisses the dialog that was showing when
     * its request began.
     */
    private ProgressDialog progressDialog;
    private String activityScheduleId;
    /**
     * Both ids fall back to 0 when the extra is absent; isWorkcrew uses these zeros to choose
     * which id goes into the fetch URL.
     */
    private int workcrewId;
    private int contactId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_activity);

        app = (FruitTrackerApp) getApplicationContext();
        activityScheduleId = getIntent().getStringExtra("com.valsatia.fruittracker.EXTRA_ACTIVITY_ID");
        categorySpinner = (SearchableSpinner) findViewById(R.id.categorySpinner);
        activitySpinner = (SearchableSpinner) findViewById(R.id.activitySpinner);
        farmNodeSelector = (Button) findViewById(R.id.blockSelector);
        equipmentSelector = (MultiSelectSpinner) findViewById(R.id.equipmentSelector);
        saveButton = (Button) findViewById(R.id.saveButton);
        startTime = (Button) findViewById(R.id.startTime);
        endTime = (Button) findViewById(R.id.endTime);

        Intent intent = getIntent();
        workcrewId = intent.getIntExtra("EXTRA_WORKCREW_ID", 0);
        contactId = intent.getIntExtra("EXTRA_CONTACT_ID", 0);
        activitySpinner.setTitle(getString(R.string.select_an_activity));
        activitySpinner.setPositiveButton(getString(R.string.ok));
        activitySpinner.setHideBlackBar(true);
        categorySpinner.setTitle(getString(R.string.select_a_category));
        categorySpinner.setPositiveButton(getString(R.string.ok));
        categorySpinner.setHideBlackBar(true);
        Calendar now = Calendar.getInstance();
        int currentHour = now.get(Calendar.HOUR_OF_DAY);
        int currentMinute = now.get(Calendar.MINUTE);
        // Start time defaults to the current clock time until a stored start_ts replaces it. End
        // time keeps its layout text, which isValid and save compare with tap_to_select to mean no
        // end time.
        startTime.setText(FTDateUtils.hoursMinutesToTime(currentHour, currentMinute));
        startTime.setOnClickListener(Utils.timePickerListener(c, startTime, false));
        endTime.setOnClickListener(Utils.timePickerListener(c, endTime, true));

        progressDialog = ProgressDialog.show(c, getString(R.string.fetching_activity_info), getString(R.string.please_wait));
        // The query picks one id. For example, activityScheduleId "42", workcrewId 7 and contactId
        // 0 give "?activityScheduleId=42&workcrew_id=7", but if both ids are nonzero the
        // contact_id branch is used.
        NetworkTask getActivityForm = new NetworkTask(c, "/croptracker/workschedule/action/getEditActivityScreen?activityScheduleId=" + activityScheduleId + (isWorkcrew() ? "&workcrew_id=" + workcrewId : "&contact_id=" + contactId), new AsyncInterface() {
            @Override
            public NetworkResultSuccess parseResults(String resultString) {
                NetworkResultSuccess resultSuccess = new NetworkResultSuccess();
                try {
                    JSONObject resultObj = new JSONObject(resultString);
                    // The three option lists are optional in the response, and a missing key
                    // leaves that list empty.
                    if (resultObj.has("aCategories")) {
                        aCategories = Utils.jsonToSpinnerListItemArray(resultObj.getJSONObject("aCategories"), true);
                    }
                    if (resultObj.has("aActivities")) {
                        aActivities = Utils.jsonToSpinnerListItemArray(resultObj.getJSONObject("aActivities"), true);
                    }
                    if (resultObj.has("aEquipment")) {
                        aEquipment = Utils.jsonToSpinnerListItemArray(resultObj.getJSONObject("aEquipment"), false);
                    }
                    // Blocks are loaded through Utils for the current organisation id, not from
                    // this response.
                    aFarmNodes = Utils.getFarmNodes(String.valueOf(app.getCurrentOrgId()));
                    // getJSONObject throws when activitySchedule is absent, so a response without
                    // it lands in the catch and is marked unsuccessful.
                    activitySchedule = resultObj.getJSONObject("activitySchedule");
                } catch (Exception e) {
                    app.sendErrorMessage(c, e);
                    e.printStackTrace();
                    resultSuccess.setErrorMsg(e.getMessage());
                    resultSuccess.setSuccess(false);
                }
                // Only the catch marks the result as failed; otherwise the object is returned as
                // it was created.
                return resultSuccess;
            }

            @Override
            public void loadIntoUI(NetworkResultSuccess resultSuccess) {
                // Dismissed before branching so the dialog closes on both success and failure.
                progressDialog.dismiss();
                if (resultSuccess.isSuccess()) {
                    try {
                        // Each spinner is preselected with the stored id as a string, or with null
                        // when the record lacks that key.
                        Utils.setDataInSpinner(categorySpinner, aCategories, c, (activitySchedule == null || !activitySchedule.has("category_id")) ? null : activitySchedule.getString("category_id"));
                        Utils.setDataInSpinner(activitySpinner, aActivities, c, (activitySchedule == null || !activitySchedule.has("activity_type_id")) ? null : activitySchedule.getString("activity_type_id"));
                        equipmentSelector.setItems(aEquipment).
                                setItemStrings(getString(R.string.equipment), getString(R.string.equipment));
                        equipmentSelector.setThreshold(2);

                        if (activitySchedule != null && activitySchedule.has("aEquipment")) {
                            try {
                                ArrayList<SpinnerListItem> equipment = new ArrayList<>();
                                // Each element must carry equipment_id and equipment_name. If one
                                // is missing, the inner catch skips setSelection, so no equipment
                                // is preselected, but the block and times are still loaded.
                                JSONArray selected_equipment = activitySchedule.getJSONArray("aEquipment");
                                for (int i = 0; i < selected_equipment.length(); i++) {
                                    JSONObject eq = selected_equipment.getJSONObject(i);
                                    String equipmentId = eq.getString("equipment_id");
                                    String equipmentName = eq.getString("equipment_name");
                                    String quantity = eq.getString("quantity");

                                    equipment.add(new SpinnerListItem(equipmentId, equipmentName));
                                }
                                equipmentSelector.setSelection(equipment);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        if (activitySchedule != null && activitySchedule.has("farm_node_id")) {
                            for (FarmNodeObject node : aFarmNodes) {
                                // Ids are compared as strings and the first matching node wins;
                                // with no match, selectedFarmNode stays null and the button text
                                // is unchanged.
                                if (node.getFarmNodeId().equals(activitySchedule.getString("farm_node_id"))) {
                                    setSelectedFarmNode(node);
                                    break;
                                }
                            }
                        }

                        // Stored timestamps replace the current-time default set in onCreate.
                        if (activitySchedule != null && activitySchedule.has("start_ts")) {
                            startTime.setText(FTDateUtils.timestampToTimepickerFormat(activitySchedule.getLong("start_ts")));
                        }
                        if (activitySchedule != null && activitySchedule.has("end_ts")) {
                            endTime.setText(FTDateUtils.timestampToTimepickerFormat(activitySchedule.getLong("end_ts")));
                        }

                    } catch (Exception e) {
                        app.sendErrorMessage(c, e);
                        e.printStackTrace();
                    }
                } else {
                    Utils.showErrorMessage(c, getString(R.string.error), getString(R.string.error_retrieving_activity_info, resultSuccess.getErrorMsg()), true);
                }
            }
        });
        getActivityForm.execute((Void) null);
        farmNodeSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is empty until the fetch finishes, or if the organisation has no
                // blocks; in that case a message is shown instead of the picker.
                if (!aFarmNodes.isEmpty()) {
                    Intent intent = new Intent(c, FarmNodeSingleSelector.class);
                    intent.putExtra("EXTRA_ALL_NODES", aFarmNodes);
                    // REQUEST_FARM_NODE_LIST must match the case in onActivityResult.
                    startActivityForResult(intent, Utils.REQUEST_FARM_NODE_LIST);
                } else {
                    Utils.showErrorMessage(c, getString(R.string.no_blocks), getString(R.string.no_blocks_message), false);
                }
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isValid()) {
                    // Replaces the reference to the fetch dialog, which loadIntoUI has already
                    // dismissed.
                    progressDialog = ProgressDialog.show(c, "Saving activity...", "Please wait...");
                    NetworkTask recordActivity = new NetworkTask(c, "/croptracker/workschedule/action/updateActivity", new AsyncInterface() {

                        @Override
                        public NetworkResultSuccess parseResults(String resultString) {
                            NetworkResultSuccess resultSuccess = new NetworkResultSuccess();
                            try {
                                JSONObject resultObj = new JSONObject(resultString);
                                // Only a status equal to the string "success" counts; a missing or
                                // different status keeps the raw response in the message to help
                                // diagnosis.
                                if (!resultObj.has("status") || !resultObj.get("status").equals("success")) {
                                    resultSuccess.setErrorMsg("An unknown error occurred while updating this activity. \nDebug info: " + resultString);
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
                            if (resultSuccess.isSuccess()) {
                                // Closing the screen on success returns the user to the screen
                                // that opened it.
                                finish();
                            } else {
                                Utils.showErrorMessage(c, "Error", resultSuccess.getErrorMsg(), false);
                            }
                        }
                    });
                    try {
                        // If any of these puts throws, the error is reported and the request is
                        // still sent with whichever keys were written before it.
                        activitySchedule.put("category_id", Utils.getSelectedSpinnerItemId(categorySpinner));
                        activitySchedule.put("activity_type_id", Utils.getSelectedSpinnerItemId(activitySpinner));
                        activitySchedule.put("farm_node_id", selectedFarmNode == null ? null : selectedFarmNode.getFarmNodeId());
                        activitySchedule.put("start_ts", FTDateUtils.stringHoursMinutesToTimestamp(startTime.getText().toString()));
                        // When the end time still shows the placeholder, end_ts is sent as the
                        // literal string "null" rather than a timestamp.
                        if (endTime.getText().toString().equalsIgnoreCase(getString(R.string.tap_to_select))) {
                            activitySchedule.put("end_ts", "null");
                        } else {
                            activitySchedule.put("end_ts", FTDateUtils.stringHoursMinutesToTimestamp(endTime.getText().toString()));
                        }
                    } catch (Exception e) {
                        app.sendErrorMessage(c, e);
                        e.printStackTrace();
                    }
                    HashMap<String, String> nameValuePairs = new HashMap<>();
                    // Equipment travels as a separate Gson-serialized parameter next to the
                    // activitySchedule JSON.
                    nameValuePairs.put("equipment", new Gson().toJson(equipmentSelector.getSelectedItemsAsArrayList()));
                    nameValuePairs.put("activitySchedule", activitySchedule.toString());
                    recordActivity.setNameValuePairs(nameValuePairs);
                    recordActivity.execute((Void) null);
                }
            }
        });
    }

    /**
     * Passes when no end time is picked, or when the end is at or after the start. For example,
     * start 08:00 with end 07:30 fails and shows an error dialog, while 08:00 to 08:00 passes.
     */
    private boolean isValid() {
        boolean isValid = true;
        if (endTime.getText().toString().equalsIgnoreCase(getString(R.string.tap_to_select)) || FTDateUtils.stringHoursMinutesToTimestamp(endTime.getText().toString()) >= FTDateUtils.stringHoursMinutesToTimestamp(startTime.getText().toString())) {
        } else {
            Utils.showErrorMessage(c, getString(R.string.error_saving_activity), getString(R.string.error_saving_activity_message), false);
            isValid = false;
        }
        return isValid;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or non-OK results are ignored, so the previously selected block stays.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case Utils.REQUEST_FARM_NODE_LIST:
                    //SINGLE FARM NODE SELECTOR
                    setSelectedFarmNode((FarmNodeObject) data.getSerializableExtra("EXTRA_SELECTED_NODES"));
                    break;
            }
        }
    }

    /**
     * Null restores the prompt text; otherwise the button shows the node name followed by the
     * "selected" string.
     */
    private void setSelectedFarmNode(FarmNodeObject selectedFarmNode) {
        this.selectedFarmNode = selectedFarmNode;
        farmNodeSelector.setText(selectedFarmNode == null ? getString(R.string.tap_to_select_a_block) : selectedFarmNode.getFarmNodeName() + " " + getString(R.string.selected));
    }

    /**
     * A workcrew edit needs a nonzero workcrewId and a zero contactId; any nonzero contactId makes
     * this a contact edit.
     */
    public boolean isWorkcrew() {
        return workcrewId != 0 && contactId == 0;
    }

}
