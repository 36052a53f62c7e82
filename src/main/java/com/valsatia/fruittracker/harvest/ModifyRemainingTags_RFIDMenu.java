/*
 * Lists the earmarked RFID inputs of the destination harvest event, so the selected input's
 * remaining tags can be moved onto one of them or onto a new earmark. showDialog seeds the list
 * with a placeholder entry, fetches the destination earmarks as a JSON array and shows them in a
 * picker dialog backed by HarvestRFIDInputArrayAdapter. Picking the placeholder opens
 * ModifyRemainingTags_EarmarkMenu with both event ids. Picking a real earmark sends a move request
 * naming the source and destination events and payloads. The progressDialog field is used first
 * for loading the list, then for the move request.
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

/**
 * Lists the RFID Earmarks for the selected event
 * */
public class ModifyRemainingTags_RFIDMenu {
	private HarvestRFIDInputArrayAdapter adapter;
	private HarvestRFIDInputObject selectedRFIDInput;
	private ProgressDialog progressDialog;
	private Context c;
	private int srcHarvestEventId;
	private int destHarvestEventId;
	private FruitTrackerApp app;
	/**
	 * Backing list for the adapter: on a first showDialog call, index 0 holds the placeholder and
	 * the server earmarks follow in reply order.
	 */
	private ArrayList<HarvestRFIDInputObject> harvestRFIDInputObjects;

	public ModifyRemainingTags_RFIDMenu(HarvestRFIDInputObject mRFIDInput, Context context, int sourceHarvestEventId, int destHarvestEventId) {
		this.selectedRFIDInput = mRFIDInput;
		this.c = context;
		this.srcHarvestEventId = sourceHarvestEventId;
		this.destHarvestEventId = destHarvestEventId;
		this.app = (FruitTrackerApp) context.getApplicationContext();
		harvestRFIDInputObjects = new ArrayList<HarvestRFIDInputObject>();
	}

	public void showDialog(){
		// The loading dialog stays up until loadIntoUI dismisses it, on both success and failure.
		// The placeholder is added before the request so it comes ahead of every fetched earmark.
		progressDialog = ProgressDialog.show(c, "Loading RFID inputs...", "Please wait...", true);
		//mark the first option as a placeholder for creating a new RFID earmark
		harvestRFIDInputObjects.add(new HarvestRFIDInputObject("Create New Earmark", "-1", "-1", -1, -1, -1, "Move tag to a new earmark", true));
		//populate the RFID menu with a list of earmarked inputs for the destination harvest event
		NetworkTask populateMenu = new NetworkTask(c, "/croptracker/harvest/action/getRFIDEarmarkedInputs?harvestEventId="+destHarvestEventId, new AsyncInterface() {

			@Override
			public NetworkResultSuccess parseResults(
					String resultString) {
				NetworkResultSuccess resultSuccess = new NetworkResultSuccess();
				try{
					// The reply must be a JSON array. Each element is turned back into text,
					// mapped by Gson onto HarvestRFIDInputObject and appended. If an element
					// fails, the ones appended before it stay in the list.
					JSONArray jsonArray = new JSONArray(resultString);

					for(int i = 0; i < jsonArray.length(); i++)
						harvestRFIDInputObjects.add(new Gson().fromJson(jsonArray.getJSONObject(i).toString(), HarvestRFIDInputObject.class));

				}catch(Exception e){
					// A fetch or parse failure is reported through the app and becomes an
					// unsuccessful result carrying the exception message.
					app.sendErrorMessage(c, e);
					e.printStackTrace();
					resultSuccess.setErrorMsg(e.getMessage());
					resultSuccess.setSuccess(false);
				}
				return resultSuccess;
			}

			@Override
			public void loadIntoUI(NetworkResultSuccess result) {
				// Only a successful fetch builds the picker; an empty array still shows the picker
				// with just the placeholder.
				if(result.isSuccess()){
					adapter = new HarvestRFIDInputArrayAdapter(c,
							R.layout.harvest_rfid_earmarked_list_cell_layout,
							harvestRFIDInputObjects);

					AlertDialog.Builder builder = new AlertDialog.Builder(c);
					builder.setTitle("Select an RFID earmark");
					builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener () {
				        public void onClick(DialogInterface dialog,int which)  {
				            dialog.dismiss();
				        }
				    });
					// Clicks are resolved through the adapter, so the item indices line up with
					// harvestRFIDInputObjects, placeholder included.
					builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {

							//if the option selected is a placeholder then we need to create a new earmark
							if(adapter.getItem(item).isPlaceholder()){
								ModifyRemainingTags_EarmarkMenu earmarkMenu =
										new ModifyRemainingTags_EarmarkMenu(selectedRFIDInput, c, srcHarvestEventId, destHarvestEventId);
								earmarkMenu.showDialog();
						        dialog.dismiss();
							}else{
								//move all tags to the selected earmark
								String url = "/croptracker/harvest/action/moveRemainingHarvestRFIDToExistingEarmark?" +
										"harvestEventId="+srcHarvestEventId+"&destinationHarvestEventId=" + destHarvestEventId +"&sourcePayloadId=" +
										selectedRFIDInput.getPayloadId() + "&destPayloadId="+adapter.getItem(item).getPayloadId();

								//transmit request to the server
								progressDialog = ProgressDialog.show(c, "Loading...", "Please wait...", true);
								// For example, source event 12, destination event 15 and payloads
								// 7 and 9 give
								// moveRemainingHarvestRFIDToExistingEarmark?harvestEventId=12&destinationHarvestEventId=15&sourcePayloadId=7&destPayloadId=9.
								NetworkTask moveTags = new NetworkTask(c, url, new AsyncInterface() {

									@Override
									public NetworkResultSuccess parseResults(
											String resultString) {
										NetworkResultSuccess resultSuccess = new NetworkResultSuccess();
										try{
											JSONObject resultObj = new JSONObject(resultString);

											// A missing status key or status ok counts as success;
											// any other status text is reported as the error.
											if(resultObj.has("status") && !resultObj.getString("status").equals("ok")){
												resultSuccess.setErrorMsg(resultObj.getString("status"));
												resultSuccess.setSuccess(false);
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
									public void loadIntoUI(NetworkResultSuccess result) {
										// On success the host screen is refreshed, which requires
										// the context to be a HarvestRFIDInputList.
										if(result.isSuccess()){
											Toast.makeText(c, "Tags moved successfully", Toast.LENGTH_SHORT).show();
											((HarvestRFIDInputList) c).refresh(false);
											progressDialog.dismiss();
										}else{
											progressDialog.dismiss();
											showErrorMessage(c, "Unable to update tags", "Error message: " + result.getErrorMsg());
										}
									}
								});
								moveTags.execute((Void) null);
							}
						}
					});
					builder.show();
				}else{
					showErrorMessage(c, "Error retrieving RFID earmarks", "Error message: " + result.getErrorMsg());
				}
				// Dismisses the loading dialog after either branch. The move request's own dialog
				// is created later, on click, so this call does not touch it.
				progressDialog.dismiss();
			}
		});
		populateMenu.execute((Void) null);
	}

	/**
	 * Display error message
	 * @param c Calling context
	 * @param title Alert Title
	 * @param message Alert Message
	 */
	public void showErrorMessage(Context c, String title, String message){
		// A plain alert with an OK button that only dismisses it; it is used for both the list
		// fetch and the move request.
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
