/*
 * First page of the harvest event wizard, which collects dates, weather, crop condition, harvest
 * method and management level. onCreateView fills the spinners from option lists held on the
 * HarvestEventWizard and defaults the start to now. When the wizard carries an existing event, it
 * prefills each field present in that event. getData turns the current inputs into a JSON object
 * whose date_start is later read by HarvestStep3 when it requests tracking codes.
 */
package com.valsatia.fruittracker.harvest;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.utils.FTEditTextSpinnerWidget;
import com.valsatia.fruittracker.utils.FTWizardPage;
import com.valsatia.fruittracker.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONObject;

public class HarvestStep1 extends FTWizardPage {


    // UI Elements
    private Button mStartDate;
    private Button mEndDate;
    private EditText mTemperature;
    private Spinner mTemperatureUnit;
    private Spinner mWindDirection;
    private Spinner mWindSpeed;
    private FTEditTextSpinnerWidget mCropCondition;
    private Spinner mHarvestMethod;
    private Spinner mManagementLevel;

    public HarvestStep1 () {}
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.harvest_step_1, container, false);
        mStartDate = (Button) view.findViewById(R.id.HRE_date_start);
        mEndDate = (Button) view.findViewById(R.id.HRE_date_end);
        mTemperature = (EditText) view.findViewById(R.id.HRE_temperature);
        mTemperatureUnit = (Spinner) view.findViewById(R.id.HRE_temperature_unit);
        mWindDirection = (Spinner) view.findViewById(R.id.HRE_wind_direction);
        mWindSpeed = (Spinner) view.findViewById(R.id.HRE_wind_speed);
        mCropCondition = (FTEditTextSpinnerWidget) view.findViewById(R.id.HRE_crop_condition);
        mHarvestMethod = (Spinner) view.findViewById(R.id.HRE_harvest_method);
        mManagementLevel = (Spinner) view.findViewById(R.id.HRE_management_level);
        // Requires the wizard to be a HarvestEventWizard; any other wizard makes these casts throw
        // ClassCastException.
        Utils.setDataInSpinner(mTemperatureUnit, ((HarvestEventWizard)getWizard()).aTemperatureUnits, getContext(), null);
        Utils.setDataInSpinner(mWindDirection, ((HarvestEventWizard)getWizard()).aWindDirections, getContext(), null);
        Utils.setDataInSpinner(mWindSpeed, ((HarvestEventWizard)getWizard()).aWindSpeeds, getContext(), null);
        Utils.setDataInSpinner(mHarvestMethod, ((HarvestEventWizard)getWizard()).aHarvestMethods, getContext(), null);
        Utils.setDataInSpinner(mManagementLevel, ((HarvestEventWizard)getWizard()).aManagementLevels, getContext(), null);


        mCropCondition.setData(((HarvestEventWizard)getWizard()).aCropConditions, null);
        mStartDate.setOnClickListener(Utils.dateTimePickerListener(getContext(), mStartDate));
        mEndDate.setOnClickListener(Utils.dateTimePickerListener(getContext(), mEndDate));

        // The start defaults to the current time in this pattern, day-month-year then 24-hour
        // clock, using the default locale's month abbreviation. The end keeps a prompt text that
        // getData treats as no value.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy HH:mm");

        mStartDate.setText(sdf.format(Calendar.getInstance().getTime()));
        mEndDate.setText("Tap to select");

        //If we're in 'editing' mode, prefill the existing event data
        JSONObject event = ((HarvestEventWizard)getWizard()).event;
        // Each field is set only if its key exists. The start date is read from the key "date",
        // which differs from the "date_start" key that getData produces.
        if (event != null) {
            // One try covers all fields, so the first failing read stops the remaining ones from
            // being prefilled and leaves them at their defaults.
            try {
                if (event.has("date")) mStartDate.setText(event.getString("date"));
                if (event.has("date_end")) mEndDate.setText(event.getString("date_end"));

                if (event.has("temperature")) mTemperature.setText(event.getString("temperature"));

                if (event.has("temperature_unit_id")) Utils.setSpinnerSelection(mTemperatureUnit, event.getString("temperature_unit_id"));
                if (event.has("wind_direction_id")) Utils.setSpinnerSelection(mWindDirection, event.getString("wind_direction_id"));
                if (event.has("wind_speed_unit_id")) Utils.setSpinnerSelection(mWindSpeed, event.getString("wind_speed_unit_id"));

                if (event.has("crop_condition")) mCropCondition.setSpinnerSelection(event.getString("crop_condition"));

                if (event.has("method_id")) Utils.setSpinnerSelection(mHarvestMethod, event.getString("method_id"));

                if (event.has("management_level_id")) Utils.setSpinnerSelection(mManagementLevel, event.getString("management_level_id"));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return view;
    }

    @Override
    public boolean validate() {


        // No checks are made, so the wizard can always leave this page, even with an empty
        // temperature or no end date.
        return true;
    }

    @Override
    public JSONObject getData() {

        try {
            JSONObject mData = new JSONObject();

            mData.put("date_start", mStartDate.getText().toString());
            // The prompt text is compared literally; if the end was never picked, it is sent as an
            // empty string rather than as the prompt.
            mData.put("date_end", mEndDate.getText().toString().equals("Tap to select")? "" : mEndDate.getText().toString());
            mData.put("crop_condition", mCropCondition.getInput());
            mData.put("method_id", Utils.getSelectedSpinnerItemId(mHarvestMethod));
            mData.put("management_level_id", Utils.getSelectedSpinnerItemId(mManagementLevel));
            mData.put("temperature", mTemperature.getText().toString());
            mData.put("temperature_unit_id", Utils.getSelectedSpinnerItemId(mTemperatureUnit));
            mData.put("wind_direction_id", Utils.getSelectedSpinnerItemId(mWindDirection));
            mData.put("wind_speed_unit_id", Utils.getSelectedSpinnerItemId(mWindSpeed));

            return mData;

        } catch (Exception e) {
            // Any failure while building the object is printed and the method returns null, so
            // callers must handle a null result; HarvestStep3 then ends up with an empty event
            // time.
            e.printStackTrace();
        }
        return null;
    }
}
