/*
 * Third page of a spray-event editing wizard. It fills the sprayer, output-rate, tank,
 * calibration, applicator, license and safety-equipment inputs from the wizard's event JSON and
 * lookup lists, keeps a table of chemical rows, and turns everything back into one JSON object in
 * getData. onCreateView must run before the listeners or getData, because it binds every view
 * field they use. Each chemical row keeps its chemical JSONObject as its view tag:
 * showChemicalForm builds a new object and either adds a row or swaps the tag of the row holding
 * the old object, and getChemicalData reads the tags back in table order. Choosing an applicator
 * triggers a network lookup of the license number, and choosing a sprayer copies defaults from the
 * wizard's aSprayerProperties map.
 */
package com.valsatia.fruittracker.spray;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.SpinnerListItem;
import com.valsatia.fruittracker.net.AsyncInterface;
import com.valsatia.fruittracker.net.NetworkResultSuccess;
import com.valsatia.fruittracker.net.NetworkTask;
import com.valsatia.fruittracker.utils.FTEditTextSpinnerWidget;
import com.valsatia.fruittracker.utils.FTWizardPage;
import com.valsatia.fruittracker.utils.MultiSelectSpinner;
import com.valsatia.fruittracker.utils.SearchableSpinner.SearchableSpinner;
import com.valsatia.fruittracker.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Wizard page whose state lives entirely in its views; getData rebuilds the JSON from them each
 * time it is called.
 */
public class SprayStep3 extends FTWizardPage {
    private static final String DIVIDER = "DIVIDER";
    private static final String TAG = "SprayStep3";

    private AutoCompleteTextView responsiblePerson;
    private FTEditTextSpinnerWidget applicatorName;
    private EditText license, sprayerOutputVolumeAmount, tankSizeVolumeAmount;
    private Spinner sprayerOutputAreaUnit, sprayerOutputVolumeUnit, tankSizeVolumeUnit, methodOfApplication;
    /**
     * Holds the calibration date as its own text, or the placeholder "Tap to select"; getData
     * turns the placeholder into an empty string.
     */
    private Button spayerCalibrationDate;
    private MultiSelectSpinner<SpinnerListItem> safetyEquipment;

    private Button addChemical, clearLines;
    /**
     * Each child row carries its chemical JSONObject as its tag, and that tag is the only place
     * the chemical's data is kept.
     */
    private TableLayout chemicalTable;
    private FTEditTextSpinnerWidget sprayer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView: ");
        View view = inflater.inflate(R.layout.spray_step_3, container, false);
        this.addChemical = (Button) view.findViewById(R.id.moreLines);
        this.clearLines = (Button) view.findViewById(R.id.clearLines);
        this.chemicalTable = (TableLayout) view.findViewById(R.id.chemicalTable);
        this.sprayer = (FTEditTextSpinnerWidget) view.findViewById(R.id.sprayer);
        this.sprayerOutputVolumeAmount = (EditText) view.findViewById(R.id.sprayerOutputVolumeAmount);
        this.sprayerOutputVolumeUnit = (Spinner) view.findViewById(R.id.sprayerOutputVolumeUnit);
        this.sprayerOutputAreaUnit = (Spinner) view.findViewById(R.id.sprayerOutputAreaUnit);
        this.tankSizeVolumeAmount = (EditText) view.findViewById(R.id.tankSizeVolumeAmount);
        this.tankSizeVolumeUnit = (Spinner) view.findViewById(R.id.tankSizeVolumeUnit);
        this.spayerCalibrationDate = view.findViewById(R.id.spayerCalibrationDate);
        this.methodOfApplication = (Spinner) view.findViewById(R.id.methodOfApplication);
        this.responsiblePerson = view.findViewById(R.id.responsiblePerson);
        this.applicatorName = view.findViewById(R.id.applicatorName);
        this.license = view.findViewById(R.id.license);
        this.safetyEquipment = view.findViewById(R.id.safetyEquipment);

        // The null checks below allow the event to be absent, in which case the stored-value
        // lookups have nothing to restore.
        JSONObject event = ((EditSprayEvent) getWizard()).event;
        sprayerOutputVolumeAmount.setText(Utils.getJsonSafe(event, "sprayer_output_rate"));
        tankSizeVolumeAmount.setText(Utils.getJsonSafe(event, "sprayer_output_tank_size"));
        license.setText(Utils.getJsonSafe(event, "license"));

        // Only overwritten when the key exists, so otherwise the button keeps the text it has in
        // the layout.
        if (event != null && event.has("sprayer_calibration_date")) {
            this.spayerCalibrationDate.setText(Utils.getJsonSafe(event, "sprayer_calibration_date"));
        }

        // The picker writes the chosen date back into the same button, which is where getData
        // reads it from.
        spayerCalibrationDate.setOnClickListener(Utils.datePickerListener(getContext(), spayerCalibrationDate));

        // Each widget gets its option list from the wizard plus the id stored in the event, which
        // the Utils helpers use as the initial selection.
        Utils.setAutocompleteData(this.responsiblePerson, ((EditSprayEvent) getWizard()).aResponsiblePeople, getContext(), Utils.getJsonSafe(event, "responsible_person"));
        this.sprayer.setData(((EditSprayEvent) getWizard()).aSprayers, Utils.getJsonSafe(event, "sprayer_id"));
        Utils.setDataInSpinner(this.sprayerOutputVolumeUnit, ((EditSprayEvent) getWizard()).aVolumeUnits, getContext(), Utils.getJsonSafe(event, "sprayer_output_volume_unit_id"));
        Utils.setDataInSpinner(this.sprayerOutputAreaUnit, ((EditSprayEvent) getWizard()).aSprayAreas, getContext(), Utils.getJsonSafe(event, "sprayer_output_area_unit_id"));
        Utils.setDataInSpinner(this.tankSizeVolumeUnit, ((EditSprayEvent) getWizard()).aVolumeUnits, getContext(), Utils.getJsonSafe(event, "sprayer_output_tank_size_unit_id"));
        Utils.setDataInSpinner(this.methodOfApplication, ((EditSprayEvent) getWizard()).aMethodsOfApplication, getContext(), Utils.getJsonSafe(event, "sprayer_output_method_of_application_id"));
        this.applicatorName.setData(((EditSprayEvent) getWizard()).applicatorNames, Utils.getJsonSafe(event, "applicator_id"));

        this.safetyEquipment.setItems(((EditSprayEvent) getWizard()).aSafetyEquipment);
        this.safetyEquipment.setThreshold(2);
        this.safetyEquipment.setItemStrings("equipment", "equipment"); //Initial text when nothing selected.



        // Restores previously selected equipment by id; if reading the array fails, the stack
        // trace is printed and the selection stays empty.
        if (event != null && event.has("aSafetyEquipment")) {
            try {
                this.safetyEquipment.setSelectionByIdList(Utils.jsonToArrayList(event.getJSONArray("aSafetyEquipment")));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Passing null puts the form in add mode, so Save appends a new row instead of replacing
        // one.
        this.addChemical.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChemicalForm(null);
            }
        });

        this.clearLines.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes every row and with it the rows' tagged data, so a later getData sends an
                // empty chemical array.
                chemicalTable.removeAllViews();
            }
        });

        // Rebuilds one row per stored chemical in array order; if an element can't be read, the
        // loop stops and rows added before it remain.
        if (event != null && event.has("aEventChemicals")) {
            try {
                JSONArray aChemicals = event.getJSONArray("aEventChemicals");
                for (int i = 0; i < aChemicals.length(); i++) {
                    JSONObject chem = aChemicals.getJSONObject(i);
                    addChemicalRow(chem);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Attached only after every input has been filled from the event, since these handlers
        // overwrite the license and the sprayer-derived fields.
        this.applicatorName.getSpinnerInput().setOnItemSelectedListener(onApplicatorSelected());
        this.sprayer.getSpinnerInput().setOnItemSelectedListener(onSprayerSelected());

        return view;
    }

    /**
     * Builds the applicator listener: each selection shows a progress dialog and requests that
     * contact's license number, and the reply is written into the license field.
     */
    private AdapterView.OnItemSelectedListener onApplicatorSelected() {
        return new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                getWizard().showProgressDialog("Fetching applicator's license number...", "Please wait...");
                // The selected contact id is sent as the contactId query parameter of the request
                // below.
                String contactId = applicatorName.getSelectedSpinnerId();
                NetworkTask getContactApplicatorNumber = new NetworkTask(getContext(), "/croptracker/spray/action/getContactApplicatorNumber?contactId=" + contactId, new AsyncInterface() {

                    // Field of the anonymous callback that carries the parsed value from
                    // parseResults to loadIntoUI; it stays empty when the reply has no license
                    // key.
                    String licenseString = "";

                    @Override
                    public NetworkResultSuccess parseResults(String resultString) {
                        NetworkResultSuccess resultSuccess = new NetworkResultSuccess();
                        try {
                            JSONObject resultObj = new JSONObject(resultString);

                            if (resultObj.has("license")) {
                                licenseString = resultObj.getString("license");
                            }

                        } catch (Exception e) {
                            // A reply that isn't valid JSON is reported through the app and marked
                            // unsuccessful, so loadIntoUI leaves the license field as it was.
                            getWizard().getApp().sendErrorMessage(getContext(), e);
                            e.printStackTrace();
                            resultSuccess.setErrorMsg(e.getMessage());
                            resultSuccess.setSuccess(false);
                        }
                        return resultSuccess;
                    }

                    @Override
                    public void loadIntoUI(NetworkResultSuccess resultSuccess) {
                        // Dismissed before the success check, so the progress dialog closes on
                        // failure too.
                        getWizard().dismissProgressDialog();
                        if (resultSuccess.isSuccess()) {
                            // When the reply had no license key but still counts as a success,
                            // this writes the empty string and clears the field.
                            license.setText(licenseString);
                        }
                    }
                });
                // The cast passes a single null Void argument rather than a null varargs array.
                getContactApplicatorNumber.execute((Void) null);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        };
    }

    /**
     * Builds the sprayer listener: a selected sprayer found in aSprayerProperties fills rate, tank
     * size, calibration date and unit spinners from its entry, and any other selection resets
     * those inputs.
     */
    private AdapterView.OnItemSelectedListener onSprayerSelected() {
        return new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String equipmentId = sprayer.getSelectedSpinnerId();
                // Lookup key is the selected spinner id, so every sprayer without a properties
                // entry takes the reset branch below.
                if (((EditSprayEvent) getWizard()).aSprayerProperties.has(equipmentId)) {
                    try {
                        JSONObject sprayerProperties = ((EditSprayEvent) getWizard()).aSprayerProperties.getJSONObject(equipmentId);
                        // getString throws when a key is missing; the catch then stops the copy
                        // midway, leaving earlier fields updated and later ones unchanged.
                        sprayerOutputVolumeAmount.setText(sprayerProperties.getString("sprayer_rate"));
                        tankSizeVolumeAmount.setText(sprayerProperties.getString("sprayer_output_tank_size"));
                        // An empty timestamp brings back the placeholder; for example "" shows
                        // "Tap to select", which getData later stores as "".
                        spayerCalibrationDate.setText(TextUtils.isEmpty(sprayerProperties.getString("calibration_date_timestamp")) ? "Tap to select" : sprayerProperties.getString("calibration_date_timestamp"));

                        // Unit and method spinners change only when the sprayer supplies a
                        // non-empty id, so an empty value keeps the user's current choice.
                        if (!TextUtils.isEmpty(sprayerProperties.getString("rate_area_unit_id"))) {
                            Utils.setSpinnerSelection(sprayerOutputAreaUnit, sprayerProperties.getString("rate_area_unit_id"));
                        }
                        if (!TextUtils.isEmpty(sprayerProperties.getString("rate_volume_unit_id"))) {
                            Utils.setSpinnerSelection(sprayerOutputVolumeUnit, sprayerProperties.getString("rate_volume_unit_id"));
                        }
                        if (!TextUtils.isEmpty(sprayerProperties.getString("sprayer_output_tank_size_unit_id"))) {
                            Utils.setSpinnerSelection(tankSizeVolumeUnit, sprayerProperties.getString("sprayer_output_tank_size_unit_id"));
                        }
                        if (!TextUtils.isEmpty(sprayerProperties.getString("method_of_application"))) {
                            Utils.setSpinnerSelection(methodOfApplication, sprayerProperties.getString("method_of_application"));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Reset for sprayers with no stored properties: text fields are emptied, the
                    // date shows the placeholder and each spinner returns to its first entry.
                    sprayerOutputVolumeAmount.setText("");
                    tankSizeVolumeAmount.setText("");
                    spayerCalibrationDate.setText("Tap to select");
                    methodOfApplication.setSelection(0);
                    sprayerOutputAreaUnit.setSelection(0);
                    sprayerOutputVolumeUnit.setSelection(0);
                    tankSizeVolumeUnit.setSelection(0);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        };
    }

    @Override
    public JSONObject getData() {
        JSONObject step3Data = null;

        try {
            step3Data = new JSONObject();
            // The sprayer widget's raw input is stored under equipment_id, while onCreateView
            // reads sprayer_id when restoring.
            step3Data.put("equipment_id", sprayer.getInput());
            step3Data.put("sprayer_output_rate", sprayerOutputVolumeAmount.getText().toString());
            step3Data.put("sprayer_output_area_unit_id", Utils.getSelectedSpinnerItemId(sprayerOutputAreaUnit));
            step3Data.put("sprayer_output_volume_unit_id", Utils.getSelectedSpinnerItemId(sprayerOutputVolumeUnit));
            step3Data.put("sprayer_output_method_of_application_id", Utils.getSelectedSpinnerItemId(methodOfApplication));
            step3Data.put("sprayer_output_tank_size", tankSizeVolumeAmount.getText().toString());
            step3Data.put("sprayer_output_tank_size_unit_id", Utils.getSelectedSpinnerItemId(tankSizeVolumeUnit));
            // Compared without case, so the placeholder text is never saved as a date.
            step3Data.put("sprayer_calibration_date", spayerCalibrationDate.getText().toString().equalsIgnoreCase("Tap to select") ? "" : spayerCalibrationDate.getText().toString());
            step3Data.put("responsible_person", responsiblePerson.getText().toString());
            step3Data.put("applicator_person", applicatorName.getInput());
            step3Data.put("applicator_number", license.getText().toString());
            // The chemical array is stored as JSON text, not as a nested array, so readers must
            // parse this string.
            step3Data.put("aChemData", getChemicalData().toString());

            ArrayList<String> equipIds = new ArrayList<String>();
            ArrayList<SpinnerListItem> selectedEquipmentAsArrayList = this.safetyEquipment.getSelectedItemsAsArrayList();
            for (SpinnerListItem item : selectedEquipmentAsArrayList) {
                equipIds.add(item.getId());
            }

            // Selected safety-equipment ids are joined with commas, e.g. ids "3" and "7" give
            // "3,7", and no selection gives "".
            step3Data.put("safety_equipment_id", TextUtils.join(",", equipIds));

        } catch (Exception e) {
            e.printStackTrace();
            step3Data = null;
        }
        return step3Data;
    }

    @Override
    public boolean validate() {
        return true;
    }

    /**
     * Gathers the tagged chemical objects of the table rows in display order; rows without a tag,
     * or whose tag isn't a JSONObject, are skipped.
     */
    private JSONArray getChemicalData() {
        JSONArray aChemicals = new JSONArray();
        if (chemicalTable.getChildCount() > 0) {
            for (int i = 0; i < chemicalTable.getChildCount(); i++) {
                View v = chemicalTable.getChildAt(i);
                if (v.getTag() != null) {
                    try {
                        JSONObject chemical = (JSONObject) v.getTag();
                        aChemicals.put(chemical);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return aChemicals;
    }

    /**
     * Finds the row holding oldChem, gives it newChem as its tag and rebuilds its label. If that
     * row was deleted while the form was open, nothing changes.
     */
    private void updateChemicalRow(JSONObject oldChem, JSONObject newChem) {
        // findViewWithTag compares tags with equals, which JSONObject inherits from Object, so
        // only the very object the row holds will match; the form is opened with that object.
        View chemicalRow = chemicalTable.findViewWithTag(oldChem);
        if (chemicalRow != null) {

            chemicalRow.setTag(newChem);

            String selectedChemicalId = Utils.getJsonSafe(newChem,"chemical_id");
            String strChemAmount = Utils.getJsonSafe(newChem,"rate");
            String volumeUnitId = Utils.getJsonSafe(newChem,"rate_unit_id");
            String areaUnitId = Utils.getJsonSafe(newChem,"area_unit_id");

            // Ids are turned into display names through the wizard's lookup lists, the same way
            // addChemicalRow does it.
            String selectedChemicalName = Utils.getNameById(((EditSprayEvent) getWizard()).aChemicals, selectedChemicalId);
            String areaUnitName = Utils.getNameById(((EditSprayEvent) getWizard()).aChemicalAreas, areaUnitId);
            String volumeUnitName = Utils.getNameById(((EditSprayEvent) getWizard()).aVolumeUnits, volumeUnitId);
            TextView chemicalLabel = (TextView) chemicalRow.findViewById(R.id.chemicalLabel);
            // Label format is bold name, rate, then volume/area; e.g. name N, rate 2, units V and
            // A show as "N @ 2 V/A".
            chemicalLabel.setText(Html.fromHtml("<b>" + selectedChemicalName + "</b> @ " + strChemAmount + " " + volumeUnitName + "/" + areaUnitName));
        }
    }


    /**
     * Adds a chemical row to the chemical table.
     */
    private void addChemicalRow(JSONObject chem) {


        String selectedChemicalId = Utils.getJsonSafe(chem,"chemical_id");
        String strChemAmount = Utils.getJsonSafe(chem,"rate");
        String volumeUnitId = Utils.getJsonSafe(chem,"rate_unit_id");
        String areaUnitId = Utils.getJsonSafe(chem,"area_unit_id");

        String selectedChemicalName = Utils.getNameById(((EditSprayEvent) getWizard()).aChemicals, selectedChemicalId);
        String areaUnitName = Utils.getNameById(((EditSprayEvent) getWizard()).aChemicalAreas, areaUnitId);
        String volumeUnitName = Utils.getNameById(((EditSprayEvent) getWizard()).aVolumeUnits, volumeUnitId);


        // The row is inflated against the table for its layout parameters but not attached, so
        // addView at the end attaches it exactly once.
        LayoutInflater inflater = LayoutInflater.from(getContext());
        final View chemicalRow = inflater.inflate(R.layout.chemical_row, chemicalTable, false);
        // The tag is this row's only copy of the chemical data; getChemicalData and
        // updateChemicalRow both rely on it.
        chemicalRow.setTag(chem);


        TextView chemicalLabel = (TextView) chemicalRow.findViewById(R.id.chemicalLabel);
        ImageButton deleteButton = (ImageButton) chemicalRow.findViewById(R.id.deleteChem);
        chemicalLabel.setText(Html.fromHtml("<b>" + selectedChemicalName + "</b> @ " + strChemAmount + " " + volumeUnitName + "/" + areaUnitName));

        chemicalRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the tag at click time rather than chem, so after an edit replaced the tag
                // the form opens with the updated values.
                showChemicalForm((JSONObject) chemicalRow.getTag());
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing the view also discards its tagged chemical, so it is gone from the next
                // getData.
                chemicalTable.removeView(chemicalRow);
            }
        });

        chemicalTable.addView(chemicalRow);
    }

    /**
     * Shows the add/edit chemical dialog; a null oldChem means add, otherwise Save replaces that
     * row's data. Choosing a chemical fetches its last used inputs into the form.
     */
    private void showChemicalForm(final JSONObject oldChem) {

        String selectedChemicalId = "";
        String strChemAmount = "";
        String volumeUnitId = "";
        String areaUnitId = "";
        String strLotNumber = "";

        // Keys missing from an existing chemical become null rather than ""; TextUtils.isEmpty
        // below treats both the same.
        if (oldChem != null) {
            try {
                selectedChemicalId = (oldChem.has("chemical_id") ? oldChem.getString("chemical_id") : null);
                strChemAmount = (oldChem.has("rate") ? oldChem.getString("rate") : null);
                volumeUnitId = (oldChem.has("rate_unit_id") ? oldChem.getString("rate_unit_id") : null);
                areaUnitId = (oldChem.has("area_unit_id") ? oldChem.getString("area_unit_id") : null);
                strLotNumber = (oldChem.has("lot_number") ? oldChem.getString("lot_number") : null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        LayoutInflater li = LayoutInflater.from(getContext());
        final View chemicalForm = li.inflate(R.layout.chemical_form, null);


        // The positive button is given a null listener here and a real one in onShow, because the
        // dialog's buttons exist only once it is shown.
        final AlertDialog d = new AlertDialog.Builder(getContext())
                .setView(chemicalForm)
                .setTitle("Add Chemical")
                .setPositiveButton("Save", null).setNegativeButton(android.R.string.cancel, null)
                .create();


        final SearchableSpinner chemicalSpinner = (SearchableSpinner) chemicalForm.findViewById(R.id.chemical);
        final Spinner volume = (Spinner) chemicalForm.findViewById(R.id.volume);
        final Spinner area = (Spinner) chemicalForm.findViewById(R.id.area);
        final EditText amount = (EditText) chemicalForm.findViewById(R.id.amount);
        final EditText lotNumber = (EditText) chemicalForm.findViewById(R.id.lotNumber);


        if (!TextUtils.isEmpty(strChemAmount)) {
            amount.setText(strChemAmount);
        }

        if (!TextUtils.isEmpty(strLotNumber)) {
            lotNumber.setText(strLotNumber);
        }

        Utils.setDataInSpinner(chemicalSpinner, ((EditSprayEvent) getWizard()).aChemicals, getContext(), selectedChemicalId, false);
        Utils.setDataInSpinner(volume, ((EditSprayEvent) getWizard()).aVolumeUnits, getContext(), volumeUnitId);
        Utils.setDataInSpinner(area, ((EditSprayEvent) getWizard()).aChemicalAreas, getContext(), areaUnitId);

        // Each selection with a non-empty chemical id shows a progress dialog and requests the
        // last inputs for that chemical, overwriting the amount, units and lot number with the
        // reply.
        chemicalSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String chemicalId = Utils.getSelectedSpinnerItemId(chemicalSpinner);
                if (!TextUtils.isEmpty(chemicalId)) {
                    getWizard().showProgressDialog("Fetching last used chemical inputs...", "Please wait...");
                    NetworkTask getLastChemicalInputs = new NetworkTask(getContext(), "/croptracker/spray/action/getLastChemicalInputs?chemicalId=" + chemicalId, new AsyncInterface() {
                        // Values carried from parseResults to loadIntoUI; a key missing from the
                        // reply leaves its field null, and it is still written to the form.
                        String rate, rate_unit_id, area_unit_id, lot_number;

                        @Override
                        public NetworkResultSuccess parseResults(String resultString) {
                            NetworkResultSuccess resultSuccess = new NetworkResultSuccess();
                            try {
                                JSONObject resultObj = new JSONObject(resultString);

                                if (resultObj.has("rate")) {
                                    rate = resultObj.getString("rate");
                                }

                                if (resultObj.has("rate_unit_id")) {
                                    // An empty unit id becomes "-1" before being handed to
                                    // setSpinnerSelection in loadIntoUI.
                                    rate_unit_id = TextUtils.isEmpty(resultObj.getString("rate_unit_id")) ? "-1" : resultObj.getString("rate_unit_id");
                                }

                                if (resultObj.has("area_unit_id")) {
                                    area_unit_id = TextUtils.isEmpty(resultObj.getString("area_unit_id")) ? "-1" : resultObj.getString("area_unit_id");
                                }

                                if (resultObj.has("lot_number")) {
                                    lot_number = resultObj.getString("lot_number");
                                }

                            } catch (Exception e) {
                                // Invalid JSON is reported and marked unsuccessful, so loadIntoUI
                                // only closes the progress dialog and leaves the form unchanged.
                                getWizard().getApp().sendErrorMessage(getContext(), e);
                                e.printStackTrace();
                                resultSuccess.setErrorMsg(e.getMessage());
                                resultSuccess.setSuccess(false);
                            }
                            return resultSuccess;
                        }

                        @Override
                        public void loadIntoUI(NetworkResultSuccess resultSuccess) {
                            getWizard().dismissProgressDialog();
                            if (resultSuccess.isSuccess()) {
                                amount.setText(rate);
                                Utils.setSpinnerSelection(volume, rate_unit_id);
                                Utils.setSpinnerSelection(area, area_unit_id);
                                lotNumber.setText(lot_number);
                            }
                        }
                    });
                    getLastChemicalInputs.execute((Void) null);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        d.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialog) {
                // Casting d back to AlertDialog is redundant, as d already has that type; the
                // buttons are looked up here because they exist only after show.
                Button positive = ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE);
                Button negative = ((AlertDialog) d).getButton(AlertDialog.BUTTON_NEGATIVE);

                positive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // A fresh object is built on every Save, so the old object held by the
                            // row is never changed in place.
                            JSONObject newChem = new JSONObject();
                            newChem.put("chemical_id", Utils.getSelectedSpinnerItemId(chemicalSpinner));
                            // trade_name is looked up from the chemical list by the selected id
                            // and is not shown in the form.
                            newChem.put("trade_name", Utils.getNameById(((EditSprayEvent) getWizard()).aChemicals, Utils.getSelectedSpinnerItemId(chemicalSpinner)));
                            newChem.put("rate", amount.getText().toString());
                            newChem.put("rate_unit_id", Utils.getSelectedSpinnerItemId(volume));
                            newChem.put("area_unit_id", Utils.getSelectedSpinnerItemId(area));
                            newChem.put("lot_number", lotNumber.getText().toString());

                            // Edit mode swaps the matching row's tag and label; add mode appends a
                            // new row at the end of the table.
                            if (oldChem != null) {
                                updateChemicalRow(oldChem, newChem);
                            } else {
                                addChemicalRow(newChem);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Runs after the try block, so the dialog closes even when building or
                        // saving the chemical threw.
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
        // Showing the dialog runs the onShow listener above, which installs the Save and Cancel
        // handlers.
        d.show();
    }
}
