/*
 * Runs the four-page wizard that creates or edits one harvest event. On create it reads the event
 * id from the intent, using 0 when it is absent to mean a new event. It then fetches the form from
 * the server, fills the choice lists and the stored event, and only on success adds the four pages
 * and selects the first. Saving collects the data from all pages into string name/value pairs and
 * posts them to an insert or update endpoint chosen from the id. After a successful save it opens
 * HarvestInputList for the returned id and closes itself.
 */
package com.valsatia.fruittracker.harvest;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.widget.Toast;

import com.valsatia.fruittracker.SpinnerListItem;
import com.valsatia.fruittracker.net.AsyncInterface;
import com.valsatia.fruittracker.net.NetworkResultSuccess;
import com.valsatia.fruittracker.net.NetworkTask;
import com.valsatia.fruittracker.utils.FTWizard;
import com.valsatia.fruittracker.utils.Utils;
import com.valsatia.fruittracker.utils.WizardFarmNodeSelector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class HarvestEventWizard extends FTWizard {
    /**
     * The existing event as sent by the form endpoint; it stays null when the response has no
     * "event" object.
     */
    public JSONObject event;
    /**
     * Each choice list starts empty in onCreate and is replaced when the form response carries its
     * key; a missing key leaves that list empty.
     */
    public ArrayList<SpinnerListItem> aTemperatureUnits;
    public ArrayList<SpinnerListItem> aWindDirections;
    public ArrayList<SpinnerListItem> aWindSpeeds;
    public ArrayList<SpinnerListItem> aHarvestMethods;
    public ArrayList<SpinnerListItem> aManagementLevels;
    public ArrayList<SpinnerListItem> aAreaUnits;
    public ArrayList<SpinnerListItem> aResponsiblePeople;
    public ArrayList<SpinnerListItem> aCropConditions;
    public ArrayList<SpinnerListItem> aPackingMaterials;
    private static final String TAG = "HarvestWizard";
    /**
     * The activity itself, kept so the anonymous callbacks below can pass it as a Context.
     */
    private Context c = this;

    @Override
    public int getPageCount() {
        // Matches the four addPage calls made once the form loads.
        return 4;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        aTemperatureUnits = new ArrayList<>();
        aWindDirections = new ArrayList<>();
        aWindSpeeds = new ArrayList<>();
        aHarvestMethods = new ArrayList<>();
        aManagementLevels = new ArrayList<>();
        aAreaUnits = new ArrayList<>();
        aResponsiblePeople = new ArrayList<>();
        aCropConditions = new ArrayList<>();
        aPackingMaterials = new ArrayList<>();

        // getIntExtra falls back to 0, so a launch without the extra stores "0", which save later
        // treats as a new event; extra 42 stores "42".
        setEventId(String.valueOf(getIntent().getIntExtra("com.valsatia.fruittracker.HARVEST", 0)));

        String label = getIntent().getStringExtra("com.valsatia.fruittracker.HARVEST_LABEL");
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            // The list sends the label extra only for existing events, so its absence selects the
            // new-event title.
            bar.setTitle(TextUtils.isEmpty(label) ? "New Harvest Event" : "Edit Harvest " + label);
        }

        showProgressDialog("Loading harvest data...", "Please wait...");
        // Both the current organisation id and the event id go into the query; for a new event the
        // id is 0.
        NetworkTask getHarvestEventForm = new NetworkTask(c, "/croptracker/harvest/action/getHarvestEventForm?orgId=" + getApp().getCurrentOrgId() + "&event_id=" + getEventId(), new AsyncInterface() {
            @Override
            public NetworkResultSuccess parseResults(String resultString) {
                NetworkResultSuccess resultSuccess = new NetworkResultSuccess();

                try {
                    JSONObject resultObj = new JSONObject(resultString);
                    // Each list is read only when its key is present; the management levels key is
                    // camelCase, unlike the others.
                    if (resultObj.has("crop_conditions")) {
                        aCropConditions = Utils.jsonToSpinnerListItemArray(resultObj.getJSONObject("crop_conditions"), true);
                    }
                    if (resultObj.has("harvest_methods")) {
                        aHarvestMethods = Utils.jsonToSpinnerListItemArray(resultObj.getJSONObject("harvest_methods"), true);
                    }
                    if (resultObj.has("managementLevels")) {
                        aManagementLevels = Utils.jsonToSpinnerListItemArray(resultObj.getJSONObject("managementLevels"), true);
                    }
                    if (resultObj.has("temperature_units")) {
                        aTemperatureUnits = Utils.jsonToSpinnerListItemArray(resultObj.getJSONObject("temperature_units"), true);
                    }
                    if (resultObj.has("wind_direction")) {
                        aWindDirections = Utils.jsonToSpinnerListItemArray(resultObj.getJSONObject("wind_direction"), true);
                    }
                    if (resultObj.has("wind_speed")) {
                        aWindSpeeds = Utils.jsonToSpinnerListItemArray(resultObj.getJSONObject("wind_speed"), true);
                    }
                    if (resultObj.has("packing_materials")) {
                        aPackingMaterials = Utils.jsonToSpinnerListItemArray(resultObj.getJSONObject("packing_materials"), true);
                    }
                    if (resultObj.has("responsible_people")) {
                        aResponsiblePeople = Utils.jsonToSpinnerListItemArray(resultObj.getJSONObject("responsible_people"), true);
                    }
                    if (resultObj.has("area_units")) {
                        aAreaUnits = Utils.jsonToSpinnerListItemArray(resultObj.getJSONObject("area_units"), true);
                    }

                    if (resultObj.has("event")) {
                        event = resultObj.getJSONObject("event");

                        // Previously chosen nodes are passed on through setSelectedEventNodes
                        // before any page exists, because pages are added only later in
                        // loadIntoUI.
                        if (event.has("selected_nodes")) {
                            JSONObject selected_nodes = event.getJSONObject("selected_nodes");
                            setSelectedEventNodes(selected_nodes);
                        }
                    }
                } catch (Exception e) {
                    // Any parse error is reported through the app and marks the result as failed,
                    // which stops the pages from being added.
                    getApp().sendErrorMessage(c, e);
                    e.printStackTrace();
                    resultSuccess.setErrorMsg(e.getMessage());
                    resultSuccess.setSuccess(false);
                }
                return resultSuccess;
            }

            @Override
            public void loadIntoUI(NetworkResultSuccess resultSuccess) {

                try {
                    if (resultSuccess.isSuccess()) {
                        // Pages are added in wizard order, and the first-page trigger runs only
                        // after all four exist.
                        addPage(HarvestStep1.class, "1. Details");
                        addPage(WizardFarmNodeSelector.class, "2. Where");
                        addPage(HarvestStep3.class, "3. Codes");
                        addPage(HarvestStep4.class, "4. Confirm");
                        triggerFirstPageSelected();
                        dismissProgressDialog();
                    } else {
                        dismissProgressDialog();
                        Utils.showErrorMessage(c, "Error", "Error retrieving harvest information. \nError message: " + resultSuccess.getErrorMsg(), true);
                    }
                } catch (Exception e) {
                    // A failure while building the pages is caught here as well, so the progress
                    // dialog is dismissed on this path too.
                    dismissProgressDialog();
                    e.printStackTrace();
                    getApp().sendErrorMessage(c, e);
                    Utils.showErrorMessage(c, "Error", "Error loading harvest information. \nError message: " + e.getMessage(), true);
                }
            }
        });
        getHarvestEventForm.execute((Void) null);
    }


    @Override
    public void save() {
        showProgressDialog("Saving harvest event...", "Please wait...");
        // Chooses insert when the id is empty or "0" and update otherwise; id "0" posts to
        // insertHarvestEvent?event_id=0, and id "42" posts to updateHarvestEvent?event_id=42.
        NetworkTask saveHarvestEvent = new NetworkTask(c, "/croptracker/harvest/action/" + (TextUtils.isEmpty(getEventId()) || getEventId().equals("0") ? "insert" : "update") + "HarvestEvent?event_id=" + getEventId(), new AsyncInterface() {
            // The id returned by the server; it is set in parseResults and read in loadIntoUI to
            // open the input list.
            String eventId;
            @Override
            public NetworkResultSuccess parseResults(String resultString) {
                NetworkResultSuccess resultSuccess = new NetworkResultSuccess();

                try {
                    JSONObject resultObj = new JSONObject(resultString);
                    // Only a status of exactly "success" is accepted. In that case event_id must
                    // be present, or getString throws and the catch marks the save as failed.
                    if (resultObj.has("status") && !TextUtils.isEmpty(resultObj.getString("status")) && resultObj.getString("status").equals("success")) {
                        eventId = resultObj.getString("event_id");
                    } else {
                        resultSuccess.setErrorMsg("The server reported an error while trying to save this harvest event.");
                        resultSuccess.setSuccess(false);
                    }
                } catch (Exception e) {
                    getApp().sendErrorMessage(c, e);
                    e.printStackTrace();
                    resultSuccess.setErrorMsg(e.getMessage());
                    resultSuccess.setSuccess(false);
                }
                return resultSuccess;
            }

            @Override
            public void loadIntoUI(NetworkResultSuccess resultSuccess) {

                if (resultSuccess.isSuccess()) {
                    dismissProgressDialog();
                    Toast.makeText(c,"Harvest event saved successfully", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(c, HarvestInputList.class);
                    // Uses the server-returned id, so a newly inserted event opens under its new
                    // id rather than 0.
                    intent.putExtra("com.valsatia.fruittracker.HARVEST", Integer.parseInt(eventId));
                    // The label comes from the first page's date_start; if that key is missing,
                    // the label stays empty and the error is only printed.
                    JSONObject data = getDataFromPage(0);
                    String dateLabel = "";
                    try {
                        dateLabel = data.getString("date_start");
                    }catch(Exception e){
                        e.printStackTrace();
                    }

                    intent.putExtra("com.valsatia.fruittracker.HARVEST_LABEL", dateLabel);
                    startActivity(intent);
                    // Finishing removes the wizard from the back stack, so going back from the
                    // input list skips it.
                    finish();
                } else {
                    dismissProgressDialog();
                    Utils.showErrorMessage(c, "Error", "Error saving harvest event. \nError message: " + resultSuccess.getErrorMsg(), false);
                }
            }

        });

        //get data from all pages and send it as name/value pairs
        HashMap<String, String> params = new HashMap<>();
        // Flattens the combined page data: each value is turned to text with toString, so nested
        // JSON objects or arrays are sent as JSON strings.
        JSONObject data = getWizardData(true,true,true);
        Iterator<?> keys = data.keys();

        while (keys.hasNext()) {
            try {
                String key = (String) keys.next();
                String value = data.get(key).toString();
                params.put(key, value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }//end while

        // The parameters are attached before execute starts the request.
        saveHarvestEvent.setNameValuePairs(params);
        saveHarvestEvent.execute((Void) null);
    }
}//end class
