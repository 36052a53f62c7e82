/*
 * Renders each field pack event as a list row, with a popup menu on the row for viewing the
 * event's pallets, editing the event or deleting it. getView recognises the placeholder row by its
 * date text and draws only that prompt. For any other row it fills the date, pallet summary, notes
 * and comments, and hides whichever of the last three is empty. The delete action casts the
 * context to FieldPackEventList so it can refresh that list when the deletion finishes, so the
 * adapter must be created with that activity as its context.
 */
package com.valsatia.fruittracker.fieldpack;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.PopupMenu;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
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

public class FieldPackEventArrayAdapter extends ArrayAdapter<FieldPackEventObject> {
    private final static String TAG = "FPEventArrayAdapter";
    /**
     * Reference to the same list handed to ArrayAdapter; getView reads rows from it by position.
     */
    private List<FieldPackEventObject> objects;
    /**
     * Used to build popup menus and intents and to start activities; the delete path also casts it
     * to FieldPackEventList.
     */
    private Context context;

    public FieldPackEventArrayAdapter(Context context, List<FieldPackEventObject> objects) {
        super(context, R.layout.field_pack_event_list_cell_layout, objects);
        this.context = context;
        this.objects = objects;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;

        // Row views are recycled, so a view is inflated only when none is handed back. Every
        // branch below resets each widget's look because a recycled view may still carry the state
        // of a different row type.
        if (v == null) {
            LayoutInflater vi;
            vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.field_pack_event_list_cell_layout, null);

        }

        final FieldPackEventObject fieldPackEvent = objects.get(position);

        // A null entry gets no data bound, and the view is returned exactly as it arrived.
        if (fieldPackEvent != null) {
            TextView date = (TextView) v.findViewById(R.id.date);
            TextView summary = (TextView) v.findViewById(R.id.summary);
            TextView comments = (TextView) v.findViewById(R.id.comments);
            TextView notes = (TextView) v.findViewById(R.id.notes);
            Button options = (Button) v.findViewById(R.id.options);


            //if this is the placeholder row for creating a new field pack event
            if (fieldPackEvent.getDate().equals("Tap to create a new field pack event...")) {
                date.setTypeface(Typeface.DEFAULT);
                date.setTextColor(Color.parseColor("#C4C4C4"));
                date.setText(fieldPackEvent.getDate());
                date.setPadding(15, 15, 15, 15);
                summary.setVisibility(View.GONE);
                comments.setVisibility(View.GONE);
                notes.setVisibility(View.GONE);
                options.setVisibility(View.GONE);
                return v;
            }


            //otherwise

            options.setVisibility(View.VISIBLE);
            // Undo the placeholder styling (grey, plain, 15-pixel padding) in case this view last
            // showed the placeholder row.
            date.setTypeface(Typeface.DEFAULT_BOLD);
            date.setTextColor(Color.parseColor("#000000"));

            date.setPadding(0, 10, 0, 10);


            date.setText(fieldPackEvent.getDate());

            // Summary, notes and comments are each shown only when non-empty, with
            // TextUtils.isEmpty treating null and "" alike, and are rendered from HTML markup.
            if (!TextUtils.isEmpty(fieldPackEvent.getPalletSummary())) {
                summary.setVisibility(View.VISIBLE);
                summary.setText(Html.fromHtml(fieldPackEvent.getPalletSummary()));
            } else {
                summary.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(fieldPackEvent.getNotes())) {
                notes.setVisibility(View.VISIBLE);
                notes.setText(Html.fromHtml(fieldPackEvent.getNotes()));
            } else {
                notes.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(fieldPackEvent.getComments())) {
                comments.setVisibility(View.VISIBLE);
                comments.setText(Html.fromHtml(fieldPackEvent.getComments()));
            } else {
                comments.setVisibility(View.GONE);
            }


            // A fresh listener is set on every bind, replacing the one left by whatever row this
            // view showed before, so the menu always acts on the event captured here.
            options.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    PopupMenu popup = new PopupMenu(context, options);
                    MenuInflater inflater = popup.getMenuInflater();
                    inflater.inflate(R.menu.field_pack_event_select_menu, popup.getMenu());
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // The id is read when a menu item is picked, not when the row is
                            // bound.
                            String fieldPackEventId = fieldPackEvent.getEventId();
                            Intent intent;
                            Log.d(TAG, "onMenuItemClick: " + fieldPackEventId);
                            switch (item.getItemId()) {
                                // Pallets and edit both pass the event id under the same
                                // FIELD_PACK extra key; only the target activity differs.
                                case R.id.pallets:
                                    intent = new Intent(context, FieldPackPalletList.class);
                                    intent.putExtra("com.valsatia.fruittracker.FIELD_PACK", fieldPackEventId);
                                    context.startActivity(intent);
                                    break;
                                case R.id.edit:
                                    intent = new Intent(context, FieldPackRecordEvent.class);
                                    intent.putExtra("com.valsatia.fruittracker.FIELD_PACK", fieldPackEventId);
                                    context.startActivity(intent);
                                    break;
                                case R.id.delete:
                                    // The id must parse as an int or Integer.parseInt throws
                                    // NumberFormatException. The Runnable refreshes the list
                                    // through a cast to FieldPackEventList, so any other context
                                    // type would throw ClassCastException there.
                                    Utils.deleteEvent(Integer.parseInt(fieldPackEventId), context, (FruitTrackerApp) context.getApplicationContext(), new Runnable() {
                                        @Override
                                        public void run()
                                        {
                                            ((FieldPackEventList)context).refresh(false);
                                        }
                                    });
                                    break;
                            }
                            // Returns true for every item, including ids the switch does not
                            // handle.
                            return true;
                        }
                    });

                    popup.show();//showing popup menu
                }
            });
        }

        return v;
    }
}
