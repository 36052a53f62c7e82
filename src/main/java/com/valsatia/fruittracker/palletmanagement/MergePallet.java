/*
 * Lets the user scan other pallets and merge their masters into one target pallet, which is passed
 * in as JSON. Each scan from the PalletFinder view goes to the top of the recent list and is saved
 * to Realm once processed; a scan that resolved to a pallet is ticked at that point. The list
 * greys out unknown codes and the target pallet itself and makes them unselectable, and only the
 * remaining ticked scans are counted and sent to mergePallet. A handler redraws the list every ten
 * seconds so relative scan times stay current, and pause and resume stop and restart it.
 */
package com.valsatia.fruittracker.palletmanagement;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.net.AsyncInterface;
import com.valsatia.fruittracker.net.NetworkResultSuccess;
import com.valsatia.fruittracker.net.NetworkTask;
import com.valsatia.fruittracker.utils.AdapterViewInterface;
import com.valsatia.fruittracker.utils.FTActivity;
import com.valsatia.fruittracker.utils.GenericArrayAdapter;
import com.valsatia.fruittracker.utils.Utils;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MergePallet extends FTActivity {
    private PalletFinder palletFinder;
    /**
     * Newest scan first; each entry's selected flag is what getSelectedPallets reads to decide
     * which pallets will be merged.
     */
    private List<RecentScan> recentScans;
    private GenericArrayAdapter adapter;
    private Handler listRefreshHandler;
    /**
     * Ten seconds, in milliseconds, between list redraws.
     */
    private static final int REFRESH_INTERVAL = 10 * 1000;
    /**
     * Reposts itself after each run, so once posted it repeats every REFRESH_INTERVAL until
     * onPause removes it.
     */
    private Runnable listRefresher = new Runnable() {
        @Override
        public void run() {
            refreshListView();
            listRefreshHandler.postDelayed(this, REFRESH_INTERVAL);
        }
    };
    private Drawable epcIcon;
    private Drawable qrIcon;
    private Drawable tagIcon;
    private Drawable defaultIcon;
    /**
     * The target pallet; stays null when the intent extra is empty or cannot be parsed as a JSON
     * object.
     */
    private JSONObject pallet;
    private TextView palletTitle;
    private Button mergeButton;
    private TextView instructions;
    private Realm realm;
    private TextView noPallets;
    private ListView palletsListView;
    private TextView numberSelectedLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.merge_pallet);

        recentScans = new ArrayList<>();
        palletFinder = (PalletFinder) findViewById(R.id.pallet_finder);
        palletsListView = (ListView) findViewById(R.id.pallets);
        noPallets = (TextView) findViewById(R.id.noPallets);
        palletTitle = (TextView) findViewById(R.id.palletTitle);
        mergeButton = (Button) findViewById(R.id.mergeButton);
        numberSelectedLabel = (TextView) findViewById(R.id.numberSelectedLabel);
        instructions = (TextView) findViewById(R.id.instructions);


        epcIcon = ContextCompat.getDrawable(c, R.drawable.ic_nfc_grey600_24dp);
        qrIcon = ContextCompat.getDrawable(c, R.drawable.ic_qrcode_scan_grey600_24dp);
        tagIcon = ContextCompat.getDrawable(c, R.drawable.ic_tag_grey600_24dp);
        defaultIcon = ContextCompat.getDrawable(c, R.drawable.ic_help_circle_grey600_24dp);

        // Must run after palletTitle and instructions are bound, since it writes their text.
        parsePalletFromIntent();

        setMergeButtonListener();

        initPalletFinder();

        // The adapter has to exist before refreshListView runs, because that method calls
        // notifyDataSetChanged on it.
        initAdapter();

        listRefreshHandler = new Handler();
        listRefreshHandler.postDelayed(listRefresher, REFRESH_INTERVAL);

        // One Realm instance is held for the activity's lifetime and closed in onDestroy.
        realm = Realm.getDefaultInstance();

        refreshListView();

        setTitle("Merge pallets into pallet " + Utils.getJsonSafe(pallet, "pallet_tag"));
    }

    private void parsePalletFromIntent() {
        String rawPalletJson = getIntent().getStringExtra("EXTRA_PALLET");
        if (TextUtils.isEmpty(rawPalletJson)) {
            Utils.showErrorMessage(c, "Invalid pallet", "Empty pallet JSON", true);
        } else {
            try {
                pallet = new JSONObject(rawPalletJson);
                String palletTag = Utils.getJsonSafe(pallet, "pallet_tag");
                // For example, a pallet_tag of P100 gives "Merge Pallet P100 with:".
                palletTitle.setText("Merge Pallet " + palletTag + " with:");
                instructions.setText("Note: All masters from the selected pallets below will be merged into pallet " + palletTag);
            } catch (Exception e) {
                Utils.showErrorMessage(c, "Invalid pallet", "Invalid pallet JSON: " + rawPalletJson, true);
            }
        }
    }

    private void refreshListView() {
        // Swaps the empty-state message and the list, then rebinds every row so scan times and row
        // states update, and recounts the selection.
        if (recentScans.isEmpty()) {
            noPallets.setVisibility(View.VISIBLE);
            palletsListView.setVisibility(View.GONE);
        } else {
            noPallets.setVisibility(View.GONE);
            palletsListView.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
        updateNumberSelected();
    }

    private void initPalletFinder() {
        palletFinder.setListener(new PalletFinderCallbacks() {
            @Override
            public void onNewScanReceived(final RecentScan scan) {
                // The dialog opens as soon as a code is read and is dismissed in
                // onNewScanProcessed.
                showProgressDialog("Looking up tag " + scan.getScanCode(), "Please wait...");
                // Inserted at index 0 so the latest scan sits at the top. Until its lookup result
                // arrives it has no result object and is drawn as an unknown item.
                recentScans.add(0, scan);
                refreshListView();
            }

            @Override
            public void onNewScanProcessed(final RecentScan scan) {
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        // The scan is stored in Realm whether or not the lookup found a pallet.
                        realm.copyToRealm(scan);
                    }
                });

                dismissProgressDialog();
                // A scan that resolved to a pallet is ticked by default. A scan of the target
                // pallet is ticked too, but isThisPallet keeps it out of getSelectedPallets and
                // hides its checkbox.
                if (scan.getResultObject() != null) {
                    scan.setSelected(true);
                }
                refreshListView();
            }
        });
    }

    private void initAdapter() {
        adapter = new GenericArrayAdapter(c, R.layout.recent_scan_selectable, recentScans, new AdapterViewInterface() {
            @Override
            public View getView(View v, Object object) {
                final RecentScan recentScan = (RecentScan) object;

                ImageView scanType = (ImageView) v.findViewById(R.id.scanType);
                TextView title = (TextView) v.findViewById(R.id.title);
                TextView subtitle = (TextView) v.findViewById(R.id.subtitle);
                TextView scanTime = (TextView) v.findViewById(R.id.scanTime);
                TextView dividerBullet = (TextView) v.findViewById(R.id.dividerBullet);
                CheckBox checkbox = (CheckBox) v.findViewById(R.id.checkbox);

                // The time is relative to now, which is why listRefresher keeps rebinding rows.
                scanTime.setText(DateUtils.getRelativeTimeSpanString(recentScan.getScanTimeMillis(), System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS, DateUtils.FORMAT_ABBREV_ALL));

                //For the listener below, clear the old listener just in case it still exists.  Otherwise invalid state could occur if a listener is not set but the last one is still called
                checkbox.setOnCheckedChangeListener(null);

                // The icon reflects how the code was read; any other type gets the help icon.
                switch (recentScan.getScanCodeType()) {
                    case "palletEPC":
                        scanType.setImageDrawable(epcIcon);
                        break;
                    case "scanCode":
                        scanType.setImageDrawable(qrIcon);
                        break;
                    case "palletTag":
                        scanType.setImageDrawable(tagIcon);
                        break;
                    default:
                        scanType.setImageDrawable(defaultIcon);
                        break;
                }

                final int disabledTextColor = ContextCompat.getColor(c, R.color.disabledTextColor);
                final int defaultTextColor = ContextCompat.getColor(c, android.R.color.tertiary_text_light);

                // Each row takes one of three states: an unknown scan with no lookup result, the
                // target pallet itself, or a mergeable pallet. Only the last shows a checkbox.
                if (!isKnownPallet(recentScan)) {
                    checkbox.setVisibility(View.GONE);

                    title.setText(recentScan.getScanCode());
                    title.setTextColor(disabledTextColor);
                    subtitle.setText("Unknown item");
                    subtitle.setTextColor(disabledTextColor);
                    scanTime.setTextColor(disabledTextColor);
                    dividerBullet.setTextColor(disabledTextColor);
                } else {
                    String productName = Utils.getJsonSafe(recentScan.getResultObject(), "product_name");
                    String units = Utils.getJsonSafe(recentScan.getResultObject(), "units");
                    String palletTag = Utils.getJsonSafe(recentScan.getResultObject(), "pallet_tag");

                    if (isThisPallet(recentScan)) {
                        //The user scanned this pallet, so it is disabled and cannot be selected
                        checkbox.setVisibility(View.GONE);

                        title.setText("Pallet tag: " + palletTag);
                        title.setTextColor(disabledTextColor);
                        subtitle.setText("Cannot merge a pallet with itself");
                        subtitle.setTextColor(disabledTextColor);
                        scanTime.setTextColor(disabledTextColor);
                        dividerBullet.setTextColor(disabledTextColor);
                    } else {
                        checkbox.setVisibility(View.VISIBLE);

                        title.setText("Pallet tag: " + palletTag);
                        title.setTextColor(defaultTextColor);
                        // E.g. product Apples with units 40 reads "Apples × 40 units".
                        subtitle.setText(productName + " \u00D7 " + units + " units");
                        subtitle.setTextColor(defaultTextColor);
                        scanTime.setTextColor(defaultTextColor);
                        dividerBullet.setTextColor(defaultTextColor);

                        // Set before the new listener is attached, so restoring the saved state
                        // does not call back into the selection logic.
                        checkbox.setChecked(recentScan.isSelected());
                        // The listener captures this row's scan, so a toggle updates that scan's
                        // flag and the count label at once.
                        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                recentScan.setSelected(isChecked);
                                updateNumberSelected();
                            }
                        });
                    }
                }

                return v;
            }
        });
        palletsListView.setAdapter(adapter);
        palletsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RecentScan recentScan = (RecentScan) adapter.getItem(position);

                // A tap toggles the checkbox only for mergeable pallets. The change then fires the
                // checkbox listener, which updates the scan and the count; taps on unknown or
                // target rows do nothing.
                if (recentScan != null && !isThisPallet(recentScan) && isKnownPallet(recentScan)) {
                    //This is a valid pallet, and it is not this pallet being merged
                    CheckBox cb = (CheckBox) view.findViewById(R.id.checkbox);
                    cb.setChecked(!cb.isChecked());
                }
            }
        });
    }

    private boolean isKnownPallet(RecentScan scan) {
        return scan.getResultObject() != null;
    }

    //Checks whether the scanned pallet is the target merge pallet
    private boolean isThisPallet(RecentScan scan) {
        // Both ids must be non-empty, so a scan or target without a pallet_id is never treated as
        // the target. The ids are compared as strings, e.g. "42" against "42" matches.
        String scanPalletId = Utils.getJsonSafe(scan.getResultObject(), "pallet_id");
        String thisPalletId = Utils.getJsonSafe(pallet, "pallet_id");
        return !TextUtils.isEmpty(scanPalletId) && !TextUtils.isEmpty(thisPalletId) && scanPalletId.equals(thisPalletId);
    }

    private void setMergeButtonListener() {
        mergeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Proceeds only with at least one selected, known pallet other than the target;
                // otherwise it explains why nothing happened.
                if (getSelectedPallets().length() > 0) {
                    mergePallet();
                } else {
                    Utils.showErrorMessage(c, "Unable to merge pallet", "Please select at least one pallet to merge into pallet " + Utils.getJsonSafe(pallet, "pallet_tag"), false);
                }
            }
        });
    }

    private void mergePallet() {
        showProgressDialog("Merging pallets...", "Please wait...");
        // The target id travels in the query string, while the pallets to merge go as a separate
        // parameter.
        NetworkTask mergePallet = new NetworkTask(c, "/croptracker/packing/action/mergePallet?pallet_id=" + Utils.getJsonSafe(pallet, "pallet_id"), new AsyncInterface() {
            @Override
            public NetworkResultSuccess parseResults(String resultString) {
                NetworkResultSuccess resultSuccess = new NetworkResultSuccess();
                try {
                    JSONObject result = new JSONObject(resultString);
                    // Any reply without status "success" fails with a fixed message; the server's
                    // text is not shown.
                    if (!result.has("status") || !result.getString("status").equals("success")) {
                        resultSuccess.setErrorMsg("Unable to merge pallet");
                        resultSuccess.setSuccess(false);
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
                    Toast.makeText(c, "Pallet merge successfully", Toast.LENGTH_LONG).show();
                    // RESULT_OK lets the caller know the merge went through.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    Utils.showErrorMessage(c, "Error merging pallet", resultSuccess.getErrorMsg(), false);
                }
            }
        });
        HashMap<String, String> params = new HashMap<>();
        // The full lookup result objects of the selected scans are sent, serialized together as
        // one JSON array string.
        params.put("aPalletsToMerge", getSelectedPallets().toString());
        mergePallet.setNameValuePairs(params);
        mergePallet.execute((Void) null);
    }

    private void updateNumberSelected() {
        // Rebuilds the selected array on every call to count it, e.g. two ticked pallets give a
        // bold "2" followed by "Selected".
        numberSelectedLabel.setText(Html.fromHtml("<b>" + getSelectedPallets().length() + "</b> Selected"));
    }

    //only returns pallets that are selected & valid (not this pallet and actually eventually found in the db )
    private JSONArray getSelectedPallets() {
        // Built fresh from the current flags on each call, so selection changes need no separate
        // bookkeeping; order follows recentScans, newest first.
        JSONArray selectedPallets = new JSONArray();
        for (RecentScan scan : recentScans) {
            if (scan.getResultObject() != null && scan.isSelected() && !isThisPallet(scan)) {
                selectedPallets.put(scan.getResultObject());
            }
        }
        return selectedPallets;
    }

    @Override
    public synchronized void onPause() {
        super.onPause();

        // Stops the periodic redraw and pauses the camera view while the screen is not in front.
        listRefreshHandler.removeCallbacks(listRefresher);
        palletFinder.getBarcodeView().pause();
    }

    @Override
    public synchronized void onResume() {
        super.onResume();

        listRefreshHandler.postDelayed(listRefresher, REFRESH_INTERVAL);
        // The camera preview resumes only if the finder was open, so a closed finder stays off.
        if (palletFinder.isViewFinderOpen()) {
            palletFinder.getBarcodeView().resume();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (realm != null) {
            // Any transaction left open is cancelled before the instance is closed.
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            realm.close();
        }
    }
}
