/*
 * Edits or creates a production practice event. A header holds the start and end date buttons, a
 * block selector and an add-activity button, and it sits above a list that mixes work crew header
 * rows with activity schedule rows. onCreate builds the views and the adapter, sets the listeners,
 * then fetches the form data. Its parse step fills the dropdown lists, the event and all farm
 * nodes, and its UI step copies the event's dates, schedules and selected blocks into the views.
 * Block selection goes out to FarmNodeSelector and comes back through onActivityResult, which
 * replaces both node lists. Saving first checks each crew's total minutes against its maximum,
 * then posts the dates, the selected node ids and the crew and activity rows as JSON, and closes
 * the screen on success.
 */
package com.valsatia.fruittracker.productionpractice;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.SpinnerListItem;
import com.valsatia.fruittracker.net.AsyncInterface;
import com.valsatia.fruittracker.net.NetworkResultSuccess;
import com.valsatia.fruittracker.net.NetworkTask;
import com.valsatia.fruittracker.utils.FarmNodeObject;
import com.valsatia.fruittracker.utils.FarmNodeSelector;
import com.valsatia.fruittracker.utils.FruitTrackerApp;
import com.valsatia.fruittracker.utils.Utils;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProdPracEventEdit extends AppCompatActivity {

    //Activity Global Vars
    private ProgressDialog progressDialog;
    /**
     * Kept so the anonymous listeners and network callbacks below can pass the activity as a
     * Context, where this would refer to the inner object.
     */
    private Context c = this;
    /**
     * Null or empty for a new event; it also decides between the update and insert save calls.
     */
    private String eventId;
    private FruitTrackerApp app;
    //UI Fields
    private ListView mActivityList;
    private Button mStartDatePicker;
    private Button mEndDatePicker;
    private Button mFarmNodeSelector;
    private Button mSaveProdPrac;
    private Button mCancelActivity;
    private Button mAddActivity;
    private View mHeader;
    //Data
    private ArrayList<ActivityObject> aActivitySchedules = new ArrayList<ActivityObject>();
    /**
     * Every farm node of the current org, filled during the form fetch and replaced when the
     * selector returns; the block button only opens the selector when this list is non-empty.
     */
    private ArrayList<FarmNodeObject> aFarmNodesAll = new ArrayList<FarmNodeObject>();
    /**
     * Blocks chosen for this event; they are saved as farm_node_id entries, and at least one is
     * required before an activity can be added.
     */
    private ArrayList<FarmNodeObject> aSelectedFarmNodes = new ArrayList<FarmNodeObject>();
    private ArrayList<SpinnerListItem> aProdPracSelects = new ArrayList<SpinnerListItem>();
    private ArrayList<SpinnerListItem> aWorkcrewSelects = new ArrayList<SpinnerListItem>();
    private ArrayList<SpinnerListItem> aCategorySelects = new ArrayList<SpinnerListItem>();
    private ArrayList<SpinnerListItem> aEquipmenSelects = new ArrayList<SpinnerListItem>();
    /**
     * Activity choices built by Utils.jsonToNestedSpinnerItems from the activities object, using
     * its activity_type_id and label fields.
     */
    private HashMap<String, ArrayList<SpinnerListItem>> aActivitieSelects = new HashMap<String, ArrayList<SpinnerListItem>>();
    /**
     * Starts empty so the has() checks in loadIntoUI skip every field when the response carried no
     * event.
     */
    private JSONObject event = new JSONObject();
    private ActivityArrayAdapter activityAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prod_prac_edit);
        app = (FruitTrackerApp) getApplicationContext();
        eventId = getIntent().getStringExtra("EXTRA_PROD_PRAC_EVENT_ID");

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(TextUtils.isEmpty(eventId) ? "New Production Practice" : "Edit Production Practice");
        }

        //ProdPracEventObject eventId will be empty if being started under "new" context.
        LayoutInflater inflater = getLayoutInflater();
        // Inflated without a parent because it is attached through addHeaderView, so the header
        // scrolls with the list rows.
        mHeader = inflater.inflate(R.layout.prod_prac_header, null, false);

        //Assign references to UI before setting on click handlers.
        mStartDatePicker = ((Button) mHeader.findViewById(R.id.PPStartDate));
        mEndDatePicker = ((Button) mHeader.findViewById(R.id.PPEndDate));
        mFarmNodeSelector = ((Button) mHeader.findViewById(R.id.loadFarmNodeList));
        mSaveProdPrac = (Button) findViewById(R.id.activitySaveButton);
        mCancelActivity = (Button) findViewById(R.id.activityCancelButton);
        mAddActivity = (Button) mHeader.findViewById(R.id.addActivityButton);
        mActivityList = (ListView) findViewById(R.id.activityList);

        //Setup the activity array adapter
        activityAdapter = new ActivityArrayAdapter(c, R.layout.activity_list_cell_layout, aActivitySchedules,
                mStartDatePicker, mEndDatePicker, eventId, app);

        mActivityList.setAdapter(activityAdapter);
        mActivityList.addHeaderView(mHeader);

        //Now set listeners. Some of these need the instance of the adapter plus other fields to exist so they can
        //be validated against updated values on changes

        //On Click listeners
        mStartDatePicker.setOnClickListener(Utils.dateTimePickerListener(c, mStartDatePicker));
        // Any text change tells the adapter to recheck the schedule against the new range,
        // including the default dates set below and the dates loaded from the event.
        mStartDatePicker.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                activityAdapter.notifyNewDatesSet();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });
        mEndDatePicker.setOnClickListener(Utils.dateTimePickerListener(c, mEndDatePicker));
        mEndDatePicker.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                activityAdapter.notifyNewDatesSet();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });


        //Set scheduled start and end just to what the user is likely to want (until actually loaded with event data)
        mStartDatePicker.setText(
                new SimpleDateFormat("dd-MMM-yyyy HH:mm").format(Calendar.getInstance().getTime()));
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, 1);
        mEndDatePicker.setText(
                new SimpleDateFormat("dd-MMM-yyyy HH:mm").format(cal.getTime()));

        setClickHandlers();

        //Fill out static fields within the activity schedule add/edit form (dropdowns etc)
        progressDialog = ProgressDialog.show(c, "Loading production practice data...", "Please wait...", true);

        // For a new event eventId is null, and string concatenation then sends the literal text
        // null as the eventId parameter.
        NetworkTask getProdPracForm = new NetworkTask(c, "/croptracker/productionpractice/action/getProdPracForm?eventId=" + eventId, new AsyncInterface() {

            //Parse network results into local objects
            @Override
            public NetworkResultSuccess parseResults(String resultString) {
                // Only the catch path below marks this as failed; a response missing any key just
                // leaves that field at its current value.
                NetworkResultSuccess resultSuccess = new NetworkResultSuccess();

                try {
                    JSONObject resultObj = new JSONObject(resultString);

                    //Prodprac selects
                    if (resultObj.has("prod_prac_types")) {
                        aProdPracSelects = Utils.jsonToSpinnerListItemArray(resultObj.getJSONObject("prod_prac_types"), false);
                    }

                    //Activity selects
                    if (resultObj.has("activities")) {
                        aActivitieSelects = Utils.jsonToNestedSpinnerItems(resultObj.getJSONObject("activities"), "activity_type_id", "label");
                    }

                    //Category selects
                    if (resultObj.has("categories")) {
                        // Categories are the only list built with true as the second argument to
                        // Utils.jsonToSpinnerListItemArray.
                        aCategorySelects = Utils.jsonToSpinnerListItemArray(resultObj.getJSONObject("categories"), true);
                    }

                    //Workcrew selects
                    if (resultObj.has("workcrews")) {
                        aWorkcrewSelects = Utils.jsonToSpinnerListItemArray(resultObj.getJSONObject("workcrews"), false);
                    }

                    //Equipment selects
                    if (resultObj.has("equipment")) {
                        aEquipmenSelects = Utils.jsonToSpinnerListItemArray(resultObj.getJSONObject("equipment"), false);
                    }

                    //Production practice event
                    if (resultObj.has("event")) {
                        event = resultObj.getJSONObject("event");
                    }

                    //Get every farm node within current org
                    aFarmNodesAll = Utils.getFarmNodes(String.valueOf(app.getCurrentOrgId()));

                } catch (Exception e) {
                    app.sendErrorMessage(c, e);
                    e.printStackTrace();
                    resultSuccess.setErrorMsg(e.getMessage());
                    resultSuccess.setSuccess(false);
                }
                return resultSuccess;
            }

            //Dismiss progress dialog and load results into corresponding UI fields
            @Override
            public void loadIntoUI(NetworkResultSuccess resultSuccess) {
                // Reads the fields that parseResults filled in; setting the date text here fires
                // the adapter's date check again.
                if (resultSuccess.isSuccess()) {
                    try {
                        if (event.has("start_date")) {
                            mStartDatePicker.setText(event.getString("start_date"));
                        }
                        if (event.has("end_date")) {
                            mEndDatePicker.setText(event.getString("end_date"));
                        }
                        // In the event, aActivitySchedules is an object keyed by work crew id.
                        // Each crew adds one header row holding its id, name, max_duration and
                        // use_payroll, then one activity row per schedule, so the rows stay
                        // grouped by crew.
                        if (event.has("aActivitySchedules")) {

                            JSONObject crewList = event.getJSONObject("aActivitySchedules");

                            Iterator<?> crewIds = crewList.keys();

                            //Iterate over all workcrew ids
                            while (crewIds.hasNext()) {
                                String currentWorkcrewId = (String) crewIds.next();
                                JSONObject currentCrew = crewList.getJSONObject(currentWorkcrewId);

                                aActivitySchedules.add(new ActivityObject(currentCrew.getString("workcrew_id"),
                                        currentCrew.getString("workcrew_name"), currentCrew.getInt("max_duration"),
                                        currentCrew.getBoolean("use_payroll"), "workcrew_header"));

                                JSONArray schedules = currentCrew.getJSONArray("schedules");

                                for (int i = 0; i < schedules.length(); i++) {
                                    JSONObject aActivtySchedule = schedules.getJSONObject(i);
                                    // Gson maps the schedule's fields onto ActivityObject. The
                                    // type is then forced to activity, and equipment is set
                                    // separately from the raw JSON array.
                                    ActivityObject activitySchedule = new Gson().fromJson(aActivtySchedule.toString(), ActivityObject.class);
                                    activitySchedule.setType("activity");
                                    //There may be equipment inside this activity
                                    if (aActivtySchedule.has("aEquipment")) {
                                        JSONArray aEquipment = aActivtySchedule.getJSONArray("aEquipment");
                                        activitySchedule.setEquipment(aEquipment);
                                    }
                                    aActivitySchedules.add(activitySchedule);
                                }

                            }
                        }
                        // Selected ids are compared as strings, so a numeric 12 in the array
                        // matches a node id of "12". Each matched node is flagged in the full list
                        // that the selector receives and is also added to the selected list.
                        if (event.has("selected_nodes")) {
                            JSONArray selectedEventNodes = event.getJSONArray("selected_nodes");
                            for (int i = 0; i < selectedEventNodes.length(); i++) {
                                String currentNodeId = selectedEventNodes.get(i).toString();
                                for (FarmNodeObject obj : aFarmNodesAll) {
                                    if (obj.getFarmNodeId().equals(currentNodeId)) {
                                        obj.setSelected(true);
                                        aSelectedFarmNodes.add(obj);
                                    }
                                }
                            }
                            mFarmNodeSelector.setText("Tap to select blocks ("+aSelectedFarmNodes.size()+" selected)");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        app.sendErrorMessage(c, e);
                    }
                    //Notify dataset has changed
                    activityAdapter.notifyDataSetChanged();

                    progressDialog.dismiss();
                } else {
                    progressDialog.dismiss();
                    Utils.showErrorMessage(c, "Error", "Error retrieving harvest information. \nError message: " + resultSuccess.getErrorMsg(), true);
                }
            }
        });
        getProdPracForm.execute((Void)null);

    }

    private void setClickHandlers() {

        mSaveProdPrac.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (isValid()) {
                    progressDialog = ProgressDialog.show(c, "Saving production practice...", "Please wait...", true);
                    // Update is used only when eventId is non-empty and not 0. For example,
                    // eventId 42 gives updateProdPracEvent?event_id=42, while null gives
                    // insertProdPracEvent?event_id=null.
                    NetworkTask saveProdPrac = new NetworkTask(c, "/croptracker/productionpractice/action/" + (!TextUtils.isEmpty(eventId) && !eventId.equals("0") ? "update" : "insert") +
                            "ProdPracEvent?event_id=" + eventId, new AsyncInterface() {

                        @Override
                        public NetworkResultSuccess parseResults(String resultString) {
                            NetworkResultSuccess resultSuccess = new NetworkResultSuccess();
                            try {
                                JSONObject resultObj = new JSONObject(resultString);

                                // The save counts as successful only when status is exactly
                                // success; a missing, empty or different status gets the same
                                // generic message.
                                if (!resultObj.has("status") || TextUtils.isEmpty(resultObj.getString("status"))) {
                                    resultSuccess.setErrorMsg("The server reported an error while trying to save this event.");
                                    resultSuccess.setSuccess(false);
                                } else if (resultObj.getString("status").equals("success")) {
                                    //We are good.
                                } else {
                                    resultSuccess.setErrorMsg("The server reported an error while trying to save this event.");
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
                            // On failure the screen stays open with its edits, so the user can try
                            // again.
                            progressDialog.dismiss();
                            if (resultSuccess.isSuccess()) {
                                Toast.makeText(c, "Production practice event saved successfully", Toast.LENGTH_LONG).show();
                                finish(); //Kill this activity if there was a successful save.
                            } else {
                                Utils.showErrorMessage(c, "Error", "Error saving production practice event. \nError message: " + resultSuccess.getErrorMsg(), false);
                            }
                        }
                    });

                    //Include farm node information, activity and workcrew stuff
                    HashMap<String, String> nameValuePairs = new HashMap<String, String>();
                    nameValuePairs.put("aFarmNodeData", buildSelectedFarmNodeArray());
                    nameValuePairs.put("activities_start_date", mStartDatePicker.getText().toString());
                    nameValuePairs.put("activities_end_date", mEndDatePicker.getText().toString());
                    nameValuePairs.put("aWorkCrews", getWorkcrewsJson());
                    nameValuePairs.put("aActivitySchedules", getActivitySchedulesJson());
                    saveProdPrac.setNameValuePairs(nameValuePairs);
                    saveProdPrac.execute((Void) null);

                }
            }
        });

        mCancelActivity.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        mFarmNodeSelector.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!aFarmNodesAll.isEmpty()) {
                    Intent intent = new Intent(c, FarmNodeSelector.class);
                    // Passes the full list, with its selected flags set, as a serializable extra;
                    // the selector's result carries back both lists.
                    intent.putExtra("EXTRA_ALL_NODES", aFarmNodesAll);
                    // Request code REQUEST_FARM_NODE_LIST must match the check in onActivityResult.
                    startActivityForResult(intent, Utils.REQUEST_FARM_NODE_LIST);
                } else {
                    Utils.showErrorMessage(c, "No Blocks", "You do not have any blocks, please visit the website to create some.", false);
                }
            }
        });

        mAddActivity.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {


                //Checks
                if (aWorkcrewSelects.isEmpty()) {
                    Utils.showErrorMessage(c, "No Work Crews",
                            "You do not have any work crews, please visit the website to create some.", false);
                } else if (aSelectedFarmNodes.isEmpty()) {
                    Utils.showErrorMessage(c, "No Blocks",
                            "Please select at least one block before adding an activity.", false);
                } else {
                    // The form receives the shared schedule list and adapter, plus only the
                    // selected blocks converted to spinner items.
                    AddActivityForm addActivity = new AddActivityForm(c, aProdPracSelects, aActivitieSelects, aCategorySelects, aWorkcrewSelects, aEquipmenSelects,
                            Utils.farmNodesToSpinnerListItem(aSelectedFarmNodes), activityAdapter, aActivitySchedules);
                    addActivity.displayForm();
                }
            }
        });

    }

    /**
     * Checks each work crew header against its limit. getTotalDuration is given the whole list so
     * it can sum that crew's activity minutes, and the first crew above max_duration shows an
     * error and stops the check. With no rows, or with every crew within its limit, it returns
     * true: a total of 300 against a max of 480 passes, while 500 fails.
     */
    private boolean isValid() {

        boolean bValid = false;

            for (ActivityObject obj : aActivitySchedules) {
                if (obj.getType().equals("workcrew_header")) {
                    int total = obj.getTotalDuration(aActivitySchedules);
                    if (total > obj.getMaxDuration()) {
                        Utils.showErrorMessage(c, "Error", "One or more work crews are exceeding their available minutes for the specified Start Date and End Date.", false);
                        return false;
                    }
                }
            }
            bValid = true;

        return bValid;

    }

    /**
     * Serializes only the header rows, in list order, as the aWorkCrews value.
     */
    private String getWorkcrewsJson() {
        ArrayList<ActivityObject> worckrewList = new ArrayList<>();
        for (ActivityObject workcrew : aActivitySchedules) {
            if (workcrew.getType().equals("workcrew_header")) {
                worckrewList.add(workcrew);
            }
        }
        return new Gson().toJson(worckrewList);
    }

    /**
     * Serializes only the activity rows; rows of any other type are left out of both arrays.
     */
    private String getActivitySchedulesJson() {
        ArrayList<ActivityObject> activityList = new ArrayList<>();
        for (ActivityObject activity : aActivitySchedules) {
            if (activity.getType().equals("activity")) {
                activityList.add(activity);
            }
        }
        return new Gson().toJson(activityList);
    }

    /**
     * Builds [{"farm_node_id":12},{"farm_node_id":40}] for selected ids 12 and 40, and [] for an
     * empty selection. Each id must be a numeric string, since Integer.parseInt throws otherwise.
     */
    public String buildSelectedFarmNodeArray() {

        ArrayList<HashMap<String, Integer>> finalNodeList = new ArrayList<HashMap<String, Integer>>();
        for (FarmNodeObject node : aSelectedFarmNodes) {
            HashMap<String, Integer> nodeEntry = new HashMap<String, Integer>();
            nodeEntry.put("farm_node_id", Integer.parseInt(node.getFarmNodeId()));
            finalNodeList.add(nodeEntry);
        }
        return new Gson().toJson(finalNodeList);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Cancel or back leaves both lists as they were; only an OK result with the block request
        // code replaces them.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == Utils.REQUEST_FARM_NODE_LIST) {
                aSelectedFarmNodes.clear();
                // Both lists are replaced by the deserialized copies from the selector, so later
                // saves and the next selector launch work with those objects.
                aSelectedFarmNodes = (ArrayList<FarmNodeObject>) data.getSerializableExtra("EXTRA_SELECTED_NODES");
                aFarmNodesAll = (ArrayList<FarmNodeObject>) data.getSerializableExtra("EXTRA_ALL_NODES");
                mFarmNodeSelector.setText("Tap to select blocks (" + aSelectedFarmNodes.size() + " selected)");
            }
        }
    }


}
