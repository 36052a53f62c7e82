/*
 * Renders production practice events in a list. A row whose date text equals the "Tap to add…"
 * prompt is drawn as a grey hint with no options button and no summary. Every other row shows a
 * bold date, a summary, and an options popup for edit and delete. Edit opens ProdPracEventEdit
 * with the event id; delete calls Utils.deleteEvent and then refreshes the hosting screen, which
 * therefore has to be a ProdPracEventList. Rows are recycled through convertView, so both branches
 * reset typeface, colour, padding and visibility.
 */
package com.valsatia.fruittracker.productionpractice;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.PopupMenu;
import android.text.Html;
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

public class ProdPracEventArrayAdapter extends ArrayAdapter<ProdPracEventObject> {
    private Context context;
    /**
     * The same list handed to the superclass; rows are read from it by position in getView.
     */
    private List<ProdPracEventObject> objects;

    public ProdPracEventArrayAdapter(Context context, int textViewResourceId, List<ProdPracEventObject> objects) {
        super(context, textViewResourceId, objects);

        this.context = context;
        this.objects = objects;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        // A layout is inflated only when there is no recycled row to reuse.
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.prodprac_events_list_cell_layout, null);
        }

        final ProdPracEventObject h = objects.get(position);
        if (h != null) {
            TextView date = (TextView) v.findViewById(R.id.PPEDate);
            TextView summary = (TextView) v.findViewById(R.id.PPESummary);
            final Button options = (Button) v.findViewById(R.id.options);

            // The placeholder row is recognised only by this exact date text, so any change to
            // that text has to be made in both places.
            if(h.getDate().equals("Tap to add a production practice event...")){
                date.setTypeface(Typeface.DEFAULT);
                date.setTextColor(Color.parseColor("#C4C4C4"));
                date.setPadding(10, 8, 10, 10);
                date.setText(h.getDate());
                options.setVisibility(View.GONE);
                summary.setVisibility(View.GONE);
            }else{
                date.setTypeface(Typeface.DEFAULT_BOLD);
                date.setTextColor(Color.BLACK);
                date.setPadding(0, 0, 0, 0);
                date.setText(h.getDate());
                options.setVisibility(View.VISIBLE);
                // The listener is set again on every bind so the popup acts on the event now
                // shown, not on the one the recycled row last held.
                options.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PopupMenu popup = new PopupMenu(context, options);
                        MenuInflater inflater = popup.getMenuInflater();
                        inflater.inflate(R.menu.production_practice_event_select_menu, popup.getMenu());

                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener(){

                            public boolean onMenuItemClick(MenuItem item) {
                                switch (item.getItemId()) {
                                    case R.id.edit:
                                        Intent intent = new Intent(context, ProdPracEventEdit.class);
                                        intent.putExtra("EXTRA_PROD_PRAC_EVENT_ID", h.getEventId());
                                        context.startActivity(intent);
                                        break;
                                    case R.id.delete:
                                        // The event id must parse as an integer, otherwise
                                        // parseInt throws NumberFormatException before the delete
                                        // starts. The refresh casts the context to
                                        // ProdPracEventList.
                                        Utils.deleteEvent(Integer.parseInt(h.getEventId()), context, (FruitTrackerApp) context.getApplicationContext(), new Runnable() {
                                            @Override
                                            public void run() {
                                                ((ProdPracEventList) context).refresh(false);
                                            }
                                        });
                                        break;
                                    default: break;
                                }
                                // Every menu click counts as handled, including ids not listed
                                // above.
                                return true;
                            }
                        });
                        popup.show();
                    }
                });
                summary.setVisibility(View.VISIBLE);
                // An empty summary shows "N/A"; any other summary is parsed as HTML.
                summary.setText(h.getSummary().equals("") ? "N/A" : Html.fromHtml(h.getSummary()));
            }
        }
        return v;
    }
}
