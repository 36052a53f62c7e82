/*
 * Builds a list of RFID tags for a harvest event and returns it to the calling screen. EPCs arrive
 * from several sources: the RcpApi2 reader callback, an RFIDManager scan, a QR scan, or a label
 * typed by the user and looked up on the server. Each new EPC becomes a placeholder row in
 * availableScanTags, which the adapter displays. A readHarvestEarmarkTags request then fills in
 * that row's label, state and ids. An 8-second countdown repeats that request, and the updating
 * flag keeps requests from overlapping. finish returns the list with RESULT_OK, while cancelFinish
 * returns RESULT_CANCELED with no list.
 */
package com.valsatia.fruittracker.harvest;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.net.AsyncInterface;
import com.valsatia.fruittracker.net.NetworkResultSuccess;
import com.valsatia.fruittracker.net.NetworkTask;
import com.valsatia.fruittracker.rfid.CommandError;
import com.valsatia.fruittracker.rfid.RFIDManager;
import com.valsatia.fruittracker.rfid.TagScanInterface;
import com.valsatia.fruittracker.utils.FTActivity;
import com.valsatia.fruittracker.utils.FruitTrackerApp;
import com.valsatia.fruittracker.utils.MyIntentIntegrator;
import com.valsatia.fruittracker.utils.Utils;
import com.google.gson.Gson;
import com.talvivan.rcp.RcpApi2;
import com.talvivan.rcp.RcpLib;
import com.talvivan.rcp.iRcpEvent2;
import com.uk.tsl.rfid.asciiprotocol.responders.TransponderData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements iRcpEvent2 so the RcpApi2 singleton can deliver tag reads here; only onTagReceived
 * does anything with them.
 */
public class RFIDTagSelector extends FTActivity implements iRcpEvent2 {
	private static final String TAG = "RFIDScanner";
	private FruitTrackerApp app;
	private AudioManager audioManager;
	private Context context = this;
	/**
	 * Callbacks for the three server requests. Each one parses the response in parseResults and
	 * then updates the screen in loadIntoUI using the NetworkResultSuccess it returned.
	 */
	private AsyncInterface readHarvestEarmarkTags, addNewRFID, getEPCForTagLabel;
	private Button saveButton, cancelButton, clearbutton;
	private Switch RFIDSwitch;
	/**
	 * Read from the intent and default to 0 when missing. A payloadId of 0 is left out of the
	 * refresh query entirely.
	 */
	private int farmNodeId, payloadId, harvestEventId;
	private ListView tagListView;
	private TextView countDown;
	/**
	 * True while a readHarvestEarmarkTags or addNewRFID request is in flight, so the timer and
	 * update() do not start a second refresh. The loadIntoUI of each of those callbacks resets it.
	 */
	private boolean updating = false;
	private View nextRefresh;
	private ProgressBar refreshProgress;
	private CountDownTimer nextRefreshCountdown;
	private ArrayList<RFIDScanTagObject> availableScanTags;
	private RFIDArrayAdapter adapter;
	/**
	 * Static so that the static isValid can read it. Every onCreate sets it from the intent, so
	 * the most recently created instance decides its value.
	 */
	public static boolean checkingStatus = false;
	private ProgressDialog progressDialog;

	/**
	 * Passed unchanged to RcpApi2.startReadTags in toggleScanner. Nothing in this class assigns
	 * these three values.
	 */
	private static int max_tag = 0;
	private static int max_time = 0;
	private static int repeat_cycle = 0;

	private RFIDManager rfidManager;

	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rfid_scanner);

		app = (FruitTrackerApp) getApplicationContext();
		audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);

		Intent intent = getIntent();
		availableScanTags = new ArrayList<>();
		// With no extra the list stays a new empty list. With the extra, the caller's tags are
		// shown and returned, including any fields the refresh merges into them.
		if (intent.getParcelableArrayListExtra("com.valsatia.fruittracker.AVAILABLE_TAGS") != null) {
			availableScanTags = intent.getParcelableArrayListExtra("com.valsatia.fruittracker.AVAILABLE_TAGS");
		}
		harvestEventId = intent.getIntExtra("com.valsatia.fruittracker.HARVEST", 0);
		farmNodeId = intent.getIntExtra("com.valsatia.fruittracker.FARM_NODE", 0);
		payloadId = intent.getIntExtra("com.valsatia.fruittracker.PAYLOAD", 0);
		checkingStatus = intent.getBooleanExtra("com.valsatia.fruittracker.CHECKING_STATUS", false);

		tagListView = (ListView) findViewById(R.id.tagList);
		RFIDSwitch = (Switch) findViewById(R.id.RFID_Switch);
		saveButton = (Button) findViewById(R.id.rfid_save_button);
		clearbutton = (Button) findViewById(R.id.rfid_clear_button);
		// In status-check mode only Clear is shown and a tap returns one tag; otherwise only Save
		// is shown and taps toggle checkboxes.
		clearbutton.setVisibility(checkingStatus ? View.VISIBLE : View.GONE);
		saveButton.setVisibility(checkingStatus ? View.GONE : View.VISIBLE);
		cancelButton = (Button) findViewById(R.id.rfid_cancel_button);
		// The adapter wraps the same list object, so every add, clear or field change here is
		// shown once notifyDataSetChanged runs.
		adapter = new RFIDArrayAdapter(this, R.layout.rfid_scanner_cell_layout, availableScanTags);

		nextRefresh = getLayoutInflater().inflate(R.layout.header, null);
		countDown = (TextView) nextRefresh.findViewById(R.id.next_refresh);
		refreshProgress = (ProgressBar) nextRefresh.findViewById(R.id.next_refresh_progress);
		// The header holds the countdown text and a spinner. It is not selectable, and
		// getItemAtPosition in the listeners accounts for its position.
		tagListView.addHeaderView(nextRefresh, null, false);
		tagListView.setAdapter(adapter);

		if (getSupportActionBar() != null) {
			getSupportActionBar().setTitle(checkingStatus ? "Select an RFID tag to bring up info" : "RFID Scanner");
		}
		// The countdown starts here, but its first onFinish comes about 8 seconds later, after the
		// rest of onCreate has assigned readHarvestEarmarkTags.
		setListeners();

		readHarvestEarmarkTags = new AsyncInterface() {
			@Override
			public NetworkResultSuccess parseResults(String resultString) {
				NetworkResultSuccess resultSuccess = new NetworkResultSuccess();
				try {
					// The server answers either the literal "false" or a JSON array. Each array
					// item is matched to a row by EPC, and five fields are copied onto that row,
					// replacing a placeholder's "Unknown" and "-1" values. Items whose EPC is not
					// in the list are skipped.
					if (!resultString.trim().equals("false")) {
						JSONArray jsonArray = new JSONArray(resultString);
						for (int i = 0; i < jsonArray.length(); i++) {
							RFIDScanTagObject arrayItem = new Gson().fromJson(jsonArray.getJSONObject(i).toString(), RFIDScanTagObject.class);
							int index = indexOfEPC(arrayItem);
							if (index != -1) {
								availableScanTags.get(index).setOrgRfidtagLabel
										(arrayItem.getOrgRfidtagLabel());
								availableScanTags.get(index).setRfidtagState
										(arrayItem.getRfidtagState());
								availableScanTags.get(index).setRfidtagStateId(arrayItem.getRfidtagStateId());
								availableScanTags.get(index).setLocked(arrayItem.getLocked());
								availableScanTags.get(index).setOrgRfidtagId(arrayItem.getOrgRfidtagId());
							}
						}
					} else if (resultString.trim().equals("false")) {
						// This exact text marks a plain refresh failure that loadIntoUI does not
						// show to the user.
						resultSuccess.setErrorMsg("refresh error");
						resultSuccess.setSuccess(false);
					}
				} catch (Exception e) {
					// Any parse error is reported through the app, and its message becomes the
					// error shown to the user.
					app.sendErrorMessage(context, e);
					e.printStackTrace();
					resultSuccess.setErrorMsg(e.getMessage());
					resultSuccess.setSuccess(false);
				}
				return resultSuccess;
			}

			@Override
			public void loadIntoUI(NetworkResultSuccess resultSuccess) {
				// On success the adapter redraws the merged fields. A "refresh error" fails
				// silently. Any other failure shows its message, or a generic text when the
				// message is empty.
				if (resultSuccess.isSuccess()) {
					adapter.notifyDataSetChanged();
				} else {
					if (!resultSuccess.getErrorMsg().equals("refresh error")) {
						String errorMessage = "Error refreshing list.";
						if (!resultSuccess.getErrorMsg().equals("")) {
							errorMessage = resultSuccess.getErrorMsg();
						}
						showErrorMessage(context, "Error", errorMessage);
					}
				}
				// This is cleared on every path, so the next timer tick or scan can send a new
				// request.
				updating = false;
				refreshProgress.setVisibility(View.INVISIBLE);
			}
		};

		addNewRFID = new AsyncInterface() {
			@Override
			public NetworkResultSuccess parseResults(String resultString) {
				NetworkResultSuccess resultSuccess = new NetworkResultSuccess();
				try {
					if (!resultString.trim().equals("false")) {
						JSONObject resultObj = new JSONObject(resultString);
						// A failure is recorded only when a "status" key exists and is not "ok". A
						// literal "false" or a missing status leaves the result unchanged.
						if (resultObj.has("status") && !resultObj.getString("status").equals("ok")) {
							resultSuccess.setErrorMsg(" Unable to add tag. Please ensure no tag with that label already exists.");
							resultSuccess.setSuccess(false);
						}
					}
				} catch (Exception e) {
					app.sendErrorMessage(context, e);
					e.printStackTrace();
					resultSuccess.setErrorMsg(e.getMessage());
					resultSuccess.setSuccess(false);
				}
				return resultSuccess;
			}

			@Override
			public void loadIntoUI(NetworkResultSuccess resultSuccess) {
				if (resultSuccess.isSuccess()) {
					// The row keeps its placeholder state until the next readHarvestEarmarkTags
					// refresh returns the new label.
					adapter.notifyDataSetChanged();
				} else {
					String errorMessage = "An error occured while adding a new RFID.";
					if (!resultSuccess.getErrorMsg().equals("")) {
						errorMessage = resultSuccess.getErrorMsg();
					}
					showErrorMessage(context, "Error", errorMessage);
				}
				updating = false;
			}
		};

		getEPCForTagLabel = new AsyncInterface() {
			// Carries the EPC found by parseResults over to loadIntoUI, which adds it as a row.
			String epc;

			@Override
			public NetworkResultSuccess parseResults(String resultString) {
				NetworkResultSuccess resultSuccess = new NetworkResultSuccess();
				try {
					JSONObject resultObj = new JSONObject(resultString);
					// An epcCode of "null", "false" or an empty string counts as "no tag has this
					// label". A missing epcCode key throws and is reported as an error.
					if (resultObj.getString("epcCode").equals("null") || resultObj.getString("epcCode").equals("false") || TextUtils.isEmpty(resultObj.getString("epcCode"))) {
						resultSuccess.setSuccess(false);
					} else {
						epc = resultObj.getString("epcCode");
					}
				} catch (Exception e) {
					app.sendErrorMessage(context, e);
					e.printStackTrace();
					resultSuccess.setErrorMsg(e.getMessage());
					resultSuccess.setSuccess(false);
				}
				return resultSuccess;
			}

			@Override
			public void loadIntoUI(NetworkResultSuccess resultSuccess) {
				if (resultSuccess.isSuccess()) {
					// Does not call update(), so the new row gets its details on the next timer
					// refresh. A duplicate check by label was done before the request.
					addPlaceholderTag(epc);
					adapter.notifyDataSetChanged();
				} else {
					showErrorMessage(context, "Error", "Unable to locate RFID tag with the specified label");
				}
			}
		};

		// Second reader path. Only onScanFinished is handled: it gathers every EPC from the
		// finished scan and passes the batch to processTagsScan.
		rfidManager = new RFIDManager(context, new TagScanInterface() {
			@Override
			public void onTagRead(TransponderData tag) {

			}

			@Override
			public void onScanFinished(ArrayList<TransponderData> allTagsRead) {
				ArrayList<String> epcs = new ArrayList<>();
				for (TransponderData tag : allTagsRead) {
					epcs.add(tag.getEpc());
				}
				processTagsScan(epcs);
			}

			@Override
			public void onBarcodeRead(String barcode) {

			}

			@Override
			public void onCommandError(CommandError commandError) {

			}
		});
	}

	public void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Stops the timer, which would otherwise keep restarting itself. It then closes an open
		// RcpApi2 reader and clears its listener so the singleton stops calling this activity.
		if (nextRefreshCountdown != null) {
			nextRefreshCountdown.cancel();
		}
		if (RcpApi2.getInstance().isOpen()) {
			RcpApi2.getInstance().stopReadTags();
			RcpApi2.getInstance().close();
		}
		RcpApi2.getInstance().setOnRcpEventListener((iRcpEvent2) null);
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.rfid_scanner, menu);
		// Lets RFIDManager add its own menu items after this screen's menu has been inflated.
		rfidManager.onCreateOptionsMenu(menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		rfidManager.onPrepareOptionsMenu(menu);
		super.onPrepareOptionsMenu(menu);
		// The barcode status-check item is shown only in status-check mode.
		MenuItem register = menu.findItem(R.id.rfid_scan_barcode);
		if (checkingStatus) {
			register.setVisible(true);
		} else {
			register.setVisible(false);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		// Stays true unless the camera is missing or the default branch passes back super's
		// result.
		switch (item.getItemId()) {
			case R.id.manual_input:
				//dialog for EPC tags
				AlertDialog.Builder alert = new AlertDialog.Builder(context);

				alert.setTitle("Add RFID by Label");
				alert.setMessage("Please enter the identification name for the tag you would like to add");

				// Set an EditText view to get user input
				final EditText input = new EditText(context);
				input.setTag("label");
				alert.setView(input);
				alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						String value = input.getText().toString();
						if (!alreadyOnList(value)) {
							// Duplicates are checked by label before the request. The label is
							// URL-encoded and the EPC comes back through getEPCForTagLabel.
							NetworkTask getEPCforTag = new NetworkTask(context, "/croptracker/rfid/action/getEPCForTagLabel?epcName=" + Utils.encode(value), getEPCForTagLabel);
							getEPCforTag.execute((Void) null);
						} else {
							showErrorMessage(context, "Error", "The tag you're trying to add is already on the list.");
						}
						dialog.dismiss();
					}
				});
				alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});
				alert.show();
				break;
			case R.id.rfid_scan_barcode:
				//barcode scan
				try {
					// Stops and closes the RcpApi2 reader before the camera scan opens; any
					// failure is reported and the scan still starts.
					RcpApi2.getInstance().stopReadTags();
					RcpApi2.getInstance().close();
				} catch (Exception e) {
					app.sendErrorMessage(context, e);
					e.printStackTrace();
				}
				if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
					// Request codes REQUEST_BARCODE_SCANNER (barcode) and RFID_REQUEST_QR_EPC_SCANNER (QR) are the ones matched in
					// onActivityResult.
					MyIntentIntegrator myIntentIntegrator = new MyIntentIntegrator(this).setRequestCode(Utils.REQUEST_BARCODE_SCANNER);
					myIntentIntegrator.setBeepEnabled(false);
					myIntentIntegrator.initiateTheScan();
				} else {
					Toast.makeText(context, "Camera unavailable", Toast.LENGTH_LONG).show();
					handled = false;
				}
				break;
			case R.id.rfid_qr_code:
				try {
					RcpApi2.getInstance().stopReadTags();
					RcpApi2.getInstance().close();
				} catch (Exception e) {
					app.sendErrorMessage(context, e);
					e.printStackTrace();
				}
				if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
					MyIntentIntegrator myIntentIntegrator = new MyIntentIntegrator(this).setRequestCode(Utils.RFID_REQUEST_QR_EPC_SCANNER);
					myIntentIntegrator.setBeepEnabled(false);
					myIntentIntegrator.initiateTheScan();
				} else {
					Toast.makeText(context, "Camera unavailable", Toast.LENGTH_LONG).show();
					handled = false;
				}
				break;
			default:
				// RFIDManager sees the item first; the value returned comes only from super.
				rfidManager.onOptionsItemSelected(item);
				handled = super.onOptionsItemSelected(item);
				break;
		}

		return handled;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Disconnects the RFIDManager reader every time the screen pauses, camera scans included.
		rfidManager.disconnect();
	}


	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RFIDManager receives every result, including its REQUEST_CONNECT_DEVICE_INSECURE result,
		// before the request-code checks below run.
		rfidManager.onActivityResult(requestCode, resultCode, data);

		String result = null;
		if (data != null) {
			// SCAN_RESULT holds the decoded text from the scanner screen.
			result = data.getStringExtra("SCAN_RESULT");
		}
		Log.d(TAG, "onActivityResult: result" + result);
		Log.d(TAG, "onActivityResult: requestCode" + requestCode);
		Log.d(TAG, "onActivityResult: resultCode" + resultCode);
		// Any result without SCAN_RESULT, except request codes REQUEST_CONNECT_DEVICE_INSECURE and REQUEST_SCANNER_HARVREPORT, stops here with a toast.
		// HarvestRecordInput (REQUEST_SCANNER_HARVREPORT) returns no data, so an OK from it reaches cancelFinish below.
		if (result == null && requestCode != RFIDManager.REQUEST_CONNECT_DEVICE_INSECURE && requestCode != Utils.REQUEST_SCANNER_HARVREPORT) {
			Toast.makeText(this, "No barcodes scanned", Toast.LENGTH_SHORT).show();
		} else if (resultCode == Activity.RESULT_OK && requestCode == Utils.REQUEST_BARCODE_SCANNER) {
			// A barcode status check (REQUEST_BARCODE_SCANNER) opens HarvestRecordInput as request REQUEST_SCANNER_HARVREPORT. An OK from
			// that screen also closes this one as cancelled.
			Intent intent = new Intent(this, HarvestRecordInput.class);
			intent.putExtra("com.valsatia.fruittracker.CALLED_FROM", "BarcodeCheckStatus");
			intent.putExtra("com.valsatia.fruittracker.SCAN_CODE", result);
			startActivityForResult(intent, Utils.REQUEST_SCANNER_HARVREPORT);
		} else if (resultCode == Activity.RESULT_OK && requestCode == Utils.REQUEST_SCANNER_HARVREPORT) {
			cancelFinish();
		} else if (resultCode == Activity.RESULT_OK && requestCode == Utils.RFID_REQUEST_QR_EPC_SCANNER) {
			// A QR result (RFID_REQUEST_QR_EPC_SCANNER) is treated as an EPC and added like a scanned tag.
			processTagScan(result);
		}
	}

	/**
	 * Compares labels only. Every placeholder has the label "Unknown", so typing "Unknown" matches
	 * whenever any placeholder is in the list.
	 */
	public boolean alreadyOnList(String value) {
		boolean found = false;
		for (RFIDScanTagObject item : availableScanTags) {
			if (item.getOrgRfidtagLabel().equals(value)) {
				found = true;
				break;
			}
		}
		return found;
	}

	private void setListeners() {
		// Counts down 8 seconds, updating the header once a second. onFinish restarts the timer,
		// so it loops until finish, cancelFinish or onDestroy cancels it.
		nextRefreshCountdown = new CountDownTimer(8000, 1000) {
			public void onTick(long millisUntilFinished) {
				countDown.setText("Next refresh in " + millisUntilFinished / 1000 + " seconds");
			}

			public void onFinish() {
				// Skips the request while one is in flight or when there are no EPCs to ask about,
				// but still restarts the timer.
				if (!updating && !availableScanTags.isEmpty()) {
					refreshProgress.setVisibility(View.VISIBLE);
					updating = true;
					// Example: farmNodeId 5, harvestEventId 9, payloadId 0 and EPCs E1 and E2 give
					// "...?farmNodeId=5&harvestEventId=9&aEPC[]=E1&aEPC[]=E2".
					NetworkTask readTags = new NetworkTask(context, "/croptracker/harvest/action/readHarvestEarmarkTags?farmNodeId=" + farmNodeId + "&harvestEventId=" + harvestEventId + ((payloadId != 0) ? ("&payloadId=" + payloadId) : "") + RFIDTagSelector.buildQueryStringArray("aEPC", availableScanTags), readHarvestEarmarkTags);
					readTags.execute((Void) null);
				}
				nextRefreshCountdown.start();
			}
		};
		nextRefreshCountdown.start();

		RFIDSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The reader is considered present only when a wired headset is reported as
				// plugged in. Without one, only the alert is shown and the reader is not touched.
				if (!audioManager.isWiredHeadsetOn()) {
					new AlertDialog.Builder(context)
							.setTitle("No RFID Scanner Detected")
							.setMessage("To use the RFID scanner, please ensure your AretePOP dongle is plugged in and the volume is maximized and unmuted.")
							.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							})
							.setIcon(android.R.drawable.ic_dialog_alert)
							.show();
				} else {
					// Three calls in alternating order. Each one registers the listener and opens
					// or closes the reader, and the last call leaves the reader in the state given
					// by isChecked.
					toggleScanner(isChecked);
					toggleScanner(!isChecked);
					toggleScanner(isChecked);
				}
			}
		});

		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Save goes through the overridden finish, which returns the list with RESULT_OK.
				finish();
			}
		});

		clearbutton.setOnClickListener(new View.OnClickListener() {
                                           @Override
                                           public void onClick(View v) {
                                               // Empties the shared list, so the next timer tick
                                               // sends no request until a tag is scanned again.
                                               availableScanTags.clear();
                                               adapter.notifyDataSetChanged();
                                           }
                                       }
		);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelFinish();
			}
		});

		tagListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Placeholders, uninitialised tags and, outside status-check mode, tags earmarked
				// elsewhere cannot be picked. Clicks on them do nothing.
				if (isValid((RFIDScanTagObject) tagListView.getItemAtPosition(position))) {
					if (!checkingStatus) {
						CheckBox cb = (CheckBox) view.findViewById(R.id.selectedCheckBox);
						cb.setChecked(!cb.isChecked());
					} else {
						((RFIDScanTagObject) tagListView.getItemAtPosition(position)).setSelected(true);
						finish();
					}
				}
			}
		});

		tagListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
				final RFIDScanTagObject item = (RFIDScanTagObject) tagListView.getItemAtPosition(pos);
				// A tag in the "Uninitialized" state can be named here, and one in the "Already
				// Earmarked Elsewhere" state can be released. A tag has only one state, so at most
				// one of the two dialogs opens.
				if (needsInitialization(item)) {
					//dialog for EPC tags
					AlertDialog.Builder alert = new AlertDialog.Builder(context);

					alert.setTitle("Adding New EPC Code");
					alert.setMessage("Please enter the identification name for this EPC to add it to the system.");

					// Set an EditText view to get user input
					final EditText input = new EditText(context);
					alert.setView(input);
					alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							String value = input.getText().toString();
							// Set before the request so the timer does not start a refresh while
							// the new tag is being saved.
							updating = true;
							// Only the name is URL-encoded; the EPC is sent as it is stored.
							NetworkTask addNew = new NetworkTask(context, "/croptracker/rfid/action/addNewRFID?epcCode=" + item.getEpc() + "&epcName=" + Utils.encode(value), addNewRFID);
							addNew.execute((Void) null);
							dialog.dismiss();
						}
					});

					alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
						}
					});

					alert.show();
				}
				if (canBeReleased(item)) {
					final CharSequence[] options = {"Release Tag"};
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setTitle(item.getOrgRfidtagLabel());
					builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.setItems(options, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
								case 0:
									// Held in a field so that this request's loadIntoUI can
									// dismiss it.
									progressDialog = ProgressDialog.show(context, "Releasing tag...", "Please wait...", false);
									NetworkTask releaseTags = new NetworkTask(context, "/croptracker/harvest/action/releaseTag?org_rfidtag_id=" + item.getOrgRfidtagId(),
											new AsyncInterface() {
												@Override
												public NetworkResultSuccess parseResults(String resultString) {
													NetworkResultSuccess resultSuccess = new NetworkResultSuccess();
													try {
														JSONObject resultObj = new JSONObject(resultString);
														// Any status other than "ok" becomes the error text
														// shown in the failure dialog. A response without a
														// status counts as a success.
														if (resultObj.has("status") && !resultObj.getString("status").equals("ok")) {
															resultSuccess.setErrorMsg(resultObj.getString("status"));
															resultSuccess.setSuccess(false);
														} else if (resultObj.has("status") && resultObj.getString("status").equals("ok")) {

														}
													} catch (Exception e) {
														app.sendErrorMessage(context, e);
														e.printStackTrace();
														resultSuccess.setErrorMsg(e.getMessage());
														resultSuccess.setSuccess(false);
													}
													return resultSuccess;
												}

												@Override
												public void loadIntoUI(NetworkResultSuccess resultSuccess) {
													// The dialog is dismissed on both outcomes. The list
													// itself is not changed; the next refresh shows the
													// tag's new state.
													progressDialog.dismiss();
													if (resultSuccess.isSuccess()) {
														Toast.makeText(context, "Successfully released tag", Toast.LENGTH_SHORT).show();
													} else {
														Utils.showErrorMessage(context, "Error", "Error releasing tag. \nError message: " + resultSuccess.getErrorMsg(), false);
													}
												}
											});
									releaseTags.execute((Void) null);
									dialog.dismiss();
									break;
								default:
									break;
							}
						}
					});
					builder.show();
				}
				return true;
			}
		});
	}

	public void toggleScanner(boolean on) {
		// Registers this activity as the listener on every call, including the close branch.
		RcpApi2.getInstance().setOnRcpEventListener(this);
		if (on) {
			try {
				setVolumeMax();
				RcpApi2.getInstance().open();
				// Errors are reported and swallowed, so the switch can show "on" even when open or
				// startReadTags has failed.
				RcpApi2.getInstance().startReadTags(max_tag, max_time, repeat_cycle);
			} catch (Exception e) {
				app.sendErrorMessage(context, e);
				e.printStackTrace();
			}
		} else {
			try {
				RcpApi2.getInstance().stopReadTags();
				RcpApi2.getInstance().close();
			} catch (Exception e) {
				app.sendErrorMessage(context, e);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Appends one "&key[]=EPC" pair per item, without encoding. A null or empty list returns "",
	 * so the URL ends after the fixed parameters.
	 */
	public static String buildQueryStringArray(String key, ArrayList<RFIDScanTagObject> valueArray) {
		String url = "";
		try {
			if (valueArray != null && valueArray.size() != 0) {
				for (RFIDScanTagObject item : valueArray) {
					url += ("&" + key + "[]=" + item.getEpc());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return url;
	}

	/**
	 * All of these must hold: the label is not "Unknown", the state is not "Uninitialized", and
	 * the id is neither "Ready" nor "-1". A tag earmarked elsewhere is accepted only in
	 * status-check mode.
	 */
	public static boolean isValid(RFIDScanTagObject item) {
		return (!item.getOrgRfidtagLabel().equals("Unknown")
				&& !item.getRfidtagState().equals("Uninitialized")
				&& !item.getOrgRfidtagId().equals("Ready")
				&& !item.getOrgRfidtagId().equals("-1")
				&& !(!RFIDTagSelector.checkingStatus && item.getRfidtagState().equals("Already Earmarked Elsewhere")));
	}

	private boolean needsInitialization(RFIDScanTagObject item) {
		return item.getRfidtagState().equals("Uninitialized");
	}

	private boolean canBeReleased(RFIDScanTagObject item) {
		return item.getRfidtagState().equals("Already Earmarked Elsewhere");
	}

	/**
	 * When the music stream is below its maximum it is unmuted and raised to the maximum, and the
	 * system volume UI is shown. At maximum only the mode and speakerphone are set.
	 */
	private void setVolumeMax() {
		AudioManager audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
		audioManager.setMode(AudioManager.MODE_NORMAL);
		audioManager.setSpeakerphoneOn(false);
		if (audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) != audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)) {
			audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), AudioManager.FLAG_SHOW_UI);
		}
	}

	@Override
	public void finish() {
		// Every exit through finish (Save, or a tap in status-check mode) stops the timer and the
		// reader and returns the list.
		if (nextRefreshCountdown != null) {
			nextRefreshCountdown.cancel();
		}
		if(RcpApi2.getInstance().isOpen()) {
			RcpApi2.getInstance().stopReadTags();
			RcpApi2.getInstance().close();
		}

		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// Uses the same key as the incoming extra so the caller reads the list back under the name
		// it sent.
		bundle.putParcelableArrayList("com.valsatia.fruittracker.AVAILABLE_TAGS", availableScanTags);
		intent.putExtras(bundle);
		setResult(Activity.RESULT_OK, intent);
		super.finish();
	}

	/**
	 * Calls super.finish directly, which skips the overridden finish, so no list is put in the
	 * result.
	 */
	public void cancelFinish() {
		if (nextRefreshCountdown != null) {
			nextRefreshCountdown.cancel();
		}
		if(RcpApi2.getInstance().isOpen()) {
			RcpApi2.getInstance().stopReadTags();
			RcpApi2.getInstance().close();
		}

		Intent returnIntent = new Intent();
		setResult(Activity.RESULT_CANCELED, returnIntent);
		super.finish();
	}

	/**
	 * Returns the position of the first row with the same EPC, or -1 when no row matches.
	 */
	public int indexOfEPC(RFIDScanTagObject item) {
		int index = -1;
		for (RFIDScanTagObject r : availableScanTags) {
			if (r.getEpc().equals(item.getEpc())) {
				index = availableScanTags.indexOf(r);
				break;
			}
		}
		return index;
	}

	@Override
	public void onTagReceived(int[] data) {
		// RcpLib.int2str turns the reader's int array into the EPC string. processTagScan then
		// moves the work to the UI thread.
		String epc = RcpLib.int2str(data);
		Log.d(TAG, "onTagReceived: " + epc);
		processTagScan(epc);
	}

	/**
	 * These reader callbacks are required by iRcpEvent2 and do nothing here.
	 */
	@Override
	public void onTagWithRssiReceived(final int[] data, final int i) {

	}

	@Override
	public void onTagMemoryReceived(final int[] data) {

	}

	@Override
	public void onTagMemoryLongReceived(final int[] data) {

	}

	@Override
	public void onReaderInfoReceived(final int[] data) {

	}

	@Override
	public void onTxPowerLevelReceived(final int value) {

	}

	@Override
	public void onRegionReceived(final int value) {

	}

	@Override
	public void onQueryParamReceived(final int[] data) {

	}

	@Override
	public void onSelectParamReceived(final int[] data) {

	}

	@Override
	public void onChannelReceived(final int i, final int i1) {

	}

	@Override
	public void onResetReceived() {

	}

	@Override
	public void onSuccessReceived(final int[] data, final int i) {

	}

	@Override
	public void onFailureReceived(final int[] data) {

	}

	@Override
	public void onFhLbtReceived(final int[] data) {

	}

	@Override
	public void onBatteryStateReceived(final int[] data) {

	}

	/**
	 * Compares EPCs exactly. This is the check that keeps a tag from being listed twice when it is
	 * read again.
	 */
	public boolean containsEPC(String epc) {
		boolean found = false;
		for (RFIDScanTagObject item : availableScanTags) {
			if (item.getEpc().equals(epc)) {
				found = true;
				break;
			}
		}
		return found;
	}

	public void processTagScan(final String epc) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A repeat read of a listed EPC changes nothing and sends no request.
				if (!containsEPC(epc)) {
					addPlaceholderTag(epc);
					update();
				}
			}
		});
	}

	public void processTagsScan(final ArrayList<String> epcs) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				for (String epc : epcs) {
					if (!containsEPC(epc)) {
						addPlaceholderTag(epc);
					}
				}

				// Called once per batch, even when every EPC was already listed, so one request
				// covers the whole scan.
				update();
			}
		});
	}

	/**
	 * The URL is built from the list as it is now. If a refresh is already in flight, tags added
	 * since it started wait for the next timer tick.
	 */
	public void update() {
		adapter.notifyDataSetChanged();
		if (!updating) {
			refreshProgress.setVisibility(View.VISIBLE);
			updating = true;
			NetworkTask readTags = new NetworkTask(context, "/croptracker/harvest/action/readHarvestEarmarkTags?farmNodeId=" + farmNodeId + "&harvestEventId=" + harvestEventId + ((payloadId != 0) ? ("&payloadId=" + payloadId) : "") + RFIDTagSelector.buildQueryStringArray("aEPC", availableScanTags), readHarvestEarmarkTags);
			readTags.execute((Void) null);
		}
	}

	public void addPlaceholderTag(String epc) {
		//"-1" and "Unknown" used as markers
		availableScanTags.add(new RFIDScanTagObject("-1", "Unknown", epc, "-1", "Checking " + epc, "-1", false));
	}

	/**
	 * An alert with a single OK button that only closes it. The release flow uses
	 * Utils.showErrorMessage instead.
	 */
	public void showErrorMessage(Context context, String title, String message) {
		new AlertDialog.Builder(context)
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
