/*
 * Shows the list of harvest events fetched from the server and routes taps into the harvest
 * wizard. A tap on a real event opens HarvestEventWizard with its numeric id and date as extras. A
 * tap on the placeholder item, recognised only by its exact date text, opens the wizard with no
 * extras so it starts a new event. A long press on a real event offers to release its remaining
 * tags through a network task, then refreshes the list. The refresh menu item reloads the list as
 * well.
 */
package com.valsatia.fruittracker.harvest;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.valsatia.fruittracker.FTListActivity;
import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.net.AsyncInterface;
import com.valsatia.fruittracker.net.NetworkResultSuccess;
import com.valsatia.fruittracker.net.NetworkTask;
import com.valsatia.fruittracker.utils.Utils;

import org.json.JSONObject;

/**
 * List screen typed to HarvestEventObject; the list, adapter access and refresh it uses are
 * inherited from FTListActivity.
 */
public class HarvestEventList extends FTListActivity<HarvestEventObject> {

    @Override
    protected void setUp() {
        setUrl("/croptracker/harvest/action" +
                "/getHarvestEvents");
        setShowNoResultsScreen(false);
        setLoadingMsg("Fetching harvest events...");
        setHasLoadMore(true);
        // The adapter is built over getItemList(), the activity's own item list, so rows render
        // from that same list.
        setAdapter(new HarvestEventArrayAdapter(getxContext(),R.layout.harvest_events_list_cell_layout,getItemList(),false,0));
    }

    public HarvestEventList() {
        super();
        // Registers the item class in the constructor, so it is in place before the activity's
        // lifecycle calls setUp.
        setType(HarvestEventObject.class);

    }

    @Override
    protected AdapterView.OnItemClickListener onListItemClick() {
        return new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                // Real events are told apart from the placeholder only by comparing the date text
                // with the placeholder's label, so the two strings must stay identical.
                if (!getAdapter().getItem(position).getDate().equals("Tap to create a new harvest event...")) {
                    // The id is held as a string but passed as an int extra; for example "42"
                    // becomes 42, which the wizard reads back as its event id.
                    int harvestId = Integer.parseInt(getAdapter().getItem(position).getEventId());
                    Intent newIntent = new Intent(getxContext(), HarvestEventWizard.class);
                    newIntent.putExtra("com.valsatia.fruittracker.HARVEST", harvestId);
                    newIntent.putExtra("com.valsatia.fruittracker.HARVEST_LABEL", getAdapter().getItem(position).getDate());
                    startActivity(newIntent);
                } else {
                    // No extras are sent here, so the wizard's id falls back to 0 and it treats
                    // the event as new.
                    Intent newIntent = new Intent(getxContext(), HarvestEventWizard.class);
                    startActivity(newIntent);
                }
            }

        };
    }

    @Override
    protected HarvestEventObject getPlaceholderItem() {
        // Placeholder row with id "-1" and tag counts of -1; its date text is the label both click
        // handlers compare against to skip event-specific actions.
        return new HarvestEventObject("-1", "Tap to create a new harvest event...", -1, -1);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.harvest_list_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the refresh item is handled here; every selection, handled or not, still goes to
        // the superclass, and its result is returned.
        switch (item.getItemId()) {
            case R.id.harvest_refresh:
                refresh(false);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected AdapterView.OnItemLongClickListener onLongItemClick() {
        return new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int pos, long l) {
                //option to "release" all remaining tags
                if (!getAdapter().getItem(pos).getDate().equals("Tap to create a new harvest event..."))  {

                    // Single-entry dialog list; index 0 in the click handler below maps to this
                    // entry.
                    final CharSequence[] items = {"Release Remaining Tags"};
                    AlertDialog.Builder build = new AlertDialog.Builder(getxContext());
                    build.setTitle(getAdapter().getItem(pos).getDate());
                    build.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    build.setItems(items, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int item) {
                            switch (item) {
                                case 0:
                                    showProgressDialog("Releasing tags...", "Please wait...");
                                    // The event id is appended as a query parameter; for example,
                                    // id 42 gives releaseRemainingHarvestRFID?harvestEventId=42.
                                    NetworkTask releaseTags = new NetworkTask(getxContext(), "/croptracker/harvest/action/releaseRemainingHarvestRFID?harvestEventId=" + getAdapter().getItem(pos).getEventId(), new AsyncInterface() {
                                        @Override
                                        public NetworkResultSuccess parseResults(String resultString) {
                                            NetworkResultSuccess result = new NetworkResultSuccess();

                                            try {
                                                JSONObject resultObj = new JSONObject(resultString);
                                                // Success requires a status field equal to "ok". The
                                                // status text is stored as the message in both
                                                // outcomes, and a missing status fails with the raw
                                                // response attached.
                                                if (resultObj.has("status")) {
                                                    result.setErrorMsg(resultObj.getString("status"));
                                                    result.setSuccess(resultObj.getString("status").equals("ok"));
                                                } else {
                                                    result.setErrorMsg("No status was return from the server. resultString=" + resultString);
                                                    result.setSuccess(false);
                                                }
                                            } catch (Exception e) {
                                                // Any parse failure is reported through the app and
                                                // becomes a failed result carrying the exception
                                                // message.
                                                getApp().sendErrorMessage(getxContext(), e);
                                                e.printStackTrace();
                                                result.setErrorMsg(e.getMessage());
                                                result.setSuccess(false);
                                            }

                                            return result;
                                        }

                                        @Override
                                        public void loadIntoUI(NetworkResultSuccess resultSuccess) {
                                            // The progress dialog is dismissed on both branches;
                                            // on success the list is fetched again from the
                                            // server.
                                            if (resultSuccess.isSuccess()) {
                                                dismissProgressDialog();
                                                refresh(false);
                                                Toast.makeText(getxContext(),"Tags released successfully", Toast.LENGTH_SHORT).show();
                                            } else {

                                                dismissProgressDialog();
                                                Utils.showErrorMessage(getxContext(), "Unable to release tags", "Error message: " + resultSuccess.getErrorMsg(), false);
                                            }

                                        }
                                    });
                                    releaseTags.execute((Void) null);
                                    // The choice dialog closes right away, and the progress dialog
                                    // shown above covers the wait.
                                    dialog.dismiss();
                                    break;
                            }
                        }
                    });
                    build.show();
                    // Returning true consumes the long press; for the placeholder, false is
                    // returned and no dialog appears.
                    return true;
                }
                return false;
            }
        };
    }

}
