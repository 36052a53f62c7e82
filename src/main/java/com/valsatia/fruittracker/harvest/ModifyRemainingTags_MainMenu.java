/*
 * Shows a three-choice dialog titled with the selected input's tracking code, then acts on the
 * tags still earmarked for that input under the source harvest event. Choosing move hands the same
 * input, context and event id to ModifyRemainingTags_EventMenu. Choosing split or release shows a
 * progress dialog and sends one NetworkTask request, whose JSON reply parseResults checks and
 * loadIntoUI reports. On success the host screen is refreshed, which needs the constructor's
 * context to be a HarvestRFIDInputList; on failure showErrorMessage opens an alert. The split and
 * release branches share the progressDialog field.
 */
package com.valsatia.fruittracker.harvest;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.valsatia.fruittracker.net.AsyncInterface;
import com.valsatia.fruittracker.net.NetworkResultSuccess;
import com.valsatia.fruittracker.net.NetworkTask;
import com.valsatia.fruittracker.utils.FruitTrackerApp;

import org.json.JSONObject;

/**
 * Allows the user to select an option to perform to tags that are left earmarked for harvest activity
 * */
public class ModifyRemainingTags_MainMenu {
	private HarvestRFIDInputObject selectedRFIDInput;
	private Context c;
	private int srcHarvestEventId;
	/**
	 * Holds the most recent progress dialog so the network callbacks can dismiss it; each split or
	 * release choice replaces it.
	 */
	private ProgressDialog progressDialog;
	private FruitTrackerApp app;

	public ModifyRemainingTags_MainMenu(HarvestRFIDInputObject mRFIDInput, Context context, int sourceHarvestEventId) {
		this.selectedRFIDInput = mRFIDInput;
		this.c = context;
		this.srcHarvestEventId = sourceHarvestEventId;
		// The application object is kept so that reply-parsing failures can be reported through
		// sendErrorMessage.
		this.app = (FruitTrackerApp) context.getApplicationContext();
	}

	public void showDialog() {
		// The array order fixes the click indices in the switch below: 0 moves, 1 splits and 2
		// releases. Reordering the labels without the cases would run the wrong action.
		final CharSequence[] items =  {"Move Remaining Tags","Split Remaining Tags","Release Remaining Tags"};

		AlertDialog.Builder builder = new AlertDialog.Builder(c);
		builder.setTitle(selectedRFIDInput.getTrackingCode());
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener () {
            public void onClick(DialogInterface dialog,int which)  {
                dialog.dismiss();
            }
        });
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				switch(item){
					case 0 :
						//move tags
						final ModifyRemainingTags_EventMenu eventMenu = new ModifyRemainingTags_EventMenu(
								selectedRFIDInput, c, srcHarvestEventId);
						eventMenu.showDialog();
				        dialog.dismiss();
						break;
					case 1 :
						//split tags
						progressDialog = ProgressDialog.show(c, "Splitting tags...", "Please wait...", true);
						// The query is built by concatenation; for example, event 12 and payload
						// id 7 give splitRemainingHarvestRFID?harvestEventId=12&payloadId=7.
						String aUrl = "/croptracker/harvest/action/splitRemainingHarvestRFID?harvestEventId=" + srcHarvestEventId +
								"&payloadId=" + selectedRFIDInput.getPayloadId();
						NetworkTask splitRemaining = new NetworkTask(c, aUrl, new AsyncInterface() {

							@Override
							public NetworkResultSuccess parseResults(
									String resultString) {
								NetworkResultSuccess resultSuccess = new NetworkResultSuccess();
								try{
									JSONObject resultObj = new JSONObject(resultString);

									// A reply with no status key, or with status ok, leaves the
									// result as constructed; any other status text becomes the
									// error message shown to the user.
									if(resultObj.has("status") && !resultObj.getString("status").equals("ok")){
										resultSuccess.setErrorMsg(resultObj.getString("status"));
										resultSuccess.setSuccess(false);
									}

								}catch(Exception e){
									// A reply that is not a JSON object lands here: the exception
									// is reported through the app and its message becomes the
									// displayed error.
									app.sendErrorMessage(c, e);
									e.printStackTrace();
									resultSuccess.setErrorMsg(e.getMessage());
									resultSuccess.setSuccess(false);
								}
								return resultSuccess;
							}

							@Override
							public void loadIntoUI(NetworkResultSuccess result) {
								// The refresh call casts the context to HarvestRFIDInputList, so
								// this menu must be created from that screen or the success path
								// throws.
								if(result.isSuccess()){
									Toast.makeText(c, "Tags split successfully", Toast.LENGTH_SHORT).show();
									((HarvestRFIDInputList) c).refresh(false);
									progressDialog.dismiss();
								}else{
									progressDialog.dismiss();
									showErrorMessage(c, "Unable to split tags", "Error message: " + result.getErrorMsg());
								}
							}
						});

						splitRemaining.execute((Void) null);
						break;
					case 2 :

						//release tags
						progressDialog = ProgressDialog.show(c, "Releasing tags...", "Please wait...", false);
						// The request has the same shape as the split branch and differs only in
						// the action path, so its reply is judged by the same status rule.
						String bUrl = "/croptracker/harvest/action/releaseRemainingHarvestRFID?harvestEventId=" + srcHarvestEventId +
								"&payloadId=" + selectedRFIDInput.getPayloadId();
						NetworkTask releaseRemaining = new NetworkTask(c, bUrl, new AsyncInterface() {

							@Override
							public NetworkResultSuccess parseResults(
									String resultString) {
								NetworkResultSuccess resultSuccess = new NetworkResultSuccess();
								try{
									JSONObject resultObj = new JSONObject(resultString);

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
								if(result.isSuccess()){
									Toast.makeText(c, "Tags released successfully", Toast.LENGTH_SHORT).show();
									((HarvestRFIDInputList) c).refresh(false);
									progressDialog.dismiss();
								}else{
									progressDialog.dismiss();
									showErrorMessage(c, "Unable to release tags", "Error message: " + result.getErrorMsg());
								}
							}
						});

						releaseRemaining.execute((Void) null);
						break;
				}
			}
		});

		builder.show();
	}

	/**
	 * Display error message
	 * @param c Calling context
	 * @param title Alert Title
	 * @param message Alert Message
	 */
	public void showErrorMessage(Context c, String title, String message){
		// Builds a one-button alert whose button only dismisses it; both network branches use it
		// when a request or its reply fails.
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
