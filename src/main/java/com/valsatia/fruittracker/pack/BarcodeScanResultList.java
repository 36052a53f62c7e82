package com.valsatia.fruittracker.pack;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.net.AsyncInterface;
import com.valsatia.fruittracker.net.NetworkResultSuccess;
import com.valsatia.fruittracker.net.NetworkTask;
import com.valsatia.fruittracker.utils.FruitTrackerApp;
import com.valsatia.fruittracker.utils.Utils;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Looks up the inventory records behind one scanned harvest code for a pack event and lists them
 * in a dialog. Picking a selectable row opens the packing form for that record.
 */
public class BarcodeScanResultList {

    private Context c;
    private FruitTrackerApp app;
    private ArrayList<BarcodeScanResultObject> resultObjectsArray;
    private BarcodeScanResultsArrayAdapter adapter;
    private ProgressDialog dialog;
    private int packEventId;
    private String harvestCode;

    public BarcodeScanResultList(int packEventId, String harvestCode, Context c) {
        this.packEventId = packEventId;
        this.harvestCode = harvestCode;
        this.c = c;
        app = (FruitTrackerApp) c.getApplicationContext();
    }

    public void showDialog() {
        // The progress dialog spins until the server answers. It is dismissed at the end of
        // loadIntoUI on both the success and the error path.
        dialog = ProgressDialog.show(c, "Searching " + harvestCode + "...", "Please wait...", true);
        // Only the harvest code is URL-encoded because it comes from a scan. The pack event id is
        // an int and goes in as digits.
        NetworkTask getPackInfo = new NetworkTask(c, "/croptracker/packing/action/getPackInfoByLabel?packEventId=" + packEventId + "&harvestCode=" + Utils.encode(harvestCode), new AsyncInterface() {

            /* (non-Javadoc)
             * @see com.valsatia.fruittracker.net.AsyncInterface#parseResults(java.lang.String)
             */
            @Override
            public NetworkResultSuccess parseResults(String resultString) {
                //Expected JSON format. Each object represents a harvest record that corresponds to the given bar code.
                /*
                [{"selectable" : "true" // A shipping pack event, or a null packEventId, can only select packing events
                 "event_farm_node_inventory_id" : "96",
                 "event_type" : "receiving",  //harvest, storage, receiving, shipment, or packing
                 "date" : "01/03/2012",
                 "event_id" : "129",               //packing event record, the ID from the event table (not the harvest inventory ID)
                 "farm_node_id" : "4",
                 "variety" : "Valencia",
                 "block" : "Block1",
                 "volume_amount" : "0",
                 "volume_available" : "0",
                 "units" : "box",
                 "tracking_code" : "Berry Bunch",
                 "volume_used" : 0.0,
                 "status" : "Good Fruit"}, ..]
                */
                NetworkResultSuccess resultSuccess = new NetworkResultSuccess();
                try {

                    // A fresh list on every parse keeps a repeated showDialog call from adding
                    // rows to the previous result. loadIntoUI reads this field, not a return
                    // value.
                    resultObjectsArray = new ArrayList<BarcodeScanResultObject>();
                    //First convert resultString into a JSONArray
                    JSONArray jsonArray = new JSONArray(resultString);
                    //Loop through the JSON array and create new objects. Add these objects to the resultObjectsArray list.
                    for(int i=0; i<jsonArray.length(); i++){
                        //Lets look to see if we ascii status message from the server
                        /*
                          status = ok when the scan code is valid
                          status = <some message> like the example given below when the scan code is not valid
                        */
                        if (jsonArray.getJSONObject(i).has("status")) {
                            // Any status other than exactly "ok" marks the whole lookup as failed.
                            // The loop still continues and still adds the row. If several rows
                            // fail, the message from the last one is the one shown.
                            if(!jsonArray.getJSONObject(i).getString("status").equals("ok")) {
                                //there is a somewhat like "Unknown barcode type: BEHIVE-2117066886-220454"
                                resultSuccess.setErrorMsg("Can't locate item with harvest code " + harvestCode
                                        + "\nMessage from server: " +jsonArray.getJSONObject(i).getString("status"));
                                resultSuccess.setSuccess(false);
                            }
                        }
                        // Each element is turned back into a string and mapped by Gson onto the
                        // fields named with @SerializedName. Keys with no matching field are
                        // ignored.
                        resultObjectsArray.add(new Gson().fromJson(jsonArray.getJSONObject(i).toString(), BarcodeScanResultObject.class)); //Convert the json string that represents an inventory record into an object
                    }
                } catch (Exception e) {
                    // Malformed JSON or a Gson mapping error lands here. It is reported through
                    // the app and turned into a failed result. Rows parsed before the error stay
                    // in the list but are never shown, because loadIntoUI only reads the list on
                    // success.
                    app.sendErrorMessage(c, e);
                    e.printStackTrace();
                    resultSuccess.setErrorMsg(e.getMessage());
                    resultSuccess.setSuccess(false);
                }

                return resultSuccess;

            }

            /* (non-Javadoc)
             * @see com.valsatia.fruittracker.net.AsyncInterface#loadIntoUI(com.valsatia.fruittracker.net.NetworkResultSuccess)
             */
            @Override
            public void loadIntoUI(NetworkResultSuccess resultSuccess) {
                //Lets see if we successfully parsed the server results
                if(resultSuccess.isSuccess()){
                    //Check to see if we have any harvests
                    if(resultObjectsArray.isEmpty()){
                        //We don't have any harvests associated with this barcode
                        AlertDialog.Builder builder = new AlertDialog.Builder(c);
                        // A successful reply with an empty array means the code is valid but has
                        // no inventory behind it.
                        builder.setTitle("No harvests found");
                        builder.setMessage("This barcode does not represent any harvest inventory.");
                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.show();
                    } else {
                        // The adapter wraps the same list that parseResults filled. The click
                        // handler reads rows back through this field.
                        adapter = new BarcodeScanResultsArrayAdapter(c, R.layout.scan_result_list_cell_layout, resultObjectsArray);
                        ListView list = new ListView(c);
                        list.setAdapter(adapter);
                        AlertDialog.Builder builder = new AlertDialog.Builder(c);
                        builder.setTitle(Html.fromHtml("The barcode <b>" + harvestCode + "</b> " + "represents the following inventory items."));
                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }

                        });
                        builder.setView(list);
                        // The dialog is created before the click listener is attached so the
                        // listener can close it once a row is picked.
                        final AlertDialog d = builder.create();

                        //Set any event handling on the listview and show everything onscreen
                        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Rows whose selectable value is not exactly "true" only show a
                                // toast and leave the list open.
                                if (adapter.getItem(position).isSelectable()) {
                                    d.dismiss();
                                    //Show the packing form with the harvest record selected by the user
                                    int farmNodeInvId = Integer.parseInt(adapter.getItem(position).getEventFarmNodeInventoryId());

                                    BarcodeScanResultObject currentObj = adapter.getItem(position);
                                    PackRecordInput addInput = new PackRecordInput(packEventId, farmNodeInvId, false, true, false, 0, currentObj, c);
                                    addInput.displayForm();
                                } else {
                                    Toast.makeText(c, "Please select a harvest, storage, or receiving event to pack", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        //Display the dialog and the list view.
                        d.show();
                    }
                } else {
                    //Error, notify the user
                    Utils.showErrorMessage(c, "Error retrieving barcode data", "Error message: " + resultSuccess.getErrorMsg(), false);
                }
                // Runs after either branch, so the spinner never stays on screen once results
                // arrive.
                dialog.dismiss();
            }
        });
        getPackInfo.execute((Void)null);
    }
}
