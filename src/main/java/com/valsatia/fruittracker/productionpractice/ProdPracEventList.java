package com.valsatia.fruittracker.productionpractice;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.valsatia.fruittracker.FTListActivity;
import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.utils.Utils;

/**
 * Activity used to show the list of Production Practice events. We re-use the packing event list cell layout as the
 * dates present are the same.
 */
public class ProdPracEventList extends FTListActivity<ProdPracEventObject> {

    /**
     * The item class is passed to the base list activity once, at construction.
     */
    public ProdPracEventList() {
        super();
        this.setType(ProdPracEventObject.class);
    }


    @Override
    protected void setUp() {
        setUrl("/croptracker/productionpractice/action/getProductionPracticeEvents");
        setShowNoResultsScreen(false);
        setLoadingMsg("Fetching production practice events...");
        setHasLoadMore(true);
        setAdapter(new ProdPracEventArrayAdapter(getxContext(), R.layout.pack_events_list_cell_layout, getItemList()));
    }

    @Override
    protected AdapterView.OnItemClickListener onListItemClick() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //Placeholder/add new item is selected first
                if (((ProdPracEventObject) getAdapter().getItem(position)).getDate().equals("Tap to add a production practice event...")) {
                    Intent intent = new Intent(getxContext(), ProdPracEventEdit.class);
                    // No id extra is passed, so the edit screen opens as a new event.
                    startActivityForResult(intent, Utils.REQUEST_PROD_PRAC_EDIT);
                } else { //An actual prod prac event is selected, pass its id and begin the activity
                    String prodPracEventId = ((ProdPracEventObject) getAdapter().getItem(position)).getEventId();
                    Intent intent = new Intent(getxContext(), ProdPracEventEdit.class);
                    intent.putExtra("EXTRA_PROD_PRAC_EVENT_ID", prodPracEventId);
                    startActivity(intent);

                }
            }
        };
    }

    @Override
    protected ProdPracEventObject getPlaceholderItem() {
        // Placeholder item that starts a new event when tapped.
        return new ProdPracEventObject("-1", "Tap to add a production practice event...", "");
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.prod_prac_list_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.prod_prac_refresh:
                // Falls through to default, which only breaks, so both paths reach the superclass
                // call.
                refresh(false);
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

}
