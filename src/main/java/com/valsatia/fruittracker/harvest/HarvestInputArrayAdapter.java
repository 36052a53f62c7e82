/*
 * Renders each harvest input as a list row showing its tracking code, volume and location, with an
 * options button whose popup menu lets the user pick a cloud printer and send that input's harvest
 * tag to the server. Besides the ArrayAdapter's own data, it keeps a position-keyed set of
 * selected rows that the hosting list's multi-choice mode toggles, reads and clears. Each change
 * to that selection or to the list calls notifyDataSetChanged so rows redraw. The harvest event id
 * given at construction goes into each print request together with the tapped row's inventory id.
 */
package com.valsatia.fruittracker.harvest;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.net.AsyncInterface;
import com.valsatia.fruittracker.net.NetworkResultSuccess;
import com.valsatia.fruittracker.net.NetworkTask;
import com.valsatia.fruittracker.utils.FruitTrackerApp;
import com.valsatia.fruittracker.utils.OnPrinterSelected;
import com.valsatia.fruittracker.utils.Utils;

import java.util.List;

import org.json.JSONObject;

public class HarvestInputArrayAdapter extends ArrayAdapter<HarvestInputObject> {

  /**
   * Same list passed to the super constructor; getView reads rows from it and remove deletes from
   * it directly.
   */
  private List<HarvestInputObject> objects;
  /**
   * Holds selected positions mapped to true; unselected positions are deleted rather than stored
   * as false, so size() equals the number of selected rows.
   */
  private SparseBooleanArray mSelectedItemsIds;
  private Context context;
  private FruitTrackerApp app;
  private int harvestEventId;

  public HarvestInputArrayAdapter(Context context, int textViewResourceId, List<HarvestInputObject> objects, int harvestEventId) {
    super(context, textViewResourceId, objects);
    this.objects = objects;
    mSelectedItemsIds = new SparseBooleanArray();
    this.context = context;
    // The cast requires the application object to be a FruitTrackerApp; it is used to report
    // exceptions raised while parsing print responses.
    this.app = (FruitTrackerApp) context.getApplicationContext();
    this.harvestEventId = harvestEventId;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View v = convertView;

    // A recycled row is reused as it is and only a null convertView is inflated; for a non-null
    // item, each text below is set again, so values left from the row's previous item are
    // overwritten.
    if (v == null) {
      LayoutInflater vi;
      vi = (LayoutInflater) getContext().getSystemService(
        Context.LAYOUT_INFLATER_SERVICE);
      v = vi.inflate(R.layout.harvest_input_list_cell_layout, null);
    }

    final HarvestInputObject p = objects.get(position);

    if (p != null) {
      TextView trackingCode = (TextView) v.findViewById(R.id.HITrackingCode);
      TextView volAmount = (TextView) v.findViewById(R.id.HIvolumeAmount);
      TextView volUnits = (TextView) v.findViewById(R.id.HIvolumeUnits);
      TextView processed = (TextView) v.findViewById(R.id.HIprocessed);
      TextView location = (TextView) v.findViewById(R.id.HIlocation);
      final Button options = (Button) v.findViewById(R.id.options);

      // Set item views based on your views and data model
      trackingCode.setText(p.getTrackingCode());
      volAmount.setText(p.getVolumeAmount() + " ");
      volUnits.setText(p.getVolumeUnit() + " ");
      processed.setText(" Processed");
      // With RFID label A1 and location Bin 4, the location line reads "Bin 4, RFID: A1"; with an
      // empty location it reads just "RFID: A1".
      String rfidLabel = (TextUtils.isEmpty(p.getRfidLabel())) ? "" : "RFID: " + p.getRfidLabel();
      location.setText(p.getLocation() + ((!TextUtils.isEmpty(p.getLocation())) ? ", " + rfidLabel : rfidLabel));

      // A new listener is attached on each bind, replacing the one from the row's previous item,
      // so the popup acts on the item p captured here.
      options.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          PopupMenu popup = new PopupMenu(context, options);
          MenuInflater inflater = popup.getMenuInflater();
          inflater.inflate(R.menu.harvest_input_select_menu, popup.getMenu());
          popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
              // Only the print item is handled; any other menu id does nothing but is still
              // reported as consumed by returning true.
              switch (item.getItemId()) {
                case R.id.print:
                  Utils.displayCloudPrinters(context, new OnPrinterSelected() {
                    @Override
                    public void handlePrinterSelected(String printerId) {
                      // The dialog is shown before the request starts and is dismissed in
                      // loadIntoUI whether the print succeeded or not.
                      final ProgressDialog progress = ProgressDialog.show(context, "Sending Job To Printer...", "Please wait...");
                      NetworkTask cloudPrintHarvestTag = new NetworkTask(context, "", new AsyncInterface() {
                        @Override
                        public NetworkResultSuccess parseResults(String resultString) {
                          NetworkResultSuccess success = new NetworkResultSuccess();
                          try {
                            Log.v("result", resultString);
                            JSONObject resultObj = new JSONObject(resultString);
                            // Any status other than "success" becomes a failure carrying the
                            // server's message, and a missing status becomes a failure carrying
                            // the raw response; otherwise the result is left as constructed.
                            if (resultObj.has("status")) {
                              if (!resultObj.getString("status").equals("success")) {
                                success.setSuccess(false);
                                success.setErrorMsg(resultObj.getString("message"));
                              }
                            } else {
                              success.setSuccess(false);
                              success.setErrorMsg("Server did not return a status. returnString: " + resultString);
                            }
                          } catch (Exception e) {
                            // A malformed JSON response, or a failed status without a message
                            // field, ends up here: the exception is reported through the app and
                            // its message becomes the error text.
                            app.sendErrorMessage(context, e);
                            success.setErrorMsg(e.getMessage());
                            success.setSuccess(false);
                          }
                          return success;
                        }

                        @Override
                        public void loadIntoUI(NetworkResultSuccess success) {
                          progress.dismiss();
                          if (success.isSuccess()) {
                            Utils.showInfo(context, "Success", "Harvest tag has been sent to printer", null);
                          } else {
                            Utils.showErrorMessage(context, "Error printing harvest tag", "Error message: " + success.getErrorMsg(), false);
                          }
                        }
                      });
                      // The URL is set after construction and before execute; for example, printer
                      // p1, event 12 and inventory 345 give
                      // ...cloudPrintHarvestTag?&printer_id=p1&event_id=12&inventory_id=345.
                      cloudPrintHarvestTag.setUrl("/croptracker/harvest/action/cloudPrintHarvestTag?&printer_id=" + printerId + "&event_id=" + harvestEventId + "&inventory_id=" + p.getEventFarmNodeInventoryId());
                      cloudPrintHarvestTag.execute((Void) null);
                    }
                  });
                  break;
              }
              return true;
            }
          });
          popup.show();
        }
      });
    }
    return v;
  }

  @Override
  public void remove(HarvestInputObject object) {
    // Removal matches by equals, which HarvestInputObject does not override, so only the same
    // instance is removed.
    objects.remove(object);
    notifyDataSetChanged();
  }

  public void toggleSelection(int position) {
    // A position missing from the array reads as false, so toggling an unselected row selects it
    // and toggling a selected row deletes its entry.
    selectView(position, !mSelectedItemsIds.get(position));
  }

  public void removeSelection() {
    // Replaces the array rather than clearing it, so a reference returned earlier by
    // getSelectedIds keeps the old selection.
    mSelectedItemsIds = new SparseBooleanArray();
    notifyDataSetChanged();
  }

  public void selectView(int position, boolean value) {
    if (value) {
      mSelectedItemsIds.put(position, value);
    } else {
      mSelectedItemsIds.delete(position);
    }
    notifyDataSetChanged();
  }

  public int getSelectedCount() {
    return mSelectedItemsIds.size();
  }

  /**
   * Returns the live array, not a copy; callers see later toggles until removeSelection swaps in a
   * new one.
   */
  public SparseBooleanArray getSelectedIds() {
    return mSelectedItemsIds;
  }

}
