/*
 * Shows a running list of tag scans reported by a TagBroadcastProcessor, newest first, and lets
 * the user clear the list or tune the processor's timing. onCreate builds the list and creates the
 * processor. It then starts a download of RFID tag EPCs, sorted into this device's and other
 * carts' lists, which are handed to the processor only if the request succeeds. The processor's
 * callbacks edit the shared tags list in place, then refresh the adapter through one helper that
 * keeps the scroll position and switches between the list and the instructions view. The processor
 * is started in onStart and stopped in onStop, so it only reports while the screen is visible.
 */
package com.valsatia.fruittracker.warehouse;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.net.AsyncInterface;
import com.valsatia.fruittracker.net.NetworkResultSuccess;
import com.valsatia.fruittracker.net.NetworkTask;
import com.valsatia.fruittracker.utils.FTActivity;
import com.valsatia.fruittracker.utils.Utils;
import com.valsatia.fruittracker.warehouse.tagbotlistener.Bot;
import com.valsatia.fruittracker.warehouse.tagbotlistener.ScannedTag;
import com.valsatia.fruittracker.warehouse.tagbotlistener.Tag;
import com.valsatia.fruittracker.warehouse.tagbotlistener.TagBeepCallback;
import com.valsatia.fruittracker.warehouse.tagbotlistener.TagBroadcastProcessor;
import com.valsatia.fruittracker.warehouse.tagbotlistener.TagCard;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardArrayAdapter;
import it.gmariotti.cardslib.library.view.CardListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class CartScreen extends FTActivity {

    private TagBroadcastProcessor listener;
    private static final String TAG = "CartScreen";
    /**
     * Backing list for the adapter, with the newest scan at index 0. The callbacks and the Clear
     * menu item change it directly and must then call updateAdapterWhilePreservingScrollPosition
     * for the list view to see the change.
     */
    private List<Card> tags;
    private CardArrayAdapter adapter;
    /**
     * Cap on kept scans: onTagBeeped trims from the end after each insert, so the list never holds
     * more than this many cards.
     */
    private int maxRecentScans = 20;
    private CardListView tagList;
    private RelativeLayout instructions;
    /**
     * Filled by downloadMyEPCs and passed to the listener only if the whole reply parsed; until
     * then the listener has been given neither list.
     */
    private ArrayList<String> myEPCs, otherCartEPCs;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cart_screen_2);

        tags = new ArrayList<>();
        tagList = (CardListView) findViewById(R.id.tagList);
        instructions = (RelativeLayout) findViewById(R.id.instructions);
        myEPCs = new ArrayList<>();
        otherCartEPCs = new ArrayList<>();

        // The listener must exist before downloadMyEPCs, whose success handler calls its setters,
        // and before onStart starts it.
        initListener();
        downloadMyEPCs();
        adapter = new CardArrayAdapter(c, tags);
        tagList.setAdapter(adapter);
    }


    private void downloadMyEPCs() {
        // The same stored value identifies this device both in the request parameter and when
        // sorting the reply's rows between the two lists.
        String deviceId = getSharedPreferences("com.valsatia.fruittracker", Context.MODE_PRIVATE).getString("GCM_TOKEN", "");
        showProgressDialog("Loading...", "Please wait...");
        NetworkTask getDeviceRFIDTags = new NetworkTask(c, "/croptracker/croptracker/action/getDeviceRFIDTags", new AsyncInterface() {


            @Override
            public NetworkResultSuccess parseResults(String resultString) {
                NetworkResultSuccess resultSuccess = new NetworkResultSuccess();
                // If a row fails to parse, rows read before it stay in the lists, but the failure
                // flag keeps loadIntoUI from passing them to the listener.
                try {
                    JSONArray deviceRFIDTags = new JSONArray(resultString);
                    for (int i = 0; i < deviceRFIDTags.length(); i++) {
                        // The reply holds every device's tags: this device's, and other carts'.
                        (deviceId.equals(Utils.getJsonSafe(deviceRFIDTags.getJSONObject(i), "device_id")) ? myEPCs : otherCartEPCs)
                                .add(Utils.formatEPC(deviceRFIDTags.getJSONObject(i).getString("epc")));
                    }
                } catch (Exception e) {
                    app.sendErrorMessage(c, e);
                    e.printStackTrace();
                    resultSuccess.setErrorMsg(e.getMessage());
                    resultSuccess.setSuccess(false);
                }
                return resultSuccess;
            }

            @Override
            public void loadIntoUI(NetworkResultSuccess resultSuccess) {
                dismissProgressDialog();
                if (resultSuccess.isSuccess()) {
                    listener.setMyEPCs(myEPCs);
                    listener.setOtherCartEPCs(otherCartEPCs);
                } else {
                    Utils.showErrorMessage(c, "Error downloading device EPCs", resultSuccess.getErrorMsg(), true);
                }
            }
        });

        getDeviceRFIDTags.addParam("device_id", deviceId);
        getDeviceRFIDTags.execute((Void) null);
    }

    private void initListener() {
        listener = new TagBroadcastProcessor(c, new TagBeepCallback() {
            @Override
            public void onTagBeeped(Tag tag, Bot fromBot, long when) {
                // Newest first: with 20 cards, a 21st beep is inserted at index 0, then the loop
                // removes the card now at index 20, leaving 20.
                tags.add(0, new TagCard(c, new ScannedTag(tag, fromBot, when)));
                while (tags.size() > maxRecentScans) {
                    tags.remove(tags.size() - 1);
                }
                updateAdapterWhilePreservingScrollPosition();
            }


            @Override
            public void onTagResponseUpdate(Tag newTag) {
                // Only the first card equal to the new tag whose response is empty or different
                // gets the new response; once updated is set, later matches are skipped. Every
                // card is cast to TagCard, so the list must hold only TagCards.
                boolean updated = false;
                for (Card card : tags) {
                    ScannedTag oldTag = ((TagCard) card).getTag();
                    if (oldTag.equals(newTag)) {
                        if ((TextUtils.isEmpty(oldTag.getResponse()) || !oldTag.getResponse().equals(newTag.getResponse())) && !updated) {
                            updated = true;
                            oldTag.setResponse(newTag.getResponse());
                            Log.d(TAG, "updating oldTag " + oldTag.getEpc() + " with new response " + newTag.getResponse());
                        }
                    }
                }
                updateAdapterWhilePreservingScrollPosition();
            }
        });
    }

    private void updateAdapterWhilePreservingScrollPosition() {
        // Records the first visible adapter position and the pixel offset of its view, so
        // setSelectionFromTop can restore them after the data change instead of the list jumping
        // to the top. With no child views, the offset falls back to 0.
        int index = tagList.getFirstVisiblePosition();
        View v = tagList.getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();

        adapter.notifyDataSetChanged();
        tagList.setSelectionFromTop(index, top);

        if (tags.isEmpty()) {
            tagList.setVisibility(View.GONE);
            instructions.setVisibility(View.VISIBLE);
        } else {
            tagList.setVisibility(View.VISIBLE);
            instructions.setVisibility(View.GONE);
        }
    }

    private void showPrefsDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(c);
        final View layout = LayoutInflater.from(c).inflate(R.layout.tagbot_timing_preferences_dialog, null);
        final EditText beepDrain = (EditText) layout.findViewById(R.id.beep_drain);
        final EditText pairThreshold = (EditText) layout.findViewById(R.id.pair_threshold);
        beepDrain.setText(String.valueOf(listener.getBeepListDrainSeconds()));
        pairThreshold.setText(String.valueOf(listener.getTabletPalletPairThresholdSeconds()));
        builder.setView(layout);
        builder.setTitle("Timing Preferences");
        // The positive button gets no listener here; instead a View.OnClickListener is attached
        // after show(), replacing the dialog's automatic dismiss so it stays open while input is
        // invalid. getButton returns the button only once the dialog is shown.
        builder.setPositiveButton("Save", null);
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        final AlertDialog dialog = builder.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean errors = false;
                // Each field is parsed and applied separately. For example, if the threshold is
                // valid but the drain is not, the threshold is already saved on the listener while
                // the dialog stays open with an error on the drain field.
                try {
                    int newPairThreshold = Integer.parseInt(pairThreshold.getText().toString());
                    listener.setTabletPalletPairThresholdSeconds(newPairThreshold);
                } catch (Exception e) {
                    pairThreshold.setError("Invalid number");
                    errors = true;
                }
                try {
                    int newBeepDrain = Integer.parseInt(beepDrain.getText().toString());
                    listener.setBeepListDrainSeconds(newBeepDrain);
                } catch (Exception e) {
                    beepDrain.setError("Invalid number");
                    errors = true;
                }

                if (!errors) {
                    dialog.dismiss();
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Pairs with stopListener in onStop; the listener was created in onCreate, which runs
        // before onStart.
        listener.startListener();
    }

    @Override
    protected void onStop() {
        super.onStop();
        listener.stopListener();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.tagbot_notifications_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.clear:
                tags.clear();
                updateAdapterWhilePreservingScrollPosition();
                break;
            case R.id.settings:
                showPrefsDialog();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }


}
