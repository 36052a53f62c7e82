/*
 * Binds harvest event rows for a list screen. A row whose date is the exact create-new prompt text
 * is drawn as a plain grey placeholder with its details and options button hidden. Other rows show
 * the date in bold, the processed-tag count and any farm node summary, notes and comments rendered
 * from HTML. Each of these rows has a popup menu to edit, delete, or open the input and RFID input
 * lists. When moveTags is set, the row whose id matches currentEventId gets a "Current Event: "
 * prefix.
 */
package com.valsatia.fruittracker.harvest;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.PopupMenu;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.utils.FruitTrackerApp;
import com.valsatia.fruittracker.utils.Utils;

import java.util.List;

public class HarvestEventArrayAdapter extends ArrayAdapter<HarvestEventObject>{

    private List<HarvestEventObject> objects;
    /**
     * Together with currentEventId, decides whether a row's date gets the "Current Event: "
     * prefix.
     */
    private boolean moveTags;
    /**
     * Zero means no current event, so no row gets the prefix.
     */
    private int currentEventId;
    /**
     * Kept for the popups and for starting activities; the delete action casts it to
     * FTListActivity.
     */
    private Context context;

    public HarvestEventArrayAdapter(Context context, int textViewResourceId, List<HarvestEventObject> objects, boolean moveTags, int currentEventId) {
        super(context, textViewResourceId, objects);
        this.objects = objects;
        this.moveTags = moveTags;
        this.currentEventId = currentEventId;
        this.context = context;
    }
    @SuppressLint("InflateParams")
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row view when one is given and inflates the layout only when it is
        // null.
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.harvest_events_list_cell_layout, null);
        }
        final HarvestEventObject h = objects.get(position);
        // A null entry leaves the view as it was, without binding.
        if (h != null) {
            TextView harvestDate = (TextView) v.findViewById(R.id.HEHarvestDate);
            TextView tagsProcessed = (TextView) v.findViewById(R.id.HETagsProcessed);
            TextView farmNodeSummary = (TextView) v.findViewById(R.id.HEFarmNodes);
            TextView comments = (TextView) v.findViewById(R.id.HEComments);
            TextView notes = (TextView) v.findViewById(R.id.HENotes);
            Button options = (Button) v.findViewById(R.id.options);

            // The placeholder row is recognised only by this exact date text.
            if(h.getDate().equals("Tap to create a new harvest event...")){
                harvestDate.setTypeface(Typeface.DEFAULT);
                harvestDate.setTextColor(Color.parseColor("#C4C4C4"));
                // E.g. with moveTags true, currentEventId 42 and event id "42", the text becomes
                // "Current Event: " followed by the date.
                harvestDate.setText(moveTags && currentEventId != 0 &&
                        h.getEventId().equals(String.valueOf(currentEventId)) ? "Current Event: " + h.getDate(): h.getDate());
                // Padding, typeface, color and visibility are set in both branches because a
                // reused view may still carry the other kind of row's styling.
                harvestDate.setPadding(10, 15, 10, 15);
                tagsProcessed.setVisibility(View.GONE);
                farmNodeSummary.setVisibility(View.GONE);
                comments.setVisibility(View.GONE);
                notes.setVisibility(View.GONE);
                options.setVisibility(View.GONE);
            }else {
                options.setVisibility(View.VISIBLE);
                harvestDate.setTypeface(Typeface.DEFAULT_BOLD);
                harvestDate.setTextColor(Color.BLACK);
                harvestDate.setText(moveTags && currentEventId != 0 &&
                        h.getEventId().equals(String.valueOf(currentEventId)) ? "Current Event: " + h.getDate(): h.getDate());
                harvestDate.setPadding(0, 0, 0, 0);
                tagsProcessed.setVisibility(View.VISIBLE);
                // E.g. 3 used and 7 ready tags give "3 of 10 tags processed".
                int totalTags = h.getReadyTags() + h.getUsedTags();
                tagsProcessed.setText(h.getUsedTags() + " of " + totalTags + " tags processed");
                if (!TextUtils.isEmpty(h.getFarmNodeSummary())) {
                    farmNodeSummary.setVisibility(View.VISIBLE);
                    // The summary, notes and comments are rendered as HTML markup, and each field
                    // is hidden when empty.
                    farmNodeSummary.setText(Html.fromHtml(h.getFarmNodeSummary()));
                } else {
                    farmNodeSummary.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(h.getNotes())) {
                    notes.setVisibility(View.VISIBLE);
                    notes.setText(Html.fromHtml(h.getNotes()));
                } else {
                    notes.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(h.getComments())) {
                    comments.setVisibility(View.VISIBLE);
                    comments.setText(Html.fromHtml(h.getComments()));
                } else {
                    comments.setVisibility(View.GONE);
                }
                options.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The popup is anchored to this row's options button and acts on the
                        // captured event h.
                        PopupMenu popup = new PopupMenu(context, options);
                        MenuInflater inflater = popup.getMenuInflater();
                        inflater.inflate(R.menu.harvest_event_select_menu, popup.getMenu());

                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                // Parsed on each menu click, so the event id must be a decimal
                                // integer string.
                                int harvestEventId = Integer.parseInt(h.getEventId());
                                switch (item.getItemId()) {
                                    case R.id.edit:
                                        Intent intent = new Intent(context, com.valsatia.fruittracker.harvest.HarvestEventWizard.class);
                                        intent.putExtra("com.valsatia.fruittracker.HARVEST", harvestEventId);
                                        intent.putExtra("com.valsatia.fruittracker.HARVEST_LABEL", h.getDate());
                                        context.startActivity(intent);
                                        break;
                                    case R.id.delete:
                                        // delete the event, then refresh the list
                                        Utils.deleteEvent(harvestEventId, context, (FruitTrackerApp)context.getApplicationContext(), new Runnable() {
                                            @Override
                                            public void run() {
                                                ((com.valsatia.fruittracker.FTListActivity) context).refresh(false);
                                            }
                                        });
                                        break;
                                    case R.id.input:
                                        // Opens the input list for this event, passing its id and
                                        // its date as the label.
                                        Intent intent3 = new Intent(context, com.valsatia.fruittracker.harvest.HarvestInputList.class);
                                        intent3.putExtra("com.valsatia.fruittracker.HARVEST", harvestEventId);
                                        intent3.putExtra("com.valsatia.fruittracker.HARVEST_LABEL", h.getDate());
                                        context.startActivity(intent3);
                                        break;
                                    case R.id.rfid_input:
                                        // Opens the RFID input list with the same id and label
                                        // extras.
                                        Intent intent4 = new Intent(context, com.valsatia.fruittracker.harvest.HarvestRFIDInputList.class);
                                        intent4.putExtra("com.valsatia.fruittracker.HARVEST", harvestEventId);
                                        intent4.putExtra("com.valsatia.fruittracker.HARVEST_LABEL", h.getDate());
                                        context.startActivity(intent4);
                                        break;
                                    default:
                                        break;
                                }
                                // Returns true for every item, including unmatched ones, so the
                                // click counts as handled.
                                return true;
                            }

                        });
                        popup.show();
                    }
                });
            }
        }
        return v;
    }
}
