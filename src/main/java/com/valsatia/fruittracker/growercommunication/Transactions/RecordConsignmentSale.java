/*
 * Loads one consignment sale from the server, or an empty form when no id is given, and posts the
 * edited form back when Save is chosen. onCreate starts a getTransaction request. Its parseResults
 * stores the product, customer, address and location lists and the transaction object into fields,
 * and loadIntoUI then fills the spinners and inputs from those fields. The product list is handed
 * to TransactionLineItems before any line item is added, because the row labels look product names
 * up in it. save() gathers every field into name/value pairs and calls insertTransaction or
 * updateTransaction, depending on whether transactionId is set. The activity finishes only after
 * the server reports success.
 */
package com.valsatia.fruittracker.growercommunication.Transactions;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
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

public class RecordConsignmentSale extends AppCompatActivity {
    private static final String TAG = "RecordConsignmentSale";
    /**
     * Holds the activity as a Context so the anonymous network callbacks can pass it to dialogs
     * and tasks, where `this` would mean the callback.
     */
    private Context c = this;
    private FruitTrackerApp app;
    private TextView title;
    private EditText notes, transactionNo, referenceNo;
    private TransactionLineItems transactionLineItems;
    private FTDatePicker shipDate, orderDate;
    private SearchableSpinner customer, shippingAddress, shippingLocation;
    /**
     * All four lists start empty in onCreate. parseResults replaces a list only when the response
     * has its key, so a missing key leaves an empty spinner.
     */
    private ArrayList<SpinnerListItem> products, customers, shippingAddresses, shippingLocations;
    /**
     * Null or empty means a new sale: the action bar reads "New", save() omits transaction_id, and
     * the insert endpoint is used.
     */
    private String transactionId;
    /**
     * Shared by the load and save flows; each show() overwrites the field, and each loadIntoUI
     * dismisses whatever dialog the field holds at that moment.
     */
    private ProgressDialog progressDialog;
    /**
     * Stays null when the response has no "transaction" key, in which case loadIntoUI leaves the
     * inputs as the layout created them.
     */
    private JSONObject transaction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.consignment_sale);

        app = (FruitTrackerApp) this.getApplicationContext();
        products = new ArrayList<>();
        customers = new ArrayList<>();
        shippingAddresses = new ArrayList<>();
        shippingLocations = new ArrayList<>();

        // Absent extra gives null, which selects the "new sale" paths below and in save().
        transactionId = getIntent().getStringExtra("EXTRA_TRANSACTION_ID");

        title = (TextView) findViewById(R.id.title);
        shipDate = (FTDatePicker) findViewById(R.id.ship_date);
        orderDate = (FTDatePicker) findViewById(R.id.order_date);
        transactionNo = (EditText) findViewById(R.id.transactionNo);
        referenceNo = (EditText) findViewById(R.id.referenceNo);
        customer = (SearchableSpinner) findViewById(R.id.customer);
        shippingAddress = (SearchableSpinner) findViewById(R.id.shippingAddress);
        shippingLocation = (SearchableSpinner) findViewById(R.id.shippingLocation);
        notes = (EditText) findViewById(R.id.notes);
        transactionLineItems = (TransactionLineItems) findViewById(R.id.transactionLineItems);

        title.setText("Consignment Sale Details");

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // With no extra this reads "New Consignment Sale"; with an id, "Edit Consignment
            // Sale".
            actionBar.setTitle((TextUtils.isEmpty(transactionId) ? "New " : "Edit ") + "Consignment Sale");
        }

        // The dialog is indeterminate and is dismissed in loadIntoUI on both the success and the
        // failure path.
        progressDialog = ProgressDialog.show(c, "Loading transaction...", "Please wait...", true);
        NetworkTask getTransaction = new NetworkTask(c, "/croptracker/transaction/action/getTransaction?transaction_id=" + transactionId, new AsyncInterface() {

            @Override
            public NetworkResultSuccess parseResults(String resultString) {
                NetworkResultSuccess results = new NetworkResultSuccess();

                try {
                    // Any exception here, from malformed JSON or a key holding the wrong type, is
                    // reported through app.sendErrorMessage and marks the result failed with the
                    // exception text. Lists parsed before the failure keep their new values.
                    JSONObject resultObj = new JSONObject(resultString);

                    if (resultObj.has("aProducts")) {
                        products = Utils.jsonToSpinnerListItemArray(resultObj.getJSONObject("aProducts"), true);
                    }
                    if (resultObj.has("aCustomers")) {
                        customers = Utils.jsonToSpinnerListItemArray(resultObj.getJSONObject("aCustomers"), true);
                    }
                    if (resultObj.has("aShippingAddresses")) {
                        shippingAddresses = Utils.jsonToSpinnerListItemArray(resultObj.getJSONObject("aShippingAddresses"), true);
                    }
                    if (resultObj.has("aShippingLocations")) {
                        shippingLocations = Utils.jsonToSpinnerListItemArray(resultObj.getJSONObject("aShippingLocations"), true);
                    }
                    if (resultObj.has("transaction")) {
                        transaction = resultObj.getJSONObject("transaction");
                    }

                } catch (Exception e) {
                    app.sendErrorMessage(c, e);
                    e.printStackTrace();
                    results.setErrorMsg(e.getMessage());
                    results.setSuccess(false);
                }

                return results;
            }

            @Override
            public void loadIntoUI(NetworkResultSuccess results) {
                progressDialog.dismiss();

                if (results.isSuccess()) {

                    // The spinners must be filled here before setSpinnerSelection below, which
                    // picks among these items. null is passed where TransactionLineItems passes a
                    // product id, so the selection is left to the calls that follow.
                    Utils.setDataInSpinner(customer, customers, c, null);
                    Utils.setDataInSpinner(shippingAddress, shippingAddresses, c, null);
                    Utils.setDataInSpinner(shippingLocation, shippingLocations, c, null);

                    // Must run before addLineItem at the loop below, since each row label resolves
                    // its product name from this list.
                    transactionLineItems.setProducts(products);

                    if (transaction != null) {

                        transactionNo.setText(Utils.getJsonSafe(transaction, "transaction_number"));
                        referenceNo.setText(Utils.getJsonSafe(transaction, "reference_number"));
                        notes.setText(Utils.getJsonSafe(transaction, "notes"));

                        Utils.setSpinnerSelection(customer, Utils.getJsonSafe(transaction, "customer_contact_id"));
                        Utils.setSpinnerSelection(shippingAddress, Utils.getJsonSafe(transaction, "shipping_address_id"));
                        Utils.setSpinnerSelection(shippingLocation, Utils.getJsonSafe(transaction, "shipping_location_id"));

                        // Each date has its own try. If a timestamp is missing or not a number,
                        // that picker keeps its current value.
                        try {
                            orderDate.setDay(transaction.getLong("transaction_order_ts"));
                        } catch (Exception e) {
                        }
                        try {
                            shipDate.setDay(transaction.getLong("transaction_ship_ts"));
                        } catch (Exception e) {
                        }

                        try {
                            // One try wraps the whole loop, so a missing aLineItems adds no rows.
                            // A bad element at index i stops the loop, keeping only the rows added
                            // before it.
                            JSONArray lineItems = transaction.getJSONArray("aLineItems");

                            for(int i=0; i<lineItems.length(); i++){
                                transactionLineItems.addLineItem(lineItems.getJSONObject(i));
                            }
                        } catch (Exception e) {
                        }
                    }
                } else {
                    // Shown instead of filling the form; the spinners stay as the layout created
                    // them.
                    Utils.showErrorMessage(c, "Error loading transaction", results.getErrorMsg(), true);
                }
            }
        });
        getTransaction.execute((Void) null);
    }

    /**
     * Every value is sent as a string: the timestamps go through String.valueOf, and the line
     * items go as JSON array text.
     */
    private void save() {
        HashMap<String, String> nvps = new HashMap<>();

        // Only an edit carries the id; a new sale relies on insertTransaction below.
        if (!TextUtils.isEmpty(transactionId)) nvps.put("transaction_id", transactionId);
        // Sent as the fixed value "4" on every save, whether inserting or updating.
        nvps.put("transaction_type_id", "4");
        nvps.put("transaction_number", transactionNo.getText().toString());
        nvps.put("reference_number", referenceNo.getText().toString());
        nvps.put("customer_contact_id", Utils.getSelectedSpinnerItemId(customer));
        nvps.put("shipping_address_id", Utils.getSelectedSpinnerItemId(shippingAddress));
        nvps.put("shipping_location_id", Utils.getSelectedSpinnerItemId(shippingLocation));
        nvps.put("transaction_order_ts", String.valueOf(orderDate.getTimestamp()));
        nvps.put("transaction_ship_ts", String.valueOf(shipDate.getTimestamp()));
        nvps.put("notes", notes.getText().toString());
        // The array is built from the row tags in table order, so it includes any extra keys the
        // loaded or edited item objects carry.
        nvps.put("aLineItems", transactionLineItems.getLineItems().toString());

        progressDialog = ProgressDialog.show(c, "Saving transaction...", "Please wait...", true);
        // Empty transactionId picks insertTransaction, otherwise updateTransaction. Unlike the
        // load request, no id goes in the URL; it travels in the name/value pairs.
        NetworkTask getTransaction = new NetworkTask(c, "/croptracker/transaction/action/" + (TextUtils.isEmpty(transactionId) ? "insertTransaction" : "updateTransaction"), new AsyncInterface() {

            @Override
            public NetworkResultSuccess parseResults(String resultString) {
                NetworkResultSuccess results = new NetworkResultSuccess();

                try {
                    JSONObject resultObj = new JSONObject(resultString);

                    // Success requires a "status" field equal to exactly "success". A missing
                    // field or any other value, such as "error", sets the generic message and
                    // marks the result failed.
                    if (!resultObj.has("status") || !Utils.getJsonSafe(resultObj, "status").equals("success")) {
                        String errorMessage = "Unknown error occured while saving this transaction.";
                        results.setErrorMsg(errorMessage);
                        results.setSuccess(false);
                    }

                } catch (Exception e) {
                    app.sendErrorMessage(c, e);
                    e.printStackTrace();
                    results.setErrorMsg(e.getMessage());
                    results.setSuccess(false);
                }

                return results;
            }

            @Override
            public void loadIntoUI(NetworkResultSuccess results) {
                progressDialog.dismiss();

                if (results.isSuccess()) {
                    // Leaving the activity only on success keeps the form and its entries open on
                    // failure, so Save can be tried again.
                    finish();
                } else {
                    Utils.showErrorMessage(c, "Error", results.getErrorMsg(), false);
                }
            }
        });
        getTransaction.setNameValuePairs(nvps);

        getTransaction.execute((Void) null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // save_menu supplies the R.id.save item handled in onOptionsItemSelected.
        inflater.inflate(R.menu.save_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        // Only the save item is handled here; any other item, such as the home button, goes to the
        // superclass.
        switch (item.getItemId()) {

            case R.id.save:
                save();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }
}
