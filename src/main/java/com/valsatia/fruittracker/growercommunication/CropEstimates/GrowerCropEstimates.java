/*
 * Sets up a list screen that fetches crop estimates for the day shown in a date switcher and draws
 * each one through a generic adapter. setUp builds the day's URL before the listener is attached
 * and rebuilds it on every date change before reloading, so the URL always follows the switcher.
 * Row taps and the add menu item both go through recordCropEstimate, which passes an estimate id,
 * null for a new one, together with the switcher's timestamp to RecordCropEstimate.
 */
package com.valsatia.fruittracker.growercommunication.CropEstimates;

import android.content.Intent;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.valsatia.fruittracker.FTListActivity;
import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.utils.AdapterViewInterface;
import com.valsatia.fruittracker.utils.DateChangeListener;
import com.valsatia.fruittracker.utils.FTDateSwitcherWidget;
import com.valsatia.fruittracker.utils.GenericArrayAdapter;

/**
 * Lists the grower's crop estimates of one day, chosen with the day switcher above the list. A row
 * tap edits that estimate in RecordCropEstimate; the + item adds one for the shown day.
 */
public class GrowerCropEstimates extends FTListActivity<GrowerCropEstimateObject> {

    private FTDateSwitcherWidget daySwitcher;

    /**
     * The item type used for parsing and the screen layout are handed to the base class when it is
     * constructed, before setUp runs.
     */
    public GrowerCropEstimates() {
        setType(GrowerCropEstimateObject.class);
        setLayoutViewResId(R.layout.grower_crop_estimates);
    }

    @Override
    protected void setUp() {
        daySwitcher = (FTDateSwitcherWidget) findViewById(R.id.daySwitcher);
        // Gives the list a URL for the switcher's starting day before any date change can happen.
        setDayUrl();
        // Every change of day reloads the list for that day.
        daySwitcher.setDateChangeListener(new DateChangeListener() {
            @Override
            public void onDateChanged(long timeMillis) {
                setDayUrl();
                refresh(false);
            }
        });
        setShowNoResultsScreen(true);
        setLoadingMsg("Loading crop estimates...");
        setNoResultsMsg("No crop estimates for this day");
        setNoResultsInstructions("Tap the + in the top right corner to add a crop estimate");
        // Turns off load-more paging: one request returns the whole day.
        setHasLoadMore(false);
        // The adapter wraps getItemList(), the base class's list, so whatever the base class loads
        // into that list is what the rows show.
        setAdapter(new GenericArrayAdapter<GrowerCropEstimateObject>(getxContext(), R.layout.grower_crop_estimate_list_item, getItemList(), new AdapterViewInterface() {
            @Override
            public View getView(View v, Object object) {
                GrowerCropEstimateObject estimate = (GrowerCropEstimateObject) object;
                TextView title = (TextView) v.findViewById(R.id.title);
                TextView subtitle = (TextView) v.findViewById(R.id.subtitle);
                TextView notes = (TextView) v.findViewById(R.id.notes);

                // For example "Gala Apple" and "1200 bin".
                title.setText(TextUtils.isEmpty(estimate.getVariety()) ? estimate.getCrop() : estimate.getVariety() + " " + estimate.getCrop());
                // Null units give "1200 " rather than "1200 null"; an empty or null weight leaves
                // the subtitle blank.
                subtitle.setText(TextUtils.isEmpty(estimate.getWeight()) ? "" : estimate.getWeight() + " " + (estimate.getWeightUnits() == null ? "" : estimate.getWeightUnits()));
                notes.setText(estimate.getNotes());
                // Visibility is set on every bind, both ways, because a row view may be reused
                // from another estimate that had the opposite state.
                subtitle.setVisibility(TextUtils.isEmpty(subtitle.getText().toString()) ? View.GONE : View.VISIBLE);
                notes.setVisibility(TextUtils.isEmpty(notes.getText().toString()) ? View.GONE : View.VISIBLE);
                return v;
            }
        }));
    }

    private void setDayUrl() {
        // The timestamp is the switcher's current day, so this has to run again after each date
        // change, as the listener does.
        setUrl("/croptracker/growerestimate/action/getGrowerCropEstimates?timestamp=" + daySwitcher.getTimestamp());
    }

    @Override
    protected AdapterView.OnItemClickListener onListItemClick() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Editing passes the tapped estimate's id; the add menu item passes null instead.
                recordCropEstimate(getAdapter().getItem(position).getGrowerCropEstimateId());
            }
        };
    }

    /**
     * Opens RecordCropEstimate for the shown day; a null id records a new estimate.
     */
    private void recordCropEstimate(String growerCropEstimateId) {
        Intent intent = new Intent(this, RecordCropEstimate.class);
        // A null id here means a new estimate, while the timestamp below carries the shown day in
        // both cases.
        intent.putExtra("GROWER_CROP_ESTIMATE", growerCropEstimateId);
        intent.putExtra("GROWER_ESTIMATE_TIMESTAMP", daySwitcher.getTimestamp());
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.crop_estimates_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts true for the two items handled here; any other item returns whatever the
        // superclass returns.
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.refresh:
                refresh(false);
                break;
            case R.id.add_crop_estimate:
                recordCropEstimate(null);
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
}
