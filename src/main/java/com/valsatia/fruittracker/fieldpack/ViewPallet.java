/*
 * Shows one pallet: a header with its tag, product, style and filled/capacity count, plus two tabs
 * of masters. refresh asks the server for the pallet screen. One callback parses the master list
 * into syncedMasters and another reads the pallet fields, and then loadIntoUI fills the header and
 * broadcasts LIST_REFRESH so both tab fragments redraw. The unsynced tab reads Realm through
 * getUnsyncedMasters, using the Realm instance held from onCreate until onDestroy. A SYNC_FINISHED
 * broadcast while resumed, or the refresh menu item, repeats the fetch.
 */
package com.valsatia.fruittracker.fieldpack;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.models.CachedMaster;
import com.valsatia.fruittracker.net.AsyncInterface;
import com.valsatia.fruittracker.net.NetworkResultSuccess;
import com.valsatia.fruittracker.net.NetworkTask;
import com.valsatia.fruittracker.utils.FruitTrackerApp;
import com.valsatia.fruittracker.utils.ProcessInBackground;
import com.valsatia.fruittracker.utils.Utils;
import com.google.gson.Gson;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;

import org.json.JSONObject;

public class ViewPallet extends AppCompatActivity {
    private ViewPager viewPager;

    private String palletId;
    private String eventId;
    private TabLayout tabLayout;
    private Context c = this;
    private Realm realm;

    private ProgressDialog progressDialog;
    private TextView palletHeader;
    private TextView product;
    private TextView masterStyle;
    private TextView units;

    private String strPalletTag;
    private String strProductTitle;
    private String strStyleTitle;
    private String capacity;
    /**
     * Filled by clearing and refilling this same instance on the UI thread, never by reassignment,
     * so the reference the synced tab's adapter received in its onCreate stays this list.
     */
    public ArrayList<MasterObject> syncedMasters;
    private BroadcastReceiver syncFinishedReceiver;

    private static final String TAG = "ViewPallet";
    private FruitTrackerApp app;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // These must be set before super.onCreate: after a rotation it re-creates the tabs'
        // fragments, whose onCreate reads syncedMasters and getUnsyncedMasters.
        app = (FruitTrackerApp) getApplicationContext();
        realm = Realm.getDefaultInstance();

        // palletId must be a numeric string. It is appended to the request URL and parsed with
        // Integer.parseInt in getUnsyncedMasters, which throws NumberFormatException otherwise.
        palletId = getIntent().getStringExtra("EXTRA_PALLET");
        eventId = getIntent().getStringExtra("com.valsatia.fruittracker.PACK");
        syncedMasters = new ArrayList<>();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_pallet_form);

        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle("View Pallet");

        palletHeader = (TextView) findViewById(R.id.pallet_header);
        product = (TextView) findViewById(R.id.product);
        masterStyle = (TextView) findViewById(R.id.master_style);
        units = (TextView) findViewById(R.id.units);

        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.pager);

        tabLayout.addTab(tabLayout.newTab().setText("Synced Masters"));
        tabLayout.addTab(tabLayout.newTab().setText("Unsynced Masters"));

        // The tab count, two here, sets how many pages Pager serves. The page-change listener and
        // the tab-selected listener below keep the pager and the tabs on the same position
        // whichever one the user moves.
        final Pager pagerAdapter = new Pager(getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(pagerAdapter);

        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        syncFinishedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refresh();
            }
        };

        // The first fetch starts as soon as the views and the receiver exist.
        refresh();
    }

    /**
     * Each call shows or retitles the progress dialog and starts a new NetworkTask. loadIntoUI
     * dismisses the dialog on both success and failure.
     */
    private void refresh() {
        showProgressDialog("Fetching pallet info");
        NetworkTask getViewPalletScreen = new NetworkTask(c, "/croptracker/fieldpack/action/getViewPalletScreen?pallet_id=" + palletId, new AsyncInterface() {
            @Override
            public NetworkResultSuccess parseResults(String resultString) {
                NetworkResultSuccess resultSuccess = new NetworkResultSuccess();
                try {
                    JSONObject resultObject = new JSONObject(resultString);

                    // A response without "pallet" is treated as an error. The thrown exception
                    // lands in the catch below, which reports it, marks the result failed, and
                    // puts the message and the raw response into the error text.
                    if (!resultObject.has("pallet")) {
                        throw new Exception("No value for pallet.");
                    }

                    // Each field is overwritten only when its key is present. A key missing from
                    // this response leaves the value from an earlier refresh, or null on the first
                    // one.
                    if (resultObject.getJSONObject("pallet").has("pallet_tag")) {
                        strPalletTag = resultObject.getJSONObject("pallet").getString("pallet_tag");
                    }

                    if (resultObject.getJSONObject("pallet").has("product_title")) {
                        strProductTitle = resultObject.getJSONObject("pallet").getString("product_title");
                    }

                    if (resultObject.getJSONObject("pallet").has("style_title")) {
                        strStyleTitle = resultObject.getJSONObject("pallet").getString("style_title");
                    }

                    if (resultObject.getJSONObject("pallet").has("capacity")) {
                        capacity = resultObject.getJSONObject("pallet").getString("capacity");
                    }
                } catch (Exception e) {
                    app.sendErrorMessage(c, e + " Result: " + resultString);
                    e.printStackTrace();
                    resultSuccess.setErrorMsg("An error occurred while loading this pallet. Error message: " + e.getMessage() + "\nDebug: " + resultString);
                    resultSuccess.setSuccess(false);
                }
                return resultSuccess;
            }

            @Override
            public void loadIntoUI(NetworkResultSuccess resultSuccess) {
                dismissProgressDialog();
                if (resultSuccess.isSuccess()) {
                    // Empty or null strings display as "N/A". The units text counts the masters
                    // already in syncedMasters against the server's capacity string; for example,
                    // 12 masters and capacity "40" give "12/40".
                    palletHeader.setText(TextUtils.isEmpty(strPalletTag) ? "N/A" : strPalletTag);
                    product.setText(TextUtils.isEmpty(strProductTitle) ? "N/A" : strProductTitle);
                    masterStyle.setText(TextUtils.isEmpty(strStyleTitle) ? "N/A" : strStyleTitle);
                    units.setText(syncedMasters.size() + "/" + capacity);
                    // Both tab fragments listen for LIST_REFRESH while resumed, so this makes them
                    // redraw from the newly filled syncedMasters and from a new Realm query.
                    sendBroadcast(new Intent().setAction("LIST_REFRESH"));
                } else {
                    Utils.showErrorMessage(c, "Error", resultSuccess.getErrorMsg(), true);
                }
            }
        });

        getViewPalletScreen.setProcessInBackground(new ProcessInBackground() {
            @Override
            public void progressListener(Integer... values) {

            }

            @Override
            public void processResultString(String resultString) {
                // This fills syncedMasters from the same response. It runs on the worker thread,
                // so the list the synced tab shows is refilled on the UI thread, before loadIntoUI.
                // Without a "masters" key, or on a parse error, the previous list stays untouched.
                try {
                    JSONObject resultObject = new JSONObject(resultString);
                    if (resultObject.has("masters")) {
                        final ArrayList<MasterObject> masters = new ArrayList<>();
                        // Gson turns each element of the "masters" array into a MasterObject. A
                        // parse error part-way through drops the whole batch, because the local
                        // list is handed over only after the loop completes.
                        for (int i = 0; i < resultObject.getJSONArray("masters").length(); i++) {
                            masters.add(new Gson().fromJson(resultObject.getJSONArray("masters").getJSONObject(i).toString(), MasterObject.class));
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                syncedMasters.clear();
                                syncedMasters.addAll(masters);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        getViewPalletScreen.execute((Void) null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.refresh_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal;

        // Only the refresh item is handled here, by fetching the pallet again; every other item
        // goes to the default handling.
        switch (item.getItemId()) {
            case R.id.refresh:
                refresh();
                retVal = true;
                break;
            default:
                retVal = super.onOptionsItemSelected(item);
                break;
        }
        return retVal;
    }

    /**
     * Maps tab positions to new fragments: position 0 is the synced tab and position 1 is the
     * unsynced tab, matching the order in which onCreate adds the tabs.
     */
    public class Pager extends FragmentStatePagerAdapter {
        int tabCount;

        public Pager(FragmentManager fm, int tabCount) {
            super(fm);
            this.tabCount = tabCount;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;

            switch (position) {
                case 0:
                    fragment = new SyncedMastersFragment();
                    break;
                case 1:
                    fragment = new UnsyncedMastersFragment();
                    break;
            }

            return fragment;
        }

        @Override
        public int getCount() {
            return tabCount;
        }
    }

    /**
     * Returns the device-stored masters for this pallet whose syncStatus is SYNC_STATUS_UNSYNCED
     * or SYNC_STATUS_ERROR. The begin/end group limits the "or" to the status, so palletId must
     * match in both cases. The results are placed in a new ArrayList on each call.
     */
    public ArrayList<CachedMaster> getUnsyncedMasters() {
        RealmResults<CachedMaster> results = realm.where(CachedMaster.class).equalTo("palletId", Integer.parseInt(palletId))
                .beginGroup().equalTo("syncStatus", "SYNC_STATUS_UNSYNCED").or().equalTo("syncStatus", "SYNC_STATUS_ERROR").endGroup().findAll();
        return new ArrayList<>(results);
    }

    @Override
    protected void onPause() {
        try {
            // As in the fragments, unregistering a receiver that is not registered throws
            // IllegalArgumentException, and the catch lets onPause continue.
            unregisterReceiver(syncFinishedReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Registered only while resumed, so a SYNC_FINISHED that arrives while the activity is
        // paused does not start a fetch.
        registerReceiver(syncFinishedReceiver, new IntentFilter("SYNC_FINISHED"));
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closed after super.onDestroy; the instance opened in onCreate serves every
        // getUnsyncedMasters call up to this point.
        realm.close();
    }

    /**
     * A dialog that is still showing is retitled instead of a second one being opened. Otherwise,
     * including before the first show, a new dialog is created and kept in progressDialog.
     */
    private void showProgressDialog(String message) {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.setTitle(message);
            } else {
                progressDialog = ProgressDialog.show(c, message, getString(R.string.please_wait));
            }
        } else {
            progressDialog = ProgressDialog.show(c, message, getString(R.string.please_wait));
        }
    }

    private void dismissProgressDialog() {
        // The field is null only if no dialog has been shown yet.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
