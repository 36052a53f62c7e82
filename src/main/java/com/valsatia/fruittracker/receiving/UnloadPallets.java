/*
 * Android screen for unloading pallets at a receiving event. On create it fetches the event from
 * the server, builds the list of pallets already unloaded, and then wires the camera scanner, the
 * pallet list and a transaction spinner. Each scan or pallet-selector pick adds a placeholder row
 * and posts it to the server. Each response then replaces the confirmed rows, the transaction
 * totals and the set of pallets still on the truck. The activity fields event,
 * loadedPalletsByScanCode and the adapter's original list are shared state, and every handler
 * reads the current spinner selection as the transaction id. initForm and refreshAdapters depend
 * on the adapter and event, so they only run after loadEvent succeeds.
 */
package com.valsatia.fruittracker.receiving;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.growercommunication.Transactions.TransactionDetails;
import com.valsatia.fruittracker.net.AsyncInterface;
import com.valsatia.fruittracker.net.NetworkResultSuccess;
import com.valsatia.fruittracker.net.NetworkTask;
import com.valsatia.fruittracker.shipping.FilterListener;
import com.valsatia.fruittracker.shipping.PalletSelector;
import com.valsatia.fruittracker.transactions.TransactionAdapter;
import com.valsatia.fruittracker.utils.FTActivity;
import com.valsatia.fruittracker.utils.FTCompoundBarcodeView;
import com.valsatia.fruittracker.utils.Utils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UnloadPallets extends FTActivity {

    private static final String TAG = "UnloadPallets";

    /**
     * Read once from the launching intent and used only for the initial load; later requests take
     * event_id from the loaded event JSON instead.
     */
    private String eventId;

    /**
     * Event JSON from the server; it stays null until loadEvent parses successfully.
     */
    private JSONObject event;

    /**
     * Pallets still on the truck, keyed by scan code; scans are looked up here, and each unload or
     * load response replaces it.
     */
    private JSONObject loadedPalletsByScanCode;

    private SwipeMenuListView palletList;

    private SwipeRefreshLayout swipeRefresh;

    /**
     * Created inside loadEvent's parse step; holds both the full pallet list that gets mutated
     * here and the filtered list that is displayed.
     */
    private ReceivingPalletAdapter palletListAdapter;

    private FTCompoundBarcodeView barcodeView;

    private TextView listTitle;

    private TransactionDetails transactionDetails;

    private TransactionAdapter eventTransactionAdapter;

    /**
     * Spinner entries; index 0 is always the placeholder transaction, followed by the event's real
     * transactions.
     */
    private ArrayList<JSONObject> aEventTransactions;

    private Spinner eventTransactionsSpinner;

    /**
     * First bound to the activity layout's view, then rebound in initForm to the copy inside the
     * list header.
     */
    private LinearLayout transactionLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.receiving_unload_pallets);
        aEventTransactions = new ArrayList<>();
        // The placeholder goes in before any server data so it is the spinner's first and default
        // entry.
        JSONObject placeholder = TransactionAdapter.getPlaceholderTransaction();
        aEventTransactions.add(0, placeholder);
        transactionLayout = (LinearLayout) findViewById(R.id.transactionLayout);
        barcodeView = (FTCompoundBarcodeView) findViewById(R.id.barcode_scanner);
        palletList = (SwipeMenuListView) findViewById(R.id.palletList);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);
        eventId = getIntent().getStringExtra("com.valsatia.fruittracker.RECEIVING");
        // Every other setup waits for this request; initForm runs only if it succeeds.
        loadEvent();
    }

    private void loadEvent() {
        showProgressDialog("Loading receiving event...", "Please wait...");
        NetworkTask getReceivingEvent = new NetworkTask(c, "/croptracker/receiving/action/getReceivingEvent?event_id=" + eventId, new AsyncInterface() {
            @Override
            public NetworkResultSuccess parseResults(String resultString) {
                NetworkResultSuccess resultSuccess = new NetworkResultSuccess();
                try {
                    JSONObject resultObj = new JSONObject(resultString);
                    event = resultObj.getJSONObject("event");
                    // getJSONObject throws when the key is missing, which marks the whole load as
                    // failed.
                    loadedPalletsByScanCode = event.getJSONObject("loaded_pallets");
                    // Transactions are optional. Each one is appended after the placeholder, in
                    // the key order that JSONObject iteration gives.
                    if (event.has("event_transactions_detailed")) {
                        JSONObject jsonEventTransactions = event.getJSONObject("event_transactions_detailed");
                        Iterator<String> keys = jsonEventTransactions.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            JSONObject transaction = jsonEventTransactions.getJSONObject(key);
                            aEventTransactions.add(transaction);
                        }
                    }
                    ArrayList<JSONObject> unloadedPallets = new ArrayList<>();
                    JSONArray eventPallets = event.getJSONArray("unloaded_pallets");
                    for (int i = 0; i < eventPallets.length(); i++) {
                        unloadedPallets.add(eventPallets.getJSONObject(i));
                    }
                    // Each filter pass calls back so the header count reflects the new filtered
                    // size.
                    palletListAdapter = new ReceivingPalletAdapter(c, unloadedPallets, new FilterListener() {
                        @Override
                        public void onListFiltered() {
                            updateTitle();
                        }
                    });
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
                    // initForm must come first because refreshAdapters reads the spinner and the
                    // transaction details view that initForm creates.
                    initForm();
                    refreshAdapters();
                } else {
                    Utils.showErrorMessage(c, "Error loading receiving event", resultSuccess.getErrorMsg(), true);
                }
            }
        });
        getReceivingEvent.execute((Void) null);
    }

    private void initForm() {
        String receivingLocationName = Utils.getJsonSafe(event, "receiving_location_name");
        // For example, a location named "Dock 3" gives the title "Unload Pallets  |  Dock 3"; an
        // empty name gives just "Unload Pallets".
        setTitle("Unload Pallets" + (TextUtils.isEmpty(receivingLocationName) ? "" : "  |  " + receivingLocationName));
        barcodeView.setStatusText(getString(R.string.camera_instructions));
        // decodeSingle delivers one result only; the callback re-arms it after each scan.
        barcodeView.decodeSingle(callback);
        // Tapping the camera preview toggles it between paused and scanning.
        barcodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (barcodeView.isPaused()) {
                    barcodeView.resume();
                } else {
                    barcodeView.pause();
                }
            }
        });
        barcodeView.setBarcodeFormats(BarcodeFormat.QR_CODE);
        palletList.setAdapter(palletListAdapter);
        // View type 0 rows get a Re-Load action and type 1 rows get Remove; the click handler
        // below decides by the placeholder flag, not by view type.
        palletList.setMenuCreator(menuCreator());
        palletList.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // The position indexes the filtered list, which is what the user sees, not the
                // full list.
                JSONObject pallet = palletListAdapter.getFilteredPallets().get(position);
                // A placeholder has not been confirmed by the server, so removing it is only
                // local. A confirmed row is instead sent back onto the truck.
                if (Utils.getJsonBooleanSafe(pallet, "placeholder")) {
                    Log.d(TAG, "onMenuItemClick: delete");
                    palletListAdapter.getOriginalPalletList().remove(pallet);
                    refreshAdapters();
                } else {
                    Log.d(TAG, "onMenuItemClick: load");
                    loadPallet(pallet);
                }
                return false;
            }
        });
        View header = getLayoutInflater().inflate(R.layout.receiving_list_transaction_header, null);
        transactionDetails = (TransactionDetails) header.findViewById(R.id.transactionDetails);
        transactionDetails.getHeader().setText("Unloaded/Ordered");
        listTitle = (TextView) header.findViewById(R.id.title);
        // Passing false makes the header row not selectable.
        palletList.addHeaderView(header, null, false);
        eventTransactionsSpinner = (Spinner) header.findViewById(R.id.eventTransactionsSpinner);
        eventTransactionAdapter = new TransactionAdapter(c, aEventTransactions);
        eventTransactionsSpinner.setAdapter(eventTransactionAdapter);
        // Changing the transaction refilters the list and fetches that transaction's totals.
        // Android also fires this for the initial selection once the spinner is laid out.
        eventTransactionsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                refreshAdapters();
                getTransactionDetails();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        transactionLayout = (LinearLayout) header.findViewById(R.id.transactionLayout);
        // Shown only when the event has at least one real transaction besides the placeholder.
        transactionLayout.setVisibility(aEventTransactions.size() > 1 ? View.VISIBLE : View.GONE);
        Button selectFromListButton = (Button) header.findViewById(R.id.selectFromList);
        selectFromListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(c, PalletSelector.class);
                if (loadedPalletsByScanCode != null) {
                    // The selector receives the pallets still on the truck as a JSON string, so it
                    // can only offer pallets that can be unloaded.
                    intent.putExtra("EXTRA_AVAILABLE_PALLETS", loadedPalletsByScanCode.toString());
                }
                // Request code REQUEST_PALLET_SELECTOR must match the check in onActivityResult.
                startActivityForResult(intent, Utils.REQUEST_PALLET_SELECTOR);
            }
        });
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Posting an empty list unloads nothing from this side; the response still
                // replaces the rows, totals and loaded set, which makes pull-to-refresh a resync.
                unloadPallets(new JSONArray());
            }
        });
    }

    /**
     * Returns the pallet added as a placeholder, or null when the code is already listed or not on
     * the truck. With single true the pallet is posted at once; otherwise the caller batches the
     * returned objects.
     */
    public JSONObject onBarcodeScanned(String barcode, boolean single) {
        Log.d(TAG, "onBarcodeScanned: " + barcode);
        // Duplicate check by scan_code over the full list, so a code scanned again while its first
        // post is pending is ignored.
        if (!isScanCodeInList(barcode)) {
            try {
                // Throws when the barcode is not a key of the loaded set; the catch turns that
                // into the "not loaded on this truck" toast. The returned object is the one stored
                // in that set, so the puts below also change it there.
                JSONObject jsonObject = loadedPalletsByScanCode.getJSONObject(barcode);
                JSONObject selectedTransaction = (JSONObject) eventTransactionsSpinner.getSelectedItem();
                String selectedTransactionId = Utils.getJsonSafe(selectedTransaction, "transaction_id");
                String selectedTransactionDisplay = Utils.getJsonSafe(selectedTransaction, "transaction_display");
                // The pallet is tagged only when a real transaction is selected; an empty id
                // leaves the pallet untagged.
                if (!TextUtils.isEmpty(selectedTransactionId)) {
                    jsonObject.put("transaction_id", selectedTransactionId);
                    jsonObject.put("transaction_display", selectedTransactionDisplay);
                }
                // The placeholder flag keeps the row through the next response's pruning until the
                // server's copy replaces it by pallet_id.
                jsonObject.put("placeholder", true);
                palletListAdapter.getOriginalPalletList().add(0, jsonObject);
                if (single) {
                    Utils.playProcessSound(c);
                    unloadPallets(new JSONArray().put(jsonObject));
                    refreshAdapters();
                }
                return jsonObject;
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(c, "Tag " + barcode + " is not loaded on this truck.", Toast.LENGTH_SHORT).show();
            }
        }
        return null;
    }

    private boolean isScanCodeInList(String scanCode) {
        // Searches the full list, not the filtered one, so hidden rows still count as duplicates.
        ArrayList<JSONObject> pallets = palletListAdapter.getOriginalPalletList();
        for (JSONObject object : pallets) {
            try {
                // getString throws for rows without scan_code; those rows are skipped rather than
                // matched.
                boolean scanCodeMatch = object.getString("scan_code").equals(scanCode);
                if (scanCodeMatch) return true;
            } catch (Exception e) {
                //skip entries without a scan_code field
            }
        }
        return false;
    }

    public void updateTitle() {
        int numFilteredRows = palletListAdapter.getFilteredPallets().size();
        int numOriginalRows = palletListAdapter.getOriginalPalletList().size();
        // For example, 3 rows shown of 5 total gives "Unloaded Pallets (3/5)".
        listTitle.setText("Unloaded Pallets" + " (" + numFilteredRows + "/" + numOriginalRows + ")");
    }

    public void hideSwipeRefresh() {
        if (swipeRefresh.isRefreshing()) swipeRefresh.setRefreshing(false);
    }

    public void refreshAdapters() {
        // The selected transaction id is the filter constraint; the adapter's filter decides which
        // rows match it.
        String selectedTransactionId = Utils.getJsonSafe((JSONObject) eventTransactionsSpinner.getSelectedItem(), "transaction_id");
        palletListAdapter.getFilter().filter(selectedTransactionId);
        // The totals panel is hidden when no transaction id is selected.
        transactionDetails.setVisibility(TextUtils.isEmpty(selectedTransactionId) ? View.GONE : View.VISIBLE);
    }

    private SwipeMenuCreator menuCreator() {
        return new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                switch (menu.getViewType()) {
                    case 0:
                        SwipeMenuItem unloadItem = new SwipeMenuItem(c);
                        unloadItem.setBackground(new ColorDrawable(ContextCompat.getColor(c, R.color.colorAccent)));
                        // Both actions use the same 200 px width and the same title style; only
                        // the color, icon and text differ.
                        unloadItem.setWidth(200);
                        unloadItem.setIcon(R.drawable.ic_arrow_up_bold_circle_outline_white_24dp);
                        unloadItem.setTitleColor(Color.WHITE);
                        unloadItem.setTitle("Re-Load");
                        unloadItem.setTitleSize(14);
                        menu.addMenuItem(unloadItem);
                        break;
                    case 1:
                        SwipeMenuItem deleteItem = new SwipeMenuItem(c);
                        deleteItem.setBackground(new ColorDrawable(Color.parseColor("#F44336")));
                        deleteItem.setWidth(200);
                        deleteItem.setIcon(R.drawable.ic_delete_white_24dp);
                        deleteItem.setTitleColor(Color.WHITE);
                        deleteItem.setTitle("Remove");
                        deleteItem.setTitleSize(14);
                        menu.addMenuItem(deleteItem);
                        break;
                }
            }
        };
    }

    private void unloadPallets(JSONArray palletsToUnload) {
        // Hidden again in loadIntoUI whatever the outcome.
        transactionDetails.showLoadingProgress();
        // Uses event_id from the loaded event, so this requires loadEvent to have succeeded.
        String url = "/croptracker/receiving/action/unloadPallets?event_id=" + Utils.getJsonSafe(event, "event_id");
        NetworkTask unloadPallets = new NetworkTask(c, url, new AsyncInterface() {
            @Override
            public NetworkResultSuccess parseResults(String resultString) {
                NetworkResultSuccess resultSuccess = new NetworkResultSuccess();
                try {
                    JSONObject resultObj = new JSONObject(resultString);
                    JSONArray updatedPallets = resultObj.getJSONArray("unloaded_pallets");

                    // Merge by pallet_id: a matching row, placeholder or not, is overwritten with
                    // the server's copy, and unknown pallets are appended at the end.
                    for (int i = 0; i < updatedPallets.length(); i++) {
                        JSONObject updatedPallet = updatedPallets.getJSONObject(i);
                        int palletIndex = indexOfPallet(Utils.getJsonSafe(updatedPallet, "pallet_id"));
                        if (palletIndex != -1)
                            palletListAdapter.getOriginalPalletList().set(palletIndex, updatedPallet);
                        else
                            palletListAdapter.getOriginalPalletList().add(updatedPallet);
                    }

                    // Rows missing from the response are pruned unless still placeholders, so the
                    // server is authoritative for confirmed rows. For example, with the list [A
                    // placeholder, B, C] and the response [A, B], A and B are replaced and C is
                    // removed. Removal is collected first because removing while iterating would
                    // throw ConcurrentModificationException.
                    List<JSONObject> palletsToRemove = new ArrayList<>();
                    for (JSONObject pallet : palletListAdapter.getOriginalPalletList()) {
                        if (!Utils.arrayContainsValueAtKey(updatedPallets, "pallet_id", Utils.getJsonSafe(pallet, "pallet_id"))
                                && !Utils.getJsonBooleanSafe(pallet, "placeholder"))
                            palletsToRemove.add(pallet);
                    }
                    palletListAdapter.getOriginalPalletList().removeAll(palletsToRemove);
                    // Both keys are required; a missing one throws after the list has already been
                    // changed, and that still counts as failure.
                    setTransactionDetails(resultObj.getJSONObject("detailed_transaction"));
                    loadedPalletsByScanCode = resultObj.getJSONObject("loaded_pallets");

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
                // Runs whether or not parsing succeeded. On failure the error is shown and the
                // list keeps its placeholders.
                hideSwipeRefresh();
                transactionDetails.hideLoadingProgress();
                refreshAdapters();
                if (!resultSuccess.isSuccess()) {
                    Utils.showErrorMessage(c, "Error unloading pallets", resultSuccess.getErrorMsg(), false);
                }
            }
        });
        // The transaction selected at call time is sent, which can differ from the id a scanned
        // pallet was tagged with if the spinner changes in between.
        String selectedTransactionId = Utils.getJsonSafe((JSONObject) eventTransactionsSpinner.getSelectedItem(), "transaction_id");
        HashMap<String, String> params = new HashMap<>();
        params.put("palletsToUnload", palletsToUnload.toString());
        params.put("transaction_id", selectedTransactionId);
        unloadPallets.setNameValuePairs(params);
        unloadPallets.execute((Void) null);
    }

    private void getTransactionDetails() {
        // Nothing is requested for the placeholder or any entry with an empty id.
        String selectedTransactionId = Utils.getJsonSafe((JSONObject) eventTransactionsSpinner.getSelectedItem(), "transaction_id");
        if (!TextUtils.isEmpty(selectedTransactionId)) {
            transactionDetails.showLoadingProgress();
            String url = "/croptracker/receiving/action/getTransactionDetails?transaction_id=" + selectedTransactionId;
            NetworkTask getTransactionDetails = new NetworkTask(c, url, new AsyncInterface() {
                @Override
                public NetworkResultSuccess parseResults(String resultString) {
                    NetworkResultSuccess resultSuccess = new NetworkResultSuccess();
                    try {
                        JSONObject resultObj = new JSONObject(resultString);
                        setTransactionDetails(resultObj);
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
                    // Only the spinner is cleared; a failed request shows no message here.
                    transactionDetails.hideLoadingProgress();
                }
            });
            getTransactionDetails.execute((Void) null);
        }
    }

    private void loadPallet(final JSONObject pallet) {
        // A blocking dialog prevents further actions until the server answers.
        showProgressDialog("Loading pallet...", "Please wait...");
        NetworkTask unloadPallet = new NetworkTask(c, "/croptracker/receiving/action/loadPallet", new AsyncInterface() {
            @Override
            public NetworkResultSuccess parseResults(String resultString) {
                NetworkResultSuccess resultSuccess = new NetworkResultSuccess();
                try {
                    JSONObject resultObj = new JSONObject(resultString);
                    setTransactionDetails(resultObj.getJSONObject("detailed_transaction"));
                    loadedPalletsByScanCode = resultObj.getJSONObject("loaded_pallets");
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
                    // The row is dropped locally only after the server confirms the pallet went
                    // back onto the truck; a failure leaves it in the list.
                    palletListAdapter.getOriginalPalletList().remove(pallet);
                } else {
                    Utils.showErrorMessage(c, "Error loading pallet", resultSuccess.getErrorMsg(), false);
                }
                // Runs in both cases so the filter and the count reflect the current list.
                refreshAdapters();
            }
        });
        String selectedTransactionId = Utils.getJsonSafe((JSONObject) eventTransactionsSpinner.getSelectedItem(), "transaction_id");
        HashMap<String, String> params = new HashMap<>();
        // The request identifies the pallet by pallet_id, the current transaction and the event.
        params.put("pallet_id", Utils.getJsonSafe(pallet, "pallet_id"));
        params.put("transaction_id", selectedTransactionId);
        params.put("event_id", Utils.getJsonSafe(event, "event_id"));
        unloadPallet.setNameValuePairs(params);
        unloadPallet.execute((Void) null);
    }

    private int indexOfPallet(String palletId) {
        // The loop does not stop at a match, so the last matching index wins; -1 means no match.
        int palletIndex = -1;
        ArrayList<JSONObject> originalPalletList = palletListAdapter.getOriginalPalletList();
        for (int i = 0; i < originalPalletList.size(); i++) {
            String originalPalletId = Utils.getJsonSafe(originalPalletList.get(i), "pallet_id");
            // Rows with an empty pallet_id never match, even if palletId is also empty.
            if (!TextUtils.isEmpty(originalPalletId) && originalPalletId.equals(palletId)) {
                palletIndex = i;
            }
        }
        return palletIndex;
    }

    private void setTransactionDetails(JSONObject jsonObject) {
        transactionDetails.setDetailedTransaction(jsonObject);
    }

    private BarcodeCallback callback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            // A scan with no text is ignored, but the scanner is still re-armed below.
            if (result.getText() != null)
                onBarcodeScanned(result.getText(), true);
            // decodeSingle is re-armed 500 ms after each result, which also spaces out repeated
            // reads of the same code.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The view reference is checked before re-arming the scanner.
                    if (barcodeView != null)
                        barcodeView.decodeSingle(callback); //restart the scanner
                }
            }, 500);
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a confirmed result from the pallet selector started with code REQUEST_PALLET_SELECTOR is handled.
        if (resultCode == RESULT_OK && requestCode == Utils.REQUEST_PALLET_SELECTOR) {
            // Each returned tag goes through onBarcodeScanned with single false. Codes already
            // listed or no longer loaded are dropped, and unloaded ones show a toast; the rest are
            // collected into one batch.
            ArrayList<String> selectedPalletTags = data.getStringArrayListExtra("SELECTED_PALLET_TAGS");
            JSONArray selectedPallets = new JSONArray();
            if (!selectedPalletTags.isEmpty()) {
                for (String scanCode : selectedPalletTags) {
                    JSONObject selectedPallet = onBarcodeScanned(scanCode, false);
                    if (selectedPallet != null)
                        selectedPallets.put(selectedPallet);
                }
            }
            // Refreshing before the post shows the new placeholders right away.
            refreshAdapters();
            // Called even when nothing was accepted; an empty batch then acts like a
            // pull-to-refresh resync.
            unloadPallets(selectedPallets);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // The menu holds the Done action handled below.
        inflater.inflate(R.menu.done_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Done only closes the screen; each unload and load was already posted when it
            // happened.
            case R.id.done:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
