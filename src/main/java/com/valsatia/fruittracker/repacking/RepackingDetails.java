/*
 * First wizard page, holding the event's date, reason, location, comments and notes. It casts its
 * host to RecordRepackingEvent to fill the spinners from the lists loaded there and to pre-fill
 * the fields from the stored event. getData turns the current selections and text back into a JSON
 * object for the wizard to save.
 */
package com.valsatia.fruittracker.repacking;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.utils.FTDatePicker;
import com.valsatia.fruittracker.utils.FTWizardPage;
import com.valsatia.fruittracker.utils.Utils;

import org.json.JSONObject;

public class RepackingDetails extends FTWizardPage {

	private FTDatePicker repackingDate;
	private Spinner repackingReason;
	public Spinner location;
	private EditText comments, notes;

	public RepackingDetails() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.repacking_details, container,
				false);

		repackingDate = (FTDatePicker) view.findViewById(R.id.repacking_date);
		repackingReason = (Spinner) view.findViewById(R.id.repack_reason);
		location = (Spinner) view.findViewById(R.id.location);
		comments = (EditText) view.findViewById(R.id.comments);
		notes = (EditText) view.findViewById(R.id.notes);

		// The cast throws ClassCastException if this page is hosted by any other wizard.
		Utils.setDataInSpinner(repackingReason,
				((RecordRepackingEvent) getWizard()).aRepackReasons,
				getContext(), null);

		Utils.setDataInSpinner(location,
				((RecordRepackingEvent) getWizard()).aLocations,
				getContext(), null);

		JSONObject event = ((RecordRepackingEvent) getWizard()).event;
		if (event != null) {
			try {
				// event_timestamp is read without a has() check, so if it is missing the catch is
				// reached and the reason, location, comments and notes are all left unfilled.
				repackingDate.setDay(event.getLong("event_timestamp"));
				if(event.has("repacking_reason")){
					Utils.setSpinnerSelection(repackingReason, event.getString("repacking_reason"));
				}
				if(event.has("repacking_location_id")){
					Utils.setSpinnerSelection(location, event.getString("repacking_location_id"));
				}
				if(event.has("comments")){
					comments.setText(event.getString("comments"));
				}
				if(event.has("notes")){
					notes.setText(event.getString("notes"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return view;
	}

	@Override
	public boolean validate() {
		// No field is checked, so the wizard can always move past this page.
		return true;
	}

	@Override
	public JSONObject getData() {
		JSONObject object;
		try {
			object = new JSONObject();
			// The date is written under "date" although it is loaded from "event_timestamp"; the
			// reason and location keys match the ones read when loading.
			object.put("date", repackingDate.getTimestamp());
			object.put("repacking_reason", Utils.getSelectedSpinnerItemId(repackingReason));
			object.put("repacking_location_id", Utils.getSelectedSpinnerItemId(location));
			object.put("comments", comments.getText().toString());
			object.put("notes", notes.getText().toString());
		} catch (Exception e) {
			e.printStackTrace();
			// A null result reaches the wizard in place of this page's data.
			object = null;
		}
		return object;
	}
}
