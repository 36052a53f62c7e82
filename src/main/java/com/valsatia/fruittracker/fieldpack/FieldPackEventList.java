/*
 * Activity listing field pack events, configured through FTListActivity's setters with a fetch
 * URL, a loading message, paging and a FieldPackEventArrayAdapter. Its placeholder row, whose date
 * text both the adapter and the click handler match, opens FieldPackRecordEvent with no event id,
 * while a real row passes its own id.
 */
package com.valsatia.fruittracker.fieldpack;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.valsatia.fruittracker.FTListActivity;
import com.valsatia.fruittracker.R;

public class FieldPackEventList extends FTListActivity<FieldPackEventObject> {

    public FieldPackEventList() {
        super();
        // Registers FieldPackEventObject as the item type with the base class at construction.
        this.setType(FieldPackEventObject.class);
    }

    @Override
    protected void setUp() {
        //specify the URL for this to use
        this.setUrl("/croptracker/fieldpack/action/getFieldPackEvents");

        //make sure it does not show the default blank results screen
        this.setShowNoResultsScreen(false);

        this.setLoadingMsg("Fetching field pack events...");

        //make sure to setup the load more functionality
        this.setHasLoadMore(true);


        //setup an adapter to load the item into the listview
        this.setAdapter(new FieldPackEventArrayAdapter(getxContext(), getItemList()));

    }

    @Override
    protected AdapterView.OnItemClickListener onListItemClick() {
        return new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                Intent intent = new Intent(getxContext(), FieldPackRecordEvent.class);

                // The row is read back from the adapter, so the position refers to the same
                // entries the adapter draws.
                FieldPackEventObject event = (FieldPackEventObject) getAdapter().getItem(position);

                // Only real events carry the FIELD_PACK extra; the placeholder launches the
                // recording activity without one.
                if(!event.getDate().equals("Tap to create a new field pack event..."))
                {
                    String packEventId = event.getEventId();
                    intent.putExtra("com.valsatia.fruittracker.FIELD_PACK", packEventId);
                }

                startActivity(intent);
            }

        };
    }

    @Override
    protected FieldPackEventObject getPlaceholderItem() {
        // The id "-1" and this exact text mark the placeholder. getView and onItemClick both
        // compare against the text, so changing it here alone would make it render and behave as a
        // normal event.
        return new FieldPackEventObject("-1", "Tap to create a new field pack event...");
    }

    //use the refresh_menu as the options menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.refresh_menu, menu);
        return true;
    }


    /**
     * Refresh reloads with refresh(false). Every item, handled or not, is then passed to the
     * superclass, whose result is returned.
     */
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.refresh:
                refresh(false);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
