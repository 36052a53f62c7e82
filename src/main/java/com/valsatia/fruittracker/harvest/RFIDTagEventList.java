/*
 * Loads every event recorded for one RFID tag from the server, lists them in a dialog, and opens a
 * screen that depends on the event the user taps. showDialog first puts up a progress dialog, then
 * runs a NetworkTask. Its parseResults step turns the JSON array response into event objects in
 * eventList. Its loadIntoUI step builds an AlertDialog backed by RFIDTagEventArrayAdapter over
 * that same list, then dismisses the progress dialog. The context, the list, the adapter and the
 * progress dialog are fields shared by these callbacks.
 */
package com.valsatia.fruittracker.harvest;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.net.AsyncInterface;
import com.valsatia.fruittracker.net.NetworkResultSuccess;
import com.valsatia.fruittracker.net.NetworkTask;
import com.valsatia.fruittracker.pack.PackRecordInput;
import com.valsatia.fruittracker.shipping.RecordShippingEvent;
import com.valsatia.fruittracker.utils.FruitTrackerApp;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;

public class RFIDTagEventList {

    /**
     * This context is used to show every dialog and toast and to start every activity from this
     * class.
     */
    Context c;
    /**
     * The tag code is appended to the request query string as given, with no encoding.
     */
    private String epc;
    private ArrayList<RFIDTagEventObject> eventList;
    private RFIDTagEventArrayAdapter adapter;
    private FruitTrackerApp app;
    private ProgressDialog progressDialog;

    public RFIDTagEventList(Context c, String epc) {
        this.c = c;
        this.epc = epc;

        // The application object must be a FruitTrackerApp, or this cast throws. It is used only
        // to report parse errors.
        app = (FruitTrackerApp)c.getApplicationContext();

        // Created once per instance; parseResults only ever appends to it.
        eventList = new ArrayList<>();

    }

    public void showDialog() {

        // This indeterminate dialog stays up until the end of loadIntoUI, which dismisses it on
        // both the success and the error path.
        progressDialog = ProgressDialog.show(c, "Loading events for this tag...", "Please wait...", true);

        NetworkTask populateEvents = new NetworkTask(
                c,
                "/croptracker/harvest/action/getEventsForEPC?epc=" + epc,
                new AsyncInterface() {

                    @Override
                    public NetworkResultSuccess parseResults(String resultString) {

                        // Only the catch below marks this result as failed and records the message
                        // that loadIntoUI shows.
                        NetworkResultSuccess resultSuccess = new NetworkResultSuccess();

                        try {

                            // The response must be a top-level JSON array, or the constructor
                            // throws and the catch takes over.
                            JSONArray jsonArray = new JSONArray(resultString);

                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Each element is turned back into JSON text and mapped by Gson
                                // onto RFIDTagEventObject. If a later element fails, the events
                                // added before it stay in the list.
                                eventList.add(new Gson().fromJson(
                                        jsonArray.getJSONObject(i).toString(),
                                        RFIDTagEventObject.class));
                            }


                        } catch (Exception e) {

                            // Failures are reported through the app object and also logged, before
                            // the result is marked failed.
                            app.sendErrorMessage(c, e);

                            e.printStackTrace();
                            resultSuccess.setErrorMsg(e.getMessage());
                            resultSuccess.setSuccess(false);
                        }

                        return resultSuccess;

                    }

                    @Override
                    public void loadIntoUI(NetworkResultSuccess resultSuccess) {

                        if (resultSuccess.isSuccess()) {

                            // The adapter wraps eventList itself, so it shows exactly what
                            // parseResults appended.
                            adapter = new RFIDTagEventArrayAdapter(c, R.layout.rfidtag_event_list_cell_layout, eventList);

                            AlertDialog.Builder builder = new AlertDialog.Builder(c);

                            // An empty result still opens the dialog, with a text message instead
                            // of rows.
                            if (eventList.isEmpty()) {
                                builder.setMessage("No events available");
                            }

                            builder.setTitle("All past and present events associated with this tag");

                            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }

                            });

                            // which is the tapped row's position, so adapter.getItem(which)
                            // returns the matching event.
                            builder.setAdapter(adapter, new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {

                                    RFIDTagEventObject selectedItem = adapter.getItem(which);

                                    int inventory_id;
                                    int event_id;

                                    // Ids arrive as strings. A missing id becomes -1, and a
                                    // non-numeric id throws NumberFormatException. For example,
                                    // "42" gives 42 and null gives -1.
                                    inventory_id = selectedItem.getInventoryId() == null ? -1 : Integer.parseInt(selectedItem.getInventoryId());
                                    event_id = selectedItem.getEventId() == null ? -1 : Integer.parseInt(selectedItem.getEventId());

                                    Log.v("event_id", String.valueOf(event_id));
                                    Log.v("inventory_id", String.valueOf(inventory_id));

                                    // The routing is as follows. Packing with Packed opens the
                                    // pack form. Harvest with Ready opens the RFID input list.
                                    // Harvest with Harvested opens the harvest record. Harvest
                                    // with Stored only shows a toast. Ship opens the shipping
                                    // screen. Any other type or state does nothing, and a null
                                    // event type throws.
                                    if (selectedItem.getEventType().equals("Packing") && selectedItem.getRfidState().equals("Packed")) {

                                        // The parsed event and inventory ids are passed straight
                                        // in, so either one may be -1 when the server left it out.
                                        PackRecordInput report = new PackRecordInput(
                                                event_id,
                                                inventory_id,
                                                false,
                                                false,
                                                true,
                                                0,
                                                null,
                                                c);

                                        report.displayForm();

                                    } else if (selectedItem.getEventType().equals("Harvest")) {

                                        if (selectedItem.getRfidState().equals("Ready")) {

                                            Intent intent = new Intent(c, HarvestRFIDInputList.class);
                                            // The harvest event id goes in as an int extra,
                                            // together with the row's harvest label.
                                            intent.putExtra("com.valsatia.fruittracker.HARVEST", event_id);
                                            intent.putExtra("com.valsatia.fruittracker.HARVEST_LABEL", selectedItem.getHarvestLabel());

                                            c.startActivity(intent);

                                        } else if (selectedItem.getRfidState().equals("Harvested")) {

                                            // This branch sends the inventory id under the FARM
                                            // key and tags the caller as "HarvestInputs".
                                            Intent intent = new Intent(c, HarvestRecordInput.class);
                                            intent.putExtra("com.valsatia.fruittracker.HARVEST", event_id);
                                            intent.putExtra("com.valsatia.fruittracker.FARM", inventory_id);
                                            intent.putExtra("com.valsatia.fruittracker.CALLED_FROM", "HarvestInputs");

                                            c.startActivity(intent);

                                        } else if (selectedItem.getRfidState().equals("Stored")) {

                                            Toast.makeText(c, "Storage events coming soon!", Toast.LENGTH_SHORT).show();

                                        }

                                    } else if (selectedItem.getEventType().equals("Ship")) {

                                        Intent intent = new Intent(c, RecordShippingEvent.class);
                                        // Unlike the harvest extras, the shipping event id is sent
                                        // as a String, so a missing id arrives as "-1".
                                        intent.putExtra("com.valsatia.fruittracker.SHIPPING", String.valueOf(event_id));
                                        c.startActivity(intent);

                                    }

                                }
                            });

                            builder.show();

                        } else {

                            // On failure no list is shown; the user sees the message stored by
                            // parseResults.
                            showErrorMessage(c, "Error retrieving event list", "Error message: " + resultSuccess.getErrorMsg());

                        }

                        // Runs after either branch, so the progress dialog closes whether loading
                        // succeeded or not.
                        progressDialog.dismiss();

                    }

                }
        );

        // The request starts asynchronously; everything from here on happens in the two callbacks
        // above.
        populateEvents.execute((Void) null);

    }

    /**
     * Shows an alert with a warning icon and an OK button that only closes it. It uses the context
     * passed in, not the field.
     */
    public void showErrorMessage(Context c, String title, String message) {

        new AlertDialog.Builder(c).setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }

                })
                .setIcon(android.R.drawable.ic_dialog_alert).show();

    }

}
