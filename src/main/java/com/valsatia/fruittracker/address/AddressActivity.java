/*
 * Shows an address entry form, downloads country and region choices, and saves the entered address
 * back to the server. onCreate binds the views and then fetches the form data. parseResults fills
 * a per-country region map and a flat sorted list of all regions, and loadIntoUI fills the country
 * spinner and attaches a listener that swaps the region list on each country change. The Save menu
 * item posts the fields, and on success it returns the new address ids to the caller with
 * RESULT_OK and finishes.
 */
package com.valsatia.fruittracker.address;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Toast;

import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.SpinnerListItem;
import com.valsatia.fruittracker.net.AsyncInterface;
import com.valsatia.fruittracker.net.NetworkResultSuccess;
import com.valsatia.fruittracker.net.NetworkTask;
import com.valsatia.fruittracker.utils.AlphanumComparator;
import com.valsatia.fruittracker.utils.FTActivity;
import com.valsatia.fruittracker.utils.SearchableSpinner.SearchableSpinner;
import com.valsatia.fruittracker.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class AddressActivity extends FTActivity {
	private EditText line1, line2, line3, city, postalCode, notes;
	private SearchableSpinner country, region;
	/**
	 * regions is the flat list of every country's regions; after download it is sorted and gets a
	 * "-1" placeholder at index 0.
	 */
	private ArrayList<SpinnerListItem> countries, regions;
	/**
	 * Keyed by the country id strings taken from the "regions" JSON object's keys.
	 */
	private HashMap<String, ArrayList<SpinnerListItem>> regionsByCountryId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_form);

		// These must exist before downloadFormData, because parseResults puts into the map and
		// appends into regions.
		countries = new ArrayList<SpinnerListItem>();
		regions = new ArrayList<SpinnerListItem>();
		regionsByCountryId = new HashMap<String, ArrayList<SpinnerListItem>>();

		// The views are bound before the download starts, so loadIntoUI can use the country
		// spinner.
		readLayout();
		downloadFormData();
	}

	private void readLayout() {
		line1 = (EditText) findViewById(R.id.line1);
		line2 = (EditText) findViewById(R.id.line2);
		line3 = (EditText) findViewById(R.id.line3);
		city = (EditText) findViewById(R.id.city);
		country = (SearchableSpinner) findViewById(R.id.country);
		region = (SearchableSpinner) findViewById(R.id.region);
		postalCode = (EditText) findViewById(R.id.postalCode);
		notes = (EditText) findViewById(R.id.notes);
	}

	private void downloadFormData() {
		showProgressDialog("Loading", "Please wait...");

		NetworkTask getRegistrationForm = new NetworkTask(c, "/croptracker/address/action/getAddressForm", new AsyncInterface() {
			@Override
			public NetworkResultSuccess parseResults(String resultString) {

				NetworkResultSuccess resultSuccess = new NetworkResultSuccess();
				try {
					JSONObject resultObj = new JSONObject(resultString);

					// Both keys are required; if either is missing, the result fails with an empty
					// message, and the error dialog then has no detail text.
					if (resultObj.has("countries") && resultObj.has("regions")) {
						countries = Utils.jsonToSpinnerListItemArray(resultObj.getJSONObject("countries"), true);

						JSONObject regionsJSON = resultObj.getJSONObject("regions");

						@SuppressWarnings("unchecked")
						Iterator<String> countryIds = regionsJSON.keys();
						while (countryIds.hasNext()) {
							String countryId = countryIds.next();

							// Each country's region JSON is parsed twice: once with true for the
							// per-country map, and once with false, false for appending to the
							// flat list.
							ArrayList<SpinnerListItem> countryRegionsWithPlaceholder = Utils.jsonToSpinnerListItemArray(regionsJSON.getJSONObject(countryId), true);
							regionsByCountryId.put(countryId, countryRegionsWithPlaceholder);

							ArrayList<SpinnerListItem> countryRegions = Utils.jsonToSpinnerListItemArray(regionsJSON.getJSONObject(countryId), false, false);
							regions.addAll(countryRegions);
						}

						// The placeholder is inserted only after sorting, so it stays first
						// whatever its text is.
						Collections.sort(regions, new AlphanumComparator());
						regions.add(0, new SpinnerListItem("-1", AddressActivity.this.getString(R.string.please_choose)));
					} else {
						resultSuccess.setSuccess(false);
						resultSuccess.setErrorMsg("");
					}
				} catch (Exception e) {
					// Any exception, including JSON errors from the lookups above, is reported and
					// converted into a failed result.
					app.sendErrorMessage(c,e);
					e.printStackTrace();

					resultSuccess.setErrorMsg("Error message: " + e.getMessage());
					resultSuccess.setSuccess(false);
				}

				return resultSuccess;
			}

			@Override
			public void loadIntoUI(NetworkResultSuccess resultSuccess) {
				dismissProgressDialog();

				if (resultSuccess.isSuccess()) {
					// The listener is attached only after a successful download, so the region
					// spinner is filled only once the lists exist.
					country.setOnItemSelectedListener(onCountrySelected());
					Utils.setDataInSpinner(country, countries, c, null, true);
				} else {
					Utils.showErrorMessage(c, "Error downloading address form", resultSuccess.getErrorMsg(), true);
				}
			}
		});

		getRegistrationForm.execute();
	}

	private AdapterView.OnItemSelectedListener onCountrySelected() {
		return new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				String selectedCountryId = Utils.getSelectedSpinnerItemId(country);

				// An empty selected id picks the flat list of all regions; any other id picks that
				// country's list from the map. The local raw ArrayList hides the field of the same
				// name.
				ArrayList regions = TextUtils.isEmpty(selectedCountryId) ? AddressActivity.this.regions : AddressActivity.this.regionsByCountryId.get(selectedCountryId);
				Utils.setDataInSpinner(region, regions, c, null);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		};
	}

	// Action bar handling below
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The inflated menu supplies R.id.save, which onOptionsItemSelected routes to save().
		getMenuInflater().inflate(R.menu.save_menu, menu);
		return true;
	}

	private void save() {
		showProgressDialog("Saving address", "Please wait...");
		NetworkTask saveAddress = new NetworkTask(c, "/croptracker/address/action/saveAddress", new AsyncInterface() {
            // Filled by parseResults on success and read by loadIntoUI; they stay empty otherwise.
            String newAddressId = "",
                    newPublicAddressId = "";

			@Override
			public NetworkResultSuccess parseResults(String resultString) {
                NetworkResultSuccess resultSuccess = new NetworkResultSuccess();

                try {
                    JSONObject resultObj = new JSONObject(resultString);

                    // Server-side validation errors are checked first; their values are joined
                    // with newlines, so two messages "a" and "b" become "a\nb".
                    if (resultObj.has("errors")) {
                        ArrayList<String> aErrorMessages = Utils.jsonToArrayList(resultObj.getJSONObject("errors"));

                        resultSuccess.setSuccess(false);
                        resultSuccess.setErrorMsg(TextUtils.join("\n", aErrorMessages));
                    } else {
                        // Without errors, status must equal "success"; otherwise the whole raw
                        // reply is shown as the message.
                        if (!resultObj.has("status") || !resultObj.getString("status").equals("success")) {
                            resultSuccess.setSuccess(false);
                            resultSuccess.setErrorMsg("Server response: " + resultString);
                        } else {
                            // getString throws if either id is absent, so a success reply missing
                            // an id lands in the catch block.
                            newAddressId = resultObj.getString("address_id");
                            newPublicAddressId = resultObj.getString("public_address_id");
                        }
                    }
                } catch (Exception e) {
                    app.sendErrorMessage(c, e);
                    e.printStackTrace();

                    resultSuccess.setErrorMsg("Unexpected error: " + e.getMessage());
                    resultSuccess.setSuccess(false);
                }

                return resultSuccess;
			}

			@Override
			public void loadIntoUI(NetworkResultSuccess resultSuccess) {
				dismissProgressDialog();

				if (resultSuccess.isSuccess()) {
					// Hide keyboard
					InputMethodManager in = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
					in.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);

					Toast.makeText(c, "Address saved successfully", Toast.LENGTH_SHORT).show();

					Intent i = new Intent();
					// The address id goes under the literal key "EXTRA_ADDRESS_ID", while the
					// public id uses the Utils constant key.
					i.putExtra("EXTRA_ADDRESS_ID", newAddressId);
					i.putExtra(Utils.EXTRA_PUBLIC_ADDRESS_ID, newPublicAddressId);
					setResult(RESULT_OK, i);

					finish();
				} else {
					Utils.showErrorMessage(c, "Error saving address", resultSuccess.getErrorMsg(), false);
				}
			}
		});

		// Field values are read when Save is pressed, before execute, so later edits do not affect
		// this request.
		saveAddress.addParam("addr_1", line1.getText().toString());
		saveAddress.addParam("addr_2", line2.getText().toString());
		saveAddress.addParam("addr_3", line3.getText().toString());
		saveAddress.addParam("city", city.getText().toString());
		// The region and country ids come from the current spinner selections, not from the text
		// fields.
		saveAddress.addParam("region_id", Utils.getSelectedSpinnerItemId(region));
		saveAddress.addParam("country_id", Utils.getSelectedSpinnerItemId(country));
		saveAddress.addParam("post_code", postalCode.getText().toString());
		saveAddress.addParam("notes", notes.getText().toString());

		saveAddress.execute();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		switch (item.getItemId()) {
		case R.id.save:
			save();
			handled = true;
			break;
		default:
			// Any item other than save is passed to the superclass, and its answer is returned.
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}
}
