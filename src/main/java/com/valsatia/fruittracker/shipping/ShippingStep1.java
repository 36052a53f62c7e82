/*
 * Implements the first page of the shipping-event wizard: a form of searchable spinners, a date
 * picker, text fields and checkboxes. The spinner choices come from lists held on the hosting
 * RecordShippingEvent wizard. When that wizard carries an existing event JSON, each field is
 * preloaded from it. The corrective-action checkbox fades a details section in or out. If the
 * wizard reports the event as already shipped, a notice card appears and every input is disabled.
 * getData reads the same fields back into a JSONObject, with checkboxes encoded as "1" or "0".
 */
package com.valsatia.fruittracker.shipping;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.utils.FTDatePicker;
import com.valsatia.fruittracker.utils.FTWizardPage;
import com.valsatia.fruittracker.utils.SearchableSpinner.SearchableSpinner;
import com.valsatia.fruittracker.utils.Utils;

import org.json.JSONObject;

public class ShippingStep1 extends FTWizardPage {

    private EditText comments,notes;
    /**
     * Each spinner gets its options from a list on the wizard, is preselected by id from the
     * loaded event, and is read back by selected item id in getData.
     */
    private SearchableSpinner responsiblePerson,carrier,customer,truck,trailer,location,loadingBay,destination;
    private FTDatePicker mDate;
    /**
     * Each checkbox maps to a "1" or "0" string in the event JSON, both when loading and in
     * getData.
     */
    private CheckBox inspectionPassed,vehicleCovered,correctiveAction;
    private EditText problem,actionTaken;
    /**
     * Shown only while correctiveAction is checked; toggled by that checkbox's listener with a
     * fade.
     */
    private LinearLayout correctiveActionLayout;
    private CardView alreadyShippedLayout;

    public ShippingStep1() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the returned view is attached to the container by the
        // fragment framework, not here.
        View rootView = inflater.inflate(R.layout.shipping_step_1, container, false);
        mDate = rootView.findViewById(R.id.receiving_date);
        responsiblePerson = rootView.findViewById(R.id.responsiblePerson);
        carrier = rootView.findViewById(R.id.carrier);
        truck = rootView.findViewById(R.id.truck);
        trailer = rootView.findViewById(R.id.trailer);
        location = rootView.findViewById(R.id.shippingLocation);
        loadingBay = rootView.findViewById(R.id.loadingBay);
        customer = rootView.findViewById(R.id.customer);
        destination = rootView.findViewById(R.id.destination);
        notes = rootView.findViewById(R.id.notes);
        comments = rootView.findViewById(R.id.comments);
        inspectionPassed = rootView.findViewById(R.id.inspection_passed);
        vehicleCovered = rootView.findViewById(R.id.vehicle_covered);
        correctiveAction = rootView.findViewById(R.id.corrective_action);
        problem = rootView.findViewById(R.id.problem);
        actionTaken = rootView.findViewById(R.id.action_taken);
        correctiveActionLayout = rootView.findViewById(R.id.corrective_action_layout);
        alreadyShippedLayout = rootView.findViewById(R.id.alreadyShippedLayout);

        // getWizard() is cast to RecordShippingEvent, so this page only works hosted by that
        // wizard, and any other host throws ClassCastException. Options are loaded here, before
        // the saved event's ids are applied to the same spinners further down.
        Utils.setDataInSpinner(responsiblePerson, ((RecordShippingEvent)getWizard()).aResponsiblePeople,getContext(), null);
        Utils.setDataInSpinner(carrier,((RecordShippingEvent)getWizard()).aCarriers,getContext(), null);
        Utils.setDataInSpinner(truck,((RecordShippingEvent)getWizard()).aTrucks,getContext(), null);
        Utils.setDataInSpinner(trailer,((RecordShippingEvent)getWizard()).aTrailers,getContext(), null);
        Utils.setDataInSpinner(location,((RecordShippingEvent)getWizard()).aLocations,getContext(), null);
        Utils.setDataInSpinner(loadingBay,((RecordShippingEvent)getWizard()).aLoadingBays,getContext(), null);
        Utils.setDataInSpinner(customer,((RecordShippingEvent)getWizard()).aCustomers,getContext(), null);
        Utils.setDataInSpinner(destination,((RecordShippingEvent)getWizard()).aDestinations,getContext(), null);

        correctiveAction.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Checked: the layout is made visible at alpha 0, then fades to 1 over 500 ms.
                    // setListener(null) is needed because a ViewPropertyAnimator keeps its
                    // listener across animations, so without it the GONE listener from an earlier
                    // uncheck would hide the layout again at the end of this fade-in.
                    if(isChecked){
                        correctiveActionLayout.setVisibility(View.VISIBLE);
                        correctiveActionLayout.setAlpha(0.0f);
                        correctiveActionLayout.animate().setListener(null).setDuration(500).alpha(1.0f);
                    }else {
                        // Unchecked: the layout fades to 0 over 500 ms and is set GONE only when
                        // the fade ends, so the space it holds does not collapse mid-animation.
                        correctiveActionLayout.animate().alpha(0.0f).setDuration(500).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                correctiveActionLayout.setVisibility(View.GONE);
                            }
                        });
                    }
            }
        });



        // event is null when no existing event was passed to the wizard, and then every field
        // keeps its default.
        JSONObject event = ((RecordShippingEvent)getWizard()).event;
        if(event != null) {
            // A single try wraps all fields, so the first failing read (for example a missing or
            // non-numeric value) skips every field after it; those fields keep their defaults.
            try {
                if (event.has("event_timestamp")) {
                    mDate.setDay(event.getLong("event_timestamp"));
                }
                if(event.has("responsible_person_contact_id")) {
                    Utils.setSpinnerSelection(responsiblePerson,event.getString("responsible_person_contact_id"));
                }
                if(event.has("carrier_contact_id")) {
                    Utils.setSpinnerSelection(carrier,event.getString("carrier_contact_id"));
                }
                if(event.has("truck_id")) {
                    Utils.setSpinnerSelection(truck,event.getString("truck_id"));
                }
                if(event.has("trailer_id")) {
                    Utils.setSpinnerSelection(trailer,event.getString("trailer_id"));
                }
                if(event.has("shipping_location_id")) {
                    Utils.setSpinnerSelection(location,event.getString("shipping_location_id"));
                }
                if(event.has("loading_bay_location_id")) {
                    Utils.setSpinnerSelection(loadingBay,event.getString("loading_bay_location_id"));
                }
                if(event.has("customer_contact_id")) {
                    Utils.setSpinnerSelection(customer,event.getString("customer_contact_id"));
                }
                if(event.has("customer_address_id")) {
                    Utils.setSpinnerSelection(destination,event.getString("customer_address_id"));
                }
                if(event.has("notes")) {
                    notes.setText(event.getString("notes"));
                }
                if(event.has("comments")) {
                    comments.setText(event.getString("comments"));
                }
                // Only the exact string "1" checks a box; "0", "true" or any other value leaves it
                // unchecked.
                if(event.has("inspection_passed")) {
                    inspectionPassed.setChecked(event.getString("inspection_passed").equals("1"));
                }
                if(event.has("vehicle_covered")) {
                    vehicleCovered.setChecked(event.getString("vehicle_covered").equals("1"));
                }
                // setChecked fires the listener registered above, so a stored "1" also fades in
                // the corrective-action section.
                if(event.has("corrective_action")) {
                    correctiveAction.setChecked(event.getString("corrective_action").equals("1"));
                }
                if(event.has("problem")) {
                    problem.setText(event.getString("problem"));
                }
                if(event.has("action_taken")) {
                    actionTaken.setText(event.getString("action_taken"));
                }


            }catch (Exception e){e.printStackTrace();}
        }
        Utils.registerCollapsableViewListenerOnImageButton(rootView);


        // Shipped events are read-only. Values are still loaded above so they display, and getData
        // still reads them back.
        if(((RecordShippingEvent)getWizard()).isEventShipped()){
            alreadyShippedLayout.setVisibility(View.VISIBLE);
            mDate.setEnabled(false);
            responsiblePerson.setEnabled(false);
            carrier.setEnabled(false);
            truck.setEnabled(false);
            trailer.setEnabled(false);
            location.setEnabled(false);
            loadingBay.setEnabled(false);
            customer.setEnabled(false);
            destination.setEnabled(false);
            notes.setEnabled(false);
            comments.setEnabled(false);
            inspectionPassed.setEnabled(false);
            vehicleCovered.setEnabled(false);
            correctiveAction.setEnabled(false);
            problem.setEnabled(false);
            actionTaken.setEnabled(false);

        }

        return rootView;
    }

    @Override
    public JSONObject getData() {
        JSONObject json;
        // If any put throws, the method returns null rather than a partial object, so callers must
        // handle null.
        try {
            json = new JSONObject();
            // The day is written under "date", while the loaded event supplies it as
            // "event_timestamp".
            json.put("date", mDate.getTimestamp());
            json.put("responsible_person_contact_id", Utils.getSelectedSpinnerItemId(responsiblePerson));
            json.put("carrier_contact_id", Utils.getSelectedSpinnerItemId(carrier));
            json.put("truck_id",Utils.getSelectedSpinnerItemId(truck));
            json.put("trailer_id",Utils.getSelectedSpinnerItemId(trailer));
            json.put("shipping_location_id",Utils.getSelectedSpinnerItemId(location));
            json.put("loading_bay_location_id", Utils.getSelectedSpinnerItemId(loadingBay));
            json.put("customer_contact_id",Utils.getSelectedSpinnerItemId(customer));
            json.put("customer_address_id",Utils.getSelectedSpinnerItemId(destination));
            json.put("comments",comments.getText().toString());
            json.put("notes",notes.getText().toString());
            // Same "1"/"0" encoding that the load path parses, so a saved flag restores the
            // checkbox state.
            json.put("inspection_passed",inspectionPassed.isChecked()?"1":"0");
            json.put("vehicle_covered",vehicleCovered.isChecked()?"1":"0");
            json.put("corrective_action",correctiveAction.isChecked()?"1":"0");
            // problem and action_taken are always included, even when corrective action is
            // unchecked and their section is hidden.
            json.put("problem",problem.getText().toString());
            json.put("action_taken",actionTaken.getText().toString());


        } catch (Exception e) {
            e.printStackTrace();
            json = null;
        }
        return json;
    }

    @Override
    public boolean validate() {
        // Accepts every state; this page requires no field.
        return true;
    }
}
