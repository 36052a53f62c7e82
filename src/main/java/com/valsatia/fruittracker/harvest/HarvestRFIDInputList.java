/*
 * Shows the RFID-earmarked inputs of one harvest event as a list fetched from a URL built from the
 * event id passed in the launching Intent. setUp reads the id and label, configures the list, and
 * wires a long-press handler that opens a dialog for the pressed row's remaining tags. A normal
 * tap launches HarvestRecordInput for that row's farm node and payload. The options menu offers a
 * refresh and a dialog to earmark a new RFID input for the same event.
 */
package com.valsatia.fruittracker.harvest;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.valsatia.fruittracker.FTListActivity;
import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.utils.Utils;

public class HarvestRFIDInputList extends FTListActivity<HarvestRFIDInputObject>  {

    /**
     * Read from the Intent in setUp and 0 when the extra is absent; that value is then used in the
     * URL, in both dialogs and in the launched screen.
     */
    private int harvestEventId;
    private String harvestLabel;

    public HarvestRFIDInputList() {
        setType(HarvestRFIDInputObject.class);
    }
    @Override
    protected void setUp() {
        harvestEventId = getIntent().getIntExtra("com.valsatia.fruittracker.HARVEST",0);
        harvestLabel = getIntent().getStringExtra("com.valsatia.fruittracker.HARVEST_LABEL");
        getSupportActionBar().setTitle(harvestLabel+" RFID Inputs");
        setHasLoadMore(false);
        setUrl("/croptracker/harvest/action/getRFIDEarmarkedInputs?harvestEventId=" +harvestEventId);
        setShowNoResultsScreen(true);
        setNoResultsMsg("No RFID inputs found");
        setNoResultsInstructions("Tap the <b>+</b> button to set up a new RFID input.");
        getListView().setLongClickable(true);
        getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int pos, long id) {
                // The dialog receives the long-pressed row's object and the event id; returning
                // true consumes the press, so no regular item click follows it.
                ModifyRemainingTags_MainMenu handleRemainingTags = new ModifyRemainingTags_MainMenu(getAdapter().getItem(pos), getxContext(),harvestEventId);
                handleRemainingTags.showDialog();
                return true;
            }
        });
        setAdapter(new HarvestRFIDInputArrayAdapter(getxContext(), R.layout.harvest_rfid_earmarked_list_cell_layout, getItemList()));
    }

    @Override
    protected AdapterView.OnItemClickListener onListItemClick() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent(view.getContext(), HarvestRecordInput.class);
                intent.putExtra("com.valsatia.fruittracker.HARVEST",harvestEventId);
                // Both ids are held as strings and parsed here; a value that is not a decimal
                // integer, or a null one, throws NumberFormatException before the activity starts.
                intent.putExtra("com.valsatia.fruittracker.FARM_NODE", Integer.parseInt(getAdapter().getItem(position).getFarmNodeId()));
                intent.putExtra("com.valsatia.fruittracker.PAYLOAD", Integer.parseInt(getAdapter().getItem(position).getPayloadId()));
                // CALLED_FROM marks the launch as coming from this list, and any result comes back
                // under the RFID_REQUEST_HARVESTREPORT request code.
                intent.putExtra("com.valsatia.fruittracker.CALLED_FROM","RFIDInputs");
                startActivityForResult(intent, Utils.RFID_REQUEST_HARVESTREPORT);
            }
        };
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.earmarked_rfid_inputs, menu);
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case R.id.rfid_refresh:
                refresh(false);
                result = true;
                break;
            case R.id.add_new_rfid_earmark:
                HarvestEarmarkedList earmarks = new HarvestEarmarkedList(getxContext(),harvestEventId,true,harvestLabel);
                earmarks.showDialog();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);

        }
        return result;
    }

}
