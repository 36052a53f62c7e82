/*
 * Runs a bulk punch-in, or with the EXTRA_IS_SWITCH_ACTIVITY extra a bulk activity switch, for
 * employees identified by scanned badges. onCreate first fetches the activity form, storing
 * categories, activities and equipment, loading farm nodes through Utils and saving employees;
 * only when that succeeds are the Activity and Employees tabs built, so the fragments read lists
 * that are already loaded. Scanner and node selector results arrive in onActivityResult, which
 * updates scannedEmployees or selectedFarmNode and broadcasts "LIST_REFRESH" so the fragments
 * redraw. The punch-in button validates, posts the selections and employee IDs, then finishes on
 * success or shows the returned errors.
 */
package com.valsatia.fruittracker.punchclock;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.SpinnerListItem;
import com.valsatia.fruittracker.models.CachedEmployee;
import com.valsatia.fruittracker.net.AsyncInterface;
import com.valsatia.fruittracker.net.NetworkResultSuccess;
import com.valsatia.fruittracker.net.NetworkTask;
import com.valsatia.fruittracker.utils.FTDateUtils;
import com.valsatia.fruittracker.utils.FarmNodeObject;
import com.valsatia.fruittracker.utils.FruitTrackerApp;
import com.valsatia.fruittracker.utils.Utils;
import com.valsatia.fruittracker.workcrewtimetracker.PunchError;
import com.valsatia.fruittracker.workcrewtimetracker.PunchErrorsDialog;
import com.google.gson.Gson;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class BulkPunchIn extends AppCompatActivity {
    /**
     * The activity itself, kept as a field so anonymous callbacks can pass it as a Context where
     * this would mean the callback.
     */
    private Context c = this;

    /**
     * Set in Pager.instantiateItem rather than getItem, so after a re-creation they point at the
     * fragments the fragment manager restored; they stay null until the pager instantiates them.
     */
    private EmployeesFragment employeesFragment;
    private ActivityFragment activityFragment;

    private TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * Read once from the launching intent, default false; it picks the title, button text,
     * progress and result messages, and whether isValid demands an activity.
     */
    private boolean isSwitchActivity;

    /**
     * Replaced, not filled in place, by the form fetch; each starts empty, so a key missing from
     * the response leaves an empty list for the fragments.
     */
    private ArrayList<SpinnerListItem> aCategories = new ArrayList<>();
    private ArrayList<SpinnerListItem> aActivities = new ArrayList<>();
    private ArrayList<FarmNodeObject> aFarmNodes = new ArrayList<>();
    private ArrayList<SpinnerListItem> aEquipment = new ArrayList<>();
    /**
     * Shared by the form fetch and the punch-in request; each loadIntoUI dismisses whichever
     * dialog was last shown.
     */
    private ProgressDialog progressDialog;

    /**
     * Filled from badge scans in onActivityResult. Employees already present are not added again.
     * It exists before super.onCreate, which after a rotation re-creates EmployeesFragment, whose
     * onCreate reads it.
     */
    private ArrayList<CachedEmployee> scannedEmployees = new ArrayList<>();
    private FarmNodeObject selectedFarmNode;

    private String TAG = "BulkPunchIn";
    /**
     * The application object, used for the current organisation id and to report errors.
     */
    private FruitTrackerApp app;

    public Button scanMoreButton;
    private Button punchInButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bulk_punch_in);

        app = (FruitTrackerApp) getApplicationContext();

        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.pager);
        scanMoreButton = (Button) findViewById(R.id.scanMoreButton);
        punchInButton = (Button) findViewById(R.id.punchInButton);

        isSwitchActivity = getIntent().getBooleanExtra("EXTRA_IS_SWITCH_ACTIVITY", false);

        if (isSwitchActivity) {
            punchInButton.setText(R.string.start);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(getString(R.string.bulk_switch_activity));
            }
        } else {
            punchInButton.setText(getString(R.string.punch_in));
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(getString(R.string.bulk_punch_in));
            }
        }

        // Shown before the task runs and dismissed at the start of loadIntoUI whether or not the
        // fetch succeeded.
        progressDialog = ProgressDialog.show(c, getString(R.string.fetching_activity_info), getString(R.string.please_wait));
        NetworkTask getActivityForm = new NetworkTask(c, "/croptracker/workschedule/action/getRecordActivityScreen", new AsyncInterface() {
            @Override
            public NetworkResultSuccess parseResults(String resultString) {
                // parseResults only stores data and records failure in resultSuccess; all UI
                // changes wait for loadIntoUI, which receives this object.
                NetworkResultSuccess resultSuccess = new NetworkResultSuccess();
                try {
                    JSONObject resultObj = new JSONObject(resultString);

                    // store the activity categories
                    if (resultObj.has("aCategories")) {
                        aCategories = Utils.jsonToSpinnerListItemArray(resultObj.getJSONObject("aCategories"), true);
                    }

                    // store the activities
                    if (resultObj.has("aActivities")) {
                        aActivities = Utils.jsonToSpinnerListItemArray(resultObj.getJSONObject("aActivities"), true);
                    }

                    // store the equipments
                    if (resultObj.has("aEquipment")) {
                        aEquipment = Utils.jsonToSpinnerListItemArray(resultObj.getJSONObject("aEquipment"), false);
                    }

                    // store the farm nodes
                    aFarmNodes = Utils.getFarmNodes(String.valueOf(app.getCurrentOrgId()));

                    //save employees
                    JSONArray employeeArray = resultObj.getJSONArray("employees");
                    Utils.saveEmployees(employeeArray);

                } catch (Exception e) {
                    // Any exception is reported through the app and its message stored; lists
                    // already assigned before the failure keep their new values.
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
                    // Tab order must match Pager positions: 0 is the Activity fragment and 1 the
                    // Employees fragment, which refreshScanMoreButton tests by index.
                    tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.activity)));
                    tabLayout.addTab(tabLayout.newTab().setText(R.string.employees));

                    // The tab count, 2 here, becomes the pager's page count.
                    BulkPunchIn.Pager adapter = new BulkPunchIn.Pager(getSupportFragmentManager(), tabLayout.getTabCount());
                    viewPager.setAdapter(adapter);
                    // Swiping pages moves the tab indicator, and the listener below moves the
                    // pager when a tab is tapped, keeping both in step.
                    viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
                    tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                        @Override
                        public void onTabSelected(TabLayout.Tab tab) {
                            viewPager.setCurrentItem(tab.getPosition());
                            refreshScanMoreButton();
                        }

                        @Override
                        public void onTabUnselected(TabLayout.Tab tab) {
                        }

                        @Override
                        public void onTabReselected(TabLayout.Tab tab) {
                        }
                    });

                    // The first tab was selected by addTab before this listener was set, so no
                    // selection event sets the button's initial visibility; this call does.
                    refreshScanMoreButton();
                } else {
                    Utils.showErrorMessage(c, getString(R.string.error), getString(R.string.error_retrieving_activity_info, resultSuccess.getErrorMsg()), true);
                }
            }
        });
        getActivityForm.execute((Void) null);

        scanMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code REQUEST_BULK_PUNCH_SCANNER is matched in onActivityResult to read the scanned badges.
                startActivityForResult(new Intent(c, BulkPunchScanner.class), Utils.REQUEST_BULK_PUNCH_SCANNER);
            }
        });

        punchInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isValid()) {
                    // Reassigns the shared dialog field, which this request's loadIntoUI
                    // dismisses.
                    progressDialog = ProgressDialog.show(c, isSwitchActivity ? getString(R.string.switching_activities) : getString(R.string.punching_in_employees), getString(R.string.please_wait));
                    NetworkTask getEmployees = new NetworkTask(c, "/croptracker/workschedule/action/bulkPunchIn", new AsyncInterface() {
                        // Filled in parseResults and read in loadIntoUI of the same callback; a
                        // new callback is built on each tap, so errors from an earlier attempt are
                        // not carried over.
                        ArrayList<PunchError> punchErrors = new ArrayList<>();

                        @Override
                        public NetworkResultSuccess parseResults(String resultString) {
                            NetworkResultSuccess resultSuccess = new NetworkResultSuccess();
                            try {
                                JSONObject resultObj = new JSONObject(resultString);

                                // A response without a status key is treated as failure, with the
                                // raw response shown inside the mode's error text.
                                if (!resultObj.has("status")) {
                                    if (isSwitchActivity) {
                                        resultSuccess.setErrorMsg(getString(R.string.switch_activity_error, resultString));
                                    } else {
                                        resultSuccess.setErrorMsg(getString(R.string.punch_in_error, resultString));
                                    }
                                    resultSuccess.setSuccess(false);
                                } else {
                                    // Only the value "error" is a failure; any other status leaves
                                    // resultSuccess as constructed. Each error entry must have
                                    // error, name, time and constr_time, or getString throws and
                                    // the catch takes over.
                                    if (resultObj.getString("status").equals("error")) {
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
                                }

                            } catch (Exception e) {
                                // The raw response is appended both to the report and to the
                                // message the user sees.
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
                                Toast.makeText(c, isSwitchActivity ? getString(R.string.employee_activity_switch_success) : getString(R.string.employee_punch_in_success), Toast.LENGTH_LONG).show();
                                finish();
                            } else {
                                // With per-employee errors the dialog lists them and OK also
                                // closes the screen; with none, for example a missing status or a
                                // parse failure, only a message is shown and the screen stays open
                                // for another try.
                                if (punchErrors.size() > 0) {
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
                                    Utils.showErrorMessage(c, getString(R.string.error), resultSuccess.getErrorMsg(), false);
                                }
                            }
                        }
                    });

                    // Request fields come from the Activity tab widgets, the chosen node and the
                    // scanned employees.
                    HashMap<String, String> nameValuePairs = new HashMap<>();

                    nameValuePairs.put("category_id", Utils.getSelectedSpinnerItemId(activityFragment.getCategorySpinner()));
                    nameValuePairs.put("activity_type_id", Utils.getSelectedSpinnerItemId(activityFragment.getActivitySpinner()));
                    // Stored as a null value when no node was chosen; isValid does not require a
                    // node.
                    nameValuePairs.put("farm_node_id", selectedFarmNode == null ? null : selectedFarmNode.getFarmNodeId());
                    // The selected equipment list is sent as one JSON array string built by Gson.
                    nameValuePairs.put("equipment", new Gson().toJson(activityFragment.getEquipmentSelector().getSelectedItemsAsArrayList()));
                    // The start time is parsed from the start time button's text, which
                    // ActivityFragment writes in its date pattern.
                    nameValuePairs.put("start_ts", String.valueOf(FTDateUtils.dateTimePickerToTimestamp(activityFragment.getStartTime().getText().toString())));

                    nameValuePairs.put("employees", Utils.cachedEmployeesToContactIDArray(scannedEmployees));

                    //set name value pairs to task
                    getEmployees.setNameValuePairs(nameValuePairs);

                    //execute task
                    getEmployees.execute((Void) null);
                }

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request REQUEST_BULK_PUNCH_SCANNER carries scanned badges and request REQUEST_FARM_NODE_LIST the chosen farm node. Any other
        // result code is ignored.
        if (resultCode == RESULT_OK && requestCode == Utils.REQUEST_BULK_PUNCH_SCANNER) {
            ArrayList<String> scannedBadges = data.getStringArrayListExtra("SCANNED_EMPLOYEE_BADGES");
            if (scannedBadges.isEmpty() == false) {
                Realm realm = Realm.getDefaultInstance();
                try {
                    // Matches each badge to the cached employee with that scanCode by chaining
                    // equalTo conditions with or(); for badges A, B and C the query is scanCode ==
                    // A or scanCode == B or scanCode == C. Badges with no cached employee simply
                    // match nothing.
                    RealmQuery<CachedEmployee> query = realm.where(CachedEmployee.class);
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

                    // contains uses CachedEmployee.equals to decide whether an employee is already
                    // in the list.
                    for (CachedEmployee employee : results) {
                        if (!scannedEmployees.contains(employee)) {
                            scannedEmployees.add(employee);
                        }
                    }

                    // Tells receivers registered for "LIST_REFRESH", such as ActivityFragment's,
                    // that the data changed.
                    sendBroadcast(new Intent().setAction("LIST_REFRESH"));
                } finally {
                    // Closed in finally so the Realm instance is released even if the query
                    // throws.
                    realm.close();
                }
            }
        }

        if (resultCode == RESULT_OK && requestCode == Utils.REQUEST_FARM_NODE_LIST) {
            // Replaces any earlier choice; the fragment shows it after the broadcast below or on
            // its next onResume.
            selectedFarmNode = (FarmNodeObject) data.getSerializableExtra("EXTRA_SELECTED_NODES");

            sendBroadcast(new Intent().setAction("LIST_REFRESH"));
        }
    }

    /**
     * Checks run in order and stop at the first failure, which shows its own message: at least one
     * scanned employee in both modes, and a selected activity only in switch mode. Category, node,
     * equipment and start time are not checked here.
     */
    private boolean isValid() {
        if (scannedEmployees.isEmpty()) { //no employees
            Utils.showErrorMessage(c, getString(R.string.no_employees), isSwitchActivity ? getString(R.string.no_employees_for_switch) : getString(R.string.no_employees_for_punch_in), false);
            return false;
        }
        if (isSwitchActivity && TextUtils.isEmpty(Utils.getSelectedSpinnerItemId(activityFragment.getActivitySpinner()))) { //no activity
            Utils.showErrorMessage(c, getString(R.string.no_activity), getString(R.string.select_activity_message), false);
            return false;
        }
        return true;
    }

    /**
     * Supplies the two tab fragments and records the live instances in the activity's fields.
     */
    public class Pager extends FragmentPagerAdapter {
        int tabCount;

        public Pager(FragmentManager fm, int tabCount) {
            super(fm);
            this.tabCount = tabCount;
        }

        @Override
        public Fragment getItem(int position) {
            // Only positions 0 and 1 are requested because getCount returns the tab count; any
            // other position would give null.
            Fragment fragment = null;

            switch (position) {
                case 0:
                    fragment = new ActivityFragment();
                    break;
                case 1:
                    fragment = new EmployeesFragment();
                    break;
            }

            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // FragmentPagerAdapter returns an existing fragment from the fragment manager when one
            // is already attached, for example after rotation, and calls getItem only when none
            // exists; capturing the result here covers both cases.
            Fragment createdFragment = (Fragment) super.instantiateItem(container, position);
            switch (position) {
                case 0:
                    activityFragment = (ActivityFragment) createdFragment;
                    break;
                case 1:
                    employeesFragment = (EmployeesFragment) createdFragment;
                    break;
            }
            return createdFragment;
        }

        @Override
        public int getCount() {
            return tabCount;
        }
    }

    /**
     * The fragments read and display these values through the getters below; the setters replace
     * the lists outright.
     */
    public ArrayList<CachedEmployee> getScannedEmployees() {
        return scannedEmployees;
    }

    public void setScannedEmployees(ArrayList<CachedEmployee> scannedEmployees) {
        this.scannedEmployees = scannedEmployees;
    }

    public FarmNodeObject getSelectedFarmNode() {
        return selectedFarmNode;
    }

    public void setSelectedFarmNode(FarmNodeObject selectedFarmNode) {
        this.selectedFarmNode = selectedFarmNode;
    }

    public ArrayList<SpinnerListItem> getaActivities() {
        return aActivities;
    }

    public void setaActivities(ArrayList<SpinnerListItem> aActivities) {
        this.aActivities = aActivities;
    }

    public ArrayList<SpinnerListItem> getaCategories() {
        return aCategories;
    }

    public void setaCategories(ArrayList<SpinnerListItem> aCategories) {
        this.aCategories = aCategories;
    }

    public ArrayList<FarmNodeObject> getaFarmNodes() {
        return aFarmNodes;
    }

    public void setaFarmNodes(ArrayList<FarmNodeObject> aFarmNodes) {
        this.aFarmNodes = aFarmNodes;
    }

    public ArrayList<SpinnerListItem> getaEquipment() {
        return aEquipment;
    }

    public void setaEquipment(ArrayList<SpinnerListItem> aEquipment) {
        this.aEquipment = aEquipment;
    }

    /**
     * Visible only on the Employees tab (index 1) once at least one employee is scanned; on the
     * Activity tab or with an empty list it is GONE. Called when a tab is selected and after the
     * tabs are built.
     */
    public void refreshScanMoreButton() {
        if (viewPager.getCurrentItem() == 1 && !getScannedEmployees().isEmpty()) {
            scanMoreButton.setVisibility(View.VISIBLE);
        } else {
            scanMoreButton.setVisibility(View.GONE);
        }
    }
}
