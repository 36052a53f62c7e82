/*
 * Renders each row of the spray event list either as a grey placeholder prompt or as a bold date
 * with an HTML summary and an options button. The options button opens a popup menu whose items
 * launch EditSprayEvent to edit or copy the event, or delete it and then refresh the hosting
 * SprayEventList. Rows are recycled, so each view property that one branch of getView changes is
 * set again in the other branch.
 */
package com.valsatia.fruittracker.spray;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.PopupMenu;
import android.text.Html;
import android.view.LayoutInflater;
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

/**
 * The SprayEventArrayAdapter class is an array adapter that arranges spray event items in the spray event list.
 */
public class SprayEventArrayAdapter extends ArrayAdapter<SprayEventObject> {
    /**
     * The same list handed to the superclass, so reading it by position stays in step with the
     * adapter's items.
     */
    private List<SprayEventObject> objects;
    /**
     * Used for the popup, for starting the editor and for the delete callback, which casts it to
     * SprayEventList, so the adapter must be created by that activity.
     */
    private Context context;

    /**
     * Initializes a spray event array adapter with the provided context and objects list.
     * @param context the context the array adapter is in
     * @param objects a list of objects that will populate the UI
     */
    public SprayEventArrayAdapter(Context context, List<SprayEventObject> objects) {
        super(context, R.layout.spray_events_list_cell_layout, objects);
        this.objects = objects;
        this.context = context;
    }

    @Override
    @SuppressLint("InflateParams")
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        // Inflates a new cell only when no recycled view is offered; the null parent is why the
        // InflateParams lint warning is suppressed.
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.spray_events_list_cell_layout, null);
        }

        final SprayEventObject h = objects.get(position);

        if (h != null) {
            TextView date = (TextView) v.findViewById(R.id.SPEDate);
            TextView summary = (TextView) v.findViewById(R.id.SPESummary);
            final Button options = (Button) v.findViewById(R.id.options);

            // The placeholder is recognised by its exact text, the same string SprayEventList uses
            // for its placeholder item and its click check; changing one string without the others
            // would show the placeholder as a normal event.
            if (h.getDate().equals("Tap to create a new spray event...")) {
                date.setTypeface(Typeface.DEFAULT);
                date.setTextColor(Color.parseColor("#C4C4C4"));
                date.setPadding(10, 8, 10, 10);
                date.setText(h.getDate());
                // Hidden here and made visible again in the else branch, because this view may
                // later be recycled for a real event.
                options.setVisibility(View.GONE);
                summary.setVisibility(View.GONE);
            } else {
                // Resets the typeface, colour and padding that a recycled placeholder cell may
                // still carry.
                date.setTypeface(Typeface.DEFAULT_BOLD);
                date.setTextColor(Color.BLACK);
                date.setPadding(0, 0, 0, 0);
                date.setText(h.getDate());
                options.setVisibility(View.VISIBLE);
                // A new listener is set on every bind so the recycled button always acts on this
                // row's event h, captured as final.
                options.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //creating a popup menu
                        final PopupMenu popup = new PopupMenu(context, options);
                        //inflating menu from xml resource
                        popup.getMenuInflater().inflate(R.menu.spray_event_select_menu, popup.getMenu());
                        //adding click listener
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                switch (item.getItemId()) {
                                    case R.id.edit:
                                        // launch editor for event
                                        Intent intent = new Intent(context, EditSprayEvent.class);
                                        intent.putExtra("com.valsatia.fruittracker.SPRAY", h.getEventId());
                                        context.startActivity(intent);
                                        break;
                                    case R.id.delete:
                                        // delete spray event
                                        Utils.deleteEvent(Integer.parseInt(h.getEventId()), context, (FruitTrackerApp) context.getApplicationContext(), new Runnable() {
                                            @Override
                                            public void run() {
                                                //once spray event is deleted, refresh list
                                                ((SprayEventList) context).refresh(false);
                                            }
                                        });
                                        break;
                                    case R.id.copy:
                                        //launch editor in copy mode
                                        Intent copyIntent = new Intent(context, EditSprayEvent.class);
                                        copyIntent.putExtra("com.valsatia.fruittracker.SPRAY", h.getEventId());
                                        // The copy flag makes EditSprayEvent show Copy Spray and
                                        // insert a new event on save instead of updating this one.
                                        copyIntent.putExtra("com.valsatia.fruittracker.COPY_SPRAY", true);
                                        context.startActivity(copyIntent);
                                        break;
                                }
                                // Reports every menu click as handled, including ids not matched
                                // by the switch.
                                return true;
                            }
                        });
                        //displaying the popup
                        popup.show();
                    }
                });


                summary.setVisibility(View.VISIBLE);
                // An empty summary shows N/A; any other summary is rendered as HTML.
                summary.setText(h.getSummary().equals("") ? "N/A" : Html.fromHtml(h.getSummary()));
            }
        }

        return v;
    }
}
