/*
 * Lets the user move the remaining RFID tags of one input from a source harvest event to an
 * earmark in a destination event. showDialog shows a progress dialog and loads the destination
 * event's earmarked inputs. Gson parses them into a list that backs a pick-list dialog. Choosing
 * an entry sends a move request built from the selected input's payload id and the chosen entry's
 * farm node id, and on success shows a toast and refreshes the calling screen. The progressDialog
 * field is reused: it holds the loading dialog first and the move-request dialog after a pick.
 */
package com.valsatia.fruittracker.harvest;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.net.AsyncInterface;
import com.valsatia.fruittracker.net.NetworkResultSuccess;
import com.valsatia.fruittracker.net.NetworkTask;
import com.valsatia.fruittracker.utils.FruitTrackerApp;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ModifyRemainingTags_EarmarkMenu {
    private FruitTrackerApp app;
    private Context c;
    private int srcHarvestEventId, destHarvestEventId;
    /**
     * Supplies the payload id whose remaining tags are moved.
     */
    private HarvestRFIDInputObject selectedRFIDInput;
    private HarvestEarmarkedArrayAdapter adapter;
    private ProgressDialog progressDialog;
    /**
     * Each element of the server's JSON array is appended here, and the adapter shows this list.
     */
    private ArrayList<HarvestEarmarkedObject> harvestEarmarkedObjects;

    public ModifyRemainingTags_EarmarkMenu(HarvestRFIDInputObject selectedRFIDInput, Context c, int srcHarvestEventId, int destHarvestEventId) {
        this.selectedRFIDInput = selectedRFIDInput;
        this.c = c;
        this.srcHarvestEventId = srcHarvestEventId;
        this.destHarvestEventId = destHarvestEventId;
        // The application context must be a FruitTrackerApp; it is used to report parse errors.
        this.app = (FruitTrackerApp) c.getApplicationContext();
        this.harvestEarmarkedObjects = new ArrayList<HarvestEarmarkedObject>();
    }

    public void showDialog() {
        // Indeterminate and shown before the request starts; loadIntoUI dismisses it at its end on
        // both success and failure.
        progressDialog = ProgressDialog.show(c, "Loading earmarked inputs...", "Please wait...", true);
        final AsyncInterface populateEarmarkMenu = new AsyncInterface() {
            @Override
            public NetworkResultSuccess parseResults(String resultString) {
                NetworkResultSuccess networkResultSuccess = new NetworkResultSuccess();
                try {
                    // A response that is not a JSON array of objects throws, the error is reported
                    // and the result is marked failed; objects parsed before the failure stay in
                    // the list.
                    JSONArray resultArr = new JSONArray(resultString);
                    for (int i = 0; i < resultArr.length(); i++) {
                        JSONObject rfidInputObj = resultArr.getJSONObject(i);
                        harvestEarmarkedObjects.add(new Gson().fromJson(rfidInputObj.toString(), HarvestEarmarkedObject.class));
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
                    adapter = new HarvestEarmarkedArrayAdapter(c, R.layout.harvest_earmarked_list_cell_layout, harvestEarmarkedObjects);
                    AlertDialog.Builder builder = new AlertDialog.Builder(c);
                    builder.setTitle("Select a new earmark");
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    // The index which is the adapter position, so the tapped entry's farm node id
                    // goes into the request.
                    builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Source event and payload come from the constructor; the destination
                            // is the event whose earmarks were listed.
                            String url = "/croptracker/harvest/action/moveRemainingHarvestRFIDToNewEarmark?harvestEventId=" + srcHarvestEventId + "&destinationHarvestEventId=" + destHarvestEventId + "&sourcePayloadId=" + selectedRFIDInput.getPayloadId() + "&farmNodeId=" + adapter.getItem(which).getFarmNodeId();
                            // Replaces the field with a new progress dialog; the loading dialog
                            // was already dismissed when the list appeared.
                            progressDialog = ProgressDialog.show(c, "Loading...", "Please wait...", true);
                            AsyncInterface moveTags = new AsyncInterface() {
                                @Override
                                public NetworkResultSuccess parseResults(String resultString) {
                                    NetworkResultSuccess networkResultSuccess = new NetworkResultSuccess();
                                    try {
                                        JSONObject result = new JSONObject(resultString);
                                        // A reply counts as a failure only when it has a status
                                        // other than "ok", and that status text becomes the error
                                        // message; a JSON object with no status counts as success.
                                        if (result.has("status") && !result.getString("status").equals("ok")) {
                                            networkResultSuccess.setErrorMsg(result.getString("status"));
                                            networkResultSuccess.setSuccess(false);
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
                                        // On success the context is cast to HarvestRFIDInputList
                                        // to refresh it, so this menu must be opened from that
                                        // screen or the cast throws.
                                        Toast.makeText(c, "Tags moved successfully", Toast.LENGTH_SHORT).show();
                                        ((HarvestRFIDInputList) c).refresh(false);
                                        progressDialog.dismiss();
                                    } else {
                                        progressDialog.dismiss();
                                        // The progress dialog is closed first, then the server's
                                        // status or the exception message is shown.
                                        showErrorMessage(c, "Unable to update tags", "Error message: " + networkResultSuccess.getErrorMsg());
                                    }
                                }
                            };
                            NetworkTask moveTagsTask = new NetworkTask(c, url, moveTags);
                            moveTagsTask.execute((Void) null);
                        }
                    });
                    builder.show();
                } else {
                    showErrorMessage(c, "Error retrieving earmarked inputs", "Error message: " + networkResultSuccess.getErrorMsg());
                }
                // On success this runs after builder.show, so only the loading dialog closes and
                // the pick list stays open.
                progressDialog.dismiss();
            }
        };
        NetworkTask populateEarmarkMenuTask = new NetworkTask(c, "/croptracker/harvest/action/getEarmarkedInputs?harvestEventId=" + destHarvestEventId, populateEarmarkMenu);
        populateEarmarkMenuTask.execute((Void) null);
    }

    /**
     * Builds a one-button alert whose OK only dismisses it; the Context argument is used instead
     * of the field.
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
