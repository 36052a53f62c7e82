/*
 * Splits chosen masters off a pallet onto a new pallet, or loads them on a truck when called for
 * shipping. onCreate reads the source pallet JSON from the intent and wires the scanner, split
 * button, stepper and list. It then downloads the pallet's masters, and that request's completion
 * starts the pallet-type download. Selection lives only in a "selected" flag inside each master
 * JSONObject of the shared masters list. Row checkboxes, the stepper and the barcode scanner all
 * write this flag, while getSelectedMasters, the counter label and the split request read it. A
 * successful split returns the new pallet id and the source pallet JSON as the activity result.
 */
package com.valsatia.fruittracker.palletmanagement;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.valsatia.fruittracker.AutoCompletePreferences;
import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.SpinnerListItem;
import com.valsatia.fruittracker.net.AsyncInterface;
import com.valsatia.fruittracker.net.NetworkResultSuccess;
import com.valsatia.fruittracker.net.NetworkTask;
import com.valsatia.fruittracker.utils.AdapterViewInterface;
import com.valsatia.fruittracker.utils.CollapseListener;
import com.valsatia.fruittracker.utils.FTActivity;
import com.valsatia.fruittracker.utils.FTCompoundBarcodeView;
import com.valsatia.fruittracker.utils.FTDateUtils;
import com.valsatia.fruittracker.utils.FTNumberStepper;
import com.valsatia.fruittracker.utils.GenericArrayAdapter;
import com.valsatia.fruittracker.utils.Utils;
import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses the fields c and app, which are inherited from FTActivity since this class does not declare
 * them.
 */
public class SplitPallet extends FTActivity {
	private ListView palletMastersListView;
	private FTCompoundBarcodeView barcodeView;
    private BarcodeCallback onBarcodeScanned;
    private LinearLayout barcodeLayout;
    private Spinner palletTypes;
    private TextView noMasters, palletTitle, instructions;
    /**
     * Source pallet parsed from the EXTRA_PALLET extra. Its pallet_id, pallet_tag and
     * pallet_type_id are read here, and it is returned to the caller as JSON after a successful
     * split.
     */
    private JSONObject pallet;
    private GenericArrayAdapter adapter;
    /**
     * Backs the adapter directly, so changes to these objects show in the list after
     * notifyDataSetChanged. Each object gains a local "selected" key that is sent back to the
     * server with the selected masters.
     */
    private List<JSONObject> masters;
    private FTNumberStepper numberOfMastersStepper;
    private static final String TAG = "SplitPallet";
    private TextView numberSelectedLabel;
    /**
     * Comes from the REQUEST_CODE intent extra rather than from startActivityForResult. It picks
     * the instruction text and whether the action screen opens after a split.
     */
    private int requestCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.split_pallet);
        
        masters = new ArrayList<>();
        numberOfMastersStepper = (FTNumberStepper)findViewById(R.id.numberOfMasters);
        noMasters = (TextView)findViewById(R.id.noMasters);
        barcodeView = (FTCompoundBarcodeView)findViewById(R.id.barcode_scanner);
        barcodeLayout = (LinearLayout)findViewById(R.id.barcodeLayout);
        palletMastersListView = (ListView)findViewById(R.id.palletMasters);
        numberSelectedLabel = (TextView)findViewById(R.id.numberSelectedLabel);
        palletTitle = (TextView)findViewById(R.id.palletTitle);
        instructions = (TextView)findViewById(R.id.instructions);
        palletTypes = (Spinner)findViewById(R.id.palletType);

        // Order matters here: the views above must be found before parsePalletFromIntent sets the
        // instruction text. The adapter must also exist before getPalletMasters completes, because
        // its loadIntoUI calls refreshListView.
        parsePalletFromIntent();
        setupBarcodeScanner();
        setSplitButtonListener();
        setMasterEditTextListener();
        initAdapter();

        // Downloading starts only when the pallet has a pallet_id. For example, pallet_tag "A12"
        // gives the heading "Pallet A12's Masters" and the title "Split pallet A12".
        if(!TextUtils.isEmpty(Utils.getJsonSafe(pallet, "pallet_id"))) {
            palletTitle.setText("Pallet " + Utils.getJsonSafe(pallet, "pallet_tag") + "'s Masters");
            getPalletMasters(Utils.getJsonSafe(pallet, "pallet_id"));
			setTitle("Split pallet " +Utils.getJsonSafe(pallet, "pallet_tag"));
        }else {
            Utils.showErrorMessage(c, "Invalid pallet", "pallet_id of sourcePallet not defined", true);
        }
    }

    /**
     * Each master is bound to a selectable_master_row view, with the checkbox state taken from the
     * master's "selected" flag.
     */
    private void initAdapter(){
        adapter = new GenericArrayAdapter(c, R.layout.selectable_master_row, masters, new AdapterViewInterface() {
            @Override
            public View getView(View v, final Object object) {
                final JSONObject master = (JSONObject)object;
                final TextView scanCode = (TextView)v.findViewById(R.id.scanCode);
                TextView packedDate = (TextView)v.findViewById(R.id.packedDate);
                CheckBox checkBox = (CheckBox)v.findViewById(R.id.checkbox);

                scanCode.setText(Utils.getJsonSafe(master, "scan_code"));
                packedDate.setText("Packed: " + FTDateUtils.timestampToTime(Utils.getJsonSafe(master, "packed_timestamp")));

                // Row views are recycled, so the previous listener is detached before setChecked.
                // Otherwise restoring the box would fire a listener that writes the flag into the
                // master this view showed earlier.
                checkBox.setOnCheckedChangeListener(null);
                checkBox.setChecked(Utils.getJsonBooleanSafe(master, "selected"));
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    // When checkbox is checked, mark that master as checked and then update label
                    // to tell user how many have been checked
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        try {
                            master.put("selected", isChecked);
                        }catch(JSONException e){
                            e.printStackTrace();
                        }
                        updateNumberSelected();
                    }
                });
                return v;
            }
        });
        palletMastersListView.setAdapter(adapter);

        // If you click anywhere on the row, check that row.
        palletMastersListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                CheckBox cb = (CheckBox) view.findViewById(R.id.checkbox);
                cb.setChecked(!cb.isChecked());
            }
        });
    }

    // Selects the first N masters in the data model whenever the stepper value changes.
    // Barcode selection ignores the stepper and always checks off the scanned master.
    private void setMasterEditTextListener(){
        // Runs on every keystroke in the stepper. If getNumber throws, for example on empty or
        // non-numeric text, every master is deselected.
        numberOfMastersStepper.getEditText().addTextChangedListener(new TextWatcher(){
            @Override
            public void onTextChanged(CharSequence cs, int start, int before, int count) {
                try {
                    selectMasters(numberOfMastersStepper.getNumber());
                }catch(Exception e){
                    selectMasters(0);
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {}
        });
    }

    /**
     * Replaces the whole selection, so earlier manual checks and scans are overwritten. Masters at
     * indices below n become selected and the rest are cleared. For example, with 5 masters and
     * n=2 the first two are selected and the label reads 2/5. Any n of 5 or more selects all, and
     * 0 or less selects none.
     */
    private void selectMasters(int numberOfMastersToSelect){
        for(int i=0;i<masters.size();i++){
            try {
                masters.get(i).put("selected", i < numberOfMastersToSelect);
            }catch(Exception e){}
        }
        refreshListView();
        updateNumberSelected();
    }

    private void setSplitButtonListener(){
        findViewById(R.id.splitButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard opened by the stepper before a dialog or the progress screen
                // appears.
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(numberOfMastersStepper.getEditText().getWindowToken(), 0);
                // Show warning if all masters are removed
                if(getSelectedMasters().length() > 0){
                    // With 4 of 4 masters selected, the confirmation dialog runs first and the
                    // split happens only on its positive button. With 3 of 4 selected, the split
                    // runs at once.
                    if(getSelectedMasters().length() == masters.size()) {
                        Utils.showSimpleDialog(c, "Warning", "You are about to split ALL units off this pallet to a new pallet. Are you sure you want to continue?", "Split ALL units", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                splitPallet();
                            }
                        });
                    }else{
                        // Only some masters selected, split without confirmation
                        splitPallet();
                    }
                }else{
                    // No masters selected, show error
                    Utils.showErrorMessage(c, "Unable to split pallet", "Please select at least one master to split", false);
                }
            }
        });
    }

    /**
     * Sends pallet_id in the URL, plus the selected masters as JSON array text and the chosen new
     * pallet type as parameters. The result is handled in loadIntoUI.
     */
    private void splitPallet(){
        showProgressDialog("Splitting pallet...", "Please wait...");
        NetworkTask splitPallet = new NetworkTask(c, "/croptracker/packing/action/splitPallet?pallet_id=" + Utils.getJsonSafe(pallet, "pallet_id"), new AsyncInterface() {
            // Kept on the callback object so the id parsed in parseResults is still available in
            // loadIntoUI.
            String palletId = "";
            @Override
            public NetworkResultSuccess parseResults(String resultString) {
                NetworkResultSuccess resultSuccess = new NetworkResultSuccess();
                try{
                    JSONObject result = new JSONObject(resultString);
                    // A status other than "success" and an empty pallet_id each mark the result as
                    // failed. A missing status or pallet_id key makes getString throw, and the
                    // catch block reports that instead.
                    if(!result.has("status") || !result.getString("status").equals("success")){
                        resultSuccess.setErrorMsg("Unable to split pallet");
                        resultSuccess.setSuccess(false);
                    }
                    palletId = result.getString("pallet_id");
                    if(TextUtils.isEmpty(palletId)){
                        resultSuccess.setErrorMsg("Unable to split pallet - pallet_id of new pallet was empty");
                        resultSuccess.setSuccess(false);
                    }
                }catch(Exception e){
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
                if(resultSuccess.isSuccess()) {
                    Toast.makeText(c, "Pallet split successfully", Toast.LENGTH_LONG).show();
                    // Remembers the chosen type so that getPalletTypes preselects it on the next
                    // split.
                    new AutoCompletePreferences(c).setSplitDestinationPalletType(Utils.getSelectedSpinnerItemId(palletTypes));
                    // The caller receives the new pallet's id in EXTRA_PALLET and the original
                    // pallet JSON in EXTRA_SOURCE_PALLET.
                    Intent i = new Intent().putExtra("EXTRA_PALLET", palletId).putExtra("EXTRA_SOURCE_PALLET", pallet.toString());
                    setResult(Activity.RESULT_OK, i);
                    finish();
                    // With request code SHIPPING_REQUEST_SPLIT the caller handles the result alone; any other code
                    // also opens the action screen for the new pallet.
                    if(requestCode != Utils.SHIPPING_REQUEST_SPLIT) {
                        startActivity(new Intent(c, PalletActionScreen.class).putExtra("EXTRA_PALLET", palletId));
                    }
                }else {
                    Utils.showErrorMessage(c, "Error splitting pallet", resultSuccess.getErrorMsg(), false);
                }
            }
        });

        HashMap<String, String> params = new HashMap<>();
        // Each selected master is sent whole, including its "selected" key, as the text of one
        // JSON array.
        params.put("aMasters", getSelectedMasters().toString());
        params.put("new_pallet_type_id", Utils.getSelectedSpinnerItemId(palletTypes));
        splitPallet.setNameValuePairs(params);
        splitPallet.execute((Void) null);
    }

    /**
     * Appends every object of the returned JSON array to masters. A response that is not a JSON
     * array goes to the catch block and marks the result as failed.
     */
    private void getPalletMasters(final String palletId){
        showProgressDialog("Downloading pallet masters...", "Please wait...");
        NetworkTask findPallet = new NetworkTask(c, "/croptracker/packing/action/getPalletMasters?pallet_id=" + palletId, new AsyncInterface() {
            @Override
            public NetworkResultSuccess parseResults(String resultString) {
                NetworkResultSuccess resultSuccess = new NetworkResultSuccess();
                try{
                    JSONArray aMasters = new JSONArray(resultString);
                    for(int i=0;i<aMasters.length();i++) {
                        masters.add(aMasters.getJSONObject(i));
                    }
                }catch(Exception e){
                    app.sendErrorMessage(c, e);
                    e.printStackTrace();
                    resultSuccess.setErrorMsg(e.getMessage());
                    resultSuccess.setSuccess(false);
                }
                return resultSuccess;
            }

            @Override
            public void loadIntoUI(NetworkResultSuccess resultSuccess) {
                // The progress dialog is not dismissed here. Dismissal happens in getPalletTypes's
                // loadIntoUI, so the pallet types finish loading before the user can act.
                refreshListView();
                updateNumberSelected();
                getPalletTypes();
            }
        });
        findPallet.execute((Void) null);
    }

    private void getPalletTypes() {
        showProgressDialog("Downloading pallet types...", "Please wait...");
        NetworkTask getPalletTypes = new NetworkTask(c, "/croptracker/packing/action/getPalletTypes", new AsyncInterface() {
            // Filled in parseResults and read in loadIntoUI on the same callback object.
            ArrayList<SpinnerListItem> spinnerListItems;
            @Override
            public NetworkResultSuccess parseResults(String resultString) {
                NetworkResultSuccess resultSuccess = new NetworkResultSuccess();
                try {
                    spinnerListItems = Utils.jsonToSpinnerListItemArray(new JSONObject(resultString), true);
                }catch (Exception e) {
                    app.sendErrorMessage(c, e);
                    e.printStackTrace();
                    resultSuccess.setErrorMsg(e.getMessage());
                    resultSuccess.setSuccess(false);
                }
                return resultSuccess;
            }

            @Override
            public void loadIntoUI(NetworkResultSuccess resultSuccess) {
                // On failure the dialog is dismissed and an error is shown, and the spinner is
                // left without data.
                if(!resultSuccess.isSuccess()) {
                    dismissProgressDialog();
                    Utils.showErrorMessage(c, "Error loading pallet types", resultSuccess.getErrorMsg(), false);
                    return;
                }
                // The preselected type is the one saved after the last successful split, falling
                // back to the source pallet's own type. For example, with no saved value and a
                // pallet_type_id of "3", item 3 is selected.
                String palletTypeId = new AutoCompletePreferences(c).getSplitDestinationPalletType();
                if(TextUtils.isEmpty(palletTypeId)){
                    palletTypeId = Utils.getJsonSafe(pallet, "pallet_type_id");
                }
                Utils.setDataInSpinner(palletTypes, spinnerListItems, c, palletTypeId);
                dismissProgressDialog();
            }
        });
        getPalletTypes.execute((Void) null);
    }

    private void parsePalletFromIntent(){
        // Defaults to PALLET_ACTION when the caller gives no code; SHIPPING_REQUEST_SPLIT switches the wording to loading
        // masters on a truck.
        requestCode = getIntent().getIntExtra("REQUEST_CODE", Utils.PALLET_ACTION);
        if(requestCode == Utils.SHIPPING_REQUEST_SPLIT) {
            instructions.setText("Enter number of masters to load on truck");
        }else{
            instructions.setText("Enter number of masters to split to a new pallet");
        }
        String rawPalletJson = getIntent().getStringExtra("EXTRA_PALLET");
        // For empty or unparsable JSON an error is shown and pallet is not assigned.
        if(TextUtils.isEmpty(rawPalletJson)){
            Utils.showErrorMessage(c, "Invalid pallet", "Empty pallet JSON", true);
        }else {
            try {
				pallet = new JSONObject(rawPalletJson);
            }catch(Exception e){
                Utils.showErrorMessage(c, "Invalid pallet", "Invalid pallet JSON: " + rawPalletJson, true);
            }
        }
    }

    private void setupBarcodeScanner(){
        // Stops the camera while the collapsible parent layout is collapsed and restarts it on
        // expand.
        Utils.registerCollapsableViewListener(findViewById(R.id.parentLayout), new CollapseListener() {
            @Override
            public void onViewCollapse() {
                barcodeView.pause();
            }

            @Override
            public void onViewExpand() {
                barcodeView.resume();
            }
        });

        // Barcode scanner callback - selects the scanned master, then waits
        // one second before decoding the next barcode
        onBarcodeScanned = new BarcodeCallback() {
            @Override
            public void barcodeResult(BarcodeResult result) {
                if(result.getText() != null){
                    String masterScanCode = result.getText();
                    Log.d(TAG, "barcodeResult: " + masterScanCode);
                    // Every master whose scan_code equals the scanned text is selected. An unknown
                    // code selects nothing, and scanning never clears a selection.
                    for(JSONObject master: masters){
                        if(Utils.getJsonSafe(master, "scan_code").equals(masterScanCode)){
                            try {
                                master.put("selected", true);
                            }catch(Exception e){}
                        }
                    }

                    refreshListView();
                    updateNumberSelected();
                }
                // decodeSingle delivers only one result, so scanning is re-armed here after 1000
                // ms, including when the result text was null. The delay keeps the same label from
                // being read again at once.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(barcodeView != null) {
                            barcodeView.decodeSingle(onBarcodeScanned);
                        }
                    }
                }, 1000);
            }
            @Override
            public void possibleResultPoints(List<ResultPoint> resultPoints) {}
        };
        barcodeView.setStatusText(getString(R.string.camera_instructions));
        barcodeView.decodeSingle(onBarcodeScanned);
        // Tapping the preview toggles the camera between paused and running.
        barcodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (barcodeView.isPaused()) {
                    barcodeView.resume();
                }else{
                    barcodeView.pause();
                }
            }
        });
    }

    /**
     * Counts the viewfinder as open only while barcodeLayout is VISIBLE.
     */
    private boolean isViewFinderOpen(){
        return barcodeLayout.getVisibility() == View.VISIBLE;
    }

    private void refreshListView(){
        // An empty list shows the noMasters text in place of the list view.
        if (masters.isEmpty()) {
            noMasters.setVisibility(View.VISIBLE);
            palletMastersListView.setVisibility(View.GONE);
        } else {
            noMasters.setVisibility(View.GONE);
            palletMastersListView.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
    }

    private void updateNumberSelected() {
        // Renders the count in bold, for example "<b>2/5</b> Selected" with 2 of 5 masters
        // selected.
        numberSelectedLabel.setText(Html.fromHtml("<b>" + getSelectedMasters().length() + "/" + masters.size() + "</b> Selected"));
    }

    /**
     * Builds a fresh array on every call, holding the same master objects in list order. Callers
     * that compare its length with masters.size() get the current count.
     */
    private JSONArray getSelectedMasters(){
        JSONArray selectedMasters = new JSONArray();

        for(JSONObject master : masters){
            if(Utils.getJsonBooleanSafe(master, "selected")){
                selectedMasters.put(master);
            }
        }

        return selectedMasters;
    }

    @Override public synchronized void onPause() {
        super.onPause();
        // The camera is always released when the activity pauses.
        barcodeView.pause();
    }

    @Override public synchronized void onResume() {
        super.onResume();
        // Resumes the camera only when the scanner layout is visible, so a collapsed scanner stays
        // paused after returning to the screen.
        if(isViewFinderOpen()) {
            barcodeView.resume();
        }
    }
}
