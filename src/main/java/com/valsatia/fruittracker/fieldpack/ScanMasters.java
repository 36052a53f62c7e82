/*
 * Records packed masters for one field pack event, in one of two modes. In scan mode, the camera
 * callback fills the master tag field or selects an employee. Saving then writes one unsynced
 * CachedMaster to the local Realm, refreshes the pallet spinner and checks pallet capacity. In
 * list mode, saving instead posts a count of masters, with the chosen pallet, block, employee,
 * style and product, to the bulkSaveMasters endpoint. The options menu switches modes by changing
 * the layout and the isScanMode flag, which validation and saving both read; a sync-finished
 * broadcast reloads the pallet spinner so its master counts stay current.
 */
package com.valsatia.fruittracker.fieldpack;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.SpinnerListItem;
import com.valsatia.fruittracker.models.CachedEmployee;
import com.valsatia.fruittracker.models.CachedFarmNode;
import com.valsatia.fruittracker.models.CachedMaster;
import com.valsatia.fruittracker.models.CachedPallet;
import com.valsatia.fruittracker.net.AsyncInterface;
import com.valsatia.fruittracker.net.NetworkResultSuccess;
import com.valsatia.fruittracker.net.NetworkTask;
import com.valsatia.fruittracker.utils.AdapterViewInterface;
import com.valsatia.fruittracker.utils.FTCompoundBarcodeView;
import com.valsatia.fruittracker.utils.FruitTrackerApp;
import com.valsatia.fruittracker.utils.GenericArrayAdapter;
import com.valsatia.fruittracker.utils.Utils;
import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

/**
 * The Realm instance, the scan beeper and the receiver belong to this activity and are closed,
 * released or unregistered in its lifecycle methods.
 */
public class ScanMasters extends AppCompatActivity {
	private static final String TAG = ScanMasters.class.getSimpleName();
	/**
	 * Registered in onResume and unregistered in onPause, so pallet counts are only refreshed by
	 * syncs that finish while the screen is in the foreground.
	 */
	private BroadcastReceiver mastersChangedReceiver; //used to detect when new masters have been synced from the server
	private Realm realm; //reference to database
	/**
	 * True means one scanned master is saved locally; false means a typed count is sent to the
	 * server. It starts true, so onResume turns the camera on the first time.
	 */
	private boolean isScanMode = true;
	private TextView masterTagTextView, header;
	private SharedPreferences prefs;
	private Button saveMaster;
	private EditText numberOfMasters;
    private Context c = this;
	private FTCompoundBarcodeView barcodeView; //holds camera view
	/**
	 * Parsed as an int for the pallet query and as a long for each saved master, so a missing or
	 * non-numeric extra makes those parses throw.
	 */
	private String fieldPackEventId;
	private MediaPlayer mp; //plays confirmation beep upon scanning of QRCode
	private RelativeLayout paramLayout;
	private LinearLayout barcodeLayout;
	private TableRow row_product, row_masterStyle, row_numberOfMasters, row_masterTag;
	private TableLayout paramTableLayout;
	private Spinner blockSpinner, employeeSpinner, palletSpinner, productSpinner, styleSpinner;
	private FruitTrackerApp app;
	private ArrayList<SpinnerListItem> productList, styleList;
	private ProgressDialog progressDialog;
	/**
	 * Held only in memory, so a recreated activity starts with an empty list and can warn again
	 * about the same pallet.
	 */
	private ArrayList<Integer> warnedPalletIds; //pallet IDs which have reached capacity, for which the user has already been given a warning

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scan_masters);
		app = (FruitTrackerApp)getApplicationContext();
		realm = Realm.getDefaultInstance();
		mp = MediaPlayer.create(c, R.raw.tagbot_scan_proc);
		productList = new ArrayList<>();
		styleList = new ArrayList<>();
		warnedPalletIds = new ArrayList<>();
		if(getSupportActionBar() != null) {
			getSupportActionBar().setTitle("Scan Masters");
		}
		// Both lists come from the starting intent and are used only by the product and style
		// spinners shown in list mode.
		productList = (ArrayList<SpinnerListItem>) getIntent().getSerializableExtra("EXTRA_PRODUCT_LIST");
		styleList = (ArrayList<SpinnerListItem>) getIntent().getSerializableExtra("EXTRA_STYLE_LIST");

		blockSpinner = (Spinner)findViewById(R.id.blockSpinner);
        employeeSpinner = (Spinner)findViewById(R.id.crewSpinner);
		palletSpinner = (Spinner) findViewById(R.id.palletSpinner);
		masterTagTextView = (TextView)findViewById(R.id.masterTagTextView);
        saveMaster = (Button)findViewById(R.id.save_master);
		// Must be read before setPalletSpinner runs below, because that method parses this value
		// to filter pallets.
		fieldPackEventId = getIntent().getStringExtra("com.valsatia.fruittracker.FIELD_PACK");
		paramLayout = (RelativeLayout)findViewById(R.id.paramLayout);
		barcodeLayout = (LinearLayout)findViewById(R.id.barcodeLayout);
		row_product = (TableRow) findViewById(R.id.row_product);
		row_masterStyle = (TableRow) findViewById(R.id.row_masterStyle);
		row_numberOfMasters = (TableRow) findViewById(R.id.row_numberOfMasters);
		row_masterTag = (TableRow) findViewById(R.id.row_masterTag);
		header = (TextView) findViewById(R.id.header);
		paramTableLayout = (TableLayout) findViewById(R.id.paramTableLayout);
		productSpinner = (Spinner) findViewById(R.id.productSpinner);
		styleSpinner = (Spinner) findViewById(R.id.styleSpinner);
		numberOfMasters = (EditText) findViewById(R.id.numberOfMasters);

		// These spinners are read only when building the bulk request, since their rows are hidden
		// in scan mode.
		Utils.setDataInSpinner(productSpinner, productList, c, null);
		Utils.setDataInSpinner(styleSpinner, styleList, c, null);

		// Reloading the spinner on each sync keeps the per-pallet master counts in its labels in
		// step with the database.
		mastersChangedReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				setPalletSpinner();
			}
		};

		setPalletSpinner();

		//setup block spinner
		RealmResults<CachedFarmNode> farmNodes = realm.where(CachedFarmNode.class).findAll();
		// Every cached farm node is offered as a block; the list is not narrowed to the current
		// event.
		blockSpinner.setAdapter(new GenericArrayAdapter(c, R.layout.report_spinner_cell_layout, farmNodes, new AdapterViewInterface() {
			@Override
			public View getView(View v, Object object) {
				CachedFarmNode farmNode = (CachedFarmNode)object;
				TextView textView = (TextView)v.findViewById(R.id.SpinnerText);
				textView.setText(farmNode.getFarmNodeName());

				return v;
			}
		}));

		// The query results are copied into a list so a placeholder can be put first. The
		// placeholder is built with new, not through Realm, so it is never stored. Being at
		// position 0, it is the default choice, and a save made without choosing an employee
		// stores its contact ID of -1.
		ArrayList<CachedEmployee> employees = new ArrayList<>(realm.where(CachedEmployee.class).findAll());
		CachedEmployee placeholder = new CachedEmployee();
		placeholder.setContactId(-1);
		placeholder.setName("Please choose");
		employees.add(0, placeholder);
		employeeSpinner.setAdapter(new GenericArrayAdapter(c, R.layout.report_spinner_cell_layout, employees, new AdapterViewInterface() {
			@Override
			public View getView(View v, Object object) {
				CachedEmployee employee = (CachedEmployee)object;
				TextView textView = (TextView)v.findViewById(R.id.SpinnerText);
				textView.setText(employee.getName());

				return v;
			}
		}));

		barcodeView = (FTCompoundBarcodeView) findViewById(R.id.barcode_scanner);
		barcodeView.setStatusText("Tap to toggle camera on/off.");
		// decodeSingle delivers one result; the callback re-arms it after each scan. Tapping the
		// view pauses or resumes the camera.
		barcodeView.decodeSingle(callback);
		barcodeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(barcodeView.isPaused()) {
					barcodeView.resume();
				} else {
					barcodeView.pause();
				}
			}
		});

        saveMaster.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isValid shows its own error dialog, so a failed check simply ends the click.
                if(isValid()) {
					if(isScanMode) {
						String scanCode = masterTagTextView.getText().toString();
						// A reusable tag gets a suffix of "-" plus a UUID and the current millis.
						// For example, "MT-A-REUSABLE" is stored as "MT-A-REUSABLE-" followed by
						// those values, so each save of the same physical tag gives a distinct
						// scan code.
						boolean isReusableTag = isReusableTag(scanCode);
						if(isReusableTag) {
							//make sure reusable tag is unique
							scanCode = scanCode + "-" + generateUniqueID();
						}
						// The block and pallet casts below rely on isValid having already rejected
						// a null selection in scan mode.
						realm.beginTransaction();
						CachedMaster cachedMaster = realm.createObject(CachedMaster.class);
						cachedMaster.setScanCode(scanCode);
						cachedMaster.setOrgId(app.getCurrentOrgId());
						cachedMaster.setFarmNodeId(((CachedFarmNode) blockSpinner.getSelectedItem()).getFarmNodeId());
						// The packed time is stored in seconds since the epoch, the same unit the
						// bulk request uses.
						cachedMaster.setPackedTimestamp(System.currentTimeMillis() / 1000L);
						cachedMaster.setSyncStatus("SYNC_STATUS_UNSYNCED");
						cachedMaster.setSyncMessage("Waiting to be synced");
						if (employeeSpinner.getSelectedItem() != null) {
							cachedMaster.setContactId(((CachedEmployee) employeeSpinner.getSelectedItem()).getContactId());
						}
						cachedMaster.setPalletId(((CachedPallet) palletSpinner.getSelectedItem()).getPalletId());
						cachedMaster.setEventId(Long.parseLong(fieldPackEventId));
						realm.commitTransaction();
						Toast.makeText(c, "Master saved.", Toast.LENGTH_SHORT).show();
						// A separate player is created for each save, shadowing the beep field. It
						// releases itself half a second after playback completes, so overlapping
						// saves do not share a player.
						final MediaPlayer mp = MediaPlayer.create(c, R.raw.save_success);
						mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(final MediaPlayer mp) {
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										mp.release();
									}
								}, 500L);
							}
						});
						mp.start();
						// A reusable tag stays in the field so it can be saved again at once;
						// other tags are cleared, so the next master needs a fresh scan.
						if (!isReusableTag) {
							masterTagTextView.setText("");
						}
						// The spinner is reloaded before the capacity check so the count
						// checkFullPallet reads includes the master just committed.
						setPalletSpinner();
						checkFullPallet();
					} else {
						// The dialog stays up until loadIntoUI dismisses it, whatever the outcome.
						progressDialog = ProgressDialog.show(c, "Saving masters...", "Please wait...");
						NetworkTask saveMasters = new NetworkTask(c, "/croptracker/fieldpack/action/bulkSaveMasters", new AsyncInterface() {
							@Override
							public NetworkResultSuccess parseResults(String resultString) {
								NetworkResultSuccess resultSuccess = new NetworkResultSuccess();
								try {
									JSONObject resultObj = new JSONObject(resultString);
									if(resultObj.has("error")) {
										resultSuccess.setSuccess(false);
										resultSuccess.setErrorMsg(resultObj.getString("error"));
									}
								} catch (Exception e) {
									app.sendErrorMessage(c, e);
									e.printStackTrace();
									resultSuccess.setErrorMsg(e.getMessage());
									resultSuccess.setSuccess(false);
								}
								return resultSuccess;
							}

							@Override
							public void loadIntoUI(NetworkResultSuccess resultSuccess) {
								progressDialog.dismiss();
								if(resultSuccess.isSuccess()) {
									Toast.makeText(c, "Masters saved.", Toast.LENGTH_SHORT).show();
								} else {
									Utils.showErrorMessage(c, "Error saving masters", resultSuccess.getErrorMsg(), false);
								}
							}
						});
						// The count is sent as typed; isValid has already checked that it parses
						// as an integer no greater than 500.
						HashMap<String, String> nameValuePairs = new HashMap<>();
						nameValuePairs.put("eventId", fieldPackEventId);
						nameValuePairs.put("palletId", String.valueOf(((CachedPallet)palletSpinner.getSelectedItem()).getPalletId()));
						nameValuePairs.put("farmNodeId", String.valueOf(((CachedFarmNode)blockSpinner.getSelectedItem()).getFarmNodeId()));
						if(employeeSpinner.getSelectedItem() != null) {
							nameValuePairs.put("contactId", String.valueOf(((CachedEmployee) employeeSpinner.getSelectedItem()).getContactId()));
						}
						nameValuePairs.put("styleId", Utils.getSelectedSpinnerItemId(styleSpinner));
						nameValuePairs.put("productId", Utils.getSelectedSpinnerItemId(productSpinner));
						// Seconds since the epoch, matching the packedTimestamp saved in scan
						// mode.
						nameValuePairs.put("packedTimestamp", String.valueOf(System.currentTimeMillis() / 1000L));
						nameValuePairs.put("numberOfMasters", numberOfMasters.getText().toString());
						saveMasters.setNameValuePairs(nameValuePairs);
						saveMasters.execute((Void) null);
					}
                }
            }
        });

		// The front-camera choice is stored by the toggleCamera menu item and applied here on each
		// start.
		prefs = getSharedPreferences("com.valsatia.fruittracker", Context.MODE_PRIVATE);
		if(prefs.getBoolean("PREFS_FIELDPACK_USE_FRONT_CAMERA", false)) {
			barcodeView.setFrontCamera();
		}
	}

	/**
	 * Query the database for all pallets associated with the current field pack event and load the result
	 * into the pallet spinner.
	 */
	public void setPalletSpinner() {
		//grab the currently selected item to try to reselect it after the spinner has been reloaded
		//since the number of masters associated with each pallet label in the spinner will need to updated
		CachedPallet previouslySelectedItem = (CachedPallet) palletSpinner.getSelectedItem();
		// Only pallets of this field pack event are listed, matched on the event ID parsed as an
		// int.
		ArrayList<CachedPallet> pallets = new ArrayList<>(realm.where(CachedPallet.class).equalTo("eventId", Integer.parseInt(fieldPackEventId)).findAll());
		// Each row runs a master-count query when it is drawn, so the labels show current counts
		// without any cached total.
		GenericArrayAdapter palletAdapter = new GenericArrayAdapter(c, R.layout.field_pack_pallet_spinner_item, pallets, new AdapterViewInterface() {
			@Override
			public View getView(View v, Object object) {
				CachedPallet pallet = (CachedPallet)object;
				int noMasters = Utils.getPalletMasterCount(pallet.getPalletId(), realm);
				TextView textView = (TextView)v.findViewById(R.id.SpinnerText);
				TextView masters = (TextView)v.findViewById(R.id.masters);

				textView.setText(pallet.getPalletLabel());
				masters.setText(Html.fromHtml("<b>Masters:</b> " + noMasters));
				return v;
			}
		});

		// Setting a new adapter resets the selection. The loop restores it by pallet ID rather
		// than by position, because the reloaded list may differ. If the pallet is gone, the
		// spinner keeps its default.
		palletSpinner.setAdapter(palletAdapter);
		if(previouslySelectedItem != null) {
			//try to find the previously selected item and reselect it
			for (int i = 0; i < palletAdapter.getCount(); i++) {
				if(((CachedPallet)palletAdapter.getObjects().get(i)).getPalletId() == previouslySelectedItem.getPalletId()) {
					palletSpinner.setSelection(i);
				}
			}
		}
	}

	/**
	 * Verifies to see if the current pallet has reached its capacity. If so, the user will be warned to pick a new pallet
	 * but will only be warned if they haven't already been warned about that same pallet. The warning message is displayed
	 * according to a 'once only' strategy, meaning the user will only be warned once for any particular pallet instance.
	 */
	private void checkFullPallet() {
		// Reads the selection after setPalletSpinner has restored it, so the check applies to the
		// pallet the master was just saved to.
		final CachedPallet selectedPallet = (CachedPallet)palletSpinner.getSelectedItem();
		if(!warnedPalletIds.contains(selectedPallet.getPalletId())) {
			int noMasters = Utils.getPalletMasterCount(selectedPallet.getPalletId(), realm);
			// A capacity of 0 skips the check. With capacity 40, the warning appears when the
			// count reaches 40 and is recorded so it is not repeated for that pallet.
			if (selectedPallet.getCapacity() != 0 && noMasters >= selectedPallet.getCapacity()) {
				warnedPalletIds.add(selectedPallet.getPalletId());
				new AlertDialog.Builder(c).setTitle("Warning: Full Pallet")
						.setMessage("Tap 'Ok' to dismiss warning and manually select another pallet. " +
								"\n\nTap 'Switch to next pallet' to automatically select the next empty pallet.")
						.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).setNegativeButton("Switch to next pallet", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Picks the first pallet in adapter order with no masters at all, so a
						// partly filled pallet is never chosen automatically.
						GenericArrayAdapter palletAdapter = (GenericArrayAdapter) palletSpinner.getAdapter();
						boolean foundPallet = false;
						for (int i = 0; i < palletAdapter.getCount(); i++) {
							//find the first pallet in the list that has no masters associated with it
							CachedPallet pallet = (CachedPallet) palletAdapter.getObjects().get(i);
							if (Utils.getPalletMasterCount(pallet.getPalletId(), realm) == 0) {
								foundPallet = true;
								palletSpinner.setSelection(i);
								break;
							}
						}
						dialog.dismiss();
						if (!foundPallet) {
							Utils.showErrorMessage(c, "Could not auto-switch to next pallet", "There are no empty pallets in this field pack event.", false);
						}
					}
				}).show();
			}
		}
	}

	/**
	 * Verifies whether or not this master is a reusable tag that should be required to generate a unique barcode.
	 * @param scanCode the raw scancode value of the master tag
	 * @return true if the third dash-separated piece of an MT tag is REUSABLE
	 */
	private boolean isReusableTag(String scanCode) {
		// Splits on dashes and compares the third piece exactly and case-sensitively.
		// "MT-A-REUSABLE" gives "MT", "A", "REUSABLE" and returns true; "MT-A" has only two pieces
		// and returns false. A null code throws inside the try and also returns false.
		boolean reusable = false;
		try {
			if (scanCode.substring(0, 2).equals("MT")) {
				String[] pieces = scanCode.split("\\-");
				if(pieces.length > 2) {
					String identifier = pieces[2];
					if (!TextUtils.isEmpty(identifier)) {
						if (identifier.equals("REUSABLE")) {
							reusable = true;
						}
					}
				}
			}
		} catch (Exception e) {
			//codes shorter than two characters are not reusable tags
		}
		return reusable;
	}

	/**
	 * The UUID and the millis are joined with no separator.
	 */
	private String generateUniqueID() {
		String uniqueId = UUID.randomUUID().toString();
		return uniqueId + System.currentTimeMillis();
	}

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Releases only the beep player held in the field; each save-success player releases
        // itself.
        realm.close();
        if (mp != null) {
            mp.release();
        }
    }
	/**
	 * Codes starting with "MT" fill the master tag field; any other code is looked up as an
	 * employee scan code.
	 */
	private BarcodeCallback callback = new BarcodeCallback() {
		@Override
		public void barcodeResult(BarcodeResult result) {
			if(result.getText() != null) {
				String resultStr = result.getText();
				// Only a code equal to the current master tag text is skipped, so an employee code
				// scanned twice is handled both times.
				if(!resultStr.equals(masterTagTextView.getText().toString())) {
					//ignore duplicate barcode scans
					mp.start();
					//type of barcode detected
					if(resultStr.length() > 1 && resultStr.substring(0, 2).equals("MT")) {
						masterTagTextView.setText(resultStr);
					} else {
						//anything that is not a master tag is treated as an employee code
						CachedEmployee scannedEmployee = realm.where(CachedEmployee.class).equalTo("scanCode", resultStr).findFirst();
						if(scannedEmployee != null) {
							GenericArrayAdapter adapter = (GenericArrayAdapter) employeeSpinner.getAdapter();
							ArrayList<CachedEmployee> objects = (ArrayList<CachedEmployee>) adapter.getObjects();
							int position = -1;
							for (int i = 0; i < objects.size(); i++) {
								CachedEmployee employee = objects.get(i);
								if (!TextUtils.isEmpty(employee.getScanCode())) {
									if (employee.getScanCode().equals(resultStr)) {
										position = i;
									}
								}
							}
							if (position != -1) {
								employeeSpinner.setSelection(position);
							}
						} else {
							//no employee associated with this employee number
							Utils.showErrorMessage(c, "Unknown employee", "Unable to find an employee with employee number " + resultStr, false);
						}
					}
				}
			}
			//This prevents multiple detections from firing in an instant. Could create some lag on slower devices
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if(barcodeView != null) {
						barcodeView.decodeSingle(callback);
					}
				}
			}, 1000L);
		}

		@Override
		public void possibleResultPoints(List<ResultPoint> resultPoints) {

		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// The receiver listens for the "SYNC_FINISHED" action. The camera resumes only in scan
		// mode, since list mode keeps it paused.
		registerReceiver(mastersChangedReceiver, new IntentFilter("SYNC_FINISHED"));
		if (isScanMode) {
			barcodeView.resume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			// Unregistering a receiver that is not registered throws, so the exception is caught
			// and logged rather than ending onPause.
			unregisterReceiver(mastersChangedReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		barcodeView.pause();
	}

	/**
	 * Shows the message for the first failing check and returns false. The order of checks differs
	 * by mode: scan mode checks tag, block, pallet, then duplicates; list mode checks count,
	 * pallet, block, then the count limit.
	 */
	private boolean isValid() {
		boolean valid = false;

		if (isScanMode) {
			if (TextUtils.isEmpty(masterTagTextView.getText().toString())) {
				Utils.showErrorMessage(c, "No Tag Scanned", "Please scan a Master Barcode before saving this master", false);
			} else if (blockSpinner.getSelectedItem() == null) {
				Utils.showErrorMessage(c, "No Block Selected", "Please select a block before saving this master", false);
			} else if (palletSpinner.getSelectedItem() == null) {
				Utils.showErrorMessage(c, "No Pallet Selected", "Please select a pallet before saving this master", false);
			} else {
				// Looks for an existing master by the raw tag text, before any reusable suffix is
				// added.
				CachedMaster master = app.getMasterSyncHandler().doesMasterExist(masterTagTextView.getText().toString());
				if (master != null) {
					Utils.showErrorMessage(c, "Master Already Scanned", "A master tag with code " + masterTagTextView.getText().toString() + " has already been scanned.", false);
				} else {
					valid = true;
				}
			}
		} else {
			if(TextUtils.isEmpty(numberOfMasters.getText().toString())) {
				Utils.showErrorMessage(c, "No Masters", "Please enter the number of masters you wish to create.", false);
			} else if (palletSpinner.getSelectedItem() == null) {
				Utils.showErrorMessage(c, "No Pallet Selected", "Please select a pallet before saving these masters", false);
			} else if (blockSpinner.getSelectedItem() == null) {
				Utils.showErrorMessage(c, "No Block Selected", "Please select a block before saving these masters", false);
			} else {
				try {
					// For example, "600" is rejected by the limit, while "abc" fails to parse and
					// shows the invalid-number message.
					if(Integer.parseInt(numberOfMasters.getText().toString()) > 500) {
						Utils.showErrorMessage(c, "Invalid Number", "You may only create 500 masters at a time.", false);
					} else {
						valid = true;
					}
				} catch (Exception e){
					Utils.showErrorMessage(c, "No Masters", "Invalid number of masters entered.", false);
				}
			}
		}
		return valid;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.bulk_scanner_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		switch (item.getItemId()) {
			// Shows the camera and gives the parameter panel weight 1.2 beside it. It hides the
			// bulk rows, shows the master tag row, and sets isScanMode so saving writes locally.
			case R.id.scan_qr:
				barcodeLayout.setVisibility(View.VISIBLE);
				barcodeView.resume();
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						0, 1.2f);
				paramLayout.setLayoutParams(layoutParams);
				row_product.setVisibility(View.GONE);
				row_masterStyle.setVisibility(View.GONE);
				row_numberOfMasters.setVisibility(View.GONE);
				row_masterTag.setVisibility(View.VISIBLE);
				header.setVisibility(View.VISIBLE);
				paramTableLayout.setWeightSum(4f);
				isScanMode = true;
				break;
			// Pauses the camera and lets the parameter panel fill the height. It shows the
			// product, style and count rows, and clears isScanMode so saving posts to the server.
			case R.id.select_list:
				barcodeLayout.setVisibility(View.GONE);
				barcodeView.pause();
				layoutParams = (LinearLayout.LayoutParams) paramLayout.getLayoutParams();
				layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
				layoutParams.weight = 0.0f;
				paramLayout.setLayoutParams(layoutParams);
				row_product.setVisibility(View.VISIBLE);
				row_masterStyle.setVisibility(View.VISIBLE);
				row_numberOfMasters.setVisibility(View.VISIBLE);
				row_masterTag.setVisibility(View.GONE);
				header.setVisibility(View.GONE);
				paramTableLayout.setWeightSum(6f);
				isScanMode = false;
				break;
			case R.id.toggleCamera:
				// Flips the stored preference and the live camera together, so the next onCreate
				// starts on the camera chosen here.
				prefs.edit().putBoolean("PREFS_FIELDPACK_USE_FRONT_CAMERA", !prefs.getBoolean("PREFS_FIELDPACK_USE_FRONT_CAMERA", false)).apply();
				barcodeView.toggleCamera();
				break;
			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public void onBackPressed() {
		// When offline, leaving needs confirmation. The dialog's positive button calls the
		// superclass back handler directly, so the check is not run a second time.
		if(!Utils.isNetworkOnline(c)) {
			new AlertDialog.Builder(c)
					.setTitle("Confirm")
					.setMessage("You currently don't have an internet connection. If you leave this screen, you will not be able to get back to it until you are online. Are you sure you want to go back?")
					.setPositiveButton("Yes, go back", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ScanMasters.super.onBackPressed();
							dialog.dismiss();
						}
					})
					.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.show();
		} else {
			super.onBackPressed();
		}
	}
}
