/*
 * Third page of the harvest event wizard, which lists each farm node selected on page 1 with an
 * editable tracking code and phi and rei notices, and can ask the server to generate codes. The
 * generate button posts the selected nodes with the start time from page 0. It writes the returned
 * codes onto the FarmNodeObjects held by the page 1 selector, then rebuilds the rows. Those shared
 * FarmNodeObjects are this page's only store: typed edits are copied back into them before any
 * page change, and getData contributes nothing.
 */
package com.valsatia.fruittracker.harvest;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.net.AsyncInterface;
import com.valsatia.fruittracker.net.NetworkResultSuccess;
import com.valsatia.fruittracker.net.NetworkTask;
import com.valsatia.fruittracker.utils.ExecutePageChange;
import com.valsatia.fruittracker.utils.FTWizardPage;
import com.valsatia.fruittracker.utils.FarmNodeObject;
import com.valsatia.fruittracker.utils.NoticeView;
import com.valsatia.fruittracker.utils.Utils;
import com.valsatia.fruittracker.utils.WizardFarmNodeSelector;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class HarvestStep3 extends FTWizardPage {

    private Button generateButton;
    /**
     * Its first child stays fixed; every later child is one row tagged with its farm node id.
     */
    private LinearLayout trackingCodeTable;

    private final static String TAG = "HarvestStep3";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.harvest_step_3, container, false);
        generateButton = (Button) view.findViewById(R.id.HRE_generate_codes);
        trackingCodeTable = (LinearLayout) view.findViewById(R.id.parent);

        generateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Page 1 must be a WizardFarmNodeSelector; its selected list is read both here and
                // again when the response arrives.
                final WizardFarmNodeSelector farmNodeSelector = (WizardFarmNodeSelector) getWizard().getPage(1);
                if (farmNodeSelector.getSelectedFarmNodes().isEmpty()) {
                    Utils.showErrorMessage(getContext(), "No Blocks Selected", "Please select at least one block.", false);
                } else {
                    //Get the start date of the harvest event
                    JSONObject dataFromPage1 = getWizard().getDataFromPage(0);
                    // Stays empty if page 0 returned null or lacks date_start, since the resulting
                    // exception is caught and printed.
                    String eventTime = "";

                    try {
                        eventTime = dataFromPage1.getString("date_start");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    getWizard().showProgressDialog("Generating tracking codes...", "Please wait...");
                    // The org id and the URL-encoded start time go in the query string, and the
                    // selected nodes go as JSON in the aFarmNodes name-value pair.
                    NetworkTask generateTrackingCodes = new NetworkTask(getContext(), "/croptracker/harvest/action/generateTrackingCodes?orgId=" + getWizard().getApp().getCurrentOrgId() + "&event_time=" + Utils.encode(eventTime), new AsyncInterface() {
                        @Override
                        public NetworkResultSuccess parseResults(String resultString) {
                            NetworkResultSuccess resultSuccess = new NetworkResultSuccess();
                            try {
                                JSONObject resultObj = new JSONObject(resultString);
                                // The response is read as a JSON object keyed by farm node id with
                                // the tracking code as value. For example, {"12":"A7"} sets code
                                // A7 on every selected node whose id is "12". Keys that match no
                                // selected node are ignored, and nodes with no key keep their
                                // current code.
                                Iterator<?> keys = resultObj.keys();
                                while (keys.hasNext()) {
                                    String farmNodeId = (String) keys.next();
                                    String trackingCode = resultObj.get(farmNodeId).toString();

                                    //Assign the tracking code to the selected farm nodes
                                    for (FarmNodeObject farmNode : farmNodeSelector.getSelectedFarmNodes()) {
                                        if (farmNode.getFarmNodeId().equals(farmNodeId)) {
                                            farmNode.setHarvestCode(trackingCode);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                // Only a parse failure marks the result unsuccessful, and
                                // loadIntoUI then shows its message; codes assigned before the
                                // failure stay set.
                                getWizard().getApp().sendErrorMessage(getContext(), e);
                                e.printStackTrace();
                                resultSuccess.setErrorMsg(e.getMessage());
                                resultSuccess.setSuccess(false);
                            }
                            return resultSuccess;
                        }

                        @Override
                        public void loadIntoUI(NetworkResultSuccess resultSuccess) {
                            if (resultSuccess.isSuccess()) {
                                // Rows are rebuilt before the dialog closes, so the new codes are
                                // visible once it is gone.
                                updateSelectedBlocks();
                                getWizard().dismissProgressDialog();
                            } else {
                                getWizard().dismissProgressDialog();
                                Utils.showErrorMessage(getContext(), "Error", "Error generating tracking codes. \nError message: " + resultSuccess.getErrorMsg(), false);
                            }
                        }
                    }
                    );

                    HashMap<String, String> nameValuePairs = new HashMap<>();
                    nameValuePairs.put("aFarmNodes", new Gson().toJson(farmNodeSelector.getSelectedFarmNodes()));
                    generateTrackingCodes.setNameValuePairs(nameValuePairs);
                    generateTrackingCodes.execute((Void) null);
                }
            }
        });
        return view;
    }

    private void updateSelectedBlocks() {
        //Clear the table, if existing
        trackingCodeTable.removeViews(1, trackingCodeTable.getChildCount()-1);
        WizardFarmNodeSelector page = (WizardFarmNodeSelector) getWizard().getPage(1);
        ArrayList<FarmNodeObject> selectedFarmNodes = page.getSelectedFarmNodes();
        for (FarmNodeObject farmNode : selectedFarmNodes) {
            addTrackingCodeRow(farmNode);
        }
    }

    @Override
    public void onPageDisplayed() {
        //Populate the harvest code table
        updateSelectedBlocks();
    }

    @Override
    public void onPageChangeRequested(int indexOfRequestedPage, ExecutePageChange executePageChange) {
        // Starts at 1 to skip the fixed first child; children without a trackingCode field are
        // skipped.
        for (int i = 1; i < trackingCodeTable.getChildCount(); i++) {
            View card = trackingCodeTable.getChildAt(i);
            EditText trackingCode = (EditText) card.findViewById(R.id.trackingCode);
            if (trackingCode != null) {
                // The tag set in addTrackingCodeRow links the row back to its node. The typed text
                // overwrites any generated code, so manual edits take precedence.
                String farmNodeId = (String) card.getTag();
                String strTrackingCode = trackingCode.getText().toString();

                WizardFarmNodeSelector farmNodeSelector = (WizardFarmNodeSelector) getWizard().getPage(1);
                for (FarmNodeObject farmNode : farmNodeSelector.getSelectedFarmNodes()) {
                    if (farmNode.getFarmNodeId().equals(farmNodeId)) {
                        farmNode.setHarvestCode(strTrackingCode);
                    }
                }
            }
        }
        // The copy happens before the page change goes ahead, whichever page is requested.
        super.onPageChangeRequested(indexOfRequestedPage, executePageChange);
    }

    private void addTrackingCodeRow(FarmNodeObject farmNode) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View trackingCodeRow = inflater.inflate(R.layout.tracking_code_row_item, trackingCodeTable, false);
        TextView mBlockName = (TextView) trackingCodeRow.findViewById(R.id.blockName);
        EditText trackingCode = (EditText) trackingCodeRow.findViewById(R.id.trackingCode);
        NoticeView phi = (NoticeView) trackingCodeRow.findViewById(R.id.phi);
        NoticeView rei = (NoticeView) trackingCodeRow.findViewById(R.id.rei);

        mBlockName.setText(farmNode.getFarmNodeName());
        trackingCode.setText(TextUtils.isEmpty(farmNode.getHarvestCode()) ? "": farmNode.getHarvestCode());
        phi.setText(farmNode.getPhi());
        // Green only when the text contains "Passed", matched case-sensitively; any other text is
        // red.
        phi.setColour(farmNode.getPhi().contains("Passed") ? NoticeView.NoticeColours.GREEN : NoticeView.NoticeColours.RED);
        rei.setText(farmNode.getRei());
        rei.setColour(farmNode.getRei().contains("Passed") ? NoticeView.NoticeColours.GREEN : NoticeView.NoticeColours.RED);

        trackingCodeRow.setTag(farmNode.getFarmNodeId());

        trackingCodeTable.addView(trackingCodeRow);
    }

    @Override
    public boolean validate() {
        // Always passes, so a node with an empty code still lets the wizard move on.
        return true;
    }

    @Override
    public JSONObject getData() {
        // Returns null because the codes travel on the page 1 FarmNodeObjects instead.
        return null;
    }
}
