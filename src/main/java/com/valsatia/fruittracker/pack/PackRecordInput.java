/*
 * Shows a dialog for adding or editing one pack input of a packing event, fills it with inventory
 * figures, and sends the entered amount to the server on Save. A scan fills the fields from
 * scanResultData; otherwise a server request fills inputData, which its loadIntoUI then copies
 * into the fields. The three flags choose the dialog title, which fetch and save URLs are used,
 * and whether the list is refreshed afterwards. The context must be a PackInputList, because a
 * successful save may cast it to refresh that list.
 */
package com.valsatia.fruittracker.pack;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.net.AsyncInterface;
import com.valsatia.fruittracker.net.NetworkResultSuccess;
import com.valsatia.fruittracker.net.NetworkTask;
import com.valsatia.fruittracker.utils.FruitTrackerApp;
import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * Class for presenting UI form window for adding/editing Pack Input records. Data passed in will be used to populate
 * form fields in UI.
 *
 */
public class PackRecordInput {
	/**
	 * Earmarked or scan means adding a new input, and neither means editing one. Scan skips the
	 * fetch, and status check only suppresses the refresh after an edit.
	 */
	private boolean calledFromEarmarked, calledFromScan, calledFromStatusCheck;
	/**
	 * sourceInvId is read only when calledFromEarmarked is set; the other paths use farmNodeInvId.
	 */
	private int packEventId, farmNodeInvId, sourceInvId;
	private TextView trackingCode, cropVariety, sourceBlock, volumeProcessed, volumeAvailable, volumeToPackUnits;
	private EditText volumeToPackAmount;
	private Context c;
	private FruitTrackerApp app;
	/**
	 * One field serves the load spinner and then the save spinner, which replaces it at 219.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Set only in the fetch's parseResults and read in loadIntoUI only after a successful parse.
	 */
	private PackReportData inputData;
	/**
	 * Read only when calledFromScan is set, so it must be non-null in that case.
	 */
	private BarcodeScanResultObject scanResultData;

	public PackRecordInput(int packEventId, int farmNodeInvId, boolean calledFromEarmarked, boolean calledFromScan,
			boolean calledFromStatusCheck, int sourceInvId, BarcodeScanResultObject scanResultData, Context c) {
		this.packEventId = packEventId;
		this.farmNodeInvId = farmNodeInvId;
		this.calledFromEarmarked = calledFromEarmarked;
		this.calledFromScan = calledFromScan;
		this.calledFromStatusCheck = calledFromStatusCheck;
		this.sourceInvId = sourceInvId;
		this.scanResultData = scanResultData;
		this.c = c;
		app = ((FruitTrackerApp)c.getApplicationContext());
	}

	@SuppressLint("InflateParams")
	public void displayForm() {
		LayoutInflater li = LayoutInflater.from(c);
		View promptsView = li.inflate(R.layout.pack_report, null);
		// The Save button gets a null listener here and its real handler in onShow, so a click no
		// longer closes the dialog by itself; the handler calls dismiss after starting the save.
		final AlertDialog d = new AlertDialog.Builder(c)
				.setView(promptsView)
				.setTitle((calledFromEarmarked || calledFromScan) ? "Add New Pack Input" : "Edit Pack Input")
				.setPositiveButton("Save", null)
				.setNegativeButton(android.R.string.cancel, null)
				.create();

		trackingCode = (TextView)promptsView.findViewById(R.id.PRTrackingCode);
		cropVariety = (TextView)promptsView.findViewById(R.id.PRcropVariety);
		sourceBlock = (TextView)promptsView.findViewById(R.id.PRsourceBlock);
		volumeProcessed = (TextView)promptsView.findViewById(R.id.PRvolumeProcessed);
		volumeAvailable = (TextView)promptsView.findViewById(R.id.PRvolumeAvailable);
		volumeToPackAmount = (EditText)promptsView.findViewById(R.id.PRvolumeToPackAmount);
		volumeToPackUnits = (TextView)promptsView.findViewById(R.id.PRvolumeToPackUnits);

		if (!calledFromScan) {

			progressDialog = ProgressDialog.show(c, "Loading packing data...", "Please wait...", true);

			// Earmarked input is looked up by its source inventory id and any other input by its
			// farm node inventory id, both within packEventId.
			NetworkTask getPackInfo = new NetworkTask(c, calledFromEarmarked ? "/croptracker/packing/action/getPackInfoBySourceInventory?sourceInventoryId=" + sourceInvId + "&packEventId=" + packEventId :
					"/croptracker/packing/action/getPackInfoByInventory?farmNodeInventoryId=" + farmNodeInvId + "&packEventId=" + packEventId, new AsyncInterface() {
				@Override
				public NetworkResultSuccess parseResults(String resultString) {
					NetworkResultSuccess resultSuccess = new NetworkResultSuccess();
					try {

						JSONObject resultObj = new JSONObject(resultString);
						// A "status" other than "ok" counts as an error and its value becomes the
						// message. A reply with no status is not marked failed and is parsed whole
						// into PackReportData.
						if (resultObj.has("status") && !resultObj.getString("status").equals("ok")) {
							resultSuccess.setErrorMsg(resultObj.getString("status"));
							resultSuccess.setSuccess(false);
						} else {
							Gson gson = new Gson();
							inputData = gson.fromJson(resultString, PackReportData.class);
						}
					}
					catch (Exception e) {
						// Malformed JSON or any other parse exception is reported through the
						// application object and shown as the error message.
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
						trackingCode.setText(inputData.getTrackingCode());
						cropVariety.setText(inputData.getVariety());
						sourceBlock.setText(inputData.getBlock());
						volumeProcessed.setText(inputData.getVolumeUsed() + " of " + inputData.getVolumeAmount() + " " + inputData.getUnits());
						volumeAvailable.setText(inputData.getVolumeAvailable() + " of " + inputData.getVolumeAmount() + " " + inputData.getUnits());
						// A new earmarked input is prefilled with the full available volume, and
						// an edit with the amount already packed.
						volumeToPackAmount.setText(calledFromEarmarked ? inputData.getVolumeAvailable() : inputData.getPackedAmount());
						volumeToPackUnits.setText(inputData.getUnits());

					} else {
						showErrorMessage(c, "Error retrieving pack info", "Error message: " + resultSuccess.getErrorMsg());
					}
					// Dismissed on both success and failure so the spinner never outlives the
					// request.
					progressDialog.dismiss();
				}
			});

			getPackInfo.execute((Void) null);

		} else {
			trackingCode.setText(scanResultData.getTrackingCode());
			cropVariety.setText(scanResultData.getVariety());
			sourceBlock.setText(scanResultData.getBlock());
			volumeProcessed.setText(scanResultData.getVolumeUsed() + " of " + scanResultData.getVolumeAmount() + " " + scanResultData.getUnits());
			volumeAvailable.setText(scanResultData.getVolumeAvailable() + " of " + scanResultData.getVolumeAmount() + " " + scanResultData.getUnits());
			volumeToPackAmount.setText(scanResultData.getVolumeAvailable());
			volumeToPackUnits.setText(scanResultData.getUnits());
		}


		// The buttons only exist once the dialog is shown, so their listeners are attached here.
		d.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {

				Button positive = d.getButton(AlertDialog.BUTTON_POSITIVE);
				Button negative = d.getButton(AlertDialog.BUTTON_NEGATIVE);
				positive.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {

						// The text is not checked and goes straight into the query string; an
						// empty field sends packAmount with no value.
						String packAmount = volumeToPackAmount.getText().toString();

						progressDialog = ProgressDialog.show(PackRecordInput.this.c, "Saving packing input...", "Please wait...");
						// Adds use the source-inventory endpoint and edits the update endpoint.
						// For example, an earmarked add with sourceInvId 12, packEventId 3 and
						// amount "40" sends farmNodeInventoryId=12&packEventId=3&packAmount=40,
						// while a scan add sends farmNodeInvId in that parameter.
						String url = (calledFromEarmarked || calledFromScan) ? "/croptracker/packing/action/addPackInputBySourceInventory?farmNodeInventoryId=" + (calledFromEarmarked ? sourceInvId : farmNodeInvId) + "&packEventId=" + packEventId + "&packAmount=" + packAmount :
								"/croptracker/packing/action/updatePackInputByInventory?farmNodeInventoryId=" + farmNodeInvId + "&packEventId=" + packEventId + "&packAmount=" + packAmount;

						NetworkTask addPackInput = new NetworkTask(c, url, new AsyncInterface() {
							@Override
							public NetworkResultSuccess parseResults(String resultString) {
								NetworkResultSuccess resultSuccess = new NetworkResultSuccess();
								try {
									JSONObject resultObj = new JSONObject(resultString);
									// Same status rule as the fetch; the rest of the reply is
									// ignored.
									if (resultObj.has("status") && !resultObj.getString("status").equals("ok")) {
										resultSuccess.setErrorMsg(resultObj.getString("status"));
										resultSuccess.setSuccess(false);
									}
								}
								catch (Exception e) {
									app.sendErrorMessage(c, e);
									e.printStackTrace();
									resultSuccess.setErrorMsg(e.getMessage());
									resultSuccess.setSuccess(false);
								}
								return resultSuccess;
							}

							@Override
							public void loadIntoUI(NetworkResultSuccess resultSuccess) {
								// Adds always refresh the PackInputList, and edits refresh it
								// unless opened from a status check.
								if (resultSuccess.isSuccess()) {
									progressDialog.dismiss();
									if (calledFromEarmarked || calledFromScan) {
										((PackInputList)c).refresh(false);
									} else {
										if (!calledFromStatusCheck) {
											((PackInputList)c).refresh(false);
										}
									}
								} else {
									progressDialog.dismiss();
									showErrorMessage(c, "Error updating pack record", "Error message: " + resultSuccess.getErrorMsg());
								}
							}
						});
						addPackInput.execute((Void) null);
						// The form closes as soon as the request starts, so a failure shows up
						// later in a separate error dialog.
						d.dismiss();
					}
				});
				negative.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						d.dismiss();
					}
				});
			}
		});
		d.show();
	}

	/**
	 * Displays error message
	 * @param c activity context
	 * @param title title of message window
	 * @param message body of message
	 */
	public void showErrorMessage(Context c, String title, String message) {
		// Uses the context passed in, not the field; OK simply closes the message.
		new AlertDialog.Builder(c)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.setIcon(android.R.drawable.ic_dialog_alert)
				.show();
	}

}
