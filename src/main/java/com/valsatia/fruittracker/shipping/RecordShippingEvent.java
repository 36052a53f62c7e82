/*
 * Runs a two-page wizard for creating or editing a shipping event. onCreate takes the event id
 * from the launching intent and requests the form data from the server. It fills the option lists
 * and the event and pallets objects from the response, and only then adds the pages. save posts
 * all wizard data to the insert or update endpoint, chosen from the event id, and closes the
 * activity once the server reports success. isEventShipped reads the loaded event to tell whether
 * it has a shipped timestamp.
 */
package com.valsatia.fruittracker.shipping;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.valsatia.fruittracker.SpinnerListItem;
import com.valsatia.fruittracker.net.AsyncInterface;
import com.valsatia.fruittracker.net.NetworkResultSuccess;
import com.valsatia.fruittracker.net.NetworkTask;
import com.valsatia.fruittracker.utils.FTWizard;
import com.valsatia.fruittracker.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Interface for creating/editing shipping events
 */
public class RecordShippingEvent extends FTWizard {
    private static final String TAG = "ShippingWizard";

    /**
     * Option lists for the pages' spinners; onCreate gives each an empty list first, so a page can
     * read one even when the server response lacks that key.
     */
    public ArrayList<SpinnerListItem> aResponsiblePeople;
    public ArrayList<SpinnerListItem> aCarriers;
    public ArrayList<SpinnerListItem> aTrucks;
    public ArrayList<SpinnerListItem> aTrailers;
    public ArrayList<SpinnerListItem> aLocations;
    public ArrayList<SpinnerListItem> aLoadingBays;
    public ArrayList<SpinnerListItem> aCustomers;
    public ArrayList<SpinnerListItem> aDestinations;

    // if we are editing then event data will be loaded here...
    public JSONObject event;
    /**
     * Pallet data from the form response; stays null when the response has no "pallets" key or is
     * "[]".
     */
    public JSONObject pallets;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // create placeholder for these arrays
        aResponsiblePeople = new ArrayList<>();
        aCarriers = new ArrayList<>();
        aTrucks = new ArrayList<>();
        aTrailers = new ArrayList<>();
        aLocations = new ArrayList<>();
        aLoadingBays = new ArrayList<>();
        aCustomers = new ArrayList<>();
        aDestinations = new ArrayList<>();

        // A null, empty or "0" id here later makes save call the insert endpoint rather than
        // update.
        String eventId = getIntent().getStringExtra("com.valsatia.fruittracker.SHIPPING");

        setEventId(eventId);

        // call out to server to get data
        showProgressDialog("Loading shipping data...", "Please wait...");

        // getShippingEventForm
        final NetworkTask getShippingEventForm = new NetworkTask(c, "/croptracker/shipping/action/getShippingEventForm?event_id=" + getEventId(),new AsyncInterface(){
            @Override
            public NetworkResultSuccess parseResults(String resultString) {
                NetworkResultSuccess resultSuccess = new NetworkResultSuccess();

                // A literal "[]" body is treated as no data: nothing is parsed, the lists keep
                // their empty values and event and pallets stay null, while the result is left as
                // built.
                if( !resultString.equals("[]")) {
                    try {

                        JSONObject resultObj = new JSONObject(resultString);

                        // Each key is optional and replaces only its own list; a present key whose
                        // value is not a JSON object throws, and the catch below turns the whole
                        // load into a failure.
                        if(resultObj.has("responsible_people")) aResponsiblePeople = Utils.jsonToSpinnerListItemArray(resultObj.getJSONObject("responsible_people"), true);
                        if(resultObj.has("carriers")) aCarriers = Utils.jsonToSpinnerListItemArray(resultObj.getJSONObject("carriers"), true);
                        if(resultObj.has("trucks")) aTrucks = Utils.jsonToSpinnerListItemArray(resultObj.getJSONObject("trucks"), true);
                        if(resultObj.has("trailers")) aTrailers = Utils.jsonToSpinnerListItemArray(resultObj.getJSONObject("trailers"), true);
                        if(resultObj.has("locations")) aLocations = Utils.jsonToSpinnerListItemArray(resultObj.getJSONObject("locations"), true);
                        if(resultObj.has("loading_bays")) aLoadingBays = Utils.jsonToSpinnerListItemArray(resultObj.getJSONObject("loading_bays"), true);
                        if(resultObj.has("customers")) aCustomers = Utils.jsonToSpinnerListItemArray(resultObj.getJSONObject("customers"), true);
                        if(resultObj.has("destinations")) aDestinations = Utils.jsonToSpinnerListItemArray(resultObj.getJSONObject("destinations"), true);
                        if(resultObj.has("event")) event = resultObj.getJSONObject("event");
                        if(resultObj.has("pallets")) pallets = resultObj.getJSONObject("pallets");

                    } catch(Exception e) {
                        // Any parse error is reported through the app, and its message is carried
                        // to loadIntoUI for the error dialog.
                        getApp().sendErrorMessage(c, e);
                        e.printStackTrace();
                        resultSuccess.setErrorMsg(e.getMessage());
                        resultSuccess.setSuccess(false);
                    }
                }

                return resultSuccess;
            }

            @Override
            public void loadIntoUI(final NetworkResultSuccess resultSuccess) {

                try {
                    if (resultSuccess.isSuccess()) {
                        // Pages are added in display order, so ShippingStep2 is shown first as "1.
                        // Load Truck" and ShippingStep1 second as "2. Details"; the number added
                        // must stay equal to getPageCount.
                        RecordShippingEvent.this.addPage(
                                ShippingStep2.class,
                                "1. Load Truck");
                        RecordShippingEvent.this.addPage(
                                ShippingStep1.class,
                                "2. Details");
                        // Triggered after both pages are added so that there is a first page to
                        // select.
                        triggerFirstPageSelected();
                        dismissProgressDialog();
                    } else {
                        dismissProgressDialog();
                        Utils.showErrorMessage(c, "Error", "Error retrieving shipping information. \nError message: " + resultSuccess.getErrorMsg(), true);
                    }
                } catch (Exception e) {
                    // Every path out of loadIntoUI dismisses the progress dialog, including an
                    // exception thrown while building pages.
                    dismissProgressDialog();
                    e.printStackTrace();
                    getApp().sendErrorMessage(c, e);
                    Utils.showErrorMessage(c, "Error", "Error loading shipping information. \nError message: " + e.getMessage(), true);
                }
            }
        });

        getShippingEventForm.execute((Void) null);
    }

    @Override
    public void save() {
        // The endpoint is insertShippingEvent when the event id is empty or "0" and
        // updateShippingEvent otherwise; for example id "57" selects updateShippingEvent.
        showProgressDialog("Saving shipping event...", "Please wait...");

        // saveShippingEvent
        NetworkTask saveShippingEvent = new NetworkTask(c,"/croptracker/shipping/action/" + (TextUtils.isEmpty(getEventId()) || getEventId().equals("0") ? "insert" : "update") + "ShippingEvent", new AsyncInterface(){
            @Override
            public NetworkResultSuccess parseResults(String resultString) {
                NetworkResultSuccess resultSuccess = new NetworkResultSuccess();

                try {
                    JSONObject resultObj = new JSONObject(resultString);

                    // Only a response whose status is exactly "success" counts as saved; a
                    // missing, empty or different status yields the generic server error message.
                    if(    !resultObj.has("status")
                            || TextUtils.isEmpty(resultObj.getString("status"))
                            || !resultObj.getString("status").equals("success")) {
                        resultSuccess.setErrorMsg("The server reported an error while trying to save this shipping event.");
                        resultSuccess.setSuccess(false);
                    }

                } catch(Exception e) {
                    getApp().sendErrorMessage(c, e);
                    e.printStackTrace();
                    resultSuccess.setErrorMsg(e.getMessage());
                    resultSuccess.setSuccess(false);
                }

                return resultSuccess;
            }

            @Override
            public void loadIntoUI(NetworkResultSuccess resultSuccess) {
                if(resultSuccess.isSuccess()) {

                    dismissProgressDialog();

                    Toast.makeText(c,"Shipping event saved successfully", Toast.LENGTH_LONG).show();

                    // The activity closes only after a confirmed save; on failure it stays open
                    // behind the error dialog.
                    RecordShippingEvent.this.finish();
                } else {
                    dismissProgressDialog();
                    Utils.showErrorMessage(c, "Error", "Error saving shipping event. \nError message: " + resultSuccess.getErrorMsg(), false);
                }
            }
        });

        // All wizard data goes as one JSON string under the single form field aEventData.
        HashMap<String, String> eventData = new HashMap<>();
        eventData.put("aEventData", getWizardData(true, true, true).toString());
        saveShippingEvent.setNameValuePairs(eventData);
        saveShippingEvent.execute((Void) null);
    }

    @Override
    public int getPageCount() {
        // Must match the number of addPage calls in onCreate.
        return 2;
    }

    public boolean isEventShipped() {
        try {
            // False when shipped_ts is missing, JSON null or an empty string; the catch also
            // returns false when no event was loaded and event is null.
            return !this.event.isNull("shipped_ts") && !this.event.getString("shipped_ts").equals("");
        } catch(Exception e) {
            return false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only delegates to FTWizard; no request code is handled here.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
