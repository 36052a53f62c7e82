/*
 * Builds the last pack event page, with the responsible person, a site-assessed checkbox, comments
 * and notes. The person spinner is filled from the wizard's responsible-people list, and when the
 * wizard holds an existing event, its stored values are put back in the fields. getData returns
 * these values in a JSON object under the same keys the restore step reads, with the checkbox
 * saved as "1" or "0".
 */
package com.valsatia.fruittracker.pack;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.utils.FTWizardPage;
import com.valsatia.fruittracker.utils.SearchableSpinner.SearchableSpinner;
import com.valsatia.fruittracker.utils.Utils;

import org.json.JSONObject;

public class PackStep3 extends FTWizardPage {

    private SearchableSpinner mResponsiblePerson;
    private CheckBox mAssessedSite;
    private EditText mComments, mNotes;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pack_step_3, container, false);

        mResponsiblePerson = view.findViewById(R.id.PRE_responsible_person);
        mAssessedSite = view.findViewById(R.id.PRE_assessed_site);
        mComments = view.findViewById(R.id.PRE_comments);
        mNotes = view.findViewById(R.id.PRE_notes);

        // The spinner must be filled before the stored responsible_person below can be selected in
        // it.
        Utils.setDataInSpinner(mResponsiblePerson, ((PackEventWizard)this.getWizard()).aResponsiblePeople, this.getContext(), null);

        // Check if we are editing an existing record and set the stored values if so
        JSONObject event = ((PackEventWizard)this.getWizard()).event;
        if (event != null) {
            try {
                // Each key is restored only if present; if reading one throws, the catch leaves
                // any later fields at their defaults.
                if (event.has("responsible_person")) { Utils.setSpinnerSelection(mResponsiblePerson, event.getString("responsible_person")); }
                if (event.has("assessed_site")) { mAssessedSite.setChecked(event.getString("assessed_site").equals("1")); }
                if (event.has("comments")) { mComments.setText(event.getString("comments")); }
                if (event.has("notes")) { mNotes.setText(event.getString("notes")); }
            } catch (Exception ex) { ex.printStackTrace(); }
        }
        return view;
    }

    /**
     * Returns null if building the object throws, otherwise all four fields.
     */
    @Override
    public JSONObject getData() {
        try {
            JSONObject data = new JSONObject();
            data.put("responsible_person", Utils.getSelectedSpinnerItemId(mResponsiblePerson));
            data.put("assessed_site", mAssessedSite.isChecked() ? "1" : "0");
            data.put("comments", mComments.getText().toString());
            data.put("notes", mNotes.getText().toString());
            return data;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    /**
     * This page always accepts its input; no field is required.
     */
    @Override
    public boolean validate() {
        return true;
    }
}
