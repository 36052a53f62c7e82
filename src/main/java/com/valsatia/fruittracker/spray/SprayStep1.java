/*
 * Builds the first page of the spray-event wizard, which covers dates, spray reasons, growth
 * stages, target pests, application pattern, temperature and wind. onCreateView binds the views
 * and fills each spinner from lists held by the enclosing EditSprayEvent wizard. It then sets
 * defaults and overlays any values found in the wizard's event JSON. getData reads the same views
 * back under the same keys the loader reads, so an event that is loaded and saved again keeps its
 * fields. Every call to getWizard() is cast to EditSprayEvent, so this page only works inside that
 * wizard.
 */
package com.valsatia.fruittracker.spray;

import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.SpinnerListItem;
import com.valsatia.fruittracker.utils.FTWizardPage;
import com.valsatia.fruittracker.utils.MultiSelectSpinner;
import com.valsatia.fruittracker.utils.SearchableSpinner.SearchableSpinner;
import com.valsatia.fruittracker.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONObject;

public class SprayStep1 extends FTWizardPage
{
    private SearchableSpinner treatments;
    private MultiSelectSpinner<SpinnerListItem> sprayReason;

    private Spinner windDirection;
    /**
     * Card holding the treatments spinner; it is hidden when the view is built and getData never
     * reads the treatments value.
     */
    private CardView treatmentsLayout;

    private EditText weatherTemp;

    private Button startDate;
    private Button endDate;


    private static final String TAG = "SprayStep1";
    private MultiSelectSpinner<SpinnerListItem> growthStage;
    private MultiSelectSpinner<SpinnerListItem> pest;
    private Spinner applicationPattern;
    private Spinner temperatureUnits;
    private Spinner windSpeed;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment host adds the returned view to the container
        // itself.
        View view=inflater.inflate(R.layout.spray_step_1,container,false);

        treatmentsLayout=view.findViewById(R.id.treatmentsLayout);
        treatments=view.findViewById(R.id.treatments);
        sprayReason=view.findViewById(R.id.sprayReason);
        growthStage=view.findViewById(R.id.growthStage);
        pest=view.findViewById(R.id.pest);
        applicationPattern=view.findViewById(R.id.applicationPattern);
        weatherTemp=view.findViewById(R.id.weather);
        temperatureUnits=view.findViewById(R.id.temperatureUnits);
        windDirection=view.findViewById(R.id.windDirections);
        windSpeed=view.findViewById(R.id.windSpeeds);
        startDate=view.findViewById(R.id.startDate);
        endDate=view.findViewById(R.id.endDate);

        //Set the data in each spinner;
        Utils.setDataInSpinner(treatments,((EditSprayEvent)getWizard()).aTreatments,getContext(),null);
        Utils.setDataInSpinner(applicationPattern,((EditSprayEvent)getWizard()).aApplicationPatterns,getContext(),null);
        Utils.setDataInSpinner(temperatureUnits,((EditSprayEvent)getWizard()).aTempUnits,getContext(),null);
        Utils.setDataInSpinner(windDirection,((EditSprayEvent)getWizard()).aWindDirections,getContext(),null);
        Utils.setDataInSpinner(windSpeed,((EditSprayEvent)getWizard()).aWindSpeeds,getContext(),null);

        // Each multi-select gets its singular and plural item labels and its item list from the
        // wizard, chained because each setter returns the spinner.
        sprayReason.setItemStrings("reason","reasons").setItems(((EditSprayEvent)getWizard()).aSprayReasons).setThreshold(2);
        growthStage.setItemStrings("stage","stages").setItems(((EditSprayEvent)getWizard()).aGrowthStages).setThreshold(2);
        pest.setItemStrings("pest","pests").setItems(((EditSprayEvent)getWizard()).aPests).setThreshold(2);

        // Each button opens a date-time picker whose result is written into that same button, so
        // the button text is the stored value.
        startDate.setOnClickListener(Utils.dateTimePickerListener(getContext(),startDate));
        endDate.setOnClickListener(Utils.dateTimePickerListener(getContext(),endDate));

        //Set default values
        startDate.setText(new SimpleDateFormat("dd-MMM-yyyy HH:mm").format(Calendar.getInstance().getTime()));
        // getData compares against this exact placeholder, ignoring case, to send an empty end
        // date, so both strings must change together.
        endDate.setText("Tap to select");
        treatmentsLayout.setVisibility(View.GONE);

        //Check event for values.
        JSONObject event=((EditSprayEvent)getWizard()).event;
        // With no event, the page keeps the defaults above, which are a start of now, no end date
        // and each spinner's initial selection.
        if(event!=null)
        {

            // All fields share one try block. List fields are read only when they hold arrays, so
            // a null or mistyped list is skipped. Any other failure stops the rest from loading.
            // Fields set before it keep their values and the others keep their defaults.
            try
            {
                // When the wizard is copying an event, the dates are not carried over, so the copy
                // starts now with no end date while every other field is copied.
                if(event.has("date") && !((EditSprayEvent)getWizard()).copy)
                {
                    startDate.setText(event.getString("date"));
                }

                if(event.has("date_end") && !((EditSprayEvent)getWizard()).copy)
                {
                    endDate.setText(event.getString("date_end"));
                }

                //Reason
                if(event.optJSONArray("spray_reason")!=null)
                {
                    // Reasons are matched by item value, but growth stages and pests are matched
                    // by id, because getData writes them in the same two ways.
                    sprayReason.setSelectionByItemList(Utils.jsonToArrayList(event.getJSONArray("spray_reason")));
                }

                //Growth stage
                if(event.optJSONArray("growth_stage_id")!=null)
                {
                    growthStage.setSelectionByIdList(Utils.jsonToArrayList(event.getJSONArray("growth_stage_id")));
                }

                //Pest
                if(event.optJSONArray("target_pest_id")!=null)
                {
                    pest.setSelectionByIdList(Utils.jsonToArrayList(event.getJSONArray("target_pest_id")));
                }

                //Application pattern
                if(event.has("application_pattern_id"))
                {
                    // Single-choice spinners are restored by id, read as a string even if the JSON
                    // holds a number.
                    Utils.setSpinnerSelection(applicationPattern,event.getString("application_pattern_id"));
                }

                if(event.has("temperature"))
                {
                    weatherTemp.setText(event.getString("temperature"));
                }

                //Temperature Unit
                if(event.has("temperature_unit_id"))
                {
                    Utils.setSpinnerSelection(temperatureUnits,event.getString("temperature_unit_id"));
                }

                //Wind Direction
                if(event.has("wind_direction_id"))
                {
                    Utils.setSpinnerSelection(windDirection,event.getString("wind_direction_id"));
                }

                //Wind speed
                if(event.has("wind_speed_unit_id"))
                {
                    Utils.setSpinnerSelection(windSpeed,event.getString("wind_speed_unit_id"));
                }



            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }

        return view;
    }

    @Override
    public JSONObject getData()
    {
        try
        {
            JSONObject obj=new JSONObject();
            // The start date is sent as shown on the button, in the dd-MMM-yyyy HH:mm form or the
            // form the loaded event used.
            obj.put("date",startDate.getText().toString());
            // Example: an untouched end button reads "Tap to select" and is sent as "", while a
            // picked date is sent as its text.
            obj.put("date_end",endDate.getText().toString().equalsIgnoreCase("Tap to select") ? "" : endDate.getText().toString());
            // Spray reasons are stored as item values, while the next two lists are stored as item
            // ids.
            obj.put("spray_reason",Utils.getSpinnerListItemValues(sprayReason.getSelectedItemsAsArrayList()));
            obj.put("growth_stage_id",Utils.getSpinnerListItemIds(growthStage.getSelectedItemsAsArrayList()));
            obj.put("target_pest_id",Utils.getSpinnerListItemIds(pest.getSelectedItemsAsArrayList()));
            // Each single-choice field stores the id of the current selection, which is what
            // setSpinnerSelection expects when the event is loaded back.
            obj.put("application_pattern_id",Utils.getSelectedSpinnerItemId(applicationPattern));
            obj.put("temperature",weatherTemp.getText().toString());
            obj.put("temperature_unit_id",Utils.getSelectedSpinnerItemId(temperatureUnits));
            obj.put("wind_direction_id",Utils.getSelectedSpinnerItemId(windDirection));
            obj.put("wind_speed_unit_id",Utils.getSelectedSpinnerItemId(windSpeed));
            return obj;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        // Reached only if building the object throws, and callers then get null instead of partial
        // data.
        return null;
    }

    @Override
    public boolean validate()
    {
        // Nothing on this page is required, so the wizard may always move past it.
        return true;
    }

}
