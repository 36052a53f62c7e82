/*
 * Runs a three-page wizard that creates or edits one repacking event. onCreate reads the event id
 * from the launching intent and fetches the form data from the server. The reason and location
 * lists, the event object and the available pallets are stored in public fields that
 * RepackingDetails reads when it builds its view, so the pages are only added after that fetch
 * succeeds. save() posts the combined wizard data to an update or an insert endpoint, chosen by
 * the id, and closes the activity when the server answers with a success status.
 */
package com.valsatia.fruittracker.repacking;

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

public class RecordRepackingEvent extends FTWizard {

	private static final String TAG = "RepackingWizard";
	/**
	 * Set to empty lists in onCreate and replaced only when the response has the matching key, so
	 * a missing key leaves a spinner with no entries.
	 */
	public ArrayList<SpinnerListItem> aRepackReasons, aLocations;
	/**
	 * Stay null unless the response contains "event" or "available_pallets"; RepackingDetails
	 * checks event for null before pre-filling.
	 */
	public JSONObject event, availablePallets;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		aRepackReasons = new ArrayList<>();
		aLocations = new ArrayList<>();

		// RepackingEventList puts the id under this same extra key, so the two strings must stay
		// identical.
		setEventId(getIntent().getStringExtra("com.valsatia.fruittracker.REPACK"));

		showProgressDialog("Loading repacking data...",
				"Please wait...");

		NetworkTask getRepackingEventForm = new NetworkTask(c,
				"/croptracker/repacking/action/getRepackingEventForm?event_id="
						+ getEventId(),
				new AsyncInterface() {

					@Override
					public NetworkResultSuccess parseResults(
							String resultString) {

						NetworkResultSuccess resultSuccess = new NetworkResultSuccess();

						// A body of exactly "[]" counts as success with no data, so the pages are
						// still added with empty lists and a null event.
						if (!resultString.equals("[]")) {
							try {
								// Any parse failure is caught below, and fields assigned before
								// the failing key keep their new values.
								JSONObject resultObj = new JSONObject(
										resultString);
								if (resultObj.has("repack_reasons")) {
									aRepackReasons = Utils
											.jsonToSpinnerListItemArray(
													resultObj.getJSONObject("repack_reasons"), true);
								}

								if (resultObj.has("locations")) {
									aLocations = Utils
											.jsonToSpinnerListItemArray(
													resultObj.getJSONObject("locations"), true);
								}

								if (resultObj.has("event")) {
									event = resultObj.getJSONObject("event");
								}

								if (resultObj.has("available_pallets")) {
									availablePallets = resultObj.getJSONObject("available_pallets");
								}

							} catch (Exception e) {
								getApp().sendErrorMessage(c, e);
								e.printStackTrace();
								resultSuccess.setErrorMsg(e.getMessage());
								// Marking failure makes loadIntoUI show an error dialog instead of
								// adding the pages.
								resultSuccess.setSuccess(false);
							}
						}

						return resultSuccess;
					}

					@Override
					public void loadIntoUI(NetworkResultSuccess resultSuccess) {

						try {
							if (resultSuccess.isSuccess()) {
								// Pages are added in this order and must add up to the count
								// returned by getPageCount.
								addPage(RepackingDetails.class, "1. Details");
								addPage(RepackingInputPallets.class, "2. Input");
								addPage(RepackingOutputPallets.class, "3. Output");

								triggerFirstPageSelected();
								dismissProgressDialog();
							} else {
								dismissProgressDialog();
								Utils.showErrorMessage(c, "Error",
										"Error retrieving repacking information. \nError message: "
												+ resultSuccess.getErrorMsg(),
										true);
							}
						} catch (Exception e) {
							dismissProgressDialog();
							e.printStackTrace();
							getApp().sendErrorMessage(c, e);
							Utils.showErrorMessage(c, "Error",
									"Error loading repacking information. \nError message: "
											+ e.getMessage(), true);
						}
					}
				});
		getRepackingEventForm.execute((Void) null);
	}

	@Override
	public void save() {

		showProgressDialog("Saving repacking event...",
				"Please wait...");

		// Picks the endpoint from the id, for example "42" gives updateRepackingEvent while null,
		// "" or "0" give insertRepackingEvent; isEmpty also covers null, so the equals call after
		// it is reached only with a non-null id.
		NetworkTask saveRepackingEvent = new NetworkTask(
				c,
				"/croptracker/repacking/action/"
						+ (!TextUtils.isEmpty(getEventId()) && !getEventId().equals("0") ? "update" : "insert") + "RepackingEvent",
				new AsyncInterface() {

					@Override
					public NetworkResultSuccess parseResults(String resultString) {

						NetworkResultSuccess resultSuccess = new NetworkResultSuccess();

						try {
							JSONObject resultObj = new JSONObject(resultString);
							// Only a status of exactly "success" counts; a missing status or any
							// other value yields the generic server-error message.
							if (resultObj.has("status")
									&& !TextUtils.isEmpty(resultObj
											.getString("status"))
									&& resultObj.getString("status").equals(
											"success")) {
								// Success!
							} else {
								resultSuccess
										.setErrorMsg("The server reported an error while trying to save this repacking event.");
								resultSuccess.setSuccess(false);
							}
						} catch (Exception e) {
							getApp().sendErrorMessage(c, e);
							e.printStackTrace();
							resultSuccess.setErrorMsg(e.getMessage());
							resultSuccess.setSuccess(false);
						}
						return resultSuccess;
					}

					@Override
					public void loadIntoUI(NetworkResultSuccess resultSuccess) {

						if (resultSuccess.isSuccess()) {
							dismissProgressDialog();
							Toast.makeText(c,
									"Repacking event saved successfully",
									Toast.LENGTH_LONG).show();
							// The activity closes only on success; on failure it stays open with
							// the entered data so the user can save again.
							finish();
						} else {
							dismissProgressDialog();
							Utils.showErrorMessage(c, "Error",
									"Error saving repacking event. \nError message: "
											+ resultSuccess.getErrorMsg(),
									false);
						}
					}
				});

		// All wizard data goes as one JSON string under the single "aEventData" parameter, and the
		// pairs must be set before execute starts the request.
		HashMap<String, String> eventData = new HashMap<>();
		eventData.put("aEventData", getWizardData(true, true, true).toString());

		saveRepackingEvent.setNameValuePairs(eventData);
		saveRepackingEvent.execute((Void) null);
	}

	@Override
	public int getPageCount() {
		// Must equal the number of addPage calls made once loading succeeds.
		return 3;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
