/*
 * Shows a form for creating or editing one packed pallet: it loads the choice lists and any
 * existing pallet values from the packing service, then posts the edited values back. onCreate
 * reads the pallet, product and event ids and the pallet count from the launching intent, binds
 * the widgets, wires the buttons through setHandlers, and starts a fetch whose callbacks fill the
 * list fields and the pallet JSON and copy them into the widgets. The Save handler checks the form
 * with isValid and gathers the widget values, plus status and pack lot from the fetched pallet,
 * into a parameter map. It sends that map to insertPallets when no pallet id was given, or to
 * updatePallet otherwise. A successful save ends the activity with RESULT_OK, and Cancel ends it
 * with RESULT_CANCELED.
 */
package com.valsatia.fruittracker.pack;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.SpinnerListItem;
import com.valsatia.fruittracker.net.AsyncInterface;
import com.valsatia.fruittracker.net.NetworkResultSuccess;
import com.valsatia.fruittracker.net.NetworkTask;
import com.valsatia.fruittracker.utils.FTDatePicker;
import com.valsatia.fruittracker.utils.FTEditTextSpinnerWidget;
import com.valsatia.fruittracker.utils.FruitTrackerApp;
import com.valsatia.fruittracker.utils.SearchableSpinner.SearchableSpinner;
import com.valsatia.fruittracker.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class EditPalletForm extends AppCompatActivity {

	// Context
	private Context c = this;

	/**
	 * The storage widgets take both a list of choices and free input, since they are filled with
	 * setData and read back with getInput.
	 */
	private FTDatePicker        mPackDateTime;
	private EditText 			mUnitsInPallet;
	private FTEditTextSpinnerWidget 	        mStorageArea;
	private FTEditTextSpinnerWidget 	        mStorageAisle;
	private FTEditTextSpinnerWidget 	        mStorageRow;
	private FTEditTextSpinnerWidget                    mStorageRack;
	private SearchableSpinner          mSupplier;
	private SearchableSpinner           mProduct;
	private Spinner 			                mLabelFormat;
	private Spinner 			                mPalletType;
	private EditText			                mNotes;
	private TextView			                mProductLabel;

	private Button mSaveButton;
	private Button mCancelButton;

	private FruitTrackerApp app;
	/**
	 * When false, the product spinner is hidden and the save sends the productId from the intent
	 * instead of a spinner choice.
	 */
	private boolean  showProductSelect = true;
	/**
	 * An empty or absent palletId means a new pallet: it sets the "New Pallet" title, the
	 * insertPallets endpoint and an editable units field.
	 */
	private String palletId;
	private String productId;
	private String eventId;
	/**
	 * Defaults to 1 when the intent gives no count, and is sent as both "pallets" and
	 * "number_of_pallets".
	 */
	private int    noPallets;

	/**
	 * These lists start empty and are replaced only when the fetch response carries the matching
	 * key, so a missing key leaves that widget with no choices.
	 */
	private ArrayList<SpinnerListItem> aLabelFormats     = new ArrayList<>();
	private ArrayList<SpinnerListItem> aStorageAreas     = new ArrayList<>();
	private ArrayList<SpinnerListItem> aStorageAisle     = new ArrayList<>();
	private ArrayList<SpinnerListItem> aStorageRow       = new ArrayList<>();
	private ArrayList<SpinnerListItem> aStorageRack      = new ArrayList<>();
	private ArrayList<SpinnerListItem> aSuppliers        = new ArrayList<>();
	private ArrayList<SpinnerListItem> aPalletTypes      = new ArrayList<>();
	private ArrayList<SpinnerListItem> products          = new ArrayList<>();
	/**
	 * Holds the existing pallet returned by the fetch; it stays an empty object for a new pallet,
	 * so every has() check below falls through to its default.
	 */
	private JSONObject                 pallet            = new JSONObject();

	/**
	 * Reused for both the fetch and the save, so each callback dismisses whichever dialog was
	 * shown last.
	 */
	private ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_pallet_form);
		app = (FruitTrackerApp)getApplicationContext();
		// Defaults to true, so the product picker is shown unless the caller turns it off.
		showProductSelect = getIntent().getBooleanExtra("EXTRA_SHOW_PRODUCT_SELECT", true);
		palletId  = getIntent().getStringExtra("EXTRA_PALLET");
		productId = getIntent().getStringExtra("EXTRA_PRODUCT");
		eventId   = getIntent().getStringExtra("com.valsatia.fruittracker.PACK");
		noPallets = getIntent().getIntExtra("EXTRA_PALLET_NUMBER", 1);

		if(getSupportActionBar() != null) {
			getSupportActionBar().setTitle(TextUtils.isEmpty(palletId) ? "New Pallet" : "Edit Pallet");
		}

		// Find layout elements
		mPackDateTime = (FTDatePicker)findViewById(R.id.PF_pack_time);
		mUnitsInPallet = (EditText)findViewById(R.id.PF_units_in_pallet);
		mStorageArea = (FTEditTextSpinnerWidget)findViewById(R.id.PF_location);
		mStorageAisle = (FTEditTextSpinnerWidget)findViewById(R.id.PF_aisle);
		mStorageRow = (FTEditTextSpinnerWidget)findViewById(R.id.PF_row);
		mStorageRack = (FTEditTextSpinnerWidget)findViewById(R.id.PF_rack);
		mSupplier = (SearchableSpinner)findViewById(R.id.supplier);
		mProduct = (SearchableSpinner)findViewById(R.id.product);
		mProductLabel = (TextView)findViewById(R.id.productLabel);
		mLabelFormat = (Spinner)findViewById(R.id.PF_label_format);
		mPalletType = (Spinner)findViewById(R.id.pallet_type);
		mNotes = (EditText)findViewById(R.id.PF_notes);
		mSaveButton = (Button)findViewById(R.id.PF_SaveContinueButton);
		mCancelButton = (Button)findViewById(R.id.PF_CancelButton);

		// Setting the handlers before the fetch lets Cancel work while data is still loading.
		setHandlers();

		if (showProductSelect) {
			mProduct.setVisibility(View.VISIBLE);
			mProductLabel.setVisibility(View.VISIBLE);
		}else{
			mProduct.setVisibility(View.GONE);
			mProductLabel.setVisibility(View.GONE);
		}

		// Dismissed in every branch of loadIntoUI, including the JSON error path, so the form is
		// not left blocked.
		progressDialog = ProgressDialog.show(c, "Fetching pallet data...", "Please wait...", true);
		// Missing ids are concatenated into the query as they are, so the server receives the same
		// three parameters for a new or an existing pallet.
		NetworkTask getPalletOutputForm
		 = new NetworkTask(c, "/croptracker/packing/action/getPalletOutputForm?pallet_id="+ palletId +
		        "&product_id=" + productId + "&event_id=" + eventId, new AsyncInterface() {

			// Kept on the callback object so the value parsed in parseResults is still there when
			// loadIntoUI runs.
			String defaultUnits;

			@Override
			public NetworkResultSuccess parseResults(String resultString) {
				NetworkResultSuccess resultSuccess = new NetworkResultSuccess();
				try {
					JSONObject resultObj = new JSONObject(resultString);
					// Label formats are converted with the flag false and every other list with
					// true; the flag is passed through to Utils unchanged.
					if (resultObj.has("label_formats")) {
						aLabelFormats = Utils.jsonToSpinnerListItemArray(resultObj.getJSONObject("label_formats"), false);
					}
					if (resultObj.has("storage_areas")) {
						aStorageAreas = Utils.jsonToSpinnerListItemArray(resultObj.getJSONObject("storage_areas"), true);
					}
					if (resultObj.has("storage_aisles")) {
						aStorageAisle = Utils.jsonToSpinnerListItemArray(resultObj.getJSONObject("storage_aisles"), true);
					}
					if (resultObj.has("storage_rows")) {
						aStorageRow = Utils.jsonToSpinnerListItemArray(resultObj.getJSONObject("storage_rows"), true);
					}
					if (resultObj.has("storage_racks")) {
						aStorageRack = Utils.jsonToSpinnerListItemArray(resultObj.getJSONObject("storage_racks"), true);
					}
					if (resultObj.has("suppliers")) {
						aSuppliers = Utils.jsonToSpinnerListItemArray(resultObj.getJSONObject("suppliers"), true);
					}
					if (resultObj.has("pallet_types")) {
						aPalletTypes = Utils.jsonToSpinnerListItemArray(resultObj.getJSONObject("pallet_types"), true);
					}
					if (resultObj.has("products")) {
						products = Utils.jsonToSpinnerListItemArray(resultObj.getJSONObject("products"), true);
					}
					// Stored in the activity field because the save handler later reads status_id
					// and pack_lot from it.
					if (resultObj.has("pallet")) {
						pallet = resultObj.getJSONObject("pallet");
					}

					defaultUnits = Utils.getJsonSafe(resultObj, "default_units");

				}catch(Exception e) {
					// Any failure here, including a response that is not a JSON object, marks the
					// result as failed with the exception message, which loadIntoUI then shows.
					app.sendErrorMessage(c, e);
					e.printStackTrace();
					resultSuccess.setErrorMsg(e.getMessage());
					resultSuccess.setSuccess(false);
				}
				return resultSuccess;
			}

			@Override
			public void loadIntoUI(NetworkResultSuccess resultSuccess) {
					String defaultLabelId = null;
				try {
					if(resultSuccess.isSuccess()) {
						// Storage widgets get their choices with no preselection; the stored
						// values are applied afterwards with setInput.
						mStorageArea.setData(aStorageAreas, null);
						mStorageAisle.setData(aStorageAisle, null);
						mStorageRow.setData(aStorageRow, null);
						mStorageRack.setData(aStorageRack, null);
						Utils.setDataInSpinner(mSupplier, aSuppliers, c,
								pallet.has("supplier_contact_id") ? pallet.getString("supplier_contact_id") : null);
						// The product preselection comes from the stored pallet and falls back to
						// the product id passed in the intent.
						Utils.setDataInSpinner(mProduct, products, c,
								pallet.has("product_id") ? pallet.getString("product_id") : productId);
						Utils.setDataInSpinner(mPalletType, aPalletTypes, c,
								pallet.has("pallet_type_id") ? pallet.getString("pallet_type_id") : null);
						Utils.setDataInSpinner(mLabelFormat, aLabelFormats, c,
								pallet.has("label_id") ? pallet.getString("label_id") : defaultLabelId);
						// The default units are written first so that a stored pallet's units, set
						// further down, replace them; for example, default 40 and stored 36 shows
						// 36.
						if(!TextUtils.isEmpty(defaultUnits)) {
							mUnitsInPallet.setText(defaultUnits);
						}

						if (pallet.has("added_timestamp")) {
							mPackDateTime.setDay(pallet.getLong("added_timestamp"));
						}
						// For an existing pallet this value is shown read-only, since onCreate
						// disables the units field whenever a pallet id is present.
						if (pallet.has("units")) {
							mUnitsInPallet.setText(pallet.getString("units"));
						}
						if (pallet.has("storage_area")) {
							mStorageArea.setInput(pallet.getString("storage_area"));
						}
						if (pallet.has("storage_aisle")) {
							mStorageAisle.setInput(pallet.getString("storage_aisle"));
						}
						if (pallet.has("storage_row")) {
							mStorageRow.setInput(pallet.getString("storage_row"));
						}
						if (pallet.has("storage_rack")) {
							mStorageRack.setInput(pallet.getString("storage_rack"));
						}
						if (pallet.has("notes")) {
							mNotes.setText(pallet.getString("notes"));
						}

						progressDialog.dismiss();
					}else{
						progressDialog.dismiss();
						Utils.showErrorMessage(c, "Error", "Error retrieving pallet information. \nError message: "
								+ resultSuccess.getErrorMsg(), true);
					}
				}catch(JSONException e) {
					// Raised by getString or getLong when a pallet value cannot be read as the
					// requested type, for example a non-numeric added_timestamp.
					e.printStackTrace();
					progressDialog.dismiss();
					Utils.showErrorMessage(c, "Error", "Error retrieving pallet information. \nError message: "
							+ e.getMessage(), true);
				}
			}
		});
		getPalletOutputForm.execute((Void) null);


		//register listeners
		Utils.registerCollapsableViewListenerOnImageButton(findViewById(android.R.id.content));

		// Units can only be typed for a new pallet.
		mUnitsInPallet.setEnabled(TextUtils.isEmpty(palletId));
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    getMenuInflater().inflate(R.menu.edit_pallet_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
			// Clearing resets only the notes and the four storage fields; spinners, units and the
			// pack time keep their values.
			case R.id.clear_form:
				clear();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	private void clear() {
		mNotes.setText("");
		mStorageArea.clear();
		mStorageAisle.clear();
		mStorageRow.clear();
		mStorageRack.clear();
	}

	private void setHandlers() {
		this.mSaveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (

					isValid()) {


					HashMap<String, String> params = new HashMap<>();
					// Absent ids are sent as empty strings rather than left out of the map.
					params.put("event_id", TextUtils.isEmpty(eventId) ? "" : eventId);
					// Reads the spinner only when it is visible, since a hidden spinner may still
					// hold a preselected product.
					params.put("product_id", showProductSelect ? Utils.getSelectedSpinnerItemId(mProduct) :
							productId);
					params.put("pallet_id", TextUtils.isEmpty(palletId) ? "" : palletId);
					params.put("pallets", String.valueOf(noPallets));
					params.put("added_timestamp", String.valueOf(mPackDateTime.getTimestamp()));
					params.put("units", mUnitsInPallet.getText().toString());
					params.put("supplier_contact_id", Utils.getSelectedSpinnerItemId(mSupplier));
					params.put("pallet_type_id", Utils.getSelectedSpinnerItemId(mPalletType));
					params.put("label_id", Utils.getSelectedSpinnerItemId(mLabelFormat));
					params.put("notes", mNotes.getText().toString());
					params.put("storage_area", mStorageArea.getInput());
					params.put("storage_aisle", mStorageAisle.getInput());
					params.put("storage_row", mStorageRow.getInput());
					params.put("storage_rack", mStorageRack.getInput());
					params.put("number_of_pallets", String.valueOf(noPallets));
					// These two values are not editable on the form, so an update resends what the
					// fetch returned.
					params.put("status_id", Utils.getJsonSafe(pallet, "status_id"));
					params.put("pack_lot", Utils.getJsonSafe(pallet, "pack_lot"));

					// For example, an empty palletId posts to
					// /croptracker/packing/action/insertPallets and "123" posts to updatePallet.
					String url = "/croptracker/packing/action/" +
							(TextUtils.isEmpty(palletId) ? "insertPallets" : "updatePallet");

					// Replaces the reference to the finished fetch dialog so the save callback
					// dismisses this one.
					progressDialog = ProgressDialog.show(c, "Saving pallet...", "Please wait...");
					NetworkTask savePackedPallet = new NetworkTask(c, url, new AsyncInterface() {

						@Override
						public NetworkResultSuccess parseResults(String resultString) {
							NetworkResultSuccess resultSuccess = new NetworkResultSuccess();
							try {
								// The response is only parsed to confirm it is JSON; a parse
								// failure turns a reply into a failed save with the parser's
								// message.
								JSONObject resultObj = new JSONObject(resultString);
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
							// On success the caller receives RESULT_OK, and on failure the form
							// stays open with its values so the user can retry.
							if(resultSuccess.isSuccess()) {
								progressDialog.dismiss();
								Toast.makeText(c, "Pallet saved", Toast.LENGTH_LONG).show();
								setResult(RESULT_OK);
								finish();
							}else{
								progressDialog.dismiss();
								Utils.showErrorMessage(c, "Error saving pallet", resultSuccess.getErrorMsg(), false);
							}
						}
					});
					savePackedPallet.setNameValuePairs(params);
					savePackedPallet.execute((Void) null);
				}else{
					Utils.showErrorMessage(c, "Invalid information",
							"Please select the storage location where the selected row, rack or aisle resides.", false);
				}
			}
		});

		this.mCancelButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Lets the caller tell an abandoned form from a saved one.
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}

	/**
	 * Checks if all of the required form elements are there
	 */
	private boolean isValid() {
		boolean valid = true;
		// A product is required only when the picker is shown; otherwise the intent's productId is
		// used without checking.
		if (showProductSelect && TextUtils.isEmpty(Utils.getSelectedSpinnerItemId(mProduct))) {
			valid = false;
			Utils.showErrorMessage(c, "Missing required field","Please select a product", false);
		}

		return valid;
	}
}
