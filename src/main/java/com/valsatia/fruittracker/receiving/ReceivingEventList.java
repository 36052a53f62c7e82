/*
 * Shows the server's receiving events as a list of raw JSON objects, each row giving the date, the
 * event id and an HTML summary. The overridden methods hand the base list class its endpoint path,
 * loading message, item type and row adapter. Tapping a row opens UnloadPallets for that event.
 * Each row's options button opens a popup that either starts RFID receiving for the event or
 * deletes it and then reloads the list. The toolbar refresh item triggers the same reload.
 */
package com.valsatia.fruittracker.receiving;

import android.content.Intent;
import android.support.v7.widget.PopupMenu;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.valsatia.fruittracker.FTList;
import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.receiving.rfid.RFIDReceivingScreen;
import com.valsatia.fruittracker.utils.AdapterViewInterface;
import com.valsatia.fruittracker.utils.FruitTrackerApp;
import com.valsatia.fruittracker.utils.GenericArrayAdapter;
import com.valsatia.fruittracker.utils.Utils;

import org.json.JSONObject;

public class ReceivingEventList extends FTList<JSONObject> {

    @Override
    protected String getUrl() {
        return "/croptracker/receiving/action/getReceivingEvents";
    }

    @Override
    protected String getLoadingMsg() {
        return "Fetching receiving events...";
    }

    /**
     * Items stay as the server's JSON without conversion, so the row views and click handlers read
     * fields by key ("event_id", "date", "summary").
     */
    @Override
    public JSONObject parseItemFromJSON(JSONObject json) {
        return json;
    }

    @Override
    protected boolean hasLoadMore() {
        return true;
    }

    @Override
    protected boolean shouldShowNoResultsScreen() {
        return false;
    }

    /**
     * Returns null, and so does getNoResultsInstructions; shouldShowNoResultsScreen returns false
     * for this list.
     */
    @Override
    protected String getNoResultsMsg() {
        return null;
    }

    @Override
    protected String getNoResultsInstructions() {
        return null;
    }

    @Override
    protected AdapterView.OnItemClickListener onListItemClick() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes getItemList directly, and the null check skips any null
                // entry instead of launching a screen with no event.
                JSONObject event = getItemList().get(position);
                if (event != null) {
                    Intent intent = new Intent(c, UnloadPallets.class);
                    // The event id goes in as a string under the same extra key the RFID menu
                    // action uses.
                    intent.putExtra("com.valsatia.fruittracker.RECEIVING", Utils.getJsonSafe(event, "event_id"));
                    startActivity(intent);
                }
            }
        };
    }

    @Override
    protected AdapterView.OnItemLongClickListener onLongItemClick() {
        // Null means rows have no long-press action; the per-row options button serves that role.
        return null;
    }

    @Override
    protected Class<JSONObject> getItemType() {
        return JSONObject.class;
    }

    @Override
    protected GenericArrayAdapter getAdapter() {

        return new GenericArrayAdapter(c, R.layout.receiving_event_list_cell_layout, getItemList(), new AdapterViewInterface() {
            @Override
            public View getView(View v, Object object) {
                final JSONObject event = (JSONObject) object;
                TextView title = (TextView) v.findViewById(R.id.title);
                TextView eventID = (TextView) v.findViewById(R.id.event_id);
                TextView subtitle = (TextView) v.findViewById(R.id.subtitle);
                // Final so the click listener can anchor the popup to this button.
                final ImageButton options = (ImageButton) v.findViewById(R.id.options);
                title.setText(Utils.getJsonSafe(event, "date"));
                // A missing event id shows "N/A", while date and summary use the two-argument
                // default.
                eventID.setText(Utils.getJsonSafe(event, "event_id", "N/A"));
                subtitle.setText(Html.fromHtml(Utils.getJsonSafe(event, "summary")));
                // The summary is rendered from HTML first, so the subtitle hides when the rendered
                // text is empty, for example when the summary is missing or holds only markup.
                subtitle.setVisibility(TextUtils.isEmpty(subtitle.getText().toString()) ? View.GONE : View.VISIBLE);
                // The listener is set again on every getView call, so a recycled row's button
                // always refers to the event now bound to it.
                options.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PopupMenu popup = new PopupMenu(getContext(), options);
                        MenuInflater inflater = popup.getMenuInflater();
                        inflater.inflate(R.menu.receiving_event_select_menu, popup.getMenu());
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            public boolean onMenuItemClick(MenuItem item) {
                                switch (item.getItemId()) {
                                    case R.id.rfidReceive:
                                        startActivity(new Intent(c, RFIDReceivingScreen.class).putExtra("com.valsatia.fruittracker.RECEIVING", Utils.getJsonSafe(event, "event_id")));
                                        break;
                                    case R.id.delete:
                                        // Integer.parseInt throws NumberFormatException if
                                        // event_id is not a numeric string. The Runnable runs
                                        // after the delete call finishes.
                                        Utils.deleteEvent(Integer.parseInt(Utils.getJsonSafe(event, "event_id")), getContext(), (FruitTrackerApp) getContext().getApplicationContext(), new Runnable() {
                                            @Override
                                            public void run() {
                                                ((ReceivingEventList) getContext()).refresh(false);
                                            }
                                        });
                                        break;
                                }
                                // Returns true for every menu id, so any click counts as handled,
                                // even one matching neither case.
                                return true;
                            }
                        });

                        popup.show();
                    }
                });

                return v;
            }
        });
    }

    /**
     * Adds the shared refresh menu to the toolbar; returning true makes it visible.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.standard_refresh_menu, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.refresh:
                // Same reload as the post-delete callback.
                refresh(false);
                break;
            default:
                // Other items, such as home, go to the base class; handled ones fall through to
                // return true.
                return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
