/*
 * Fetches the earmarked inputs of one pack event and lets the user pick one in a dialog list,
 * opening the pack input form for the chosen item. showDialog shows a progress dialog, requests
 * the inputs, converts each JSON element into a PackEarmarkedObject with Gson and appends it to
 * packingObjectsArray. The load callback then shows either a "none found" alert or a selectable
 * list backed by PackEarmarkedArrayAdapter, or an error alert if parsing failed. A tap passes the
 * chosen item's inventory id to PackRecordInput.
 */
package com.valsatia.fruittracker.pack;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.net.AsyncInterface;
import com.valsatia.fruittracker.net.NetworkResultSuccess;
import com.valsatia.fruittracker.net.NetworkTask;
import com.valsatia.fruittracker.utils.FruitTrackerApp;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;

public class PackEarmarkedList {

	private Context c;
    private int packEventId;
	private ProgressDialog dialog;
	private FruitTrackerApp app;
    private PackEarmarkedArrayAdapter adapter;

	/**
	 * showDialog appends to this list and does not clear it, so a second call on the same instance
	 * adds the fetched items again.
	 */
	public ArrayList<PackEarmarkedObject> packingObjectsArray;
       
    
    public PackEarmarkedList(Context c, int packEventId){
    	this.packEventId = packEventId;
        this.c = c;
        app = (FruitTrackerApp)c.getApplicationContext();
        packingObjectsArray = new ArrayList<>();
    }
    
    public void showDialog() {

		dialog = ProgressDialog.show(this.c, "Fetching earmarked inputs...", "Please wait...", true);
    	NetworkTask getEarmarkInputs = new NetworkTask(this.c, "/croptracker/packing/action/getEarmarkedInputs?packEventId=" + this.packEventId, new AsyncInterface() {

			@Override
			public NetworkResultSuccess parseResults(String resultString) {
				NetworkResultSuccess resultSuccess = new NetworkResultSuccess();

				try {
					// The response must be a JSON array; anything else fails the whole load and is
					// reported through showErrorMessage.
					JSONArray jsonArray = new JSONArray(resultString);
					for(int i = 0; i < jsonArray.length(); i++) {
						// Each element is serialized back to text so Gson can map its fields onto
						// PackEarmarkedObject.
						packingObjectsArray.add(new Gson().fromJson(jsonArray.getJSONObject(i).toString(), PackEarmarkedObject.class));
					}
				}catch(Exception e) {
					app.sendErrorMessage(c, e);
					e.printStackTrace();
					resultSuccess.setErrorMsg(e.getMessage());
					resultSuccess.setSuccess(false);
				}
				return resultSuccess;
			}

			@Override
			public void loadIntoUI(NetworkResultSuccess resultSuccess) {
				if(resultSuccess.isSuccess()) {
					if(packingObjectsArray.isEmpty()) {
						AlertDialog.Builder builder = new AlertDialog.Builder(c);
						builder.setMessage("No Earmarked Inputs Found");
						builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						builder.show();
					}else {
						// The adapter is kept in a field so the click listener can look up the
						// tapped item by its position.
						adapter = new PackEarmarkedArrayAdapter(c, R.layout.pack_earmarked_list_cell_layout, packingObjectsArray);
						AlertDialog.Builder builder = new AlertDialog.Builder(c);
						builder.setTitle("Select an earmarked input");
						builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// `which` is the tapped row index, which matches the adapter
								// position.
								int sourceInventoryId = adapter.getItem(which).getInventoryId();
								PackRecordInput report = new PackRecordInput(packEventId, 0, true, false, false, sourceInventoryId, null, c);
								report.displayForm();
							}
						});
						builder.show();
					}
				}else{
					showErrorMessage(c, "Error retrieving earmarked inputs", "Error message: " + resultSuccess.getErrorMsg());
				}

				// The progress dialog is closed after whichever alert was chosen above, so it is
				// dismissed on every path.
				dialog.dismiss();
			}
		});
    	getEarmarkInputs.execute((Void) null);
    }
    
    /**
     * Shows a dismiss-only alert with the platform's OK label and alert icon.
     */
    public void showErrorMessage(Context c, String title, String message) {
		new AlertDialog.Builder(c)
		.setTitle(title)
		.setMessage(message)
		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		})
		.setIcon(android.R.drawable.ic_dialog_alert)
		.show();
	}
}
