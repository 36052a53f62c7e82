/*
 * Collects the details for a batch of new pallets and sends them to the server in one request.
 * onCreate reads the event, status and location ids from the launching intent, binds the form
 * views and wires Cancel and Save. It then calls initForm, which loads the product, supplier,
 * label format and pallet type choices from getPalletOutputForm and fills the four spinners. Save
 * runs isValid first and only then posts every field to insertPallets. On a success status the
 * activity returns RESULT_OK and closes; otherwise it shows the server reply and stays open for
 * another try.
 */
package com.valsatia.fruittracker.palletmanagement;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.SpinnerListItem;
import com.valsatia.fruittracker.net.AsyncInterface;
import com.valsatia.fruittracker.net.NetworkResultSuccess;
import com.valsatia.fruittracker.net.NetworkTask;
import com.valsatia.fruittracker.utils.FTActivity;
import com.valsatia.fruittracker.utils.FTDatePicker;
import com.valsatia.fruittracker.utils.FTNumberStepper;
import com.valsatia.fruittracker.utils.SearchableSpinner.SearchableSpinner;
import com.valsatia.fruittracker.utils.Utils;

import java.util.ArrayList;

import org.json.JSONObject;

public class CreatePalletForm extends FTActivity {
    /**
     * The four option lists start empty and are replaced whole when the form data arrives, so a
     * key the server leaves out leaves its spinner with no choices.
     */
    private ArrayList<SpinnerListItem> products;
    private ArrayList<SpinnerListItem> suppliers;
    private ArrayList<SpinnerListItem> labels;
    private ArrayList<SpinnerListItem> palletTypes;
    private FTDatePicker packedDatePicker;
    private SearchableSpinner productSpinner;
    private FTNumberStepper numberOfPalletsStepper;
    private FTNumberStepper unitsPerPalletStepper;
    private SearchableSpinner supplierSpinner;
    private EditText lotNumberEditText;
    private Spinner labelFormatSpinner;
    private Spinner palletTypeSpinner;
    private EditText notesEditText;
    /**
     * Context ids passed in by the caller; they are never shown on the form but go with every
     * save.
     */
    private String eventId;
    private String statusId;
    private String locationId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_pallet_modal);

        products = new ArrayList<>();
        suppliers = new ArrayList<>();
        labels = new ArrayList<>();
        palletTypes = new ArrayList<>();

        String eventIdStr = getIntent().getStringExtra("EXTRA_EVENT_ID");
        // A missing extra becomes an empty string, so the save request always carries all three
        // context parameters, blank when the caller supplied none.
        eventId = eventIdStr == null ? "" : eventIdStr;
        String statusIdStr = getIntent().getStringExtra("EXTRA_STATUS");
        statusId = statusIdStr == null ? "" : statusIdStr;
        String locIdStr = getIntent().getStringExtra("EXTRA_LOCATION_ID");
        locationId = locIdStr == null ? "" : locIdStr;

        packedDatePicker = (FTDatePicker) findViewById(R.id.packedDate);
        productSpinner = (SearchableSpinner) findViewById(R.id.product);
        numberOfPalletsStepper = (FTNumberStepper) findViewById(R.id.numberOfPallets);
        unitsPerPalletStepper = (FTNumberStepper) findViewById(R.id.unitsPerPallet);
        supplierSpinner = (SearchableSpinner) findViewById(R.id.supplier);
        lotNumberEditText = (EditText) findViewById(R.id.lotNumber);
        labelFormatSpinner = (Spinner) findViewById(R.id.labelFormat);
        palletTypeSpinner = (Spinner) findViewById(R.id.pallet_type);
        notesEditText = (EditText) findViewById(R.id.notes);

        // Cancel closes without setting a result, so the caller gets the default cancelled result
        // rather than RESULT_OK.
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savePallets();
            }
        });

        // Runs only after the views are bound, because loadIntoUI writes straight into the spinner
        // fields.
        initForm();
    }

    private void initForm() {
        // The dialog stays up until loadIntoUI dismisses it.
        showProgressDialog("Loading pallet details...", "Please wait...");
        NetworkTask getPalletOutputForm = new NetworkTask(c, "/croptracker/packing/action/getPalletOutputForm", new AsyncInterface() {
            @Override
            public NetworkResultSuccess parseResults(String resultString) {
                NetworkResultSuccess resultSuccess = new NetworkResultSuccess();
                // Each section is optional. A malformed reply or section jumps to the catch, which
                // reports the exception and marks the result failed, while lists already assigned
                // before the failure are kept.
                try {
                    JSONObject resultObj = new JSONObject(resultString);
                    if (resultObj.has("label_formats")) {
                        labels = Utils.jsonToSpinnerListItemArray(resultObj.getJSONObject("label_formats"), false);
                    }
                    if (resultObj.has("suppliers")) {
                        suppliers = Utils.jsonToSpinnerListItemArray(resultObj.getJSONObject("suppliers"), true);
                    }
                    if (resultObj.has("pallet_types")) {
                        palletTypes = Utils.jsonToSpinnerListItemArray(resultObj.getJSONObject("pallet_types"), true);
                    }
                    if (resultObj.has("products")) {
                        products = Utils.jsonToSpinnerListItemArray(resultObj.getJSONObject("products"), true);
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
                // The success flag is not read here; each spinner gets whatever list its field
                // holds, which is empty if that key was absent or parsing stopped before it.
                Utils.setDataInSpinner(supplierSpinner, suppliers, c, null);
                Utils.setDataInSpinner(labelFormatSpinner, labels, c, null);
                Utils.setDataInSpinner(palletTypeSpinner, palletTypes, c, null);
                Utils.setDataInSpinner(productSpinner, products, c, null);
                dismissProgressDialog();
            }
        });
        getPalletOutputForm.execute((Void) null);
    }

    private void savePallets() {
        // Nothing is sent when validation fails, because isValid has already shown the reason.
        if (isValid()) {
            showProgressDialog("Saving pallets", "Please wait...");
            NetworkTask insertPallets = new NetworkTask(c, "/croptracker/packing/action/insertPallets", new AsyncInterface() {
                @Override
                public NetworkResultSuccess parseResults(String resultString) {
                    NetworkResultSuccess resultSuccess = new NetworkResultSuccess();
                    try {
                        JSONObject resultObj = new JSONObject(resultString);
                        // Only a reply whose status is exactly "success" counts as saved; a
                        // missing status or any other value fails, and the whole raw reply is
                        // shown in the error dialog.
                        if (!resultObj.has("status") || !resultObj.getString("status").equals("success")) {
                            resultSuccess.setSuccess(false);
                            resultSuccess.setErrorMsg("Message from server: " + resultString);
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
                    dismissProgressDialog();
                    if (resultSuccess.isSuccess()) {
                        Toast.makeText(c, "Pallet saved", Toast.LENGTH_LONG).show();
                        // RESULT_OK tells the launching screen that the save went through.
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        Utils.showErrorMessage(c, "Error saving pallets", resultSuccess.getErrorMsg(), false);
                    }
                }
            });
            insertPallets.addParam("event_id", eventId);
            insertPallets.addParam("status_id", statusId);
            insertPallets.addParam("location_id", locationId);
            // The packed date goes as added_timestamp, converted to a decimal string from
            // FTDatePicker.getTimestamp.
            insertPallets.addParam("added_timestamp", String.valueOf(packedDatePicker.getTimestamp()));
            // Units per pallet and number_of_pallets are sent side by side in one request, e.g.
            // units 40 with number_of_pallets 3 for three pallets of 40 units each.
            insertPallets.addParam("units", String.valueOf(unitsPerPalletStepper.getNumber()));
            // Only the product is checked as required, so supplier, label and pallet type are sent
            // as whatever getSelectedSpinnerItemId returns, selected or not.
            insertPallets.addParam("product_id", Utils.getSelectedSpinnerItemId(productSpinner));
            insertPallets.addParam("supplier_contact_id", Utils.getSelectedSpinnerItemId(supplierSpinner));
            // Lot number and notes are free text, sent as typed even when empty.
            insertPallets.addParam("pack_lot", lotNumberEditText.getText().toString());
            insertPallets.addParam("notes", notesEditText.getText().toString());
            insertPallets.addParam("label_id", Utils.getSelectedSpinnerItemId(labelFormatSpinner));
            insertPallets.addParam("pallet_type_id", Utils.getSelectedSpinnerItemId(palletTypeSpinner));
            insertPallets.addParam("number_of_pallets", String.valueOf(numberOfPalletsStepper.getNumber()));
            insertPallets.execute((Void) null);
        }
    }

    private boolean isValid() {
        // Checks run in order and stop at the first failure, so only one message shows. With a
        // product chosen but Number of Pallets at 0, the user sees the pallets message and Units
        // Per Pallet is not checked until that is fixed.
        if (TextUtils.isEmpty(Utils.getSelectedSpinnerItemId(productSpinner))) {
            Utils.showErrorMessage(c, "Missing required field", "Please select a product", false);
        } else if (numberOfPalletsStepper.getNumber() == 0) {
            Utils.showErrorMessage(c, "Missing required field", "Please enter Number of Pallets", false);
        } else if (unitsPerPalletStepper.getNumber() == 0) {
            Utils.showErrorMessage(c, "Missing required field", "Please enter Units Per Pallet", false);
        } else {
            return true;
        }

        // Reached only through one of the three error branches above.
        return false;
    }
}
