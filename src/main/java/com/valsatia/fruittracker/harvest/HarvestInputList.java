/*
 * Shows the inputs of one harvest event, fetched from the server by event id, and lets the user
 * open an input for editing, add inputs from earmarks, refresh, switch to RFID inputs, or delete
 * several inputs at once. setUp reads the event id and label from the launching Intent and
 * configures the base list activity's URL and messages. It then installs the multi-choice delete
 * handler and the row adapter, which receives the same event id for printing tags. In delete mode
 * the adapter's selection set is kept in step with the ListView's checks. A confirmed deletion
 * sends one request per selected row and removes each row only when its own request reports ok.
 */
package com.valsatia.fruittracker.harvest;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.valsatia.fruittracker.FTListActivity;
import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.net.AsyncInterface;
import com.valsatia.fruittracker.net.NetworkResultSuccess;
import com.valsatia.fruittracker.net.NetworkTask;
import com.valsatia.fruittracker.utils.Utils;

import org.json.JSONObject;

public class HarvestInputList extends FTListActivity<HarvestInputObject> {

  private int harvestEventId;
  private String harvestLabel;

  /**
   * Registers HarvestInputObject as the item type the base list activity works with.
   */
  public HarvestInputList() {
    setType(HarvestInputObject.class);
  }

  @Override
  protected void setUp() {
    // Defaults to 0 when the extra is absent; that 0 then goes into the fetch URL and into each
    // request below.
    this.harvestEventId = getIntent().getIntExtra("com.valsatia.fruittracker.HARVEST", 0);
    this.harvestLabel = getIntent().getStringExtra("com.valsatia.fruittracker.HARVEST_LABEL");
    getSupportActionBar().setTitle("Harvest Inputs: " + harvestLabel);
    // For example, event 12 fetches
    // /croptracker/harvest/action/getHarvestEventInputs?harvestEventId=12.
    setUrl("/croptracker/harvest/action/getHarvestEventInputs?harvestEventId=" + harvestEventId);
    setShowNoResultsScreen(true);
    setNoResultsMsg("No inputs found");
    setNoResultsInstructions("Tap the <b>+</b> button to add a new input, or tap the <b>RFID</b> button to set up RFID inputs.");
    setLoadingMsg("Fetching harvest inputs...");
    setHasLoadMore(false);
    // The delete handler's callbacks look up the adapter only when they fire, so installing the
    // handler before setAdapter works.
    setDeleteHandler();
    setAdapter(new HarvestInputArrayAdapter(getxContext(), R.layout.harvest_input_list_cell_layout, getItemList(), harvestEventId));
  }

  @Override
  protected AdapterView.OnItemClickListener onListItemClick() {
    return new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The inventory id arrives as a string and must hold a decimal integer, because
        // Integer.parseInt throws NumberFormatException otherwise; the parsed int is passed on as
        // the FARM extra.
        int farmNodeInvId = Integer.parseInt(getAdapter().getItem(position).getEventFarmNodeInventoryId());

        Intent intent = new Intent(view.getContext(), HarvestRecordInput.class);
        intent.putExtra("com.valsatia.fruittracker.HARVEST", harvestEventId);
        intent.putExtra("com.valsatia.fruittracker.FARM", farmNodeInvId);
        intent.putExtra("com.valsatia.fruittracker.CALLED_FROM", "HarvestInputs");

        // Request codes: HARVEST_INPUT_REQUEST_HARVESTREPORT for editing an existing input, HARVEST_INPUT_REQUEST_RFID for the RFID input list below.
        startActivityForResult(intent, Utils.HARVEST_INPUT_REQUEST_HARVESTREPORT);
      }
    };
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.harvest_input_list, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.add_new_harvest_earmark:
        // Opens the earmark picker as a dialog over this screen, passing the event id and label.
        HarvestEarmarkedList earmarks = new HarvestEarmarkedList(getxContext(), harvestEventId, false, harvestLabel);
        earmarks.showDialog();
        return true;
      case R.id.harvest_refresh:
        refresh(false);
        return true;
      case R.id.harvest_earmarked_RFID:
        // The RFID list gets the same event id and label extras this screen was started with.
        Intent intent = new Intent(this, HarvestRFIDInputList.class);
        intent.putExtra("com.valsatia.fruittracker.HARVEST", harvestEventId);
        intent.putExtra("com.valsatia.fruittracker.HARVEST_LABEL", harvestLabel);
        startActivityForResult(intent, Utils.HARVEST_INPUT_REQUEST_RFID);
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  public void setDeleteHandler() {
    // Modal multiple choice starts a contextual action bar on long press and routes each check
    // change to the listener below.
    getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
    getListView().setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
      // Called once per check change; toggling the adapter's own set keeps it matching the
      // ListView's checks, and the delete action later reads the adapter's set rather than the
      // ListView's.
      public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
        // Here you can do something when items are selected/de-selected, such as
        // update the title in the CAB
        final int checkedCount = getListView().getCheckedItemCount();
        // The title shows the current count, such as "3 Selected", whatever that count is.
        switch (checkedCount) {
          default:
            mode.setTitle(checkedCount + " Selected");
            break;
        }
        //Toggle the state of item after every click on it
        ((HarvestInputArrayAdapter) getAdapter()).toggleSelection(position);
      }

      public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Respond to clicks on the actions in the CAB
        switch (item.getItemId()) {
          case R.id.delete:
            //Delete selected elements
            new AlertDialog.Builder(getxContext())
              .setTitle("Delete entries")
              .setMessage("Are you sure you want to delete these entries?")
              .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                  // continue with delete

                  final SparseBooleanArray selected = ((HarvestInputArrayAdapter) getAdapter())
                    .getSelectedIds();
                  // Walks the selected positions from highest to lowest; each item is looked up by
                  // position here, before any of its removals run, so the index still points at
                  // the row the user checked.
                  for (int i = (selected.size() - 1); i >= 0; i--) {
                    if (selected.valueAt(i)) {
                      // The object rather than its position is captured for the callback, because
                      // rows can shift as other deletes finish.
                      final HarvestInputObject selecteditem = (HarvestInputObject) getAdapter()
                        .getItem(selected.keyAt(i));

                      // One request per selected row, each with its own callbacks, so some can
                      // succeed while others fail; for example, event 12 and inventory 345 call
                      // ...removeHarvestInputByInventory?harvestEventId=12&farmNodeInventoryId=345.
                      NetworkTask removeHarvestInputByInventory = new NetworkTask(getxContext(), "/croptracker/harvest/action/removeHarvestInputByInventory?harvestEventId=" + harvestEventId + "&farmNodeInventoryId=" + selecteditem.getEventFarmNodeInventoryId(), new AsyncInterface() {
                        @Override
                        public NetworkResultSuccess parseResults(String resultString) {
                          NetworkResultSuccess result = new NetworkResultSuccess();
                          try {
                            JSONObject resultObj = new JSONObject(resultString);
                            if (resultObj.has("status")) {
                              // The message, or an empty string when it is absent, is kept either
                              // way, and success means status equals "ok".
                              result.setErrorMsg(resultObj.has("message") ? resultObj.getString("message") : "");
                              result.setSuccess(resultObj.getString("status").equals("ok"));
                            } else {
                              result.setErrorMsg("No status was return from the server. resultString=" + resultString);
                              result.setSuccess(false);
                            }
                          } catch (Exception e) {
                            // A response that is not valid JSON is reported to the app, logged,
                            // and returned as a failed result carrying the exception message.
                            getApp().sendErrorMessage(getxContext(), e);
                            e.printStackTrace();
                            result.setErrorMsg(e.getMessage());
                            result.setSuccess(false);
                          }

                          return result;
                        }

                        @Override
                        public void loadIntoUI(NetworkResultSuccess success) {
                          if (success.isSuccess()) {
                            // Only a confirmed delete removes the row locally; a failed one leaves
                            // the row in the list and shows the server's message.
                            getAdapter().remove(selecteditem);
                            Toast.makeText(getxContext(), "Delete successful", Toast.LENGTH_SHORT).show();
                          } else {
                            Utils.showErrorMessage(getxContext(), "Unable to delete inputs", "Error message: " + success.getErrorMsg(), false);
                          }
                        }
                      });
                      removeHarvestInputByInventory.execute((Void) null);
                    }
                  }
                  // Finishing the mode right after starting the requests clears the adapter's
                  // selection through onDestroyActionMode; each request already holds its own
                  // item, so clearing does not affect them.
                  mode.finish();
                }
              })
              .setNegativeButton(android.R.string.no, null)
              .setIcon(android.R.drawable.ic_dialog_alert)
              .show();
            // Returning true consumes the delete click even if the user then cancels the dialog.
            return true;
          default:
            return false;
        }
      }

      public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Inflate the menu for the CAB
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.delete_bar, menu);
        // Returning true lets the action mode start.
        return true;
      }

      // Returning false tells the framework that the menu was not changed.
      public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Here you can perform updates to the CAB due to
        // an invalidate() request
        return false;
      }

      public void onDestroyActionMode(ActionMode mode) {
        // Here you can make any necessary updates to the activity when
        // the CAB is removed. By default, selected items are deselected/unchecked.
        ((HarvestInputArrayAdapter) getAdapter()).removeSelection();
      }
    });
  }

}
