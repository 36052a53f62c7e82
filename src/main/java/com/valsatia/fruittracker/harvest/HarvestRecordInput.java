/*
 * Loads one harvest record's form data from the server, lets the user edit volume, weight, size,
 * storage, crew, label and optional RFID tag choices, then sends the values back as a query string
 * and closes with a result code. onCreate reads the caller mode and ids from the intent, picks a
 * list path and a save path for that mode, and sends the list request. populateFormInterface
 * parses the reply into inputData and the spinner arrays, fills the views, then requests the
 * printer list. The save button runs isFormValid, builds parameters with makeSaveUrl and posts
 * them through saveFormInterface, which stores the entered values as defaults and finishes. The
 * resultOk flag set along these paths decides the code returned by the finish override.
 */
package com.valsatia.fruittracker.harvest;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valsatia.fruittracker.AutoCompletePreferences;
import com.valsatia.fruittracker.PrinterSpinnerAdapter;
import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.SpinnerListItem;
import com.valsatia.fruittracker.net.AsyncInterface;
import com.valsatia.fruittracker.net.NetworkResultSuccess;
import com.valsatia.fruittracker.net.NetworkTask;
import com.valsatia.fruittracker.utils.AlphanumComparator;
import com.valsatia.fruittracker.utils.FruitTrackerApp;
import com.valsatia.fruittracker.utils.MultiSelectSpinner;
import com.valsatia.fruittracker.utils.Utils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits one harvest record and reports RESULT_OK to its caller only after the server accepts the
 * save.
 */
public class HarvestRecordInput extends AppCompatActivity {
    /**
     * Request code for the RFIDTagSelector launch; onActivityResult ignores results that carry any
     * other code.
     */
    public static final int REQUEST_CODE = 123;
    /**
     * Caller modes; the string extra CALLED_FROM must equal one of these constant names, because
     * onCreate converts it with valueOf.
     */
    private enum CallingClasses {
        HarvestInputs,
        HarvestEarmarked,
        RFIDInputs,
        RFIDEarmarked,
        RFIDCheckStatus,
        BarcodeCheckStatus
    }
    /**
     * Read by finish() to choose RESULT_OK or RESULT_CANCELED; only a successful save sets it to
     * true.
     */
    private boolean resultOk = false;
    private TextView HRTrackingCode;
    private MultiSelectSpinner<SpinnerListItem> tagBotsSpinner;
    private TextView HRSourceBlock;
    private TextView HRCropVariety;
    private EditText HRVolumeAmount;
    private Spinner HRVolumeUnit;
    private EditText HRWeightPerContainer;
    private Spinner HRWeightUnit;
    private EditText HRSize;
    private Spinner HRSizeUnit;
    private Spinner HRStorageLocation;
    private Spinner HRStorageAisle;
    private Spinner HRStorageRack;
    private Spinner HRStorageRow;
    private Spinner HRCrews;
    private Spinner HRLabelFormat;
    private Spinner HRLabelPrinter;
    private Button HRScanTags;
    private Button HRCancelButton;
    private Button HRSaveButton;
    /**
     * Handles the list reply and fills the form; built in onCreate before the request that uses it
     * is sent.
     */
    private AsyncInterface populateFormInterface;
    private AsyncInterface saveFormInterface;
    /**
     * Save path for the current mode, chosen in onCreate; makeSaveUrl supplies the query that
     * follows its trailing question mark.
     */
    private String saveButtonAPIFunction;
    private FruitTrackerApp app;
    private Context context;
    private ProgressDialog progressDialog;

    private AutoCompletePreferences autoCompletes;

    /**
     * Tags offered in RFIDTagSelector, each with its own selected flag; replaced by the server
     * list and again by the list returned from the selector.
     */
    private ArrayList<RFIDScanTagObject> availableScanTags;

    /**
     * Tag bot choices built from the tag_bots object, with no prompt entry because the spinner
     * allows several selections.
     */
    private ArrayList<SpinnerListItem> availableTagBots;
    /**
     * Ids of the chosen tag bots, used to set the multi-select spinner's selection.
     */
    private ArrayList<String> selectedTagBots;
    /**
     * Ids of the chosen scan tags; sent as rfidtag_id values and counted on the scan button.
     */
    private ArrayList<String> selectedScanTags;

    private HarvestInputFormData inputData; //Form data parsed from the server response

    private int farmNodeId;
    private int farmNodeInvId;
    private int harvestEventId;
    private int payloadId;

    private String listAPIFunction; //Used to fill in data points
    /**
     * Backing lists for the spinners; each is filled once from the list reply, so a prompt entry
     * with id "0" sits at index 0 when it is added.
     */
    private ArrayList<SpinnerListItem> volumeUnitsArray;
    private ArrayList<SpinnerListItem> weightUnitsArray;
    private ArrayList<SpinnerListItem> sizeUnitsArray;
    private ArrayList<SpinnerListItem> labelFormatsArray;
    private ArrayList<SpinnerListItem> storageLocationsArray;
    private ArrayList<SpinnerListItem> storageRacksArray;
    private ArrayList<SpinnerListItem> storageAislesArray;
    private ArrayList<SpinnerListItem> storageRowsArray;
    private ArrayList<SpinnerListItem> crewsArray;
    /**
     * Printer rows from the getPrinters call, with a prompt or placeholder row added by that
     * call's parser.
     */
    private ArrayList<PrinterResultObject> labelPrintersArray;
    private PrinterSpinnerAdapter printAdapter;

    private String barcode;
    private String epcCode;
    private TableLayout rfidTableLayout;
    /**
     * Mode chosen by the caller; it selects the API paths, the query parameters, the title and
     * whether the RFID section shows.
     */
    private CallingClasses calledFrom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // All view lookups and preference reads below depend on the layout and preferences set up
        // in these first lines.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.harvest_record_input);
        context = this;
        app = (FruitTrackerApp) getApplicationContext();
        selectedScanTags = new ArrayList<>();
        selectedTagBots = new ArrayList<>();
        // Must exist before setTableDisplays and the form fill, because both read saved defaults
        // from it.
        autoCompletes = new AutoCompletePreferences(this.getSharedPreferences("com.valsatia.fruittracker", Context.MODE_PRIVATE));
        // Shown until the list reply reaches loadIntoUI, which dismisses it whether the reply
        // succeeded or not.
        progressDialog = ProgressDialog.show(this, "Loading harvest input data...","Please wait...", true);
        tagBotsSpinner = (MultiSelectSpinner) findViewById(R.id.HRTagBots);
        HRTrackingCode = (TextView) findViewById(R.id.HRTrackingCode);
        HRSourceBlock = (TextView) findViewById(R.id.HRSourceBlock);
        HRCropVariety = (TextView) findViewById(R.id.HRCropVariety);
        HRVolumeAmount = (EditText) findViewById(R.id.HRVolumeAmount);
        HRVolumeUnit = (Spinner) findViewById(R.id.HRVolumeUnit);
        HRWeightPerContainer = (EditText) findViewById(R.id.HRWeightPerContainer);
        HRWeightUnit = (Spinner) findViewById(R.id.HRWeightUnit);
        HRSize = (EditText) findViewById(R.id.HRSize);
        HRSizeUnit = (Spinner) findViewById(R.id.HRSizeUnit);
        HRStorageLocation = (Spinner) findViewById(R.id.HRStorageLocation);
        HRStorageAisle = (Spinner) findViewById(R.id.HRStorageAisle);
        HRStorageRack = (Spinner) findViewById(R.id.HRStorageRack);
        HRStorageRow = (Spinner) findViewById(R.id.HRStorageRow);
        HRCrews = (Spinner) findViewById(R.id.HRCrews);
        HRLabelFormat = (Spinner) findViewById(R.id.HRLabelFormat);
        HRLabelPrinter = (Spinner) findViewById(R.id.HRLabelPrinter);
        HRScanTags = (Button) findViewById(R.id.HRScanTags);
        HRCancelButton = (Button) findViewById(R.id.HRCancelButton);
        HRSaveButton = (Button) findViewById(R.id.HRSaveButton);
        rfidTableLayout = (TableLayout) findViewById(R.id.rfidTableLayout);
        //Get the intent data from the calling activity
        Intent intent = getIntent();

        // Enum.valueOf throws if the extra is missing or names no constant, so callers must pass
        // one of the CallingClasses names.
        calledFrom = CallingClasses.valueOf(intent.getStringExtra("com.valsatia.fruittracker.CALLED_FROM"));
        // getIntExtra yields 0 when an id extra is absent; makeSaveUrl and makeListUrl then send
        // 0, except payloadId, which they drop when it is 0.
        harvestEventId = intent.getIntExtra("com.valsatia.fruittracker.HARVEST", 0);
        farmNodeInvId = intent.getIntExtra("com.valsatia.fruittracker.FARM", 0);
        farmNodeId = intent.getIntExtra("com.valsatia.fruittracker.FARM_NODE", 0);
        payloadId = intent.getIntExtra("com.valsatia.fruittracker.PAYLOAD", 0);
        epcCode = intent.getStringExtra("com.valsatia.fruittracker.EPC");
        barcode = intent.getStringExtra("com.valsatia.fruittracker.SCAN_CODE");
        if(barcode != null) Log.v("barcode", barcode);
        //Initialize an Arrays for the Spinners
        //These will be used to hold the auto-fill data from the server
        volumeUnitsArray = new ArrayList<>();
        weightUnitsArray = new ArrayList<>();
        sizeUnitsArray = new ArrayList<>();
        labelFormatsArray = new ArrayList<>();
        storageLocationsArray = new ArrayList<>();
        storageRacksArray = new ArrayList<>();
        storageAislesArray = new ArrayList<>();
        storageRowsArray = new ArrayList<>();
        crewsArray = new ArrayList<>();
        labelPrintersArray = new ArrayList<>();
        availableScanTags = new ArrayList<>();
        availableTagBots = new ArrayList<>();

        // Restores which form sections were expanded last time before any data arrives.
        setTableDisplays();
        //Check where we're being called from to determine the list and save api calls, update action bar with Harvest input
        switch (calledFrom) {
            case HarvestInputs:
                listAPIFunction = "/croptracker/harvest/action/getHarvestInfoByInventory?";
                    saveButtonAPIFunction = "/croptracker/harvest/action/updateHarvestInputByInventory?";
                    if(getSupportActionBar() != null) getSupportActionBar().setTitle("Harvest Input");
                    break;
            case HarvestEarmarked:
                listAPIFunction = "/croptracker/harvest/action/newHarvestInventoryFromEarmark?";
                    saveButtonAPIFunction = "/croptracker/harvest/action/addHarvestInputByInventory?";
                    if(getSupportActionBar() != null) getSupportActionBar().setTitle("New Harvest Input");
                    break;
            case RFIDInputs:
                listAPIFunction = "/croptracker/harvest/action/getEditHarvestRFID?";
                    saveButtonAPIFunction = "/croptracker/harvest/action/recordHarvestTagDefaults?";
                    if(getSupportActionBar() != null) getSupportActionBar().setTitle("New Harvest RFID Earmark");
                    addRFIDSection();
                    break;
            case RFIDEarmarked:
                listAPIFunction = "/croptracker/harvest/action/getNewHarvestRFID?";
                    saveButtonAPIFunction = "/croptracker/harvest/action/recordHarvestTagDefaults?";
                    if(getSupportActionBar() != null) getSupportActionBar().setTitle("New Harvest RFID Earmark");
                    addRFIDSection();
                    break;
            case BarcodeCheckStatus:
                listAPIFunction = "/croptracker/harvest/action/getHarvestInfoByBarcode?";
                    saveButtonAPIFunction = "/croptracker/harvest/action/updateHarvestInputByInventory?";
                    if(getSupportActionBar() != null) getSupportActionBar().setTitle("Barcode Scan Harvest Result");
                    HRSaveButton.setText("Update");
                    break;
        }

        //Handles the server response to saving the form
        saveFormInterface = new AsyncInterface() {
            @Override
            public NetworkResultSuccess parseResults(String resultString) {
                NetworkResultSuccess resultSuccess = new NetworkResultSuccess();
                try {
                    JSONObject resultObj = new JSONObject(resultString);
                    // A reply with no status field counts as success. Example:
                    // {"status":"error","print_status":"offline"} gives the message "Status:
                    // error" followed by a line "Print Status: offline".
                    if(resultObj.has("status") && !resultObj.getString("status").equals("ok")) {
                        String errorMsg = "Status: "+resultObj.getString("status");
                        if(resultObj.has("print_status") && resultObj.getString("print_status") != null) {
                            errorMsg = errorMsg+"\r\n Print Status: "+resultObj.getString("print_status");
                        }
                        resultSuccess.setErrorMsg(errorMsg);
                        resultSuccess.setSuccess(false);
                    }
                } catch(Exception e) {
                    // A reply that is not JSON lands here, and the exception text becomes the
                    // error message.
                    app.sendErrorMessage(context, e);
                    e.printStackTrace();
                    resultSuccess.setErrorMsg(e.getMessage());
                    resultSuccess.setSuccess(false);
                }
                return resultSuccess;
            }

            @Override
            public void loadIntoUI(NetworkResultSuccess resultSuccess) {
                // On success the entered values are saved as defaults before finishing, so the
                // next form opens with them.
                if(resultSuccess.isSuccess()) {
                    setPreferences();
                    progressDialog.dismiss();
                    resultOk = true;
                    finish();
                } else {
                   progressDialog.dismiss();
                   // The error dialog's OK button finishes with a canceled result, so a failed
                   // save closes the form.
                   showErrorMessage(context, "Error saving harvest input", "Error message: "+resultSuccess.getErrorMsg());
                }
            }
        };

        // Turns the list reply into form data; parseResults builds inputData and the arrays,
        // loadIntoUI copies them into the views.
        populateFormInterface = new AsyncInterface() {

            @Override
            public NetworkResultSuccess parseResults(String resultString) {
                NetworkResultSuccess resultSuccess = new NetworkResultSuccess();
                try {
                    JSONObject resultObj = new JSONObject(resultString);

                   // A non-ok status is recorded, but parsing below still runs; the result is only
                   // ever marked failed here, never set back to success.
                   if(resultObj.has("status") && !resultObj.getString("status").equals("ok")) {
                       String errorMsg = "Status: "+resultObj.getString("status");
                       if(resultObj.has("print_status") && resultObj.getString("print_status") != null) {
                           errorMsg = errorMsg+"\r\n Print Status: "+resultObj.getString("print_status");
                       }
                       resultSuccess.setErrorMsg(errorMsg);
                       resultSuccess.setSuccess(false);
                   }

                   // Gson maps the same reply text onto HarvestInputFormData, while the spinner
                   // lists are read from the JSONObject parsed above.
                   inputData = new Gson().fromJson(resultString, HarvestInputFormData.class);
                   //Parse thru the lists of data and load into the respective array lists
                    if (!parseReportSpinnerData(resultObj)) {
                        resultSuccess.setSuccess(false);
                    }
                   // Tag data is read only in the RFID modes; the server's lists replace the empty
                   // ones made in onCreate, and setSelectedSwitches then flags the tags whose ids
                   // are already chosen.
                   if(calledFrom == CallingClasses.RFIDEarmarked || calledFrom == CallingClasses.RFIDInputs || calledFrom == CallingClasses.RFIDCheckStatus){
                       jsonToSpinnerListItemArray(resultObj.getJSONObject("tag_bots"), availableTagBots, true);
                       selectedTagBots = (ArrayList<String>) inputData.getTagbotId();
                       availableScanTags = (ArrayList<RFIDScanTagObject>) inputData.getRfidtagEventState();
                       selectedScanTags = (ArrayList<String>) inputData.getRfidtagId();
                       setSelectedSwitches();
                   }
                } catch(Exception e) {
                    app.sendErrorMessage(context, e);
                    e.printStackTrace();
                    resultSuccess.setErrorMsg(e.getMessage());
                    resultSuccess.setSuccess(false);
                }
                return resultSuccess;
            }

            @Override
            public void loadIntoUI(NetworkResultSuccess resultSuccess) {
                // The loading dialog goes away before either branch, so an error dialog is not
                // hidden behind it.
                progressDialog.dismiss();
                if(resultSuccess.isSuccess()) {
                    HRTrackingCode.setText(inputData.getTrackingCode());
                    HRCropVariety.setText(inputData.getVariety());
                    HRSourceBlock.setText(inputData.getBlock());
                    // Empty server values fall back to the last saved entries. Example: an empty
                    // volume with a saved volume of "40" fills the field with "40".
                    HRVolumeAmount.setText(TextUtils.isEmpty(inputData.getVolumeAmount()) ? autoCompletes.getHarvest_volume() : inputData.getVolumeAmount());
                    Utils.setDataInSpinner(HRVolumeUnit, volumeUnitsArray, context, TextUtils.isEmpty(inputData.getVolumeUnitId()) ? autoCompletes.getHarvest_volumeUnits() : inputData.getVolumeUnitId());
                    // A non-null locked volume disables the unit spinner, and clear() then leaves
                    // it untouched.
                    HRVolumeUnit.setEnabled(inputData.getLockedVolume() == null);
                    HRWeightPerContainer.setText(TextUtils.isEmpty(inputData.getUnitWeightAmount()) ? autoCompletes.getHarvest_weight() : inputData.getUnitWeightAmount());
                    Utils.setDataInSpinner(HRWeightUnit, weightUnitsArray, context, TextUtils.isEmpty(inputData.getUnitWeightUnitId()) ? autoCompletes.getHarvest_weightUnits() : inputData.getUnitWeightUnitId());
                    HRSize.setText(TextUtils.isEmpty(inputData.getSize()) ? autoCompletes.getHarvest_size() : inputData.getSize());
                    Utils.setDataInSpinner(HRSizeUnit, sizeUnitsArray, context, TextUtils.isEmpty(inputData.getSizeUnitId()) ? autoCompletes.getHarvest_sizeUnits() : inputData.getSizeUnitId());
                    Utils.setDataInSpinner(HRStorageLocation, storageLocationsArray, context, inputData.getLocationId());
                    Utils.setDataInSpinner(HRStorageAisle, storageAislesArray, context, inputData.getAisleId());
                    Utils.setDataInSpinner(HRStorageRack, storageRacksArray, context, inputData.getRackId());
                    Utils.setDataInSpinner(HRStorageRow, storageRowsArray, context, inputData.getRowId());
                    // A non-null locked location disables the location, aisle and rack spinners.
                    HRStorageLocation.setEnabled(inputData.getLockedLocation() == null);
                    HRStorageAisle.setEnabled(inputData.getLockedLocation() == null);
                    HRStorageRack.setEnabled(inputData.getLockedLocation() == null);
                    Utils.setDataInSpinner(HRCrews, crewsArray, context, inputData.getCrewId());
                    Utils.setDataInSpinner(HRLabelFormat, labelFormatsArray, context, inputData.getLabelId());
                    // The scan button text and tag bot selection are only set up when those views
                    // are visible.
                    if(HRScanTags.getVisibility() == View.VISIBLE) setButtonText();
                    if(tagBotsSpinner.getVisibility() == View.VISIBLE) {
                        // With no tag bots from the server, the saved tag bot ids are used as the
                        // starting selection.
                        if(selectedTagBots == null || selectedTagBots.isEmpty()) selectedTagBots = autoCompletes.getHarvest_tagbotIds();
                        setTagBotDataInSpinner(); //Make the original selection

                    }
                    //Load printer information
                    NetworkTask printers = new NetworkTask(context, "/croptracker/cloudprint/action/getPrinters", new AsyncInterface() {
                        @Override
                        public NetworkResultSuccess parseResults(String resultString) {
                            NetworkResultSuccess networkResultSuccess = new NetworkResultSuccess();
                            try {
                                JSONArray jsonArray = new JSONArray(resultString);
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // Each element of the reply array is mapped with Gson to one
                                    // printer row and appended to labelPrintersArray.
                                    labelPrintersArray.add(new Gson().fromJson(jsonArray.getJSONObject(i).toString(), PrinterResultObject.class));
                                }
                                // An empty reply leaves one placeholder row; otherwise a prompt
                                // row is put first, above the real printers.
                                if (labelPrintersArray.isEmpty()) {
                                    labelPrintersArray.add(new PrinterResultObject(0, "", "", "", "", "No printers found", "", "", ""));
                                } else {
                                    labelPrintersArray.add(0, new PrinterResultObject(0, "", "", "", "", context.getString(R.string.tap_to_select_an_item), "", "", ""));
                                }
                            } catch (Exception e) {
                                app.sendErrorMessage(context, e);
                                e.printStackTrace();
                                networkResultSuccess.setErrorMsg(e.getMessage());
                                networkResultSuccess.setSuccess(false);
                            }
                            return networkResultSuccess;
                        }

                        @Override
                        public void loadIntoUI(NetworkResultSuccess resultSuccess) {
                            if (resultSuccess.isSuccess()) {
                                setPrinterDataInSpinner(HRLabelPrinter, labelPrintersArray, context, inputData.getPrinterId());
                            } else {
                                // A printer failure only shows a toast, and the rest of the form
                                // stays usable.
                                Toast.makeText(context, "Error retrieving printer data", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                    printers.execute((Void) null);
                } else {
                    showErrorMessage(context, "Unable to load harvest inputs", "Error message: "+resultSuccess.getErrorMsg());
                }
            }

        };

        //Process the initial formData request
        NetworkTask populateHarvestReport = new NetworkTask(context,listAPIFunction+makeListUrl(), populateFormInterface);
        populateHarvestReport.execute((Void) null);

        //Validate and submit the form to the server
        HRSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent unless every check in isFormValid passes; a failing check shows
                // its own error.
                if (isFormValid()) {
                    // A new dialog replaces the loading one, which loadIntoUI has already
                    // dismissed; saveFormInterface dismisses this one.
                    progressDialog = ProgressDialog.show(context, "Saving harvest input...","Please wait...");
                    NetworkTask saveHarvestForm = new NetworkTask(context, saveButtonAPIFunction+makeSaveUrl(), saveFormInterface);
                    saveHarvestForm.execute((Void) null);
                }
            }
        });

        HRCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves resultOk false so finish() returns RESULT_CANCELED.
                resultOk = false;
                finish();
            }
        });

        HRScanTags.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the current tag list with its selected flags to the selector; the edited
                // list comes back in onActivityResult under REQUEST_CODE.
                Intent intent = new Intent(context, RFIDTagSelector.class);
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("com.valsatia.fruittracker.AVAILABLE_TAGS", availableScanTags);
                intent.putExtra("com.valsatia.fruittracker.HARVEST", harvestEventId);
                intent.putExtra("com.valsatia.fruittracker.PAYLOAD", payloadId);
                intent.putExtra("com.valsatia.fruittracker.FARM_NODE", farmNodeId);
                intent.putExtras(bundle);
                startActivityForResult(intent, REQUEST_CODE);
            }
        });


    }

    //SETUP MENU OPTIONS
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.clear_menu, menu);
        // Adds the clear_form item handled in onOptionsItemSelected.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // Resets the entry fields through clear(); other item ids fall through to the
            // superclass.
            case R.id.clear_form:
                clear();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Empties volume, weight, size and tag bot choices; storage, crew and label spinners keep
     * their selections.
     */
    private void clear() {
        HRVolumeAmount.setText("");
        // A locked volume unit is disabled and keeps its value.
        if (HRVolumeUnit.isEnabled()) HRVolumeUnit.setSelection(0);
        HRWeightPerContainer.setText("");
        HRWeightUnit.setSelection(0);
        HRSize.setText("");
        HRSizeUnit.setSelection(0);
        // Emptying the id list and reapplying it to the spinner clears the tag bot selection on
        // screen.
        selectedTagBots.clear();
        setTagBotDataInSpinner();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a confirmed result from the tag selector is applied; a canceled selector leaves the
        // tags unchanged.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE) {
            //If the result from RFIDTagSelector is resultOK, then set the results
            if (data.hasExtra("com.valsatia.fruittracker.AVAILABLE_TAGS")) {
                availableScanTags = new ArrayList<>();
                // Clearing first matters because updateSelectedSwitches appends; without it ids
                // from the last pick would stay.
                selectedScanTags.clear();
                availableScanTags = data.getParcelableArrayListExtra("com.valsatia.fruittracker.AVAILABLE_TAGS");
                updateSelectedSwitches();
                setButtonText();
            }
        }
    }

    //Remember the entered values for the next form
    public void setPreferences(){
        // Defaults are written only when hasHarvestPref() is true; otherwise the saved values stay
        // as they were.
        if(autoCompletes.hasHarvestPref()) {
            autoCompletes.setHarvest_volume(HRVolumeAmount.getText().toString());
            // These casts assume the unit spinners hold SpinnerListItem entries, which
            // setDataInSpinner fills from the unit arrays.
            autoCompletes.setHarvest_volumeUnits(((SpinnerListItem) HRVolumeUnit.getSelectedItem()).getId());
            autoCompletes.setHarvest_weight(HRWeightPerContainer.getText().toString());
            autoCompletes.setHarvest_weightUnits(((SpinnerListItem) HRWeightUnit.getSelectedItem()).getId());
            autoCompletes.setHarvest_size(HRSize.getText().toString());
            autoCompletes.setHarvest_sizeUnits(((SpinnerListItem) HRSizeUnit.getSelectedItem()).getId());
            autoCompletes.setHarvest_tagbotIds(getTagBotsSelectedItems());
        }
    }


    @Override
    public void finish() {
        // Every path that calls finish() returns RESULT_OK or RESULT_CANCELED from resultOk.
        setResult(resultOk ? RESULT_OK : RESULT_CANCELED);
        super.finish();
    }

    /**
     * Sets each tag's flag to whether its id is in selectedScanTags, so the selector opens with
     * the saved choices checked. A null tag list is skipped.
     */
    public void setSelectedSwitches() {
        if(availableScanTags != null) {
            for (RFIDScanTagObject item : availableScanTags) {
                if (selectedScanTags.contains(item.getOrgRfidtagId())) {
                    item.setSelected(true);
                }else{
                    item.setSelected(false);
                }
            }
        }
    }

    /**
     * The reverse of setSelectedSwitches: flagged tags are appended to selectedScanTags, so the
     * caller must clear that list first.
     */
    public void updateSelectedSwitches() {
        for (RFIDScanTagObject item : availableScanTags) {
            if(item.getSelected()){
                selectedScanTags.add(item.getOrgRfidtagId());
            }
        }
    }

    /**
     * Shows a blocking alert whose OK button closes the form with a canceled result.
     */
    public void showErrorMessage(Context c, String title, String message) {
        new AlertDialog.Builder(c)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    resultOk = false;
                    finish();
                }
            })
            .setIcon(android.R.drawable.ic_dialog_alert)
            .show();
    }

    /**
     * Keys of the JSON object become item ids and their values become labels. Example:
     * {"12":"Cooler B"} gives an item with id "12" and label "Cooler B".
     */
    private void jsonToSpinnerListItemArray(JSONObject jsonObj, ArrayList<SpinnerListItem> itemList, boolean isTagBot){
        try {
            Iterator<?> keys = jsonObj.keys();
            while(keys.hasNext())
            {
                String key = (String)keys.next();
                itemList.add(new SpinnerListItem(key, jsonObj.get(key).toString()));
            }
            // The prompt is inserted after sorting so it stays at index 0; tag bot lists get none.
            Collections.sort(itemList, new AlphanumComparator());
            if(!isTagBot) itemList.add(0, new SpinnerListItem("0", context.getString(R.string.tap_to_select_an_item)));
        } catch (Exception e) {
            app.sendErrorMessage(context, e);
            e.printStackTrace();
        }
    }

    /**
     * Fills every form spinner list from the reply; true only when all nine keys exist.
     */
    private boolean parseReportSpinnerData(JSONObject resultObj){
        boolean parsed = false;
        try {

            // A key whose value is a JSON array gets only the prompt entry; an object is converted
            // into items.
            if(!Utils.isJSONArray(resultObj.get("volume_units"))){
                jsonToSpinnerListItemArray(resultObj.getJSONObject("volume_units"), volumeUnitsArray, false);
            }else{
                volumeUnitsArray.add(new SpinnerListItem("0", context.getString(R.string.tap_to_select_an_item)));
            }

            if(!Utils.isJSONArray(resultObj.get("weight_units"))) {
                jsonToSpinnerListItemArray(resultObj.getJSONObject("weight_units"), weightUnitsArray, false);
            }else{
                weightUnitsArray.add(new SpinnerListItem("0", context.getString(R.string.tap_to_select_an_item)));
            }

            if(!Utils.isJSONArray(resultObj.get("size_units"))) {
                jsonToSpinnerListItemArray(resultObj.getJSONObject("size_units"), sizeUnitsArray, false);
            }else{
                sizeUnitsArray.add(new SpinnerListItem("0", context.getString(R.string.tap_to_select_an_item)));
            }

            if(!Utils.isJSONArray(resultObj.get("label_formats"))) {
                jsonToSpinnerListItemArray(resultObj.getJSONObject("label_formats"), labelFormatsArray, false);
            }else{
                labelFormatsArray.add(new SpinnerListItem("0", context.getString(R.string.tap_to_select_an_item)));
            }

            if(!Utils.isJSONArray(resultObj.get("storage_locations"))) {
                jsonToSpinnerListItemArray(resultObj.getJSONObject("storage_locations"), storageLocationsArray, false);
            }else{
                storageLocationsArray.add(new SpinnerListItem("0", context.getString(R.string.tap_to_select_an_item)));
            }

            if(!Utils.isJSONArray(resultObj.get("storage_racks"))) {
                jsonToSpinnerListItemArray(resultObj.getJSONObject("storage_racks"), storageRacksArray, false);
            }else{
                storageRacksArray.add(new SpinnerListItem("0", context.getString(R.string.tap_to_select_an_item)));
            }

            if(!Utils.isJSONArray(resultObj.get("storage_rows"))) {
                jsonToSpinnerListItemArray(resultObj.getJSONObject("storage_rows"), storageRowsArray, false);
            }else{
                storageRowsArray.add(new SpinnerListItem("0", context.getString(R.string.tap_to_select_an_item)));
            }

            if(!Utils.isJSONArray(resultObj.get("storage_aisles"))) {
                jsonToSpinnerListItemArray(resultObj.getJSONObject("storage_aisles"), storageAislesArray, false);
            }else{
                storageAislesArray.add(new SpinnerListItem("0", context.getString(R.string.tap_to_select_an_item)));
            }

            if(!Utils.isJSONArray(resultObj.get("crews"))) {
                jsonToSpinnerListItemArray(resultObj.getJSONObject("crews"), crewsArray, false);
            }else{
                crewsArray.add(new SpinnerListItem("0", context.getString(R.string.tap_to_select_an_item)));
            }

            // Reached only when all nine keys were present; an earlier missing key throws from
            // get() and leaves the lists before it filled.
            parsed = true;
        } catch (JSONException e) {
            app.sendErrorMessage(context, e);
            e.printStackTrace();
        }
        return parsed;
    }

    /**
     * Builds a new adapter over the printer rows and selects the row whose printer id equals item.
     */
    private void setPrinterDataInSpinner(Spinner spinner, ArrayList<PrinterResultObject> spinnerList, Context c, String item) {
        printAdapter = new PrinterSpinnerAdapter(c, R.layout.report_printer_spinner_cell_layout, spinnerList);
        spinner.setAdapter(printAdapter);
        for (PrinterResultObject listItem : spinnerList) {
            // With a null id the first row is selected; with an id that matches no row the
            // selection stays where the adapter put it.
            if (item != null) {
                if (listItem.getPrinterId().equals(item)) spinner.setSelection(printAdapter.getPosition(listItem));
            } else { //Ensure that the first item is selected
                spinner.setSelection(0);
            }
        }
    }


    private void setButtonText() {
        // Example: three chosen tags give "3 tags. Tap to select more."; a null list shows 0.
        HRScanTags.setText(selectedScanTags == null ? "0 tags. Tap to select more." : selectedScanTags.size()+" tags. Tap to select more.");
    }

    private void setTagBotDataInSpinner() {
        // Items are set first, then the selection by the ids in selectedTagBots, then the singular
        // and plural words for the summary.
        tagBotsSpinner.setItems(availableTagBots);
        tagBotsSpinner.setSelectionByIdList(selectedTagBots);
        tagBotsSpinner.setItemStrings("bot", "bots");
    }

    /**
     * Builds the save query: mode-specific ids first, then each optional field that holds a real
     * value. Example: HarvestInputs with event 7, inventory 31, volume "12" and unit id "4" gives
     * harvestEventId=7&farmNodeInventoryId=31&volume_amount=12&volume_unit_id=4.
     */
    private String makeSaveUrl(){
        String urlParams = "";
        String farmNodeInvId = String.valueOf(this.farmNodeInvId);
        String farmNodeId = String.valueOf(this.farmNodeId);
        String harvestEventId = String.valueOf(this.harvestEventId);
        String payloadId = String.valueOf(this.payloadId);
        String volume_amount = HRVolumeAmount.getText().toString();
        SpinnerListItem volume_unit_id = (SpinnerListItem) HRVolumeUnit.getSelectedItem();
        String unit_weight_amount = HRWeightPerContainer.getText().toString();
        SpinnerListItem unit_weight_unit_id = (SpinnerListItem) HRWeightUnit.getSelectedItem();
        String size = HRSize.getText().toString();
        SpinnerListItem size_unit_id = (SpinnerListItem) HRSizeUnit.getSelectedItem();
        SpinnerListItem location = (SpinnerListItem) HRStorageLocation.getSelectedItem();
        SpinnerListItem rack = (SpinnerListItem) HRStorageRack.getSelectedItem();
        SpinnerListItem aisle = (SpinnerListItem) HRStorageAisle.getSelectedItem();
        SpinnerListItem row = (SpinnerListItem) HRStorageRow.getSelectedItem();
        SpinnerListItem crews = (SpinnerListItem) HRCrews.getSelectedItem();
        SpinnerListItem labelFormat = (SpinnerListItem) HRLabelFormat.getSelectedItem();
        PrinterResultObject labelPrinter = (PrinterResultObject) HRLabelPrinter.getSelectedItem();
        // The same list object as selectedScanTags, not a copy.
        ArrayList<String> rfidtag_id = selectedScanTags;
        ArrayList<String> tagbot_id = getTagBotsSelectedItems();

        switch (calledFrom) {
            case HarvestEarmarked:
                // Earmarked records send the farm node id, while existing inputs send the
                // inventory id.
                urlParams = "harvestEventId="+Utils.encode(harvestEventId);
                urlParams = urlParams+"&farmNodeId="+Utils.encode(farmNodeId);
                break;
            case HarvestInputs:
                urlParams = "harvestEventId="+Utils.encode(harvestEventId);
                urlParams = urlParams+"&farmNodeInventoryId="+Utils.encode(farmNodeInvId);
                break;
            case RFIDEarmarked:
                urlParams = "harvestEventId="+Utils.encode(harvestEventId);
                urlParams = urlParams+"&farmNodeId="+Utils.encode(farmNodeId);
                // A payload id of 0 means none was passed, so the parameter is left out.
                if(!payloadId.equals("0")) {
                    urlParams = urlParams+"&payloadId="+Utils.encode(payloadId);
                }
                // Adds the chosen tag and tag bot ids as array parameters through
                // Utils.buildQueryStringArray.
                urlParams = urlParams+Utils.buildQueryStringArray("rfidtag_id", rfidtag_id);
                urlParams = urlParams+Utils.buildQueryStringArray("tagbot_id", tagbot_id);
                break;
            case RFIDInputs:
                urlParams = "harvestEventId="+Utils.encode(harvestEventId);
                urlParams = urlParams+"&farmNodeId="+Utils.encode(farmNodeId);
                if(!payloadId.equals("0")) {
                    urlParams = urlParams+"&payloadId="+Utils.encode(payloadId);
                }
                urlParams = urlParams+Utils.buildQueryStringArray("rfidtag_id", rfidtag_id);
                urlParams = urlParams+Utils.buildQueryStringArray("tagbot_id", tagbot_id);
                break;
            case BarcodeCheckStatus:
                // Barcode mode takes its ids from the server reply, because the intent carried
                // only the barcode.
                urlParams = "harvestEventId="+Utils.encode(inputData.getHarvestEventId());
                urlParams = urlParams+"&farmNodeInventoryId="+Utils.encode(inputData.getEventFarmNodeInventoryId());
                break;
        }

        // Each optional field is added only if its validity check passes, so empty text and prompt
        // rows with id "0" are never sent.
        if(isStringValid(volume_amount)) urlParams = urlParams+("&volume_amount="+Utils.encode(volume_amount));
        if(isSpinnerListItemValid(volume_unit_id)) urlParams = urlParams+("&volume_unit_id="+Utils.encode(volume_unit_id.getId()));
        if(isStringValid(unit_weight_amount)) urlParams = urlParams+("&unit_weight_amount="+Utils.encode(unit_weight_amount));
        if(isSpinnerListItemValid(unit_weight_unit_id)) urlParams = urlParams+("&unit_weight_unit_id="+Utils.encode(unit_weight_unit_id.getId()));
        if(isStringValid(size)) urlParams = urlParams+("&size="+Utils.encode(size));
        if(isSpinnerListItemValid(size_unit_id)) urlParams = urlParams+("&size_unit_id="+Utils.encode(size_unit_id.getId()));
        // Storage fields send the item label from getItem(), while the unit, crew and label fields
        // send getId().
        if(isSpinnerListItemValid(location)) urlParams = urlParams+("&location="+Utils.encode(location.getItem()));
        if(isSpinnerListItemValid(rack)) urlParams = urlParams+("&rack="+Utils.encode(rack.getItem()));
        if(isSpinnerListItemValid(aisle)) urlParams = urlParams+("&aisle="+Utils.encode(aisle.getItem()));
        if(isSpinnerListItemValid(row)) urlParams = urlParams+("&row="+Utils.encode(row.getItem()));
        if(isSpinnerListItemValid(crews)) urlParams = urlParams+("&crew_id="+Utils.encode(crews.getId()));
        if(isSpinnerListItemValid(labelFormat)) urlParams = urlParams+("&label_id="+Utils.encode(labelFormat.getId()));
        // The printer is sent only when a real printer is chosen, not the prompt or placeholder
        // row.
        if(isSpinnerPrinterItemValid(labelPrinter)) urlParams = urlParams+("&printer_id="+Utils.encode(labelPrinter.getPrinterId()));
        return urlParams;
    }

    //Makes the URL parameters to populate the form for the list/edit call
    private String makeListUrl() {
        String urlParams = "";
        String farmNodeInvId = String.valueOf(this.farmNodeInvId);
        String farmNodeId = String.valueOf(this.farmNodeId);
        String harvestEventId = String.valueOf(this.harvestEventId);
        String payloadId = String.valueOf(this.payloadId);
        // String.valueOf turns a missing EPC into the text "null"; it is only read in
        // RFIDCheckStatus mode.
        String epcCode = String.valueOf(this.epcCode);

        // Like makeSaveUrl, but for the list call; RFIDEarmarked sends no payload id here, and the
        // two status modes look up by barcode or EPC.
        switch (calledFrom) {
            case HarvestEarmarked:
                urlParams = "harvestEventId="+Utils.encode(harvestEventId);
                urlParams = urlParams+"&farmNodeId="+Utils.encode(farmNodeId);
                break;
            case HarvestInputs:
                urlParams = "harvestEventId="+Utils.encode(harvestEventId);
                urlParams = urlParams+"&farmNodeInventoryId="+Utils.encode(farmNodeInvId);
                break;
            case RFIDEarmarked:
                urlParams = "harvestEventId="+Utils.encode(harvestEventId);
                urlParams = urlParams+"&farmNodeId="+Utils.encode(farmNodeId);
                break;
            case RFIDInputs:
                urlParams = "harvestEventId="+Utils.encode(harvestEventId);
                urlParams = urlParams+"&farmNodeId="+Utils.encode(farmNodeId);
                if(!payloadId.equals("0")) {
                    urlParams = urlParams+"&payloadId="+Utils.encode(payloadId);
                }
                break;
            case BarcodeCheckStatus:
                urlParams = "barcode="+Utils.encode(barcode);
                break;
            case RFIDCheckStatus:
                // Sends the EPC as a one-element array parameter.
                urlParams = "epc[]="+Utils.encode(epcCode);
                break;
        }


        return urlParams;
    }

    private ArrayList<String> getTagBotsSelectedItems() {
        // Ids selected in the tag bot spinner; saved as defaults and sent as tagbot_id.
        return tagBotsSpinner.getSelectedIds();
    }

    /**
     * Shows or hides every row below the first one of the table that contains the tapped view, and
     * saves the new state for that table.
     */
    public void toggleTableRows(View v){
        if(v.getParent() instanceof TableLayout) {
            TableLayout table = (TableLayout) v.getParent();
            // Starting at 1 keeps row 0, the section header, always visible.
            for (int i = 1; i < table.getChildCount(); i++) {
                View row = table.getChildAt(i);
                row.setVisibility(row.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                // The preference is written once per row, so the stored flag ends up matching the
                // last row's visibility.
                switch (table.getId()){
                    case R.id.volume_table:
                        autoCompletes.setHarvest_showVolumeTable(row.getVisibility() == View.VISIBLE);
                        break;
                    case R.id.weight_table:
                        autoCompletes.setHarvest_showWeightTable(row.getVisibility() == View.VISIBLE);
                        break;
                    case R.id.size_table:
                        autoCompletes.setHarvest_showSizeTable(row.getVisibility() == View.VISIBLE);
                        break;
                    case R.id.storage_table:
                        autoCompletes.setHarvest_showStorageTable(row.getVisibility() == View.VISIBLE);
                        break;
                    case R.id.management_table:
                        autoCompletes.setHarvest_showManagementTable(row.getVisibility() == View.VISIBLE);
                        break;
                    case R.id.label_table:
                        autoCompletes.setHarvest_showLabelTable(row.getVisibility() == View.VISIBLE);
                        break;
                }
            }
        }
    }

    /**
     * Applies the saved show or hide flag to rows 1 and up of each of the six section tables; row
     * 0 is always left visible.
     */
    private void setTableDisplays(){
        TableLayout table = (TableLayout) findViewById(R.id.volume_table);
        for (int i = 1; i < table.getChildCount(); i++) {
        View row = table.getChildAt(i);
            row.setVisibility(autoCompletes.getHarvest_showVolumeTable() ? View.VISIBLE : View.GONE);
        }

        table = (TableLayout) findViewById(R.id.weight_table);
        for (int i = 1; i < table.getChildCount(); i++) {
            View row = table.getChildAt(i);
            row.setVisibility(autoCompletes.getHarvest_showWeightTable() ? View.VISIBLE : View.GONE);
        }

        table = (TableLayout) findViewById(R.id.size_table);
        for (int i = 1; i < table.getChildCount(); i++) {
            View row = table.getChildAt(i);
            row.setVisibility(autoCompletes.getHarvest_showSizeTable() ? View.VISIBLE : View.GONE);
        }

        table = (TableLayout) findViewById(R.id.storage_table);
        for (int i = 1; i < table.getChildCount(); i++) {
            View row = table.getChildAt(i);
            row.setVisibility(autoCompletes.getHarvest_showStorageTable() ? View.VISIBLE : View.GONE);
        }

        table = (TableLayout) findViewById(R.id.management_table);
        for (int i = 1; i < table.getChildCount(); i++) {
            View row = table.getChildAt(i);
            row.setVisibility(autoCompletes.getHarvest_showManagementTable() ? View.VISIBLE : View.GONE);
        }

        table = (TableLayout) findViewById(R.id.label_table);
        for (int i = 1; i < table.getChildCount(); i++) {
            View row = table.getChildAt(i);
            row.setVisibility(autoCompletes.getHarvest_showLabelTable() ? View.VISIBLE : View.GONE);
        }

    }

    //CHECKS FOR VALID INPUTS
    private boolean isSpinnerListItemValid(SpinnerListItem item){
        // Rejects null items, empty labels, the prompt label and id "0", which is the id given to
        // every prompt entry.
        return !(item == null || item.getItem().equals("") || item.getItem().equals(context.getString(R.string.tap_to_select_an_item)) || item.getId().equals("0"));
    }

    private boolean isSpinnerPrinterItemValid(PrinterResultObject item){
        // The printer version of the same check, using display name and printer id.
        return !(item == null || item.getDisplayName().equals("") || item.getDisplayName().equals(context.getString(R.string.tap_to_select_an_item))  || item.getPrinterId().equals("0"));
    }

    private boolean isStringValid(String item){
        // Text counts as entered unless it is null, empty or equal to the prompt string.
        return !(item == null || item.equals("")  || item.equals(context.getString(R.string.tap_to_select_an_item)));
    }

    /**
     * Checks run in order and stop at the first failure: volume amount, volume unit, weight unit
     * when a weight is typed, size unit when a size is typed, and at least one tag in the two RFID
     * save modes.
     */
    private boolean isFormValid(){
        if(TextUtils.isEmpty(HRVolumeAmount.getText().toString())) {
            HRVolumeAmount.setError(getString(R.string.volumeError));
            HRVolumeAmount.requestFocus();
            return false;
        }else if(((SpinnerListItem) HRVolumeUnit.getSelectedItem()).getItem().equals(context.getString(R.string.tap_to_select_an_item))){
            Toast.makeText(getApplicationContext(), R.string.volumeUnitError, Toast.LENGTH_LONG).show();
            return false;
        }else if(!TextUtils.isEmpty(HRWeightPerContainer.getText().toString()) && ((SpinnerListItem) HRWeightUnit.getSelectedItem()).getItem().equals(context.getString(R.string.tap_to_select_an_item))){
            Toast.makeText(getApplicationContext(), R.string.weightUnitError, Toast.LENGTH_LONG).show();
            return false;
        }else if(!TextUtils.isEmpty(HRSize.getText().toString()) && ((SpinnerListItem) HRSizeUnit.getSelectedItem()).getItem().equals(context.getString(R.string.tap_to_select_an_item))){
            Toast.makeText(getApplicationContext(), R.string.sizeUnitError, Toast.LENGTH_LONG).show();
            return false;
        }else if((calledFrom == CallingClasses.RFIDEarmarked || calledFrom == CallingClasses.RFIDInputs) && (selectedScanTags == null || selectedScanTags.size() == 0)){
            Toast.makeText(getApplicationContext(), R.string.noTagsSelectedError, Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    public void addRFIDSection() {
        // Reveals the RFID table, which holds the tag controls that loadIntoUI sets up only when
        // visible.
        rfidTableLayout.setVisibility(View.VISIBLE);
    }
}
