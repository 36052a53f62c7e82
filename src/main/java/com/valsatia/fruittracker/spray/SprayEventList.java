package com.valsatia.fruittracker.spray;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.valsatia.fruittracker.FTListActivity;
import com.valsatia.fruittracker.R;

/**
 * The SprayEventList activity is responsible for displaying a list of spray events.
 */
public class SprayEventList extends FTListActivity<SprayEventObject> {

    public SprayEventList() {
        // The type is set in the constructor, so it is known before any activity callback runs.
        setType(SprayEventObject.class);
    }

    @Override
    protected void setUp() {
        setUrl("/croptracker/spray/action/getSprayEvents");
        setShowNoResultsScreen(false);
        setLoadingMsg("Fetching spray events...");
        setHasLoadMore(true);

        // The adapter shares getItemList(), so loaded items show through it.
        setAdapter(new SprayEventArrayAdapter(getxContext(), getItemList()));
    }

    @Override
    protected AdapterView.OnItemClickListener onListItemClick() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //launch spray event editor activity, passing along id of selected spray for editing
                Intent intent = new Intent(getxContext(), EditSprayEvent.class);
                // The placeholder row starts the wizard without an event id, which makes
                // EditSprayEvent record a new spray. The text must match getPlaceholderItem.
                if (!getAdapter().getItem(position).getDate().equals("Tap to create a new spray event..."))
                    intent.putExtra("com.valsatia.fruittracker.SPRAY", getAdapter().getItem(position).getEventId());
                startActivity(intent);
            }
        };
    }

    @Override
    protected SprayEventObject getPlaceholderItem() {
        return new SprayEventObject("-1", "Tap to create a new spray event...");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.refresh_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        switch (item.getItemId()) {
            case R.id.refresh:
                refresh(false);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

}
