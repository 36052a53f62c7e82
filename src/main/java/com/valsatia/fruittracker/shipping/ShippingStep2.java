/*
 * Runs one wizard step of a shipping event: it keeps a list of pallets loaded on the event, adds
 * pallets by QR scan or by a selector screen, and keeps that list in step with the server. The
 * adapter's original pallet list is the working state, and every path changes it before calling
 * refresh, which re-filters it by the transaction picked in the spinner. Server responses go
 * through handleLoadPalletsResponse, which merges pallets and rebuilds the transaction list.
 * availablePalletParser replaces the wizard's scan-code-to-pallet map, which onBarcodeScanned uses
 * to find known pallets. onCreate must run before onCreateView, because the views bind the adapter
 * and transaction list built there.
 */
package com.valsatia.fruittracker.shipping;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.valsatia.fruittracker.pack.EditPalletForm;
import com.valsatia.fruittracker.palletmanagement.SplitPallet;
import com.valsatia.fruittracker.transactions.TransactionAdapter;
import com.valsatia.fruittracker.utils.FTCompoundBarcodeView;
import com.valsatia.fruittracker.utils.FTWizardPage;
import com.valsatia.fruittracker.utils.ProcessInBackground;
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
import org.json.JSONException;
import org.json.JSONObject;

public class ShippingStep2 extends FTWizardPage {

    private static final String TAG = "ShippingStep2";
    private SwipeMenuListView palletList;
    private SharedPreferences prefs;
    private ShippingPalletAdapter palletListAdapter;
    private FTCompoundBarcodeView barcodeView;
    private TextView listTitle;
    private SwipeRefreshLayout swipeRefresh;
    private LinearLayout hideViewfinder;
    private LinearLayout viewFinder;

    /**
     * Header panel for the selected transaction; refresh hides it whenever the selected entry has
     * an empty transaction id.
     */
    private TransactionDetails transactionDetails;

    private Spinner eventTransactionsSpinner;
    /**
     * Backing list of the transaction spinner, shared with eventTransactionAdapter;
     * setEventTransactions clears and refills it in place so the adapter keeps the same list
     * object.
     */
    private ArrayList<JSONObject> aEventTransactions;
    private LinearLayout transactionLayout;
    private TransactionAdapter eventTransactionAdapter;

    /**
     * decodeSingle reports one code and then stops, so each result re-arms the scanner after 500
     * ms, and only while barcodeView is set; a result with null text is skipped but still re-arms.
     */
    private BarcodeCallback callback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            if(result.getText() != null) {
                onBarcodeScanned(result.getText(), true);
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(barcodeView != null) {
                        barcodeView.decodeSingle(callback);
                    }
                }
            }, 500);
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {

        }
    };

    /**
     * Seeds the pallet list from the event's loaded_pallets. Both reads share one try, so a
     * missing loaded_pallets array also skips the transaction setup, and any pallets added before
     * a failure stay in the list.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //list of "transactions" that can be used from the eventTransactions spinner - actual order determines order of items dropdown
        aEventTransactions = new ArrayList<>();

        ArrayList<JSONObject> loadedPallets = new ArrayList<>();
        try {
            JSONArray eventPallets = ((RecordShippingEvent) getWizard()).event.getJSONArray("loaded_pallets");
            for(int i = 0; i < eventPallets.length(); i++) {
                loadedPallets.add(eventPallets.getJSONObject(i));
            }

            //also set aEventTransactions here
            if(((RecordShippingEvent) getWizard()).event.has("event_transactions_detailed")) {
                setEventTransactions(((RecordShippingEvent) getWizard()).event.getJSONObject("event_transactions_detailed"));
            }
        } catch (Exception e) {
            //event might not have any loaded pallets or event transactions yet
        }


        // The listener fires after each filter pass, so the title counts always match the filtered
        // list the user sees.
        palletListAdapter = new ShippingPalletAdapter(getContext(), loadedPallets, new FilterListener() {
            @Override
            public void onListFiltered() {
                updateTitle();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.shipping_step_2, container, false);

        prefs = getContext().getSharedPreferences("com.valsatia.fruittracker", Context.MODE_PRIVATE);
        palletList = (SwipeMenuListView) view.findViewById(R.id.palletList);
        palletList.setAdapter(palletListAdapter);
        palletList.setMenuCreator(menuCreator());
        palletList.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {

                // Pallets with is_event_pallet are already saved on the event and need a server
                // unload; all others exist only in this list and are simply dropped from it.
                JSONObject pallet = palletListAdapter.getFilteredPallets().get(position);
                if (Utils.getJsonBooleanSafe(pallet, "is_event_pallet")) {
                    Log.d(TAG, "onMenuItemClick: unload");
                    unloadPallet(pallet, true);
                } else {
                    Log.d(TAG, "onMenuItemClick: delete");
                    palletListAdapter.getOriginalPalletList().remove(pallet);
                    refresh();
                }

                return false;
            }
        });
        palletList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The header added below takes position 0 of the list view, so row positions are
                // shifted down by one to index the filtered list.
                if (position > 0) {
                    JSONObject pallet = palletListAdapter.getFilteredPallets().get(position - 1);
                    if (Utils.getJsonBooleanSafe(pallet, "is_event_pallet")) {
                        showOptionsDialog(pallet);
                    }

                }
                // Returning false leaves the long click unconsumed.
                return false;
            }
        });

        View header = inflater.inflate(R.layout.shipping_list_transaction_header, null);

        transactionDetails = (TransactionDetails) header.findViewById(R.id.transactionDetails);

        // Adding the header as not selectable keeps it from acting as a list item, but it still
        // counts as a position.
        palletList.addHeaderView(header, null, false);

        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // An empty palletsToLoad array asks the server only for the current state, so
                // pull-to-refresh reloads without adding pallets.
                loadPallets(new JSONArray());
            }
        });

        barcodeView = (FTCompoundBarcodeView) view.findViewById(R.id.barcode_scanner);
        barcodeView.setStatusText(getString(R.string.camera_instructions));
        // Starts the first single decode; later decodes are re-armed by the callback.
        barcodeView.decodeSingle(callback);
        // Tapping the camera view toggles between paused and scanning.
        barcodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (barcodeView.isPaused()) {
                    barcodeView.resume();
                } else {
                    barcodeView.pause();
                }
            }
        });
        barcodeView.setBarcodeFormats(BarcodeFormat.QR_CODE);

        //let the user pick pallets from a list
        Button selectFromListButton = (Button) header.findViewById(R.id.selectFromList);
        selectFromListButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), PalletSelector.class);

                JSONObject pallets = ((RecordShippingEvent) getWizard()).pallets;
                if(pallets != null) {
                    // The map is written only when the wizard has one; otherwise any earlier value
                    // under AVAILABLE_PALLETS stays in the preferences.
                    prefs.edit().putString("AVAILABLE_PALLETS", pallets.toString()).apply();
                }
                startActivityForResult(intent, Utils.REQUEST_PALLET_SELECTOR);
            }
        });

        listTitle = (TextView) header.findViewById(R.id.title);
        //class variables so we can toggle visibility if shipment has already been shipped and user is viewing this after shipment
        hideViewfinder = (LinearLayout) view.findViewById(R.id.hideViewfinder);
        viewFinder = (LinearLayout) view.findViewById(R.id.viewFinder);

        //means shipment has already been shipped - don't allow updates to the pallets, do not show barcode viewfinder
        if (((RecordShippingEvent) getWizard()).isEventShipped()) {
            // For a shipped event the camera is paused and pallet selection hidden; menuCreator
            // also builds empty swipe menus then, so the list becomes read-only.
            hideViewfinder.setVisibility(View.VISIBLE);
            viewFinder.setVisibility(View.GONE);
            barcodeView.pause();
            selectFromListButton.setVisibility(View.GONE);
        } else {
            hideViewfinder.setVisibility(View.GONE);
            viewFinder.setVisibility(View.VISIBLE);
            selectFromListButton.setEnabled(true);
            selectFromListButton.setVisibility(View.VISIBLE);
        }

        //transaction spinner setup
        eventTransactionsSpinner = (Spinner) header.findViewById(R.id.eventTransactionsSpinner);
        eventTransactionAdapter = new TransactionAdapter(getContext(), aEventTransactions);
        eventTransactionsSpinner.setAdapter(eventTransactionAdapter);
        eventTransactionsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                //also load the detailed info
                refresh();
                getTransactionDetails();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        transactionLayout = (LinearLayout) header.findViewById(R.id.transactionLayout);

        // setEventTransactions always adds two placeholders, so the row shows once transactions
        // are set and stays hidden while the list is empty.
        transactionLayout.setVisibility(aEventTransactions.size() > 1 ? View.VISIBLE : View.GONE);

        // Applies the first filter with whatever spinner item is selected at this point.
        refresh();

        return view;
    }

    /**
     * Returns the pallet it added locally, or null when the code is already listed or is unknown.
     * With single true the found pallet is also sent to the server alone and a sound plays; with
     * false the caller collects the returned pallets and sends them in one batch.
     */
    public JSONObject onBarcodeScanned(String barcode, boolean single) {
        Log.d(TAG, "onBarcodeScanned: " + barcode);

        JSONObject pallets = ((RecordShippingEvent) getWizard()).pallets;
        // Codes already in the list are ignored and the method returns null.
        if(!isScanCodeInList(barcode)) {
            JSONObject transaction = (JSONObject) eventTransactionsSpinner.getSelectedItem();
            String transactionId = Utils.getJsonSafe(transaction, "transaction_id");
            String transactionDisplay = Utils.getJsonSafe(transaction, "transaction_display");

            try {
                // getJSONObject throws when the code is not a key of the wizard's map, and a null
                // map throws as well; the catch below is the path for unknown pallets. The object
                // comes from the map itself, so the puts below change the map entry too.
                JSONObject jsonPallet = pallets.getJSONObject(barcode);
                // A real transaction id is stamped onto the pallet. The none placeholder clears
                // both fields and sets unset to true, while any other entry with an empty id
                // leaves the pallet's own transaction fields as they were.
                if(!TextUtils.isEmpty(transactionId)) {
                    jsonPallet.put("transaction_id", transactionId);
                    jsonPallet.put("transaction_display", transactionDisplay);
                } else {
                    if(Utils.getJsonSafe(transaction, "type").equals("none_placeholder")) {
                        jsonPallet.put("transaction_id", "");
                        jsonPallet.put("transaction_display", "");
                        jsonPallet.put("unset", "true");
                    }
                }

                // New pallets go to the head of the list, so the latest scan is shown first.
                palletListAdapter.getOriginalPalletList().add(0, jsonPallet);

                if(single) {
                    //only play the sound for a single pallet
                    Utils.playProcessSound(getContext());
                    loadPallets(new JSONArray().put(jsonPallet));
                    refresh();
                }
                return jsonPallet;
            } catch (Exception e) {
                e.printStackTrace();

                //pallet is not among the known pallets - ask the server to load it
                barcodeView.pause();
                getWizard().showProgressDialog("Attempting to load unknown tag: " + barcode, "Please wait...");
                String url = "/croptracker/shipping/action/loadUnknownPallet?event_id=" + getWizard().getEventId();
                NetworkTask loadUnknownPallet = new NetworkTask(getContext(), url, new AsyncInterface() {
                    @Override
                    public NetworkResultSuccess parseResults(String resultString) {
                        NetworkResultSuccess resultSuccess = new NetworkResultSuccess();

                        try {
                            JSONObject resultObj = new JSONObject(resultString);

                            // An error key in the response turns into a failure carrying that
                            // message; otherwise the response is merged like a normal load.
                            if (resultObj.has("error")) {
                                resultSuccess.setErrorMsg(resultObj.getString("error"));
                                resultSuccess.setSuccess(false);
                            } else {
                                handleLoadPalletsResponse(resultObj);
                            }
                        } catch (Exception e) {
                            getWizard().getApp().sendErrorMessage(getContext(), e);
                            e.printStackTrace();
                            resultSuccess.setErrorMsg(e.getMessage());
                            resultSuccess.setSuccess(false);
                        }

                        return resultSuccess;
                    }

                    @Override
                    public void loadIntoUI(NetworkResultSuccess resultSuccess) {
                        barcodeView.resume();
                        getWizard().dismissProgressDialog();
                        transactionDetails.hideLoadingProgress();
                        refresh();

                        if (!resultSuccess.isSuccess()) {
                            Utils.showErrorMessage(getContext(), "Unable to load pallet", "Reponse from server: " + resultSuccess.getErrorMsg(), false);
                        }
                    }
                });
                // Besides the merge, the raw response also refreshes the wizard's scan-code map,
                // so a pallet found here becomes known for later scans.
                loadUnknownPallet.setProcessInBackground(availablePalletParser());
                loadUnknownPallet.addParam("scan_code", barcode);
                loadUnknownPallet.addParam("transaction_id", transactionId);
                // Sends the same unset marker that the local path writes onto known pallets.
                if(Utils.getJsonSafe(transaction, "type").equals("none_placeholder")) {
                    loadUnknownPallet.addParam("unset", "true");
                }
                loadUnknownPallet.execute((Void) null);
            }
        }


        // Reached for duplicates and for unknown codes, whose result arrives later through the
        // request.
        return null;
    }

    /**
     * Checks the full list, not the filtered one, so a pallet hidden by the transaction filter
     * still counts as present; entries without scan_code are skipped through the caught exception.
     */
    private boolean isScanCodeInList(String scanCode) {
        for(JSONObject object : palletListAdapter.getOriginalPalletList()) {
            try {
                if(object.getString("scan_code").equals(scanCode)) {
                    return true;
                }
            } catch (Exception e) {
                //not important
            }
        }
        return false;
    }

    /**
     * Shows filtered over total, e.g. 3 pallets on the selected transaction out of 5 loaded gives
     * "Loaded Pallets (3/5)".
     */
    public void updateTitle() {
        int filtered = palletListAdapter.getFilteredPallets().size();
        int total = palletListAdapter.getOriginalPalletList().size();

        listTitle.setText("Loaded Pallets (" + filtered + "/" + total + ")");
    }

    public void hideSwipeRefresh() {
        if(swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(false);
        }
    }

    /**
     * Every change to the original list goes through here to show up, since the list is changed
     * directly and only the filter pass updates what the adapter shows.
     */
    public void refresh() {
        String transactionId = Utils.getJsonSafe((JSONObject) eventTransactionsSpinner.getSelectedItem(), "transaction_id");
        palletListAdapter.getFilter().filter(transactionId);
        transactionDetails.setVisibility(TextUtils.isEmpty(transactionId) ? View.GONE : View.VISIBLE);
    }

    /**
     * The view type comes from the adapter for each row: 0 gets an Unload action and 1 a Remove
     * action, matching the two branches of the click listener.
     */
    private SwipeMenuCreator menuCreator() {
        return new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                int width = 200;
                if (!((RecordShippingEvent) getWizard()).isEventShipped()) {

                    switch (menu.getViewType()) {
                        case 0: //a pallet that is loaded in the current shipping event
                            SwipeMenuItem unloadItem = new SwipeMenuItem(
                                    getContext());
                            unloadItem.setBackground(new ColorDrawable(ContextCompat.getColor(getContext(),
                                    R.color.colorAccent)));
                            unloadItem.setWidth(width);
                            unloadItem.setIcon(R.drawable.ic_arrow_down_bold_circle_outline_white_24dp);
                            unloadItem.setTitleColor(Color.WHITE);
                            unloadItem.setTitle("Unload");
                            unloadItem.setTitleSize(14);
                            menu.addMenuItem(unloadItem);
                            break;

                        case 1: //this pallet has not been saved to this shipment yet
                            SwipeMenuItem deleteItem = new SwipeMenuItem(getContext());
                            deleteItem.setBackground(new ColorDrawable(Color.parseColor("#F44336")));
                            deleteItem.setWidth(width);
                            deleteItem.setIcon(R.drawable.ic_delete_white_24dp);
                            deleteItem.setTitleColor(Color.WHITE);
                            deleteItem.setTitle("Remove");
                            deleteItem.setTitleSize(14);
                            menu.addMenuItem(deleteItem);
                            break;
                    }
                }
            }
        };
    }

    /**
     * The switch below matches the index of each entry in options, so reordering the array means
     * reordering the cases.
     */
    private void showOptionsDialog(final JSONObject pallet) {
        CharSequence[] options = {"Split Pallet", "Edit Pallet Properties", "Print Tag"};
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Pallet tag: " + Utils.getJsonSafe(pallet, "pallet_tag"));
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        //user selected 'Split Pallet'
                        if (!((RecordShippingEvent) getWizard()).isEventShipped()) {
                            Intent intent = new Intent(getContext(), SplitPallet.class);
                            intent.putExtra("EXTRA_PALLET", pallet.toString());
                            // The request code travels both as an extra and as the result code
                            // checked in onActivityResult.
                            intent.putExtra("REQUEST_CODE", Utils.SHIPPING_REQUEST_SPLIT);
                            startActivityForResult(intent, Utils.SHIPPING_REQUEST_SPLIT);
                        } else {
                            Utils.showErrorMessage(getContext(), "Unable to split", "This shipment has already been shipped.", false);
                        }
                        break;

                    case 1:
                        //user selected 'Edit Pallet Properties'
                        if (!((RecordShippingEvent) getWizard()).isEventShipped()) {
                            // Passes the pallet id, product id and the pallet's event id under the
                            // pack key, read from the pallet JSON.
                            startActivityForResult(new Intent(getContext(), EditPalletForm.class)
                                            .putExtra("EXTRA_PALLET", Utils.getJsonSafe(pallet, "pallet_id"))
                                            .putExtra("EXTRA_PRODUCT", Utils.getJsonSafe(pallet, "product_id"))
                                            .putExtra("com.valsatia.fruittracker.PACK", Utils.getJsonSafe(pallet, "event_id")),
                                    Utils.REQUEST_PALLET_EDIT);
                        } else {
                            Utils.showErrorMessage(getContext(), "Unable to edit pallet", "Cannot edit pallet from here - this shipment has already been shipped.", false);
                        }
                        break;

                    case 2:
                        // Print Tag only shows a notice and does nothing else.
                        Toast.makeText(getContext(), "Coming soon", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });
        builder.show();
    }

    /**
     * Sends the given pallets together with the transaction selected at call time; an empty array
     * only fetches current state. On completion it clears the pull-to-refresh spinner, dismisses
     * the wizard's progress dialog, hides the details spinner and re-filters, so callers that show
     * a progress dialog first rely on this to close it.
     */
    private void loadPallets(JSONArray palletsToLoad) {
        transactionDetails.showLoadingProgress();
        String transactionId = Utils.getJsonSafe((JSONObject) eventTransactionsSpinner.getSelectedItem(), "transaction_id");

        String url = "/croptracker/shipping/action/loadPallets?event_id=" + getWizard().getEventId();
        NetworkTask loadPallets = new NetworkTask(getContext(), url, new AsyncInterface() {
            @Override
            public NetworkResultSuccess parseResults(String resultString) {
                NetworkResultSuccess resultSuccess = new NetworkResultSuccess();
                try {
                    JSONObject resultObj = new JSONObject(resultString);
                    // Unlike loadUnknownPallet, an error key is not checked here; a response
                    // without the expected keys fails inside the merge instead.
                    handleLoadPalletsResponse(resultObj);
                } catch (Exception e) {
                    getWizard().getApp().sendErrorMessage(getContext(), e);
                    e.printStackTrace();
                    resultSuccess.setErrorMsg(e.getMessage());
                    resultSuccess.setSuccess(false);
                }
                return resultSuccess;
            }

            @Override
            public void loadIntoUI(NetworkResultSuccess resultSuccess) {
                hideSwipeRefresh();
                getWizard().dismissProgressDialog();
                transactionDetails.hideLoadingProgress();
                refresh();

                if (!resultSuccess.isSuccess()) {
                    Utils.showErrorMessage(getContext(), "Unable to load pallets", "Response from server: " + resultSuccess.getErrorMsg(), false);
                }
            }
        });
        loadPallets.setProcessInBackground(availablePalletParser());
        loadPallets.addParam("palletsToLoad", palletsToLoad.toString());
        loadPallets.addParam("transaction_id", transactionId);
        loadPallets.execute((Void) null);
    }

    /**
     * Upserts each returned pallet by pallet_id, then drops event pallets the server did not
     * return, keeping local-only pallets. Example: list [event A, event B, local C] and response
     * [A2, D] gives [D, A2, C]: A2 replaces A in place, D goes to the head, B is removed. A
     * missing detailed_transaction or event_transactions key throws after the list has already
     * changed.
     */
    private void handleLoadPalletsResponse(JSONObject resultObj) throws JSONException {
        JSONArray updatedPallets = resultObj.getJSONArray("updated_pallets");
        for (int i = 0; i < updatedPallets.length(); i++) {
            JSONObject updatedPallet = updatedPallets.getJSONObject(i);

            // indexOfPallet gives the last match or -1.
            int palletIndex = indexOfPallet(Utils.getJsonSafe(updatedPallet, "pallet_id"));
            if (palletIndex != -1) {
                palletListAdapter.getOriginalPalletList().set(palletIndex, updatedPallet);
            } else {
                palletListAdapter.getOriginalPalletList().add(0, updatedPallet);
            }
        }

        //remove event pallets that the server no longer returns
        List<JSONObject> palletsToRemove = new ArrayList<>();
        for(JSONObject pallet : palletListAdapter.getOriginalPalletList()) {
            if(!Utils.arrayContainsValueAtKey(updatedPallets, "pallet_id", Utils.getJsonSafe(pallet, "pallet_id"))
                    && Utils.getJsonBooleanSafe(pallet, "is_event_pallet")) {
                //remove this from the list
                palletsToRemove.add(pallet);
            }
        }
        palletListAdapter.getOriginalPalletList().removeAll(palletsToRemove);


        // Both keys are required; the transaction list is rebuilt from each response, so the
        // spinner follows the server's current transactions.
        setTransactionDetails(resultObj.getJSONObject("detailed_transaction"));

        setEventTransactions(resultObj.getJSONObject("event_transactions"));
    }

    /**
     * Runs only for an entry with a real transaction id, so choosing a placeholder makes no
     * request. Failures are reported through sendErrorMessage but are not shown to the user;
     * loadIntoUI only stops the loading indicator.
     */
    private void getTransactionDetails() {
        String transactionId = Utils.getJsonSafe((JSONObject) eventTransactionsSpinner.getSelectedItem(), "transaction_id");
        if(!TextUtils.isEmpty(transactionId)) {
            transactionDetails.showLoadingProgress();

            String url = "/croptracker/shipping/action/getTransactionDetails?transaction_id=" + transactionId;
            NetworkTask getTransactionDetails = new NetworkTask(getContext(), url, new AsyncInterface() {
                @Override
                public NetworkResultSuccess parseResults(String resultString) {
                    NetworkResultSuccess resultSuccess = new NetworkResultSuccess();
                    try {
                        setTransactionDetails(new JSONObject(resultString));
                    } catch (Exception e) {
                        getWizard().getApp().sendErrorMessage(getContext(), e);
                        e.printStackTrace();
                        resultSuccess.setErrorMsg(e.getMessage());
                        resultSuccess.setSuccess(false);
                    }
                    return resultSuccess;
                }

                @Override
                public void loadIntoUI(NetworkResultSuccess resultSuccess) {
                    transactionDetails.hideLoadingProgress();
                }
            });
            getTransactionDetails.execute((Void) null);
        }
    }

    /**
     * Asks the server to unload the pallet from the event, posting pallet_id, the selected
     * transaction_id and event_id. The progress dialog is always shown; with
     * shouldDismissDialogOnComplete false, closing it is left to a loadPallets call running
     * alongside, as in the split path.
     */
    private void unloadPallet(final JSONObject pallet, final boolean shouldDismissDialogOnComplete) {
        getWizard().showProgressDialog("Updating...", "Please wait...");
        NetworkTask unloadPallet = new NetworkTask(getContext(), "/croptracker/shipping/action/unloadPallet", new AsyncInterface() {
            @Override
            public NetworkResultSuccess parseResults(String resultString) {
                NetworkResultSuccess resultSuccess = new NetworkResultSuccess();
                try {
                    JSONObject resultObj = new JSONObject(resultString);
                    setTransactionDetails(resultObj.getJSONObject("detailed_transaction"));
                } catch (Exception e) {
                    getWizard().getApp().sendErrorMessage(getContext(), e);
                    e.printStackTrace();
                    resultSuccess.setErrorMsg(e.getMessage());
                    resultSuccess.setSuccess(false);
                }

                return resultSuccess;
            }

            @Override
            public void loadIntoUI(NetworkResultSuccess resultSuccess) {
                if (shouldDismissDialogOnComplete) {
                    getWizard().dismissProgressDialog();
                }
                // The pallet is removed locally in loadIntoUI, only after the request succeeds.
                if (resultSuccess.isSuccess()) {
                    // remove matches by object identity, since JSONObject does not override
                    // equals; a pallet parsed from an intent extra matches no entry, so the list
                    // then changes only through a later loadPallets response.
                    palletListAdapter.getOriginalPalletList().remove(pallet);
                } else {
                    Utils.showErrorMessage(getContext(), "Unable to unload pallet", "Response from server: " + resultSuccess.getErrorMsg(), false);
                }
                refresh();
            }
        });
        String transactionId = Utils.getJsonSafe((JSONObject) eventTransactionsSpinner.getSelectedItem(), "transaction_id");

        HashMap<String, String> params = new HashMap<>();
        params.put("pallet_id", Utils.getJsonSafe(pallet, "pallet_id"));
        params.put("transaction_id", transactionId);
        params.put("event_id", getWizard().getEventId());
        unloadPallet.setProcessInBackground(availablePalletParser());
        unloadPallet.setNameValuePairs(params);
        unloadPallet.execute((Void) null);
    }

    /**
     * Each call builds a fresh parser that replaces the wizard's scan-code map with
     * pallets_by_scan_code from the response; if parsing fails the old map stays in place.
     */
    private ProcessInBackground availablePalletParser() {
        return new ProcessInBackground() {
            @Override
            public void processResultString(String resultString) {
                try {
                    JSONObject resultObj = new JSONObject(resultString);
                    ((RecordShippingEvent) getWizard()).pallets = resultObj.getJSONObject("pallets_by_scan_code");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void progressListener(Integer... values) {

            }
        };
    }

    /**
     * The loop does not stop at the first hit, so the last match wins, e.g. ids [A, B, A] searched
     * for A give 2. Empty ids never match, so pallets without pallet_id are always added as new.
     */
    private int indexOfPallet(String palletId) {
        int palletIndex = -1; // if not found
        ArrayList<JSONObject> originalPalletList = palletListAdapter.getOriginalPalletList();
        for (int i = 0; i < originalPalletList.size(); i++) {
            String originalPalletId = Utils.getJsonSafe(originalPalletList.get(i), "pallet_id");
            if (!TextUtils.isEmpty(originalPalletId) && originalPalletId.equals(palletId)) {
                palletIndex = i;
            }
        }

        return palletIndex;
    }

    private void setTransactionDetails(JSONObject detailedTransaction) {
        transactionDetails.setDetailedTransaction(detailedTransaction);
    }

    /**
     * Placeholders always take positions 0 and 1 and the event's transactions follow in key order,
     * e.g. keys t1 and t2 give [auto, none, t1, t2]. If an entry is not an object the loop stops
     * and the entries added so far stay.
     */
    private void setEventTransactions(JSONObject jsonEventTransactions) {
        aEventTransactions.clear();
        aEventTransactions.add(0, TransactionAdapter.getAutoPlaceholderTransaction());
        aEventTransactions.add(1, TransactionAdapter.getNonePlaceholderTransaction());

        try {
            Iterator<String> keys = jsonEventTransactions.keys();
            while (keys.hasNext()) {
                JSONObject transaction = jsonEventTransactions.getJSONObject(keys.next());
                aEventTransactions.add(transaction);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        eventTransactionAdapter.notifyDataSetChanged();
        transactionLayout.setVisibility(aEventTransactions.size() > 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns only pallets not yet saved on the event, as full pallet objects; with none it
     * returns an empty pallets array, and it returns null only if building the object fails.
     */
    @Override
    public JSONObject getData() {
        JSONObject step2Data = null;
        try {
            step2Data = new JSONObject();

            JSONArray selectedPallets = new JSONArray();
            for(JSONObject pallet : palletListAdapter.getOriginalPalletList()) {
                if(!Utils.getJsonBooleanSafe(pallet, "is_event_pallet")) {
                    selectedPallets.put(pallet);
                }
            }
            step2Data.put("pallets", selectedPallets);
        } catch (Exception e) {
            e.printStackTrace();
            step2Data = null;
        }

        return step2Data;
    }

    /**
     * The step imposes no checks before the wizard moves on.
     */
    @Override
    public boolean validate() {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request codes match the startActivityForResult calls: REQUEST_PALLET_SELECTOR for the pallet selector,
        // SHIPPING_REQUEST_SPLIT for split and REQUEST_PALLET_EDIT for edit.
        if (resultCode == Activity.RESULT_OK && requestCode == Utils.REQUEST_PALLET_SELECTOR) {

            // The selector is expected to return SELECTED_PALLET_TAGS on RESULT_OK; the list is
            // read without a null check.
            ArrayList<String> selectedPalletTags = data.getStringArrayListExtra("SELECTED_PALLET_TAGS");

            //handle it the same way as a scanned pallet code, except batch load all of them

            JSONArray selectedPallets = new JSONArray();
            // Each tag takes the scan path without the server call: known pallets are added
            // locally and collected, duplicates are skipped, and each unknown tag starts its own
            // loadUnknownPallet request. E.g. three tags with one already listed and one unknown
            // give a batch of one plus one separate request.
            if (!selectedPalletTags.isEmpty()) {
                for (String palletTag : selectedPalletTags) {
                    JSONObject pallet = onBarcodeScanned(palletTag, false);
                    if (pallet != null) {
                        selectedPallets.put(pallet);
                    }
                }
            }

            // Refreshing first shows the locally added pallets before the batch request returns.
            refresh();
            loadPallets(selectedPallets);
        }  else if(resultCode == Activity.RESULT_OK && requestCode == Utils.SHIPPING_REQUEST_SPLIT) {
            //user split a pallet - unload the source pallet
            String rawPalletJson = data.getStringExtra("EXTRA_SOURCE_PALLET");
            try {
                JSONObject sourcePallet = new JSONObject(rawPalletJson);
                unloadPallet(sourcePallet, false);
                //get new pallets added, as well as source, refreshed
                loadPallets(new JSONArray());
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        } else if(resultCode == Activity.RESULT_OK && requestCode == Utils.REQUEST_PALLET_EDIT) {
            //edit pallet form returned - data may have changed, so reload the pallets
            getWizard().showProgressDialog("Refreshing...", "Please wait...");
            loadPallets(new JSONArray());
        }
    }
}
