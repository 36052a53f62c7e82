/*
 * Lets a grower create or edit a crop estimate of crop, variety, weight with its unit, and notes,
 * then send it to the server. onCreate wires the spinners and buttons, then one network request
 * loads the existing estimate together with the crop, variety and weight unit choices, and fills
 * the form from it. Picking a crop rebuilds the variety spinner from the per-crop map and asks the
 * server how much of that crop is in storage; picking a variety asks again. Saving validates the
 * form, posts every field to an insert or update action chosen by whether an estimate id was
 * passed in, and closes the screen on success.
 */
package com.valsatia.fruittracker.growercommunication.CropEstimates;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.valsatia.fruittracker.AutoCompletePreferences;
import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.SpinnerListItem;
import com.valsatia.fruittracker.net.AsyncInterface;
import com.valsatia.fruittracker.net.NetworkResultSuccess;
import com.valsatia.fruittracker.net.NetworkTask;
import com.valsatia.fruittracker.utils.FruitTrackerApp;
import com.valsatia.fruittracker.utils.SearchableSpinner.SearchableSpinner;
import com.valsatia.fruittracker.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class RecordCropEstimate extends AppCompatActivity {

    private static final String TAG = "RecordCropEstimate";
    /**
     * Held as a field so the anonymous listeners and network callbacks below can pass the activity
     * as their Context.
     */
    private Context context = this;
    private FruitTrackerApp app;
    private AutoCompletePreferences autoCompletes;

    /**
     * Empty or absent means a new estimate: it picks the title, the insert-versus-update action on
     * save, and is sent as an empty string in that case.
     */
    private String growerCropEstimateId;
    private long timestamp;

    private SearchableSpinner crop;
    private SearchableSpinner variety;
    private EditText weight;
    private Spinner weightUnit;
    private EditText notes;

    private TextView storageSuggestion;
    private ImageView infoIcon;
    private ProgressBar loadingStorageSuggestion;

    private Button saveButton;
    private Button cancelButton;

    private ArrayList<SpinnerListItem> crops;
    /**
     * Keyed by crop id as sent in the screen data, so updateVarietySpinner can look up the list
     * for the currently selected crop's item id.
     */
    private HashMap<String, ArrayList<SpinnerListItem>> varietiesByCrop;
    private ArrayList<SpinnerListItem> weightUnits;


    /**
     * The loaded estimate; its fields prefill the form, and its variety_id is reused every time
     * the variety spinner is rebuilt.
     */
    private JSONObject cropEstimate;

    /**
     * Shared by the initial load and the save, each of whose loadIntoUI dismisses it before acting
     * on the result.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.record_grower_crop_estimate);
        app = (FruitTrackerApp) getApplicationContext();
        growerCropEstimateId = getIntent().getStringExtra("GROWER_CROP_ESTIMATE");
        // Defaults to the current time in seconds
        timestamp = getIntent().getLongExtra("GROWER_ESTIMATE_TIMESTAMP", System.currentTimeMillis() / 1000);
        autoCompletes = new AutoCompletePreferences(getSharedPreferences("com.valsatia.fruittracker", Context.MODE_PRIVATE));

        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            if (TextUtils.isEmpty(growerCropEstimateId)) {
                supportActionBar.setTitle("New Crop Estimate");
            } else {
                supportActionBar.setTitle("Edit Crop Estimate");
            }
        }

        crop = (SearchableSpinner) findViewById(R.id.crop);
        variety = (SearchableSpinner) findViewById(R.id.variety);
        weight = (EditText) findViewById(R.id.weight);
        weightUnit = (Spinner) findViewById(R.id.weightUnit);
        storageSuggestion = (TextView) findViewById(R.id.storageSuggestion);
        notes = (EditText) findViewById(R.id.notes);

        saveButton = (Button) findViewById(R.id.saveButton);
        cancelButton = (Button) findViewById(R.id.cancelButton);

        loadingStorageSuggestion = (ProgressBar) findViewById(R.id.loadingStorageSuggestion);
        infoIcon = (ImageView) findViewById(R.id.infoIcon);

        crops = new ArrayList<>();
        varietiesByCrop = new HashMap<>();
        weightUnits = new ArrayList<>();

        // Each crop change first rebuilds the variety choices so the storage request below sends
        // the variety selected for the new crop.
        crop.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                updateVarietySpinner();
                getStorageSuggestion();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        variety.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Skips the storage request when no variety id is selected, leaving the crop-only
                // result already requested by the crop listener.
                if (!TextUtils.isEmpty(Utils.getSelectedSpinnerItemId(variety))) {
                    getStorageSuggestion();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveCropEstimate();
            }
        });

        // Listeners are registered before the data arrives, so once loadIntoUI sets a crop
        // selection the crop listener above can fill varieties and the storage suggestion.
        progressDialog = ProgressDialog.show(context, "Loading crop estimate details", getString(R.string.please_wait));
        NetworkTask getGrowerCropEstimateScreen = new NetworkTask(context, "/croptracker/growerestimate/action/getGrowerCropEstimateScreen?grower_crop_estimate_id=" + growerCropEstimateId, new AsyncInterface() {
            @Override
            public NetworkResultSuccess parseResults(String resultString) {
                NetworkResultSuccess resultSuccess = new NetworkResultSuccess();
                try {
                    JSONObject resultObj = new JSONObject(resultString);
                    // Each section is read only if present, so a missing key leaves the matching
                    // list as the empty one created above.
                    if (resultObj.has("cropEstimate")) {
                        cropEstimate = resultObj.getJSONObject("cropEstimate");
                    }
                    if (resultObj.has("aCrops")) {
                        crops = Utils.jsonToSpinnerListItemArray(resultObj.getJSONObject("aCrops"), true, false);
                    }
                    if (resultObj.has("aVarietiesByCrop")) {
                        JSONObject aVarietiesByCrop = resultObj.getJSONObject("aVarietiesByCrop");
                        Iterator<String> cropIds = aVarietiesByCrop.keys();
                        while (cropIds.hasNext()) {
                            String cropId = cropIds.next();
                            ArrayList<SpinnerListItem> cropVarieties = new ArrayList<>();
                            // Every crop's list starts with a "-1" please-choose entry at index 0,
                            // ahead of the real varieties.
                            cropVarieties.add(0, new SpinnerListItem("-1", getString(R.string.please_choose)));
                            JSONObject cropVarietiesJson = aVarietiesByCrop.getJSONObject(cropId);

                            Iterator<String> varietyIds = cropVarietiesJson.keys();
                            while (varietyIds.hasNext()) {
                                String varietyId = varietyIds.next();
                                JSONObject varietyJson = cropVarietiesJson.getJSONObject(varietyId);
                                // Takes the id and name from inside each variety object rather
                                // than from its key.
                                SpinnerListItem variety = new SpinnerListItem(varietyJson.getString("variety_id"), varietyJson.getString("variety_name"));
                                cropVarieties.add(variety);
                            }
                            varietiesByCrop.put(cropId, cropVarieties);
                        }
                    }
                    if (resultObj.has("weightUnits")) {
                        weightUnits = Utils.jsonToSpinnerListItemArray(resultObj.getJSONObject("weightUnits"), true);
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
                progressDialog.dismiss();
                if (resultSuccess.isSuccess()) {
                    String weightUnitId = Utils.getJsonSafe(cropEstimate, "weight_unit_id");
                    // With no stored unit, for example on a new estimate, falls back to the unit
                    // remembered from the last successful save.
                    if (weightUnitId.equals("")) {
                        weightUnitId = autoCompletes.getEstimatesWeightUnits();
                    }
                    Utils.setDataInSpinner(crop, crops, context, Utils.getJsonSafe(cropEstimate, "crop_type_id"), true);
                    Utils.setDataInSpinner(weightUnit, weightUnits, context, weightUnitId);
                    weight.setText(Utils.getJsonSafe(cropEstimate, "weight"));
                    notes.setText(Utils.getJsonSafe(cropEstimate, "notes"));
                } else {
                    Utils.showErrorMessage(context, "Error", "Error retrieving crop estimate information. \nError message: " + resultSuccess.getErrorMsg(), true);
                }
            }
        });
        getGrowerCropEstimateScreen.execute((Void) null);
    }

    /**
     * Checks run in order and stop at the first problem, so only one message is shown; weight
     * itself is optional, but once any weight is typed a unit must be chosen.
     */
    private boolean isValid() {
        boolean valid = false;
        if (Utils.getSelectedSpinnerItemId(crop).equals("")) {
            Utils.showErrorMessage(context, "No crop selected", "Please select a crop", false);
        } else if (!TextUtils.isEmpty(weight.getText().toString()) && Utils.getSelectedSpinnerItemId(weightUnit).equals("")) {
            Utils.showErrorMessage(context, "Missing weight unit", "Please select a weight unit", false);
        } else {
            valid = true;
        }
        return valid;
    }

    private void saveCropEstimate() {
        if (isValid()) {
            progressDialog = ProgressDialog.show(context, "Saving crop estimate", getString(R.string.please_wait));
            String url = "/croptracker/growerestimate/action/";
            if (TextUtils.isEmpty(growerCropEstimateId)) {
                url += "insertGrowerCropEstimate";
            } else {
                url += "updateGrowerCropEstimate";
            }
            // A single request object serves both insert and update; only the action name in the
            // URL differs.
            NetworkTask saveCropEstimate = new NetworkTask(context, url, new AsyncInterface() {
                @Override
                public NetworkResultSuccess parseResults(String resultString) {
                    NetworkResultSuccess resultSuccess = new NetworkResultSuccess();
                    try {
                        JSONObject resultObj = new JSONObject(resultString);
                        // Only an explicit "status" of "success" counts; a missing status or any
                        // other value is treated as a failure.
                        if (!resultObj.has("status") || !resultObj.getString("status").equals("success")) {
                            resultSuccess.setErrorMsg("Unknown error occurred while updating estimate.");
                            resultSuccess.setSuccess(false);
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
                    progressDialog.dismiss();
                    if (resultSuccess.isSuccess()) {
                        // Remembers the chosen unit so the next estimate without a stored unit
                        // starts with it.
                        autoCompletes.setEstimatesWeightUnits(Utils.getSelectedSpinnerItemId(weightUnit));
                        finish();
                    } else {
                        Utils.showErrorMessage(context, "Error", "Error saving crop estimate. \nError message: " + resultSuccess.getErrorMsg(), true);
                    }
                }
            });
            HashMap<String, String> nameValuePairs = new HashMap<>();
            nameValuePairs.put("grower_crop_estimate_id", TextUtils.isEmpty(growerCropEstimateId) ? "" : growerCropEstimateId);
            nameValuePairs.put("timestamp", String.valueOf(timestamp));
            nameValuePairs.put("crop_type_id", Utils.getSelectedSpinnerItemId(crop));
            // Sent as whatever the variety spinner currently holds, which may be the please-choose
            // entry.
            nameValuePairs.put("variety_id", Utils.getSelectedSpinnerItemId(variety));
            nameValuePairs.put("weight", weight.getText().toString());
            nameValuePairs.put("weight_unit_id", Utils.getSelectedSpinnerItemId(weightUnit));
            nameValuePairs.put("notes", notes.getText().toString());
            saveCropEstimate.setNameValuePairs(nameValuePairs);
            saveCropEstimate.execute((Void) null);
        }
    }

    /**
     * With no entry in the map for the selected crop, the spinner gets only a please-choose item
     * and is disabled so no variety can be picked.
     */
    private void updateVarietySpinner() {
        String cropId = Utils.getSelectedSpinnerItemId(crop);
        ArrayList<SpinnerListItem> cropVarieties = varietiesByCrop.get(cropId);
        if (cropVarieties != null) {
            variety.setEnabled(true);
            // Preselects the loaded estimate's variety_id each time a crop's list is shown, so
            // editing restores the saved variety.
            Utils.setDataInSpinner(variety, cropVarieties, context, Utils.getJsonSafe(cropEstimate, "variety_id"));
        } else {
            ArrayList<SpinnerListItem> placeholder = new ArrayList<>();
            placeholder.add(new SpinnerListItem("-1", getString(R.string.please_choose)));
            Utils.setDataInSpinner(variety, placeholder, context, null);
            variety.setEnabled(false);
        }
    }

    /**
     * Shows a spinner and a searching message while the request runs, then replaces them with the
     * info icon and the built sentence.
     */
    private void getStorageSuggestion() {
        if (!TextUtils.isEmpty(Utils.getSelectedSpinnerItemId(crop))) {
            loadingStorageSuggestion.setVisibility(View.VISIBLE);
            infoIcon.setVisibility(View.GONE);
            storageSuggestion.setText("Searching storage...");
            NetworkTask getStorageSuggestion = new NetworkTask(context, "/croptracker/growerestimate/action/getWeightInStorageByCrop", new AsyncInterface() {
                // Built in parseResults and read in loadIntoUI, so the sentence passes between the
                // two callbacks through this field of the callback object.
                String storageSuggestionString = "";
                @Override
                public NetworkResultSuccess parseResults(String resultString) {
                    NetworkResultSuccess resultSuccess = new NetworkResultSuccess();
                    try {
                        JSONObject resultObj = new JSONObject(resultString);
                        String cropAndVariety = "";
                        // Variety comes first, so variety_label "Gala" and crop_label "Apple" give
                        // "Gala Apple".
                        if (resultObj.has("variety_label") && !TextUtils.isEmpty(resultObj.getString("variety_label"))) {
                            cropAndVariety += resultObj.getString("variety_label") + " ";
                        }
                        if (resultObj.has("crop_label")) {
                            cropAndVariety += resultObj.getString("crop_label");
                        }
                        if (resultObj.has("weight")) {
                            // A weight of "0" returns early with a nothing-found sentence, or
                            // "Unable to search storage." when no labels came back, skipping the
                            // unit text.
                            if (resultObj.getString("weight").equals("0")) {
                                if (TextUtils.isEmpty(cropAndVariety)) {
                                    storageSuggestionString = "Unable to search storage.";
                                } else {
                                    storageSuggestionString = "Could not find any " + cropAndVariety + " in storage.";
                                }
                                return resultSuccess;
                            }
                            // For weight "120", unit_label "Bin" and "Gala Apple" this builds
                            // "~120 Bin(s) of Gala Apple currently in storage."; without
                            // unit_label it reads "~120 Gala Apple currently in storage."
                            storageSuggestionString += "~" + resultObj.getString("weight") + " ";
                        }

                        if (resultObj.has("unit_label")) {
                            storageSuggestionString += resultObj.getString("unit_label") + "(s) of ";
                        }
                        storageSuggestionString += cropAndVariety + " currently in storage.";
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
                    loadingStorageSuggestion.setVisibility(View.GONE);
                    infoIcon.setVisibility(View.VISIBLE);
                    storageSuggestion.setText(storageSuggestionString);
                }
            });
            HashMap<String, String> nameValuePairs = new HashMap<>();
            nameValuePairs.put("crop_type_id", Utils.getSelectedSpinnerItemId(crop));
            nameValuePairs.put("variety_id", Utils.getSelectedSpinnerItemId(variety));
            getStorageSuggestion.setNameValuePairs(nameValuePairs);
            getStorageSuggestion.execute((Void) null);
        }
    }

    /**
     * Every exit goes through here, whether by cancel or a successful save, so the soft keyboard
     * is closed too.
     */
    @Override
    public void finish() {
        super.finish();
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the window's decor view token so the keyboard is hidden whichever field had focus.
        inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }
}
