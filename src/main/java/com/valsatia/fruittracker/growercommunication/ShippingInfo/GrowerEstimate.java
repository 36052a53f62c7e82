/*
 * Shows a grower's shipping info (pickup, delivery and notes) from the server and saves it back.
 * On create and on every restart it empties the fields, shows a progress dialog and fetches the
 * organisation's estimate into growerEstimate. That shared field decides whether a save inserts or
 * updates, and how the button and action bar are labelled. A save posts the three fields plus the
 * stored id, then fetches again on success.
 */
package com.valsatia.fruittracker.growercommunication.ShippingInfo;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.net.AsyncInterface;
import com.valsatia.fruittracker.net.NetworkResultSuccess;
import com.valsatia.fruittracker.net.NetworkTask;
import com.valsatia.fruittracker.utils.FruitTrackerApp;
import com.valsatia.fruittracker.utils.Utils;

import java.util.HashMap;

import org.json.JSONObject;

public class GrowerEstimate extends AppCompatActivity {

	private static final String TAG = "GrowerEstimate";
	/**
	 * Holds the activity as a Context so the dialogs and network tasks built inside anonymous
	 * classes can use it, where `this` would be the inner object.
	 */
	private Context c = this;
	private FruitTrackerApp app;

	private EditText pickupInfo, deliveryInfo, notes;
	private Button saveButton;

	/**
	 * Last fetched estimate, or null when the server returned an empty body or parsing failed;
	 * read by refreshLayout, isEditMode and saveEstimate.
	 */
	private JSONObject growerEstimate;
	/**
	 * At most one dialog is kept here, because showProgressDialog dismisses the previous one
	 * before replacing it.
	 */
	private ProgressDialog progressDialog;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.grower_estimate);
		app = (FruitTrackerApp) getApplicationContext();

		pickupInfo = (EditText) findViewById(R.id.pickupInfo);
		deliveryInfo = (EditText) findViewById(R.id.deliveryInfo);
		notes = (EditText) findViewById(R.id.notes);
		saveButton = (Button) findViewById(R.id.saveButton);
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				saveEstimate();
			}
		});

		// onRestart also fetches, so a first start loads here and each return to the activity
		// reloads the server state.
		getGrowerEstimate();
	}

	@Override protected void onRestart() {
		super.onRestart();
		getGrowerEstimate();
	}

	private void getGrowerEstimate() {
		// The fields are emptied while the request runs, and are then refilled from whatever the
		// request leaves in growerEstimate.
		clear();
		showProgressDialog("Looking for estimate...");

		NetworkTask findGrowerEstimateForDay = new NetworkTask(c, "/croptracker/growerestimate/action/getOrgGrowerEstimate", new AsyncInterface() {

			@Override public NetworkResultSuccess parseResults(String resultString) {
				NetworkResultSuccess resultSuccess = new NetworkResultSuccess();
				try {
					// An empty body means no estimate exists yet: growerEstimate becomes null,
					// which puts the screen in insert mode without counting as a failure.
					if(!TextUtils.isEmpty(resultString)) {
						growerEstimate = new JSONObject(resultString);
					} else {
						growerEstimate = null;
					}
				} catch(Exception e) {
					// A parse failure also resets growerEstimate to null, so a later save would
					// take the insert path.
					growerEstimate = null;
					app.sendErrorMessage(c, e);
					e.printStackTrace();
					resultSuccess.setErrorMsg(e.getMessage());
					resultSuccess.setSuccess(false);
				}
				return resultSuccess;
			}

			@Override public void loadIntoUI(NetworkResultSuccess resultSuccess) {
				// showProgressDialog set this dialog just before the request, so it is not null
				// here.
				progressDialog.dismiss();
				// Runs after parseResults has replaced growerEstimate, so the button and title
				// match the record just loaded.
				refreshLayout();
				pickupInfo.setText(Utils.getJsonSafe(growerEstimate, "pickup_info"));
				deliveryInfo.setText(Utils.getJsonSafe(growerEstimate, "delivery_info"));
				notes.setText(Utils.getJsonSafe(growerEstimate, "notes"));
				// The fields are filled before this check, so on failure they are filled from the
				// reset (null) estimate and the error dialog then follows.
				if(!resultSuccess.isSuccess()) {
					Utils.showErrorMessage(c, "Error", "Error retrieving estimate. \nError message: " + resultSuccess.getErrorMsg(), true);
				}
			}
		});

		findGrowerEstimateForDay.execute((Void) null);
	}

	private void saveEstimate() {
		showProgressDialog("Saving shipping info...");
		String url = "/croptracker/growerestimate/action/";
		// For example, a loaded estimate with grower_estimate_id "42" selects
		// updateGrowerEstimate; a null estimate or empty id selects insertGrowerEstimate.
		if(isEditMode()) {
			url += "updateGrowerEstimate";
		} else {
			url += "insertGrowerEstimate";
		}

		NetworkTask saveEstimate = new NetworkTask(c, url, new AsyncInterface() {

			@Override public NetworkResultSuccess parseResults(String resultString) {
				NetworkResultSuccess resultSuccess = new NetworkResultSuccess();
				try {
					JSONObject resultObj = new JSONObject(resultString);
					// Only a status of exactly "success" counts; {"status":"error"} or {} both
					// give the generic message.
					if(!resultObj.has("status") || !resultObj.getString("status").equals("success")) {
						resultSuccess.setErrorMsg("Unknown error occurred while saving estimate.");
						resultSuccess.setSuccess(false);
					}
				} catch(Exception e) {
					app.sendErrorMessage(c, e);
					e.printStackTrace();
					resultSuccess.setErrorMsg(e.getMessage());
					resultSuccess.setSuccess(false);
				}
				return resultSuccess;
			}

			@Override public void loadIntoUI(NetworkResultSuccess resultSuccess) {
				dismissProgressDialog();
				// Reload after a successful save, so growerEstimate picks up the id of
				// a newly inserted estimate and the next save becomes an update.
				if(resultSuccess.isSuccess()) {
					getGrowerEstimate();
				} else {
					Utils.showErrorMessage(c, "Error", "Error saving crop estimate. \nError message: " + resultSuccess.getErrorMsg(), true);
				}
			}
		});
		HashMap<String, String> nameValuePairs = new HashMap<>();
		// The id field is sent on both paths; on insert it carries whatever getJsonSafe returns
		// for a null or id-less estimate.
		nameValuePairs.put("grower_estimate_id", Utils.getJsonSafe(growerEstimate, "grower_estimate_id"));
		nameValuePairs.put("pickup_info", pickupInfo.getText().toString());
		nameValuePairs.put("delivery_info", deliveryInfo.getText().toString());
		nameValuePairs.put("notes", notes.getText().toString());
		saveEstimate.setNameValuePairs(nameValuePairs);
		saveEstimate.execute((Void) null);
	}

	private void showProgressDialog(String msg) {
		// Dismissing first keeps a save followed by its reload from stacking two dialogs.
		dismissProgressDialog();
		progressDialog = ProgressDialog.show(c, msg, getString(R.string.please_wait));
	}

	private void dismissProgressDialog() {
		if(progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	private void clear() {
		pickupInfo.setText("");
		deliveryInfo.setText("");
		notes.setText("");
	}

	private void refreshLayout() {
		saveButton.setText(isEditMode() ? "Update" : "Save");

		ActionBar ab = getSupportActionBar();
		if(ab != null) {
			ab.setTitle(isEditMode() ? "Edit Shipping Info" : "Shipping Info");
		}
	}

	/**
	 * Returns null when growerEstimate is null or lacks the key, because the exception is
	 * swallowed.
	 */
	private String getGrowerEstimateId() {
		String growerEstimateId = null;
		try {
			growerEstimateId = growerEstimate.getString("grower_estimate_id");
		} catch(Exception e) {}
		return growerEstimateId;
	}

	private boolean isEditMode() {
		// Edit mode needs both a loaded record and a non-empty grower_estimate_id.
		return growerEstimate != null && !Utils.getJsonSafe(growerEstimate, "grower_estimate_id").equals("");
	}
}
