/*
 * Lists shipping events fetched from the server and lets the user create, open, ship or cancel,
 * RFID-ship and delete them. Rows are built by the adapter from getAdapter, where the placeholder
 * row (recognized by its prompt text) is styled as a hint and real rows get a status subtitle and
 * an options popup. Tapping the placeholder goes through insertEvent, which posts a new event and
 * opens RecordShippingEvent with the returned id; tapping a real row opens the same screen for
 * that row's id. Status changes go through updateShipmentStatus, which routes through
 * showShippingWarningDialog when the server returns warnings. The hide-shipped filter lives in
 * autoCompletes, shared by getUrl and the options menu.
 */
package com.valsatia.fruittracker.shipping;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.PopupMenu;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.valsatia.fruittracker.AutoCompletePreferences;
import com.valsatia.fruittracker.FTList;
import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.net.AsyncInterface;
import com.valsatia.fruittracker.net.NetworkResultSuccess;
import com.valsatia.fruittracker.net.NetworkTask;
import com.valsatia.fruittracker.shipping.rfid.RFIDShippingScreen;
import com.valsatia.fruittracker.utils.AdapterViewInterface;
import com.valsatia.fruittracker.utils.FruitTrackerApp;
import com.valsatia.fruittracker.utils.GenericArrayAdapter;
import com.valsatia.fruittracker.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShipEventList extends FTList<ShipEventObject> {
    /**
     * Preference store holding the hide-shipped-events flag; getUrl, onCreateOptionsMenu and
     * onOptionsItemSelected all read it, so setup must have run before any of them.
     */
    private AutoCompletePreferences autoCompletes;

    @Override
    public void setup() {
        autoCompletes = new AutoCompletePreferences(getSharedPreferences("com.valsatia.fruittracker", MODE_PRIVATE));
    }

    @Override
    protected String getUrl() {
        // The flag is appended as the literal true or false, e.g. hideShippedEvents=true when the
        // filter is on, so toggling it in the menu and refreshing changes which events the server
        // returns.
        return "/croptracker/shipping/action/getShippingEvents?hideShippedEvents=" + autoCompletes.shouldFilterShippedEvents();
    }

    @Override
    protected boolean shouldShowNoResultsScreen() {
        return false;
    }

    @Override
    protected String getNoResultsMsg() {
        return null;
    }

    @Override
    protected AdapterView.OnItemClickListener onListItemClick() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //Get the clicked item
                ShipEventObject clickedItem = (ShipEventObject) getAdapter().getItem(position);
                if(clickedItem != null) {
                    // A freshly built placeholder compares equal because ShipEventObject.equals
                    // checks only eventId and date, which match the placeholder's null id and
                    // prompt text; a real event with an id never matches.
                    if(clickedItem.equals(getPlaceholderItem())) {
                        insertEvent();
                    } else {
                        // Real rows open the recording screen, passing the event id under the same
                        // extra key that insertEvent uses for new events.
                        String shippingEventId = clickedItem.getEventId();
                        Intent intent = new Intent(getContext(), RecordShippingEvent.class);
                        intent.putExtra("com.valsatia.fruittracker.SHIPPING", shippingEventId);
                        startActivity(intent);
                    }
                }
            }
        };
    }

    @Override
    protected AdapterView.OnItemLongClickListener onLongItemClick() {
        return null;
    }

    @Override
    protected String getNoResultsInstructions() {
        return null;
    }

    @Override
    protected GenericArrayAdapter getAdapter() {
        return new GenericArrayAdapter(getContext(),
                R.layout.shipping_event_list_cell_layout, getItemList(), new AdapterViewInterface() {
            @Override
            public View getView(View v, Object object) {
                final ShipEventObject event = (ShipEventObject) object;
                TextView title = (TextView) v.findViewById(R.id.SEShippingDate);
                final TextView dividerBullet = (TextView) v.findViewById(R.id.dividerBullet);
                final TextView shippingID = (TextView) v.findViewById(R.id.shippingID);
                TextView shippingSummary = (TextView) v.findViewById(R.id.SESummary);
                final ImageButton options = (ImageButton) v.findViewById(R.id.options);

                // The placeholder is recognized here by its date text alone, so this string must
                // stay identical to the one in getPlaceholderItem.
                if(event.getDate().equals("Tap to create a new shipping event...")) {
                    // Both branches set typeface, colour, padding and every visibility, so a row
                    // view that last showed the other kind of item is fully restyled.
                    title.setTypeface(Typeface.DEFAULT);
                    title.setTextColor(Color.parseColor("#C4C4C4"));
                    title.setPadding(10, 8, 10, 10);
                    shippingSummary.setVisibility(View.GONE);
                    options.setVisibility(View.GONE);
                    dividerBullet.setVisibility(View.GONE);
                    shippingID.setVisibility(View.GONE);
                } else {
                    title.setTypeface(Typeface.DEFAULT_BOLD);
                    title.setTextColor(Color.parseColor("#000000"));
                    shippingSummary.setVisibility(View.VISIBLE);
                    title.setPadding(0, 0, 0, 0);
                    options.setVisibility(View.VISIBLE);
                    dividerBullet.setVisibility(View.VISIBLE);
                    shippingID.setVisibility(View.VISIBLE);
                    shippingID.setText(event.getRefNumber());
                    // The subtitle is HTML: the status line, then a line break and the server's
                    // pallet summary when it has one, e.g. "Status: Shipped<br>..." rendered
                    // through Html.fromHtml.
                    String subtitleText = "Status: " + (event.isEventShipped() ? "Shipped" : "Waiting to be shipped");
                    if (!TextUtils.isEmpty(event.getPalletSummaryHtml())) {
                        subtitleText += "<br>" + event.getPalletSummaryHtml();
                    }
                    shippingSummary.setText(Html.fromHtml(subtitleText));

                    options.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PopupMenu popup = new PopupMenu(getContext(), options);
                            // The menu's second entry (index 1) is relabelled next, so the
                            // ship/cancel item must stay at that position in
                            // shipping_event_select_menu.
                            popup.getMenuInflater().inflate(R.menu.shipping_event_select_menu, popup.getMenu());
                            //Set the title of the ship item to say cancel if it is already shipped
                            popup.getMenu().getItem(1).setTitle(event.isEventShipped() ? "Cancel Shipment" : "Ship Load");
                            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(MenuItem item) {
                                    switch (item.getItemId()) {
                                        case R.id.shipUnship:
                                            // Always starts without ignoring warnings; the warning
                                            // dialog reissues the call with true if the user
                                            // confirms.
                                            updateShipmentStatus(event, false);
                                            break;
                                        case R.id.rfidShip:
                                            startActivity(new Intent(c, RFIDShippingScreen.class)
                                                    .putExtra("com.valsatia.fruittracker.SHIPPING", event.getEventId()));
                                            break;
                                        case R.id.delete:
                                            // The event id is parsed to an int here, so a
                                            // non-numeric id throws NumberFormatException before
                                            // the delete is sent. After deletion the callback
                                            // casts the context back to this activity to reload
                                            // the list.
                                            Utils.deleteEvent(Integer.parseInt(event.getEventId()), getContext(),
                                                    (FruitTrackerApp) getContext().getApplicationContext(), new Runnable() {
                                                @Override
                                                public void run() {
                                                    ((ShipEventList) getContext()).refresh(false);
                                                }
                                            });
                                            break;
                                    }
                                    // Every item, including ids not in the switch, is reported as
                                    // handled.
                                    return true;
                                }
                            });
                            popup.show();
                        }
                    });
                }

                // The title is set after both branches: the prompt text for the placeholder, the
                // event date otherwise.
                title.setText(event.getDate());
                return v;
            }
        });
    }

    /**
     * Shows a progress dialog, posts an empty event, and opens the new event on success; on
     * failure an error dialog shows the message captured while parsing.
     */
    private void insertEvent() {
        //Show loading dialog and insert shipping event
        showProgressDialog("Inserting shipping event", "Please wait...");
        NetworkTask insertShippingEvent = new NetworkTask(getContext(), "/croptracker/shipping/action/insertShippingEvent", new AsyncInterface() {

            // Carries the id parsed in parseResults over to loadIntoUI, which needs it to open the
            // new event.
            String shippingEventId;

            @Override
            public NetworkResultSuccess parseResults(String resultString) {
                //Make a new network result
                NetworkResultSuccess resultSuccess = new NetworkResultSuccess();

                try {
                    // getString throws when event_id is missing, and the constructor throws when
                    // the body is not JSON; both land in the catch, which reports the error and
                    // marks the result failed with the exception message.
                    JSONObject resultJson = new JSONObject(resultString);
                    //Got shipping event
                    shippingEventId = resultJson.getString("event_id");
                } catch (Exception e) {
                    getApp().sendErrorMessage(getContext(), e);
                    e.printStackTrace();

                    resultSuccess.setErrorMsg(e.getMessage());
                    resultSuccess.setSuccess(false);
                }

                return resultSuccess;

            }

            @Override
            public void loadIntoUI(NetworkResultSuccess resultSuccess) {
                //Dismiss progress dialog
                dismissProgressDialog();
                if (resultSuccess.isSuccess()) {
                    //Open the newly created shipping event
                    Intent intent = new Intent(getContext(), RecordShippingEvent.class);
                    intent.putExtra("com.valsatia.fruittracker.SHIPPING", shippingEventId);
                    startActivity(intent);
                } else {
                    Utils.showErrorMessage(c, "Unable to insert shipping event", resultSuccess.getErrorMsg(), false);
                }
            }
        });
        HashMap<String, String> eventData = new HashMap<>();
        // The new event is created with no data: aEventData is the JSON text {}.
        eventData.put("aEventData", new JSONObject().toString());
        // Parameters are set before execute so they go out with the request.
        insertShippingEvent.setNameValuePairs(eventData);
        insertShippingEvent.execute((Void) null);
    }

    /**
     * Picks cancelShippingEvent for a shipped event and shipShippingEvent otherwise, e.g. an
     * unshipped event 42 with no override gives
     * .../shipShippingEvent?event_id=42&ignoreWarnings=false.
     */
    private void updateShipmentStatus(final ShipEventObject event, boolean ignoreWarnings) {
        showProgressDialog("Updating shipment...", "Please wait...");
        String url = "/croptracker/shipping/action/" + (event.isEventShipped() ? "cancelShippingEvent" : "shipShippingEvent") +
                "?event_id=" + event.getEventId() + "&ignoreWarnings=" + ignoreWarnings;
        NetworkTask updateShipmentStatus = new NetworkTask(getContext(), url, new AsyncInterface() {

            @Override
            public NetworkResultSuccess parseResults(String resultString) {
                //Make a new network result
                NetworkResultSuccess resultSuccess = new NetworkResultSuccess();

                try {
                    JSONObject resultJson = new JSONObject(resultString);
                    // A warnings key marks the result failed with message "warnings" and shows the
                    // dialog, so loadIntoUI skips the refresh; the list reloads only after a reply
                    // with no warnings that parses cleanly.
                    if(resultJson.has("warnings")) {
                        resultSuccess.setSuccess(false);
                        resultSuccess.setErrorMsg("warnings");

                        showShippingWarningDialog(event, resultJson.getJSONArray("warnings"));
                    }

                } catch (Exception e) {
                    getApp().sendErrorMessage(getContext(), e);
                    e.printStackTrace();

                    resultSuccess.setErrorMsg(e.getMessage());
                    resultSuccess.setSuccess(false);
                }

                return resultSuccess;

            }

            @Override
            public void loadIntoUI(NetworkResultSuccess resultSuccess) {
                //Dismiss progress dialog
                dismissProgressDialog();
                // Failures end here with only the progress dialog dismissed; no error message is
                // shown on this path.
                if (resultSuccess.isSuccess()) {
                    refresh(false);
                }
            }

        });

        updateShipmentStatus.execute((Void) null);
    }

    /**
     * Joins the warnings one per line, each prefixed with a bullet by Utils.jsonToArrayList, and
     * offers "Ship Anyway", which repeats the same ship or cancel call with ignoreWarnings set to
     * true.
     */
    private void showShippingWarningDialog(final ShipEventObject event, JSONArray warningsJson) {
        //Get the warnings as a string
        ArrayList<String> warnings = Utils.jsonToArrayList(warningsJson, "\u2022 ");

        Utils.showSimpleDialog(c, "Ship Warning(s)", TextUtils.join("\n", warnings), "Ship Anyway", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //Ship anyway when clicked
                updateShipmentStatus(event, true);
            }
        });
    }

    @Override
    protected Class<ShipEventObject> getItemType() {
        return ShipEventObject.class;
    }

    @Override
    protected String getLoadingMsg() {
        return "Fetching shipping events...";
    }

    @Override
    protected boolean hasLoadMore() {
        return true;
    }

    @Override
    protected ShipEventObject getPlaceholderItem() {
        // Null id plus the prompt text; getView and onItemClick both depend on these exact values
        // to tell this row from real events.
        return new ShipEventObject(null, "Tap to create a new shipping event...");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.ship_list_menu, menu);
        // Index 1 of ship_list_menu is expected to be the filter toggle; its check mark starts
        // from the stored preference.
        menu.getItem(1).setChecked(autoCompletes.shouldFilterShippedEvents());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.ship_refresh:
                refresh(false);
                break;
            case R.id.toggle_filter_shipped:
                // Stores the opposite of the current check state, then flips the check to match,
                // so preference and menu stay in step; e.g. an unchecked item becomes checked and
                // the refresh that follows requests hideShippedEvents=true.
                autoCompletes.setFilterShippedEvents(!item.isChecked());
                item.setChecked(!item.isChecked());
                refresh(false);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        // Handled items return true; any other item goes to the superclass.
        return true;
    }
}
