/*
 * Creates or edits a consignment order transaction. On create it reads an optional transaction id
 * from the intent. One request then fetches the transaction together with the option lists for
 * products, suppliers, shipping addresses and locations. parseResults stores these in fields, and
 * loadIntoUI fills the spinners, date pickers and line items from them. The save menu item gathers
 * every field into name/value pairs and posts them to insert or update, depending on whether an id
 * was given, and closes the screen on success.
 */
package com.valsatia.fruittracker.growercommunication.Transactions;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.SpinnerListItem;
import com.valsatia.fruittracker.net.AsyncInterface;
import com.valsatia.fruittracker.net.NetworkResultSuccess;
import com.valsatia.fruittracker.net.NetworkTask;
import com.valsatia.fruittracker.utils.FTDatePicker;
import com.valsatia.fruittracker.utils.FruitTrackerApp;
import com.valsatia.fruittracker.utils.SearchableSpinner.SearchableSpinner;
import com.valsatia.fruittracker.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecordConsignmentOrder extends AppCompatActivity {

	private static final String TAG = "RecordConsignmentOrder";
	private Context c = this;
	private FruitTrackerApp app;

	private TextView title;
	private FTDatePicker  shipDate, orderDate;
	private EditText      transactionNo, referenceNo, notes;
	private SearchableSpinner shippingAddress, shippingLocation, supplier;
	private TransactionLineItems transactionLineItems;

	private ArrayList<SpinnerListItem> shippingAddresses, shippingLocations, suppliers, products;
	private JSONObject transaction;
	private ProgressDialog progressDialog;

	/**
	 * Null or empty means a new order; this choice drives the title, whether transaction_id is
	 * sent and which save endpoint is used.
	 */
	private String transactionId;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.consignment_order);
		app = (FruitTrackerApp) getApplicationContext();
		// The lists start empty, so a response missing one of the list keys still hands loadIntoUI
		// an empty list instead of null.
		products = new ArrayList<>();
		suppliers = new ArrayList<>();
		shippingAddresses = new ArrayList<>();
		shippingLocations = new ArrayList<>();



		transactionId = getIntent().getStringExtra("EXTRA_TRANSACTION_ID");

		title = (TextView)findViewById(R.id.title);

		shipDate = (FTDatePicker)findViewById(R.id.ship_date);
		orderDate = (FTDatePicker)findViewById(R.id.order_date);
		transactionNo = (EditText)findViewById(R.id.transactionNo);
		referenceNo = (EditText)findViewById(R.id.referenceNo);
		supplier = (SearchableSpinner)findViewById(R.id.supplier);
		shippingAddress = (SearchableSpinner)findViewById(R.id.shippingAddress);
		shippingLocation = (SearchableSpinner)findViewById(R.id.shippingLocation);
		notes = (EditText)findViewById(R.id.notes);
		transactionLineItems = (TransactionLineItems)findViewById(R.id.transactionLineItems);

		title.setText("Consigment Order Details");
		ActionBar ab = getSupportActionBar();
		if(ab != null) {
			// For example, with no id in the intent the title reads "New " plus the order name;
			// with an id it reads "Edit ".
			ab.setTitle((TextUtils.isEmpty(transactionId) ? "New " : "Edit ") + "Consigment Order");
		}

		// This indeterminate dialog stays up until loadIntoUI dismisses it.
		progressDialog = ProgressDialog.show(c, "Loading transaction...", "Please wait...", true);

		NetworkTask getTransaction = new NetworkTask(c, "/croptracker/transaction/action/getTransaction?transaction_id="+transactionId, new AsyncInterface() {

			@Override public NetworkResultSuccess parseResults(String resultString) {
				NetworkResultSuccess resultSuccess = new NetworkResultSuccess();
				try {
					JSONObject resultObj = new JSONObject(resultString);
					// Each list key is optional; when it is absent, that list keeps its earlier
					// value.
					if(resultObj.has("aProducts")){
						products = Utils.jsonToSpinnerListItemArray(resultObj.getJSONObject("aProducts"), true);
					}
					if(resultObj.has("aSuppliers")){
						suppliers = Utils.jsonToSpinnerListItemArray(resultObj.getJSONObject("aSuppliers"), true);
					}
					if(resultObj.has("aShippingAddresses")){
						shippingAddresses = Utils.jsonToSpinnerListItemArray(resultObj.getJSONObject("aShippingAddresses"), true);
					}
					if(resultObj.has("aShippingLocations")){
						shippingLocations = Utils.jsonToSpinnerListItemArray(resultObj.getJSONObject("aShippingLocations"), true);
					}

					// A response without "transaction" leaves the field null, so loadIntoUI only
					// loads the option lists.
					if(resultObj.has("transaction")){
						transaction = resultObj.getJSONObject("transaction");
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
				progressDialog.dismiss();
				if(resultSuccess.isSuccess()) {
					// The option data goes into the spinners and line items first; the
					// transaction's values are then selected among them.
					Utils.setDataInSpinner(supplier, suppliers, c, null);
					Utils.setDataInSpinner(shippingAddress, shippingAddresses, c, null);
					Utils.setDataInSpinner(shippingLocation, shippingLocations, c, null);
					transactionLineItems.setProducts(products);
					if(transaction != null) {
						transactionNo.setText(Utils.getJsonSafe(transaction, "transaction_number"));
						referenceNo.setText(Utils.getJsonSafe(transaction, "reference_number"));
						notes.setText(Utils.getJsonSafe(transaction, "notes"));
						Utils.setSpinnerSelection(supplier, Utils.getJsonSafe(transaction, "supplier_contact_id"));
						Utils.setSpinnerSelection(shippingAddress, Utils.getJsonSafe(transaction, "shipping_address_id"));
						Utils.setSpinnerSelection(shippingLocation, Utils.getJsonSafe(transaction, "shipping_location_id"));

						// Each date has its own try block. A missing or non-numeric timestamp
						// leaves that picker as it is and does not stop the other date or the
						// line items from loading.
						try {
							orderDate.setDay(transaction.getLong("transaction_order_ts"));
						} catch(Exception e) {}
						try {
							shipDate.setDay(transaction.getLong("transaction_ship_ts"));
						} catch(Exception e) {}
						try {
							// A missing aLineItems array or a bad element stops the loop there;
							// items already added stay on screen.
							JSONArray lineItems = transaction.getJSONArray("aLineItems");
							for(int i = 0; i < lineItems.length(); i++) {
								transactionLineItems.addLineItem(lineItems.getJSONObject(i));
							}
						} catch(Exception e) {}
					}
				} else {
					Utils.showErrorMessage(c, "Error loading transaction", resultSuccess.getErrorMsg(), true);
				}
			}
		});

		getTransaction.execute((Void) null);
	}


	private void save() {
		HashMap<String, String> params = new HashMap<>();
		// transaction_id is sent only when editing, which matches the update endpoint chosen
		// below.
		if(!TextUtils.isEmpty(transactionId)){
			params.put("transaction_id", transactionId);
		}
		// Every save from this screen sends the same fixed transaction type.
		params.put("transaction_type_id", "3");
		params.put("transaction_number", transactionNo.getText().toString());
		params.put("reference_number", referenceNo.getText().toString());
		params.put("supplier_contact_id", Utils.getSelectedSpinnerItemId(supplier));
		params.put("shipping_address_id", Utils.getSelectedSpinnerItemId(shippingAddress));
		params.put("shipping_location_id", Utils.getSelectedSpinnerItemId(shippingLocation));
		// Both dates are sent as the decimal string of the value returned by getTimestamp.
		params.put("transaction_order_ts", String.valueOf(orderDate.getTimestamp()));
		params.put("transaction_ship_ts", String.valueOf(shipDate.getTimestamp()));
		params.put("notes", notes.getText().toString());
		// All line items travel as one field, as the string form of what getLineItems returns.
		params.put("aLineItems", transactionLineItems.getLineItems().toString());


		progressDialog = ProgressDialog.show(c, "Saving transaction...", "Please wait...", true);
		NetworkTask saveTransaction = new NetworkTask(c, "/croptracker/transaction/action/" + (TextUtils.isEmpty(transactionId) ? "insertTransaction" : "updateTransaction"), new AsyncInterface() {

			@Override public NetworkResultSuccess parseResults(String resultString) {
				NetworkResultSuccess resultSuccess = new NetworkResultSuccess();
				try {
					JSONObject resultObj = new JSONObject(resultString);
					// Passes only when status reads "success"; any other value, or no status key,
					// gives the generic error.
					if(!resultObj.has("status") || !Utils.getJsonSafe(resultObj, "status").equals("success")) {
						resultSuccess.setErrorMsg("Unknown error occured while saving this transaction.");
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
				progressDialog.dismiss();
				if(resultSuccess.isSuccess()) {
					// On success the activity closes and returns to the previous screen; on
					// failure the form stays filled so the user can save again.
					finish();
				} else {
					Utils.showErrorMessage(c, "Error", resultSuccess.getErrorMsg(), false);
				}
			}
		});
		saveTransaction.setNameValuePairs(params);
		saveTransaction.execute((Void) null);
	}


	@Override public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.save_menu, menu);
		return true;
	}

	@Override public boolean onOptionsItemSelected(MenuItem item) {
		// Only the save item is handled here; every other item falls through to the default
		// handling.
		switch(item.getItemId()) {
			case R.id.save:
				save();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
}
