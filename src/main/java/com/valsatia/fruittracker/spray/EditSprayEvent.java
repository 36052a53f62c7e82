/*
 * Loads the spray form's option lists from the server, then builds a four-page wizard that records
 * a new spray event, edits an existing one or copies one, and posts the collected wizard data back
 * when the wizard is finished. onCreate reads the event id and copy flag from the launching
 * intent. Together they pick the action bar title and, later in save, whether the insert or the
 * update endpoint is called. The form request's parseResults fills the public option fields and
 * the event object on a background step. Its loadIntoUI adds the wizard pages only if that parse
 * succeeded, so no page exists before the data is in place.
 */
package com.valsatia.fruittracker.spray;

import android.content.Context;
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

import org.json.JSONObject;

/**
 * The EditSprayEvent wizard records, edits or copies a spray event.
 * It stores the spray form options (chemicals, treatments, sprayers and so on) fetched from the API
 * and saves the event when the wizard is finished.
 */
public class EditSprayEvent extends FTWizard {

    private static final String TAG = "EditSprayEvent";
    /**
     * Holds the activity itself so the anonymous AsyncInterface callbacks can pass it as a
     * Context, where a bare this would be the inner class.
     */
    private Context c = this;
    /**
     * Each list starts empty in onCreate and is replaced only when the form response carries its
     * key, so a missing key leaves an empty list rather than null.
     */
    public ArrayList<SpinnerListItem> aTreatments, aSprayReasons, aGrowthStages, aPests, aApplicationPatterns, aTempUnits, aWindDirections, aWindSpeeds, aSprayers, aVolumeUnits, aSprayAreas, aMethodsOfApplication, aSafetyEquipment, aChemicals, aChemicalAreas;
    public ArrayList<String> aResponsiblePeople;
    public ArrayList<SpinnerListItem> applicatorNames;
    /**
     * True only when the intent carries the COPY_SPRAY extra; it makes save insert a new event
     * even though an event id is present.
     */
    public boolean copy;
    /**
     * aSprayerProperties starts as an empty object, while event stays null unless the response has
     * an "event" key.
     */
    public JSONObject aSprayerProperties, event;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fields are created before the request is sent, so they are non-null even if the
        // request fails or the response lacks some keys.
        aTreatments = new ArrayList<>();
        aSprayReasons = new ArrayList<>();
        aGrowthStages = new ArrayList<>();
        aPests = new ArrayList<>();
        aApplicationPatterns = new ArrayList<>();
        aTempUnits = new ArrayList<>();
        aWindDirections = new ArrayList<>();
        aWindSpeeds = new ArrayList<>();
        aSprayers = new ArrayList<>();
        aVolumeUnits = new ArrayList<>();
        aSprayAreas = new ArrayList<>();
        aMethodsOfApplication = new ArrayList<>();
        aResponsiblePeople = new ArrayList<>();
        applicatorNames = new ArrayList<>();
        aSafetyEquipment = new ArrayList<>();
        aChemicals = new ArrayList<>();
        aChemicalAreas = new ArrayList<>();
        aSprayerProperties = new JSONObject();

        // The id is only present when an existing row was chosen; the list's placeholder row
        // launches this activity without it.
        setEventId(getIntent().getStringExtra("com.valsatia.fruittracker.SPRAY"));
        copy = getIntent().getBooleanExtra("com.valsatia.fruittracker.COPY_SPRAY", false);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // An empty id wins over the copy flag: an intent with COPY_SPRAY but no id is titled
            // Record Spray and is later saved through insert.
            if (TextUtils.isEmpty(getEventId())) {
                actionBar.setTitle("Record Spray");
            } else if (copy) {
                actionBar.setTitle("Copy Spray");
            } else {
                actionBar.setTitle("Edit Spray");
            }
        }

        // Stays up until loadIntoUI dismisses it on the success, failure or exception path.
        showProgressDialog("Loading spray data...", "Please wait...");

        // The id is appended as is; for a new spray a null id becomes the text null through string
        // concatenation.
        NetworkTask getPackingEventForm = new NetworkTask(c, "/croptracker/spray/action/getSprayEventForm?event_id=" + getEventId(), new AsyncInterface() {
            @Override
            public NetworkResultSuccess parseResults(String resultString) {
                NetworkResultSuccess resultSuccess = new NetworkResultSuccess();
                try {
                    JSONObject resultObj = new JSONObject(resultString);
                    // Every key is optional, and the second argument to jsonToSpinnerListItemArray
                    // is passed per list exactly as written here, true for some lists and false
                    // for others.
                    if (resultObj.has("aTreatments")) {
                        aTreatments = Utils.jsonToSpinnerListItemArray(resultObj.getJSONObject("aTreatments"), true);
                    }
                    if (resultObj.has("aSprayReasons")) {
                        aSprayReasons = Utils.jsonToSpinnerListItemArray(resultObj.getJSONObject("aSprayReasons"), false);
                    }
                    if (resultObj.has("aGrowthStages")) {
                        aGrowthStages = Utils.jsonToSpinnerListItemArray(resultObj.getJSONObject("aGrowthStages"), false);
                    }
                    if (resultObj.has("aPests")) {
                        aPests = Utils.jsonToSpinnerListItemArray(resultObj.getJSONObject("aPests"), false);
                    }
                    if (resultObj.has("aApplicationPatterns")) {
                        aApplicationPatterns = Utils.jsonToSpinnerListItemArray(resultObj.getJSONObject("aApplicationPatterns"), true);
                    }
                    if (resultObj.has("aTempUnits")) {
                        aTempUnits = Utils.jsonToSpinnerListItemArray(resultObj.getJSONObject("aTempUnits"), false);
                    }
                    if (resultObj.has("aWindDirections")) {
                        aWindDirections = Utils.jsonToSpinnerListItemArray(resultObj.getJSONObject("aWindDirections"), true);
                    }
                    if (resultObj.has("aWindSpeeds")) {
                        aWindSpeeds = Utils.jsonToSpinnerListItemArray(resultObj.getJSONObject("aWindSpeeds"), true);
                    }
                    if (resultObj.has("aSprayers")) {
                        aSprayers = Utils.jsonToSpinnerListItemArray(resultObj.getJSONObject("aSprayers"), true);
                    }
                    if (resultObj.has("aVolumeUnits")) {
                        aVolumeUnits = Utils.jsonToSpinnerListItemArray(resultObj.getJSONObject("aVolumeUnits"), true);
                    }
                    if (resultObj.has("aSprayAreas")) {
                        aSprayAreas = Utils.jsonToSpinnerListItemArray(resultObj.getJSONObject("aSprayAreas"), true);
                    }
                    if (resultObj.has("aMethodsOfApplication")) {
                        aMethodsOfApplication = Utils.jsonToSpinnerListItemArray(resultObj.getJSONObject("aMethodsOfApplication"), true);
                    }
                    if (resultObj.has("aResponsiblePeople")) {
                        // Responsible people are kept as plain strings rather than spinner items.
                        aResponsiblePeople = Utils.jsonToArrayList(resultObj.getJSONObject("aResponsiblePeople"));
                    }
                    if (resultObj.has("applicatorNames")) {
                        applicatorNames = Utils.jsonToSpinnerListItemArray(resultObj.getJSONObject("applicatorNames"), true);
                    }
                    if (resultObj.has("aSafetyEquipment")) {
                        aSafetyEquipment = Utils.jsonToSpinnerListItemArray(resultObj.getJSONObject("aSafetyEquipment"), false);
                    }
                    if (resultObj.has("aChemicals")) {
                        aChemicals = Utils.jsonToSpinnerListItemArray(resultObj.getJSONObject("aChemicals"), true);
                    }
                    if (resultObj.has("aChemicalAreas")) {
                        aChemicalAreas = Utils.jsonToSpinnerListItemArray(resultObj.getJSONObject("aChemicalAreas"), true);
                    }
                    if (resultObj.has("aSprayerProperties")) {
                        aSprayerProperties = resultObj.getJSONObject("aSprayerProperties");
                    }
                    if (resultObj.has("event")) {
                        event = resultObj.getJSONObject("event");
                    }
                    //set selected farm node ids if working with an existing spray event
                    if (event != null && event.has("selected_farm_nodes")) {
                        setSelectedEventFarmNodeIds(Utils.jsonToArrayList(event.getJSONArray("selected_farm_nodes")));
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
                //handle possible errors
                try {
                    //handle success
                    if (resultSuccess.isSuccess()) {
                        //add initial wizard pages
                        addPage(SprayStep1.class, "1. When & Why");
                        addPage(WizardFarmNodeSelector.class, "2. Where");
                        addPage(SprayStep3.class, "3. What");
                        addPage(SprayStep4.class, "4. Confirm");
                        // Called after all four pages are added so the first page exists when it
                        // is selected.
                        triggerFirstPageSelected();
                        dismissProgressDialog();
                    } else {
                        dismissProgressDialog();
                        // On failure no pages are added and the wizard stays empty behind the
                        // error message.
                        Utils.showErrorMessage(c, "Error", "Error retrieving spray information. \nError message: " + resultSuccess.getErrorMsg(), true);
                    }
                } catch (Exception e) {
                    dismissProgressDialog();
                    e.printStackTrace();
                    getApp().sendErrorMessage(c, e);
                    Utils.showErrorMessage(c, "Error", "Error retrieving loading spray information. \nError message: " + e.getMessage(), true);
                }
            }
        });
        getPackingEventForm.execute((Void) null);
    }

    @Override
    public int getPageCount() {
        // Fixed at 4 to match the four addPage calls in loadIntoUI; the two must change together.
        return 4;
    }

    @Override
    public void save() {
        showProgressDialog("Saving spray event...", "Please wait...");

        // Picks the endpoint: no id or copy mode gives insertSprayEvent, otherwise
        // updateSprayEvent. For example, id "12" with copy false calls updateSprayEvent, while id
        // "12" with copy true calls insertSprayEvent.
        NetworkTask saveSprayEvent = new NetworkTask(c, "/croptracker/spray/action/" + (TextUtils.isEmpty(getEventId()) || copy ? "insert" : "update") + "SprayEvent", new AsyncInterface() {
            @Override
            public NetworkResultSuccess parseResults(String resultString) {
                NetworkResultSuccess resultSuccess = new NetworkResultSuccess();
                try {
                    //make sure the response is valid JSON
                    new JSONObject(resultString);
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
                dismissProgressDialog();
                if (resultSuccess.isSuccess()) {
                    Toast.makeText(c, "Spray event saved", Toast.LENGTH_LONG).show();
                    // Closes the wizard only after a successful save; on failure the user stays on
                    // the wizard with the error shown.
                    finish();
                } else {
                    Utils.showErrorMessage(c, "Error saving spray evnt", resultSuccess.getErrorMsg(), false);
                }
            }
        });

        HashMap<String, String> eventData = new HashMap<>();
        // The wizard data is sent as one JSON string under aEventData; the third argument is false
        // in copy mode and true otherwise.
        eventData.put("aEventData", getWizardData(true, true, !copy).toString());
        saveSprayEvent.setNameValuePairs(eventData);
        // The request body must be set before execute, since execute starts the request.
        saveSprayEvent.execute((Void) null);
    }
}
