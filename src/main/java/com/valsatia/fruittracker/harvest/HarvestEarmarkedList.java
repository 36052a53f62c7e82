/*
 * Fetches the earmarked inputs of one harvest event and lets the user pick one area to record
 * input for. Construct it with the event id, the RFID flag and the label, then call showDialog.
 * showDialog shows a progress dialog, and parseResults turns the response array into
 * HarvestEarmarkedObject entries through Gson. loadIntoUI then either offers to edit the event in
 * HarvestEventWizard, when the list is empty, or shows a picker over the list. Picking an area
 * opens HarvestRecordInput with the event id, the farm node id, an earmarked flag and a caller
 * tag.
 */
package com.valsatia.fruittracker.harvest;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.net.AsyncInterface;
import com.valsatia.fruittracker.net.NetworkResultSuccess;
import com.valsatia.fruittracker.net.NetworkTask;
import com.valsatia.fruittracker.utils.FruitTrackerApp;
import com.valsatia.fruittracker.utils.Utils;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;

public class HarvestEarmarkedList {


    /**
     * Filled by parseResults and then wrapped by the picker's adapter in loadIntoUI.
     */
    public ArrayList<HarvestEarmarkedObject> harvestObjectsArray;
    private int harvestEventId;
    private Context c;
    /**
     * Selects the CALLED_FROM value passed to HarvestRecordInput.
     */
    private boolean calledFromRFID;
    /**
     * Kept in a field so loadIntoUI can dismiss the progress dialog that showDialog opened.
     */
    private ProgressDialog dialog;
    private FruitTrackerApp app;
    /**
     * Passed on to the wizard as HARVEST_LABEL.
     */
    private String label;
    private HarvestEarmarkedArrayAdapter adapter;

    public HarvestEarmarkedList(Context c, int harvestEventId, boolean calledFromRFID, String label){
        this.harvestEventId = harvestEventId;
        this.c = c;
        this.calledFromRFID = calledFromRFID;
        // The application object receives error reports; the cast requires the application class
        // to be FruitTrackerApp.
        this.app = (FruitTrackerApp)c.getApplicationContext();
        this.label = label;
        harvestObjectsArray =  new ArrayList<>();
    }

    public void showDialog(){
        // The final true makes the progress dialog indeterminate.
        dialog = ProgressDialog.show(c, "Loading earmarked inputs...", "Please wait...", true);
        NetworkTask getEarmarkedInputs = new NetworkTask(c, "/croptracker/harvest/action/getEarmarkedInputs?harvestEventId=" + harvestEventId, new AsyncInterface() {
            @Override
            public NetworkResultSuccess parseResults(String resultString) {
                NetworkResultSuccess resultSuccess = new NetworkResultSuccess();
                try{
                    // The response must be a top-level JSON array; each element's text is mapped
                    // by Gson onto HarvestEarmarkedObject through its @SerializedName keys.
                    JSONArray jsonArray = new JSONArray(resultString);
                    for(int i = 0; i < jsonArray.length(); i++){
                        harvestObjectsArray.add(new Gson().fromJson(jsonArray.getJSONObject(i).toString(), HarvestEarmarkedObject.class));
                    }
                }catch(Exception e){
                    app.sendErrorMessage(c, e);
                    e.printStackTrace();
                    resultSuccess.setErrorMsg(e.getMessage());
                    resultSuccess.setSuccess(false);
                }
                return resultSuccess;
            }

            @Override
            public void loadIntoUI(NetworkResultSuccess resultSuccess) {
                if(resultSuccess.isSuccess()){
                    // A successful but empty result offers to open the harvest wizard so inputs
                    // can be added.
                    if(harvestObjectsArray.isEmpty()) {	//popup alert to edit harvest
                        AlertDialog.Builder builder = new AlertDialog.Builder(c);
                        builder.setTitle("No Earmarked Inputs");
                        builder.setMessage("Would you like to edit the harvest event to add some inputs?");
                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(c,HarvestEventWizard.class);
                                // Uses the same extra keys that the event list's edit action
                                // passes to the wizard.
                                intent.putExtra("com.valsatia.fruittracker.HARVEST", harvestEventId);
                                intent.putExtra("com.valsatia.fruittracker.HARVEST_LABEL", label);
                                c.startActivity(intent);
                            }
                        });
                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.show();
                    }else{	//Load up harvest earmark list
                        adapter = new HarvestEarmarkedArrayAdapter(c, R.layout.harvest_earmarked_list_cell_layout, harvestObjectsArray);
                        AlertDialog.Builder builder = new AlertDialog.Builder(c);
                        builder.setTitle("Select an area");
                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The farm node id is held as a string and must be a decimal
                                // integer for parseInt.
                                int farmNodeId = Integer.parseInt(adapter.getItem(which).getFarmNodeId());
                                Intent intent = new Intent(c, HarvestRecordInput.class);
                                intent.putExtra("com.valsatia.fruittracker.HARVEST", harvestEventId);
                                intent.putExtra("com.valsatia.fruittracker.FARM_NODE", farmNodeId);
                                intent.putExtra("com.valsatia.fruittracker.EARMARKED", true);
                                // Both branches start the same intent; only the CALLED_FROM value
                                // differs, "RFIDEarmarked" or "HarvestEarmarked".
                                if(calledFromRFID){
                                    intent.putExtra("com.valsatia.fruittracker.CALLED_FROM", "RFIDEarmarked");
                                    c.startActivity(intent);
                                }else{
                                    intent.putExtra("com.valsatia.fruittracker.CALLED_FROM", "HarvestEarmarked");
                                    c.startActivity(intent);
                                }
                                dialog.dismiss();
                            }
                        });
                        builder.show();
                    }
                }else{
                    Utils.showErrorMessage(c, "Error retrieving harvest earmark list", "Error message: " + resultSuccess.getErrorMsg(), false);
                }
                // Refers to the progress-dialog field (the click handlers' dialog parameters
                // shadow it only inside them), so it is closed after either outcome.
                dialog.dismiss();
            }
        });
        getEarmarkedInputs.execute((Void)null);
    }
}
