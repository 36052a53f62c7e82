/*
 * Runs a screen where pallets are looked up by camera, typed tag, or an attached RFID reader, and
 * keeps a history list of recent lookups. RFID and barcode-reader events are passed into
 * PalletFinder's lookup methods. The finder's callbacks then put each scan at the front of the
 * shared recentScans list, save it in Realm once the reply arrives, and open PalletActionScreen
 * when a pallet was found. The adapter reads recentScans directly, so every change to it is
 * followed by refreshListView. A repeating handler redraws the list every ten seconds to keep the
 * relative scan times current.
 */
package com.valsatia.fruittracker.palletmanagement;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.rfid.CommandError;
import com.valsatia.fruittracker.rfid.RFIDManager;
import com.valsatia.fruittracker.rfid.TagScanInterface;
import com.valsatia.fruittracker.utils.AdapterViewInterface;
import com.valsatia.fruittracker.utils.FTActivity;
import com.valsatia.fruittracker.utils.GenericArrayAdapter;
import com.valsatia.fruittracker.utils.Utils;
import com.uk.tsl.rfid.asciiprotocol.responders.TransponderData;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PalletScanner extends FTActivity {
    private static final String TAG = "PalletScanner";
    /**
     * 10,000 ms between list redraws, which sets how stale a relative scan time can get before it
     * is recomputed.
     */
    private static final int REFRESH_INTERVAL = 1000 * 10;

    /**
     * Backing list for the adapter, newest first; it mixes objects loaded from Realm with scans
     * made in this session, whose saved copies in Realm are separate objects.
     */
    private List<RecentScan> recentScans;
    private Handler listRefreshHandler;
    private PalletFinder palletFinder;
    private ListView recentScanListView;
    private GenericArrayAdapter adapter;
    private Drawable tagIcon, epcIcon, qrIcon, defaultIcon;
    private TextView noRecentScans;
    private RFIDManager rfidManager;
    private Realm realm;

    /**
     * Reposts itself after each run, so it keeps repeating until onPause removes it.
     */
    private Runnable listRefresher = new Runnable() {
        @Override
        public void run() {
            refreshListView();
            listRefreshHandler.postDelayed(this, REFRESH_INTERVAL);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pallet_scanner);

        // Initialize instance variables
        recentScans = new ArrayList<>();
        palletFinder = (PalletFinder) findViewById(R.id.pallet_finder);
        recentScanListView = (ListView) findViewById(R.id.recentScans);
        noRecentScans = (TextView) findViewById(R.id.noRecentScans);
        epcIcon = ContextCompat.getDrawable(c, R.drawable.ic_nfc_grey600_24dp);
        qrIcon = ContextCompat.getDrawable(c, R.drawable.ic_qrcode_scan_grey600_24dp);
        tagIcon = ContextCompat.getDrawable(c, R.drawable.ic_tag_grey600_24dp);
        defaultIcon = ContextCompat.getDrawable(c, R.drawable.ic_help_circle_grey600_24dp);

        initPalletFinder();
        initAdapter();

        recentScanListView.setAdapter(adapter);
        recentScanListView.setOnItemClickListener(onRecentScanItemClicked());

        listRefreshHandler = new Handler();
        listRefreshHandler.postDelayed(listRefresher, REFRESH_INTERVAL);

        // Get most recent scans from realm
        realm = Realm.getDefaultInstance();
        // Sorting by scanTimeMillis descending and taking at most the first 25 loads only the
        // newest scans: with 40 stored, indexes 0 to 24 are added; with 3 stored, all 3 are.
        RealmResults<RecentScan> recentScansFromDisk = realm.where(RecentScan.class).findAllSorted("scanTimeMillis", Sort.DESCENDING);
        for (int i = 0; i < Math.min(25, recentScansFromDisk.size()); i++) {
            recentScans.add(recentScansFromDisk.get(i));
        }
        // Run after loading so that either the empty-state text or the list is shown before any
        // new scan arrives.
        refreshListView();

        // Initialize the RFID scanner
        rfidManager = new RFIDManager(c, new TagScanInterface() {
            @Override
            public void onTagRead(TransponderData tag) {
            }

            @Override
            public void onScanFinished(ArrayList<TransponderData> allTagsRead) {
                // When several tags are read in one scan, only the first tag's EPC is looked up; a
                // null or empty result does nothing.
                if (allTagsRead != null && allTagsRead.size() > 0) {
                    palletFinder.findPalletByEPC(allTagsRead.get(0).getEpc());
                }
            }

            @Override
            public void onBarcodeRead(String barcode) {
                palletFinder.findPalletByScanCode(barcode);
            }

            @Override
            public void onCommandError(CommandError error) {
            }
        });

        rfidManager.setShowToastForReaderStatusChanges(false);
    }

    private void startPalletActivity(JSONObject pallet) {
        // The pallet id, not the whole reply, is passed on as EXTRA_PALLET; if pallet_id comes
        // back empty, nothing is opened.
        String palletId = Utils.getJsonSafe(pallet, "pallet_id");
        if (!TextUtils.isEmpty(palletId)) {
            startActivity(new Intent(c, PalletActionScreen.class).putExtra("EXTRA_PALLET", palletId));
        }
    }

    /**
     * Switches between the empty-state text and the list, then makes the adapter rebind its rows,
     * which also recomputes their relative times.
     */
    private void refreshListView() {
        if(recentScans.isEmpty()) {
            noRecentScans.setVisibility(View.VISIBLE);
            recentScanListView.setVisibility(View.GONE);
        } else {
            noRecentScans.setVisibility(View.GONE);
            recentScanListView.setVisibility(View.VISIBLE);
        }

        adapter.notifyDataSetChanged();
    }

    private void initPalletFinder() {
        palletFinder.setListener(new PalletFinderCallbacks() {
            @Override
            public void onNewScanReceived(RecentScan scan) {
                // The new scan goes to index 0 so the list stays newest first, matching the
                // descending order loaded from Realm.
                showProgressDialog("Looking up tag " + scan.getScanCode(), "Please wait...");
                recentScans.add(0, scan);
                refreshListView();
            }

            @Override
            public void onNewScanProcessed(final RecentScan scan) {
                // The scan is saved only after its reply is handled, so the stored result matches
                // the lookup outcome; unfound scans are saved too, with a null result.
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        realm.copyToRealm(scan);
                    }
                });

                dismissProgressDialog();
                refreshListView();

                // Only a found pallet opens the action screen; unfound scans stay in the list
                // shown in the disabled colour.
                if (scan.getResultObject() != null) {
                    startPalletActivity(scan.getResultObject());
                }
            }
        });
    }

    /**
     * Binds each row from a RecentScan. The icon follows the scan type, and an unknown type falls
     * back to the help icon. Found scans show pallet details with the indicator, while unfound
     * ones show the raw code in the disabled colour.
     */
    private void initAdapter() {
        adapter = new GenericArrayAdapter(c, R.layout.recent_scan, recentScans, new AdapterViewInterface() {
            @Override
            public View getView(View v, Object object) {
                RecentScan recentScan = (RecentScan) object;
                ImageView scanType = (ImageView)v.findViewById(R.id.scanType);
                TextView title = (TextView)v.findViewById(R.id.title);
                TextView subtitle = (TextView)v.findViewById(R.id.subtitle);
                TextView scanTime = (TextView)v.findViewById(R.id.scanTime);
                TextView dividerBullet = (TextView)v.findViewById(R.id.dividerBullet);
                ImageView indicator = (ImageView) v.findViewById(R.id.indicator);

                // Set the scan type icon
                switch (recentScan.getScanCodeType()) {
                    case PalletFinder.TYPE_EPC:
                        scanType.setImageDrawable(epcIcon);
                        break;
                    case PalletFinder.TYPE_QR_BARCODE:
                        scanType.setImageDrawable(qrIcon);
                        break;
                    case PalletFinder.TYPE_TAG:
                        scanType.setImageDrawable(tagIcon);
                        break;
                    default:
                        scanType.setImageDrawable(defaultIcon);
                        break;
                }

                // The relative time is measured against the moment the row is bound, with
                // one-second resolution and abbreviated units, which is why the periodic refresh
                // rebinds the rows.
                scanTime.setText(DateUtils.getRelativeTimeSpanString(recentScan.getScanTimeMillis(),
                        System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS, DateUtils.FORMAT_ABBREV_ALL));

                // If the pallet wasn't found, show all text in the disabled color
                if (recentScan.getResultObject() == null) {
                    int disabledTextColor = ContextCompat.getColor(c, R.color.disabledTextColor);

                    indicator.setVisibility(View.GONE);
                    title.setText(recentScan.getScanCode());
                    title.setTextColor(disabledTextColor);
                    subtitle.setText("Unknown item");
                    subtitle.setTextColor(disabledTextColor);
                    scanTime.setTextColor(disabledTextColor);
                    dividerBullet.setTextColor(disabledTextColor);

                } else {
                    int defaultTextColor = ContextCompat.getColor(c, android.R.color.tertiary_text_light);

                    // Get the pallet details
                    String productName = Utils.getJsonSafe(recentScan.getResultObject(), "product_name");
                    String palletTag = Utils.getJsonSafe(recentScan.getResultObject(), "pallet_tag");
                    String supplier = Utils.getJsonSafe(recentScan.getResultObject(), "supplier_contact_name");

                    indicator.setVisibility(View.VISIBLE);
                    title.setText("Pallet tag: " + palletTag);
                    title.setTextColor(defaultTextColor);
                    // Example: product X and supplier Y give the subtitle "X  |  Y".
                    subtitle.setText(productName + "  |  " + supplier);
                    subtitle.setTextColor(defaultTextColor);
                    scanTime.setTextColor(defaultTextColor);
                    dividerBullet.setTextColor(defaultTextColor);
                }

                return v;
            }
        });
    }

    public AdapterView.OnItemClickListener onRecentScanItemClicked() {
        return new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Unfound scans have no result, so tapping them does nothing.
                RecentScan recentScan = (RecentScan) adapter.getItem(position);
                if (recentScan != null && recentScan.getResultObject() != null) {
                    startPalletActivity(recentScan.getResultObject());
                }
            }
        };
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Menu creation, preparation and item selection are all passed to the RFID manager before
        // the default handling runs.
        rfidManager.onCreateOptionsMenu(menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        rfidManager.onPrepareOptionsMenu(menu);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        rfidManager.onOptionsItemSelected(item);
        return super.onOptionsItemSelected(item);
    }

    @Override
    public synchronized void onPause() {
        super.onPause();

        // Stopping the refresher, pausing the camera and disconnecting the reader keep all three
        // idle while the screen is not in the foreground.
        listRefreshHandler.removeCallbacks(listRefresher);
        palletFinder.getBarcodeView().pause();
        rfidManager.disconnect();
    }
    @Override
    public synchronized void onResume() {
        super.onResume();

        // The refresher is posted again here because onPause removed it; the camera is restarted
        // only when the viewfinder layout is visible.
        listRefreshHandler.postDelayed(listRefresher, REFRESH_INTERVAL);

        if (palletFinder.isViewFinderOpen()) {
            palletFinder.getBarcodeView().resume();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (realm != null) {
            // Cancels any write left open before closing the Realm instance obtained in onCreate.
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            realm.close();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Activity results are passed only to the RFID manager.
        rfidManager.onActivityResult(requestCode, resultCode, data);
    }
}
