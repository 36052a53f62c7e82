/*
 * Wizard page that collects the harvested area with its unit, packing materials, responsible
 * person, a site-assessed flag, comments and notes for a harvest event. When the view is built it
 * fills its pickers from lists held by the owning HarvestEventWizard and, if the wizard carries an
 * existing event, restores each field from that event's JSON. The area is fetched from the server
 * for the farm nodes picked on wizard page 1. That happens when the page is shown with an empty
 * area, and again whenever the area unit changes. getData writes the fields back under the same
 * JSON keys that onCreateView reads.
 */
package com.valsatia.fruittracker.harvest;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.net.AsyncInterface;
import com.valsatia.fruittracker.net.NetworkResultSuccess;
import com.valsatia.fruittracker.net.NetworkTask;
import com.valsatia.fruittracker.utils.FTEditTextSpinnerWidget;
import com.valsatia.fruittracker.utils.FTWizardPage;
import com.valsatia.fruittracker.utils.FarmNodeObject;
import com.valsatia.fruittracker.utils.Utils;
import com.valsatia.fruittracker.utils.WizardFarmNodeSelector;

import org.json.JSONObject;

public class HarvestStep4 extends FTWizardPage {
    private EditText mArea;
    private Spinner mAreaUnit;
    private FTEditTextSpinnerWidget mPackingMaterials;
    private FTEditTextSpinnerWidget mResponsiblePerson;
    private CheckBox mAssessedSite;
    private EditText mComments;
    private EditText mNotes;

    public HarvestStep4() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.harvest_step_4, container, false);
        mArea = (EditText) v.findViewById(R.id.HRE_area);
        mAreaUnit = (Spinner) v.findViewById(R.id.HRE_area_unit);
        mPackingMaterials = (FTEditTextSpinnerWidget) v.findViewById(R.id.HRE_packing_materials);
        mResponsiblePerson = (FTEditTextSpinnerWidget) v.findViewById(R.id.HRE_responsible_person);
        mAssessedSite = (CheckBox) v.findViewById(R.id.HRE_assessed_site);
        mComments = (EditText) v.findViewById(R.id.HRE_comments);
        mNotes = (EditText) v.findViewById(R.id.HRE_notes);
        // The unit spinner is loaded from the wizard's unit list with "19" as its default id, the
        // same id selected below when a saved event has no area_unit_id.
        Utils.setDataInSpinner(mAreaUnit, ((HarvestEventWizard) getWizard()).aAreaUnits, getContext(), "19");
        mPackingMaterials.setData(((HarvestEventWizard) getWizard()).aPackingMaterials, null);
        mResponsiblePerson.setData(((HarvestEventWizard) getWizard()).aResponsiblePeople, null);
        JSONObject existingEvent = ((HarvestEventWizard) getWizard()).event;
        // A failed read from the saved event only prints a stack trace, but it ends the block at
        // that key, so fields after the failing one keep their defaults.
        try {
            if (existingEvent != null) {
                if (existingEvent.has("area_harvested"))
                    mArea.setText(existingEvent.getString("area_harvested"));
                // Unlike the other keys, the unit is set whenever an event exists, falling back to
                // "19".
                Utils.setSpinnerSelection(mAreaUnit, existingEvent.has("area_unit_id") ? existingEvent.getString("area_unit_id") : "19");
                if (existingEvent.has("packing_materials"))
                    mPackingMaterials.setSpinnerSelection(existingEvent.getString("packing_materials"));
                if (existingEvent.has("responsible_person"))
                    mResponsiblePerson.setSpinnerSelection(existingEvent.getString("responsible_person"));
                // The flag is stored as the string "1" or "0", matching what getData writes.
                if (existingEvent.has("assessed_site"))
                    mAssessedSite.setChecked(existingEvent.getString("assessed_site").equals("1"));
                if (existingEvent.has("comments"))
                    mComments.setText(existingEvent.getString("comments"));
                if (existingEvent.has("notes"))
                    mNotes.setText(existingEvent.getString("notes"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mAreaUnit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Starts at the selection already in place when the listener is attached, so the
            // callback for the item already chosen does not trigger a fetch. Only a move to a
            // different unit refetches the area, and that overwrites whatever the user typed.
            int lastPosition = mAreaUnit.getSelectedItemPosition();

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == lastPosition)
                    return;
                lastPosition = position;
                updateFarmNodeArea();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        return v;
    }

    private void updateFarmNodeArea() {
        final AsyncInterface getSelectedNodesArea = new AsyncInterface() {
            // Written by parseResults and read by loadIntoUI, so the parsed value travels between
            // the two callbacks on this one instance.
            double eventArea = 0.0;

            @Override
            public NetworkResultSuccess parseResults(String resultString) {
                NetworkResultSuccess networkResultSuccess = new NetworkResultSuccess();
                try {
                    // The response body must be a bare number once surrounding whitespace is
                    // trimmed; anything else makes parseDouble throw and the result is marked
                    // failed.
                    eventArea = Double.parseDouble(resultString.trim());
                } catch (Exception e) {
                    getWizard().getApp().sendErrorMessage(getContext(), e);
                    e.printStackTrace();
                    networkResultSuccess.setErrorMsg(e.getMessage());
                    networkResultSuccess.setSuccess(false);
                }
                return networkResultSuccess;
            }

            @Override
            public void loadIntoUI(NetworkResultSuccess networkResultSuccess) {
                // After a failed request or parse the field keeps its current value.
                if (networkResultSuccess.isSuccess())
                    mArea.setText(String.valueOf(eventArea));
            }
        };
        // Created with an empty URL; setUrl below must run before execute.
        NetworkTask nodesAreaNetTask = new NetworkTask(getContext(), "", getSelectedNodesArea);
        String farmNodesCSV = "";
        WizardFarmNodeSelector nodeSelector = (WizardFarmNodeSelector) getWizard().getPage(1);
        // Builds a comma-separated id list from the selection on wizard page 1, which must be a
        // WizardFarmNodeSelector or the cast throws. For ids 12 and 40 the loop yields "12,40,"
        // and the trailing comma is cut to "12,40"; with no selection the string stays empty and
        // nodeList is sent empty.
        for (FarmNodeObject o : nodeSelector.getSelectedFarmNodes()) {
            farmNodesCSV += o.getFarmNodeId() + ",";
        }
        if (!TextUtils.isEmpty(farmNodesCSV))
            farmNodesCSV = farmNodesCSV.substring(0, farmNodesCSV.length() - 1);
        // Sends the org id, node list and the selected unit's id; the returned number is written
        // into the area field through String.valueOf, so 2.5 shows as "2.5" and 3 as "3.0".
        nodesAreaNetTask.setUrl("/croptracker/harvest/action/getSelectedNodesArea?orgId=" + getWizard().getApp().getCurrentOrgId() + "&nodeList=" + farmNodesCSV + "&area_unit_id=" + Utils.getSelectedSpinnerItemId(mAreaUnit));
        nodesAreaNetTask.execute((Void) null);
    }

    @Override
    public void onPageDisplayed() {
        // Fetches only when the area is blank, so a restored or typed value survives returning to
        // this page.
        if (TextUtils.isEmpty(mArea.getText().toString()))
            updateFarmNodeArea();
    }

    @Override
    public JSONObject getData() {
        try {
            JSONObject o = new JSONObject();
            // Keys and formats mirror what onCreateView restores: the area is kept as raw text and
            // the check box becomes "1" or "0".
            o.put("area_harvested", mArea.getText().toString());
            o.put("area_unit_id", Utils.getSelectedSpinnerItemId(mAreaUnit));
            o.put("packing_materials", mPackingMaterials.getInput());
            o.put("responsible_person", mResponsiblePerson.getInput());
            o.put("assessed_site", mAssessedSite.isChecked() ? "1" : "0");
            o.put("comments", mComments.getText().toString());
            o.put("notes", mNotes.getText().toString());
            return o;
        } catch (Exception e) {
            // If building the object throws, the page reports null instead of partial data.
            e.printStackTrace();
            try {
                return null;
            } catch (Exception je) {
                je.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public boolean validate() {
        // The page accepts any input, including an empty area.
        return true;
    }
}
