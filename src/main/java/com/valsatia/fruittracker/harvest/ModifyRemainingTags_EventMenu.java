/*
 * Starts moving an RFID input's remaining tags by loading all harvest events and showing them in a
 * pick list. The chosen event becomes the destination, which is handed to
 * ModifyRemainingTags_RFIDMenu together with the source event and the selected input. A progress
 * dialog covers the load and is dismissed whether the request succeeds or fails.
 */
package com.valsatia.fruittracker.harvest;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.net.AsyncInterface;
import com.valsatia.fruittracker.net.NetworkResultSuccess;
import com.valsatia.fruittracker.net.NetworkTask;
import com.valsatia.fruittracker.utils.FruitTrackerApp;
import com.valsatia.fruittracker.utils.Utils;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ModifyRemainingTags_EventMenu {
    private FruitTrackerApp app;
    private Context c;
    private int srcHarvestEventId, destHarvestEventId;
    private HarvestRFIDInputObject selectedRFIDInput;
    private HarvestEventArrayAdapter adapter;
    private ProgressDialog progressDialog;
    /**
     * Filled from the server's JSON array by parseResults and shown through the adapter.
     */
    private ArrayList<HarvestEventObject> harvestEventsArray;

    public ModifyRemainingTags_EventMenu(HarvestRFIDInputObject selectedRFIDInput, Context c, int srcHarvestEventId) {
        this.selectedRFIDInput = selectedRFIDInput;
        this.c = c;
        this.srcHarvestEventId = srcHarvestEventId;
        // The application context must be a FruitTrackerApp; it reports parse errors.
        this.app = (FruitTrackerApp) c.getApplicationContext();
        this.harvestEventsArray = new ArrayList<HarvestEventObject>();
    }

    public void showDialog() {
        progressDialog = ProgressDialog.show(c, "Loading harvest events...", "Please wait...", true);
        final AsyncInterface populateEventsMenu = new AsyncInterface() {
            @Override
            public NetworkResultSuccess parseResults(String resultString) {
                NetworkResultSuccess networkResultSuccess = new NetworkResultSuccess();
                try {
                    // Every element must be an object that Gson maps to HarvestEventObject; any
                    // failure is reported and marks the result failed.
                    JSONArray resultArr = new JSONArray(resultString);
                    for (int i = 0; i < resultArr.length(); i++) {
                        JSONObject harvestEventObj = resultArr.getJSONObject(i);
                        harvestEventsArray.add(new Gson().fromJson(harvestEventObj.toString(), HarvestEventObject.class));
                    }
                } catch (Exception e) {
                    app.sendErrorMessage(c, e);
                    e.printStackTrace();
                    networkResultSuccess.setErrorMsg(e.getMessage());
                    networkResultSuccess.setSuccess(false);
                }
                return networkResultSuccess;
            }

            @Override
            public void loadIntoUI(NetworkResultSuccess networkResultSuccess) {
                if (networkResultSuccess.isSuccess()) {
                    // The source event id and the true flag are passed on to
                    // HarvestEventArrayAdapter, which decides how they shape the rows.
                    adapter = new HarvestEventArrayAdapter(c, R.layout.harvest_events_list_cell_layout, harvestEventsArray, true, ModifyRemainingTags_EventMenu.this.srcHarvestEventId);
                    AlertDialog.Builder builder = new AlertDialog.Builder(c);
                    builder.setTitle("Select a destination event");
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // getEventId returns text that must be a plain integer, so "57"
                            // becomes 57; anything else makes parseInt throw inside the click
                            // handler.
                            destHarvestEventId = Integer.parseInt(adapter.getItem(which).getEventId());
                            // destHarvestEventId is only set here, so it holds a real value only
                            // after a pick.
                            ModifyRemainingTags_RFIDMenu rfidMenu = new ModifyRemainingTags_RFIDMenu(selectedRFIDInput, c, srcHarvestEventId, destHarvestEventId);
                            rfidMenu.showDialog();
                            // The RFID menu is started before this list closes and runs its own
                            // dialogs.
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                } else {
                    // Errors here go through Utils.showErrorMessage with false as its last
                    // argument, not through this class's own method.
                    Utils.showErrorMessage(c, "Error retrieving harvest events", "Error message: " + networkResultSuccess.getErrorMsg(), false);
                }
                progressDialog.dismiss();
            }
        };
        NetworkTask populateEventsMenuTask = new NetworkTask(c, "/croptracker/harvest/action/getHarvestEvents", populateEventsMenu);
        populateEventsMenuTask.execute((Void) null);
    }

    /**
     * Builds a one-button alert with the given title and message; OK only dismisses it.
     */
    public void showErrorMessage(Context c, String errorMessageTitle, String errorMessage) {
        new AlertDialog.Builder(c)
                .setTitle(errorMessageTitle)
                .setMessage(errorMessage)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }
}
