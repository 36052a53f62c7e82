/*
 * Manages the list of input pallets for a repacking event as one page of the wizard. The list
 * starts from the event's input_pallets and grows by QR scans or by choices from PalletSelector.
 * Each addition is posted to the server's inputPallets action, whose reply is merged into the
 * adapter's list by pallet_id. The same reply also replaces the wizard's availablePallets map,
 * which later scans and the selector read. Swiping a row either un-repacks the pallet on the
 * server or only drops it locally, and a confirmed edit triggers an empty inputPallets call to
 * re-sync the list.
 */
package com.valsatia.fruittracker.repacking;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.net.AsyncInterface;
import com.valsatia.fruittracker.net.NetworkResultSuccess;
import com.valsatia.fruittracker.net.NetworkTask;
import com.valsatia.fruittracker.pack.EditPalletForm;
import com.valsatia.fruittracker.shipping.PalletSelector;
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RepackingInputPallets extends FTWizardPage {
    private static final String TAG = "RepackingInput";
    /**
     * These request codes let onActivityResult tell a selector result from an edit result.
     */
    private static final int REQUEST_SELECT_AVAILABLE_PALLETS = 126;
    private static final int REQUEST_EDIT_PALLET = 130;

    /**
     * The adapter's backing list is the page's only copy of the pallets: every add or remove
     * changes getPalletList() directly and is followed by refresh().
     */
    private RepackingInputPalletAdapter palletListAdapter;
    private TextView placeholder;
    private SwipeMenuListView palletList;
    private FTCompoundBarcodeView barcodeView;
    private SharedPreferences prefs;
    private TextView listTitle;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Build the palletlist adapter
        ArrayList<JSONObject> inputPallets = new ArrayList<>();
        // If the event has no input_pallets array or the wizard is not a RecordRepackingEvent, the
        // exception is swallowed and the page starts with an empty list.
        try {
            JSONArray eventPallets = ((RecordRepackingEvent) getWizard()).event.getJSONArray("input_pallets");
            inputPallets = Utils.jsonArrayToArrayList(eventPallets);
        } catch (Exception e) {
        }
        // The adapter is built in onCreate, not onCreateView, so the list belongs to the fragment
        // instance while its views may be inflated again.
        palletListAdapter = new RepackingInputPalletAdapter(getContext(), inputPallets);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.repacking_input_pallets, container, false);

        // These preferences are used here only to pass the available pallets to PalletSelector.
        prefs = getContext().getSharedPreferences("com.valsatia.fruittracker", Context.MODE_PRIVATE);

        // Placeholder
        placeholder = (TextView) view.findViewById(R.id.noPalletsScanned);

        // Pallet list
        palletList = (SwipeMenuListView) view.findViewById(R.id.palletList);
        palletList.setAdapter(palletListAdapter);
        palletList.setMenuCreator(menuCreator());
        palletList.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // The row position indexes straight into the adapter's list, so rows must stay in
                // list order.
                final JSONObject pallet = palletListAdapter.getPalletList().get(position);
                // Pallets already in the event are un-repacked on the server, others are only removed from the list
                if (isPalletInEvent(pallet)) {
                    Log.d(TAG, "onMenuItemClick: unrepack");
                    unrepackPallet(pallet);
                } else {
                    Log.d(TAG, "onMenuItemClick: delete");
                    palletListAdapter.getPalletList().remove(pallet);
                    refresh();
                }

                // Returning false lets the swipe menu close after the action.
                return false;
            }
        });
        palletList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, final long l) {
                final JSONObject pallet = palletListAdapter.getPalletList().get(i);

                // The edit form gets the pallet, product and event ids; a RESULT_OK reply is
                // handled under REQUEST_EDIT_PALLET in onActivityResult.
                startActivityForResult(new Intent(getContext(), EditPalletForm.class)
                        .putExtra("EXTRA_PALLET", Utils.getJsonSafe(pallet, "pallet_id"))
                        .putExtra("EXTRA_PRODUCT", Utils.getJsonSafe(pallet, "product_id"))
                        .putExtra("com.valsatia.fruittracker.PACK", Utils.getJsonSafe(pallet, "event_id")), REQUEST_EDIT_PALLET);

            }
        });


        // Barcode Scanner
        barcodeView = (FTCompoundBarcodeView) view.findViewById(R.id.barcode_scanner);
        barcodeView.setStatusText(getString(R.string.camera_instructions));
        // decodeSingle stops after one result, so the callback re-arms it after each scan.
        barcodeView.decodeSingle(callback);
        barcodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the camera view toggles between paused and scanning.
                if (barcodeView.isPaused()) {
                    barcodeView.resume();
                } else {
                    barcodeView.pause();
                }
            }
        });
        barcodeView.setBarcodeFormats(BarcodeFormat.QR_CODE);

        // Select from list
        Button selectFromListButton = (Button) view.findViewById(R.id.selectFromList);
        selectFromListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Intent intent = new Intent(getContext(), PalletSelector.class);
                final JSONObject pallets = ((RecordRepackingEvent) getWizard()).availablePallets;
                // When availablePallets is null, no value is written and the stored
                // AVAILABLE_PALLETS entry is left unchanged.
                if (pallets != null) {
                    // Hand the available pallets to the selector through shared preferences
                    prefs.edit().putString("AVAILABLE_PALLETS", pallets.toString()).apply();
                }
                startActivityForResult(intent, REQUEST_SELECT_AVAILABLE_PALLETS);
            }
        });

        // Title
        listTitle = (TextView) view.findViewById(R.id.title);

        refresh();

        return view;
    }

    private BarcodeCallback callback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            // The delayed re-arm below runs even when the result has no text, so scanning never
            // stays stopped.
            if (result.getText() != null) {
                onBarcodeScanned(result.getText(), true);
            }

            // Resume scanning after a short delay
            new Handler().postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (barcodeView != null)
                                barcodeView.decodeSingle(callback);
                        }
                    },
                    500);
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {
        }
    };


    @Nullable
    public JSONObject onBarcodeScanned(String scanString, boolean load) {
        Log.d(TAG, "onBarcodeScanned: " + scanString);
        JSONObject pallet = null;
        JSONObject pallets = ((RecordRepackingEvent) getWizard()).availablePallets;
        if (!isScanCodeInList(scanString)) {
            try {
                pallet = pallets.getJSONObject(scanString);
                // The pallet is shown before the server replies; the reply later replaces this
                // entry by matching pallet_id.
                palletListAdapter.getPalletList().add(0, pallet);

                if (load) {
                    Utils.playProcessSound(getContext());
                    inputPallets(new JSONArray().put(pallet));

                    refresh();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getContext(), "Unknown or unavailable pallet tag", Toast.LENGTH_SHORT).show();
                pallet = null;
            }
        }
        return pallet;
    }

    /**
     * Matches on scan_code; a pallet without that field throws inside the loop and is skipped.
     */
    private boolean isScanCodeInList(String scanCode) {
        boolean contains = false;
        for (JSONObject pallet : palletListAdapter.getPalletList()) {
            try {
                if (pallet.getString("scan_code").equals(scanCode)) {
                    return true;
                }
            } catch (Exception e) {
            }
        }
        return contains;
    }

    public void updateTitle() {
        listTitle.setText("Input Pallets (" + palletListAdapter.getPalletList().size() + ")");
    }


    /**
     * Shows the placeholder instead of the list when the list is empty, and updates the count in
     * the title.
     */
    public void refresh() {
        palletListAdapter.notifyDataSetChanged();
        updateTitle();
        if (palletListAdapter.getPalletList().isEmpty()) {
            placeholder.setVisibility(View.VISIBLE);
            palletList.setVisibility(View.GONE);
        } else {
            placeholder.setVisibility(View.GONE);
            palletList.setVisibility(View.VISIBLE);
        }
    }

    private SwipeMenuCreator menuCreator() {
        return new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // The row view type chooses the action: type 0 gets Un-repack and type 1 gets
                // Remove. Any other type adds no item.
                switch (menu.getViewType()) {
                    case 0: // Repacked pallet
                        SwipeMenuItem unloadItem = new SwipeMenuItem(getContext());
                        unloadItem.setBackground(new ColorDrawable(ContextCompat.getColor(getContext(), R.color.colorAccent)));
                        unloadItem.setWidth(200);
                        unloadItem.setIcon(R.drawable.ic_arrow_up_bold_circle_outline_white_24dp);
                        unloadItem.setTitleColor(Color.WHITE);
                        unloadItem.setTitle("Un-repack");
                        unloadItem.setTitleSize(14);
                        // add to menu
                        menu.addMenuItem(unloadItem);
                        break;
                    case 1: // Received pallet
                        SwipeMenuItem deleteItem = new SwipeMenuItem(getContext());
                        deleteItem.setBackground(new ColorDrawable(Color.parseColor("#F44336")));
                        deleteItem.setWidth(200);
                        deleteItem.setIcon(R.drawable.ic_delete_white_24dp);
                        deleteItem.setTitleColor(Color.WHITE);
                        deleteItem.setTitle("Remove");
                        deleteItem.setTitleSize(14);
                        // add to menu
                        menu.addMenuItem(deleteItem);
                        break;
                }
            }
        };
    }


    /**
     * Only the string "true" in is_event_pallet counts; a missing key ends in the catch and gives
     * false.
     */
    public static boolean isPalletInEvent(JSONObject pallet) {
        boolean isPalletInEvent = false;
        try {
            if (pallet.getString("is_event_pallet").equals("true")) {
                isPalletInEvent = true;
            }
        } catch (Exception e) {
        }
        return isPalletInEvent;
    }

    private boolean containsPallet(JSONArray jsonArray, String palletId) {
        // Searches the serialized array text rather than parsing it. For example, palletId 12
        // matches "pallet_id":"12" but not "pallet_id":"123", because the closing quote is part of
        // the pattern. An id stored as a JSON number has no quotes and never matches.
        return jsonArray.toString().contains("\"pallet_id\":\"" + palletId + "\"");
    }


    private void inputPallets(final JSONArray palletsToLoad) {
        // The event id goes in the query string, and the pallets go in the palletsToInput form
        // parameter.
        String url = "/croptracker/repacking/action/inputPallets?event_id=" + getWizard().getEventId();
        NetworkTask inputPallets = new NetworkTask(getContext(), url, new AsyncInterface() {
            @Override
            public NetworkResultSuccess parseResults(String resultString) {
                NetworkResultSuccess resultSuccess = new NetworkResultSuccess();
                try {
                    // Each returned pallet replaces the entry with the same pallet_id; if there is
                    // none, it is put at the top.
                    JSONArray updatedPallets = new JSONObject(resultString).getJSONArray("input_pallets");
                    for (int i = 0; i < updatedPallets.length(); i++) {
                        JSONObject updatedPallet = updatedPallets.getJSONObject(i);
                        int palletIndex = indexOfPallet(Utils.getJsonSafe(updatedPallet, "pallet_id"));
                        if (palletIndex != -1) {
                            palletListAdapter.getPalletList().set(palletIndex, updatedPallet);
                        } else {
                            palletListAdapter.getPalletList().add(0, updatedPallet);
                        }
                    }

                    // Remove unloaded pallets
                    List<JSONObject> palletsToRemove = new ArrayList<>();
                    for (JSONObject pallet : palletListAdapter.getPalletList()) {
                        if (!containsPallet(updatedPallets, Utils.getJsonSafe(pallet, "pallet_id")) && isPalletInEvent(pallet)) {
                            palletsToRemove.add(pallet);
                        }
                    }
                    palletListAdapter.getPalletList().removeAll(palletsToRemove);
                } catch (Exception e) {
                    // A reply that fails to parse is reported and marked unsuccessful; loadIntoUI
                    // still runs refresh on whatever was merged before the failure.
                    getWizard().getApp().sendErrorMessage(getContext(), e);
                    e.printStackTrace();
                    resultSuccess.setErrorMsg(e.getMessage());
                    resultSuccess.setSuccess(false);
                }
                return resultSuccess;
            }

            @Override
            public void loadIntoUI(NetworkResultSuccess resultSuccess) {
                // The dialog is dismissed on every completion, although only the edit-result path
                // shows one before calling.
                getWizard().dismissProgressDialog();
                refresh();
            }
        });

        HashMap<String, String> params = new HashMap<>();
        params.put("palletsToInput", palletsToLoad.toString());

        // The same reply also goes to availablePalletParser, which refreshes the available-pallet
        // map.
        inputPallets.setProcessInBackground(availablePalletParser());
        inputPallets.setNameValuePairs(params);
        inputPallets.execute((Void) null);
    }

    /**
     * Posts pallet_id and event_id. parseResults ignores the body, so the pallet is removed from
     * the list whenever loadIntoUI runs.
     */
    private void unrepackPallet(final JSONObject pallet) {
        getWizard().showProgressDialog("Updating...", "Please wait...");
        NetworkTask unrepackPallet = new NetworkTask(getContext(), "/croptracker/repacking/action/unrepackPallet", new AsyncInterface() {
            @Override
            public NetworkResultSuccess parseResults(String resultString) {
                return new NetworkResultSuccess();
            }

            @Override
            public void loadIntoUI(NetworkResultSuccess resultSuccess) {
                getWizard().dismissProgressDialog();

                palletListAdapter.getPalletList().remove(pallet);
                refresh();
            }
        });
        HashMap<String, String> params = new HashMap<>();
        params.put("pallet_id", Utils.getJsonSafe(pallet, "pallet_id"));
        params.put("event_id", getWizard().getEventId());

        unrepackPallet.setProcessInBackground(availablePalletParser());
        unrepackPallet.setNameValuePairs(params);
        unrepackPallet.execute((Void) null);
    }

    /**
     * Replaces the wizard's availablePallets with the reply's available_pallets, so
     * onBarcodeScanned and the selector see the server's current set. If the reply is malformed,
     * the previous map is kept.
     */
    private ProcessInBackground availablePalletParser() {
        return new ProcessInBackground() {
            @Override
            public void processResultString(String resultString) {
                try {
                    JSONObject resultObj = new JSONObject(resultString);
                    ((RecordRepackingEvent) getWizard()).availablePallets = resultObj.getJSONObject("available_pallets");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void progressListener(Integer... values) {
            }
        };
    }


    @Override
    public JSONObject getData() {
        // The page hands no data to the wizard and always validates, because pallets are sent to
        // the server as soon as they are added.
        return null;
    }

    @Override
    public boolean validate() {
        return true;
    }

    /**
     * Scans the whole list without stopping, so with duplicate ids the last match wins; entries
     * with an empty pallet_id are skipped.
     */
    private int indexOfPallet(String palletId) {
        int palletIndex = -1;
        ArrayList<JSONObject> originalPalletList = palletListAdapter.getPalletList();
        for (int i = 0; i < originalPalletList.size(); i++) {
            String originalPalletId = Utils.getJsonSafe(originalPalletList.get(i), "pallet_id");
            if (!TextUtils.isEmpty(originalPalletId)) {
                if (originalPalletId.equals(palletId)) palletIndex = i;
            }
        }
        return palletIndex;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_SELECT_AVAILABLE_PALLETS) {
            // Each selected tag goes through onBarcodeScanned with load false. Duplicate or
            // unknown tags are dropped, and only the accepted pallets go into the single
            // inputPallets call.
            ArrayList<String> selectedPalletTags = data.getStringArrayListExtra("SELECTED_PALLET_TAGS");
            JSONArray selectedPallets = new JSONArray();
            if (!selectedPalletTags.isEmpty()) {
                for (String palletTag : selectedPalletTags) {
                    JSONObject pallet = onBarcodeScanned(palletTag, false);
                    if (pallet != null) selectedPallets.put(pallet);
                }
            }
            refresh();
            // The call is made even when nothing was accepted; an empty array still returns the
            // server's current list and map.
            inputPallets(selectedPallets);

        } else if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_EDIT_PALLET) {
            getWizard().showProgressDialog("Refreshing...", "Please wait...");
            // After an edit, an empty input request fetches the server state, and the edited
            // entries are replaced by pallet_id.
            inputPallets(new JSONArray());
        }
    }
}
