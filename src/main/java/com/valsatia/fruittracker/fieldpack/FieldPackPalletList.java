/*
 * Shows the packing outputs of one field pack event as a tappable list, and prepares the local
 * Realm caches that master scanning needs. setUp builds the list URL and adapter from the event id
 * in the launching intent, and onStart and onStop bracket the UI-side Realm used by the scan
 * action. The scan action replaces the cached pallets with those in the loaded list. It then runs
 * one request whose response goes both to the background handler from getMasterCacheHandler, which
 * refills employees and synced masters, and to parseResults, which reads products, styles and farm
 * nodes. loadIntoUI then opens ScanMasters or shows an error.
 */
package com.valsatia.fruittracker.fieldpack;

import android.content.Intent;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.valsatia.fruittracker.FTListActivity;
import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.SpinnerListItem;
import com.valsatia.fruittracker.models.CachedEmployee;
import com.valsatia.fruittracker.models.CachedFarmNode;
import com.valsatia.fruittracker.models.CachedMaster;
import com.valsatia.fruittracker.models.CachedPallet;
import com.valsatia.fruittracker.net.AsyncInterface;
import com.valsatia.fruittracker.net.NetworkResultSuccess;
import com.valsatia.fruittracker.net.NetworkTask;
import com.valsatia.fruittracker.pack.PackOutputObject;
import com.valsatia.fruittracker.utils.ProcessInBackground;
import com.valsatia.fruittracker.utils.Utils;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class FieldPackPalletList extends FTListActivity<PackOutputObject> {

    private static final String TAG = "FieldPackPalletList";
    /**
     * Event id taken from the intent extra. It goes into the list URL, the adapter, the
     * pallet-detail extras and the cache request, and is parsed with Integer.parseInt when pallets
     * are cached.
     */
    private String fieldPackEventId;
    /**
     * UI-side instance that is open only between onStart and onStop; the scan menu action and
     * parseResults both write through it.
     */
    private Realm realm;

    /**
     * Passes the item class to the base list activity so the list rows are typed as
     * PackOutputObject.
     */
    public FieldPackPalletList() {
        setType(PackOutputObject.class);
    }

    @Override
    protected void setUp() {
        fieldPackEventId = getIntent().getStringExtra("com.valsatia.fruittracker.FIELD_PACK");
        setUrl("/croptracker/fieldpack/action/getPalletOutputList?event_id=" + fieldPackEventId);
        // The whole output list for the event comes back in one request, so no "load more" paging
        // is offered.
        setShowNoResultsScreen(false);
        setHasLoadMore(false);
        setLoadingMsg("Fetching packing outputs...");
        setAdapter(new FieldPackOutputArrayAdapter(getxContext(), R.layout.pack_output_list_cell_layout, getItemList(), fieldPackEventId));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A fresh instance on every start, matched by the close in onStop.
        realm = Realm.getDefaultInstance();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels any write left open so the instance is not closed in the middle of a
        // transaction.
        if(realm.isInTransaction()) {
            realm.cancelTransaction();
        }
        realm.close();
    }

    @Override
    protected AdapterView.OnItemClickListener onListItemClick() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only rows typed "pallet" open the pallet screen; taps on other output rows do
                // nothing.
                if("pallet".equals(getAdapter().getItem(position).getType())) {
                    Intent intent = new Intent(getxContext(), ViewPallet.class);
                    intent.putExtra("EXTRA_PRODUCT", getAdapter().getItem(position).getProductId());
                    intent.putExtra("EXTRA_PALLET", getAdapter().getItem(position).getPalletId());
                    intent.putExtra("com.valsatia.fruittracker.PACK", fieldPackEventId);
                    startActivity(intent);
                }
            }
        };
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.field_pack_pallet_list_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.refresh:
                // Reloads the output list from the server.
                refresh(false);
                return true;
            case R.id.scan_barcode:
                // Set to true if at least one loaded row is a pallet; scanning is refused
                // otherwise.
                boolean hasPallet = false;
                for(PackOutputObject obj : getItemList()) {
                    if(!TextUtils.isEmpty(obj.getType()) && obj.getType().equals("pallet")) {
                        hasPallet = true;
                    }
                }
                if(hasPallet) {
                    // Empties the pallet cache first so that afterwards it holds only the pallets
                    // of this list.
                    realm.beginTransaction();
                        RealmResults<CachedPallet> cachedPallets = realm.where(CachedPallet.class).findAll();
                        if (cachedPallets != null) {
                            cachedPallets.clear();
                        }
                    realm.commitTransaction();
                    int totalMasters = 0;
                    for(PackOutputObject obj : getItemList()) {
                        if(!TextUtils.isEmpty(obj.getType()) && obj.getType().equals("pallet")) {
                            int palletId;
                            // A pallet whose id is not an integer is left out of the cache,
                            // although a non-empty id is still sent in aPalletIds below.
                            try { palletId = Integer.parseInt(obj.getPalletId()); } catch(NumberFormatException e) { continue; }
                            // Each pallet is written in its own transaction, so a later failure
                            // does not undo earlier pallets.
                            realm.beginTransaction();
                                CachedPallet cachedPallet = realm.createObject(CachedPallet.class);
                                cachedPallet.setPalletId(palletId);
                                // Label joins product title and tag, e.g. title "Gala" and tag
                                // "P12" give "Gala | P12".
                                cachedPallet.setPalletLabel(obj.getProductTitle() + " | " + obj.getPalletTag());
                                cachedPallet.setEventId(Integer.parseInt(fieldPackEventId));
                                // Units are summed as the expected master count, e.g. "40" and
                                // "35" give 75. Unparsable units or capacity count as 0.
                                try { totalMasters += Integer.parseInt(obj.getUnits()); } catch(Exception e) { }
                                int capacity = 0;
                                try { capacity = Integer.parseInt(obj.getCapacity()); } catch(Exception e) { }
                                cachedPallet.setCapacity(capacity);
                            realm.commitTransaction();
                        }
                    }
                    // With a known count the dialog names it, and progressListener later uses the
                    // same number as the denominator.
                    if(totalMasters > 0) {
                        showProgressDialog("Downloading " + totalMasters + " masters", "This may take several seconds...");
                    } else {
                        showProgressDialog("Preparing for master scanning", "Please wait...");
                    }
                    // One request fetches both the scanning caches and the masters of the listed
                    // pallets.
                    NetworkTask getScanningCaches = new NetworkTask(getxContext(), "/croptracker/fieldpack/action/getScanningCaches?eventId=" + fieldPackEventId, new AsyncInterface() {
                        // Fields of the anonymous class, so loadIntoUI can read what parseResults
                        // filled in. They stay empty when the response lacks the key.
                        ArrayList<SpinnerListItem> productList = new ArrayList<>();
                        ArrayList<SpinnerListItem> styleList = new ArrayList<>();
                        @Override
                        public NetworkResultSuccess parseResults(String resultString) {
                            NetworkResultSuccess resultSuccess = new NetworkResultSuccess();
                            try {
                                // An empty JSON array body is treated as an event without blocks.
                                if(resultString.equals("[]")) {
                                    resultSuccess.setErrorMsg("There are no blocks selected for this event. Please edit the event and select the blocks you're packing from.");
                                    resultSuccess.setSuccess(false);
                                } else {
                                    JSONObject resultObject = new JSONObject(resultString);
                                    if(resultObject.has("products")) {
                                        productList = Utils.jsonToSpinnerListItemArray(resultObject.getJSONObject("products"), false);
                                    }
                                    if(resultObject.has("master_styles")) {
                                        styleList = Utils.jsonToSpinnerListItemArray(resultObject.getJSONObject("master_styles"), false);
                                    }
                                    // Without farm_nodes the call fails with the no-blocks
                                    // message, even when products and styles were parsed.
                                    if(resultObject.has("farm_nodes")) {
                                        realm.beginTransaction();
                                            RealmResults<CachedFarmNode> cachedFarmNodes = realm.where(CachedFarmNode.class).findAll();
                                            if (cachedFarmNodes != null) {
                                                cachedFarmNodes.clear();
                                            }
                                        realm.commitTransaction();
                                        JSONArray aFarmNodes = resultObject.getJSONArray("farm_nodes");
                                        for(int i = 0; i < aFarmNodes.length(); i++) {
                                            JSONObject farmNode = aFarmNodes.getJSONObject(i);
                                            // Nodes missing a type id, or with type id "1" or "6",
                                            // are not cached.
                                            if (farmNode.has("farm_node_type_id") && !farmNode.getString("farm_node_type_id").equals("1") && !farmNode.getString("farm_node_type_id").equals("6")) {
                                                realm.beginTransaction();
                                                    CachedFarmNode cachedFarmNode = realm.createObject(CachedFarmNode.class);
                                                    // getInt and getString throw when a key is missing;
                                                    // the catch below then reports the error and cancels
                                                    // the open write.
                                                    cachedFarmNode.setFarmNodeId(farmNode.getInt("farm_node_id"));
                                                    cachedFarmNode.setFarmNodeName(farmNode.getString("farm_node_name"));
                                                realm.commitTransaction();
                                            }
                                        }
                                    } else {
                                        resultSuccess.setErrorMsg("There are no blocks selected for this event. Please edit the event and select the blocks you're packing from.");
                                        resultSuccess.setSuccess(false);
                                    }
                                }
                            } catch (Exception e) {
                                // The report includes the raw response to help trace which payload
                                // failed.
                                getApp().sendErrorMessage(getxContext(), e + " Result: " + resultString);
                                e.printStackTrace();
                                resultSuccess.setErrorMsg("An error occurred while attempting to prepare for master scanning. Error message: " + e.getMessage() + "\nDebug: " + resultString);
                                resultSuccess.setSuccess(false);
                                // Cancels a farm-node write interrupted by the exception. Nodes
                                // committed before it stay cached.
                                if(realm.isInTransaction()) {
                                    realm.cancelTransaction();
                                }
                            }
                            return resultSuccess;
                        }

                        @Override
                        public void loadIntoUI(NetworkResultSuccess resultSuccess) {
                            // The dialog is dismissed on both outcomes before the next screen or
                            // the error is shown.
                            dismissProgressDialog();
                            if(resultSuccess.isSuccess()) {
                                // The event id and the parsed product and style lists travel to
                                // ScanMasters as extras.
                                startActivity(new Intent(getxContext(), ScanMasters.class).putExtra("com.valsatia.fruittracker.FIELD_PACK", fieldPackEventId).putExtra("EXTRA_PRODUCT_LIST", productList).putExtra("EXTRA_STYLE_LIST", styleList));
                            } else {
                                Utils.showErrorMessage(getxContext(), "Error fetching cache", resultSuccess.getErrorMsg(), false);
                            }
                        }
                    });
                    HashMap<String, String> params = new HashMap<>();
                    JSONArray palletIds = new JSONArray();
                    // Collects the pallet ids as JSON strings, e.g. ids 12 and 15 give
                    // ["12","15"], sent as the aPalletIds parameter.
                    for(PackOutputObject pallet : getItemList()) {
                        if(!TextUtils.isEmpty(pallet.getType()) && pallet.getType().equals("pallet") && !TextUtils.isEmpty(pallet.getPalletId())) {
                            palletIds.put(pallet.getPalletId());
                        }
                    }
                    params.put("aPalletIds", palletIds.toString());
                    // The handler receives the total computed above so that progress can be shown
                    // as "saved/total".
                    getScanningCaches.setProcessInBackground(getMasterCacheHandler(getScanningCaches, totalMasters));
                    getScanningCaches.setNameValuePairs(params);
                    // Runs only after the handler and parameters are set, so the request carries
                    // them.
                    getScanningCaches.execute((Void) null);
                } else {
                    // Reached when the list holds no pallet rows; nothing is cached or requested.
                    Utils.showErrorMessage(getxContext(), "No pallets", "Please create a pallet before adding masters.", false);
                }
                return true;
            case R.id.sync_masters:
                Toast.makeText(getxContext(), "Sync beginning...", Toast.LENGTH_SHORT).show();
                // Starts an app-wide master sync and returns at once; the toast is the only
                // feedback here.
                getApp().getMasterSyncHandler().syncMasters(true);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Builds the handler that stores employees and masters from the raw response and reports
     * progress through the task. The given total is used only for display.
     */
    private ProcessInBackground getMasterCacheHandler(final NetworkTask task, final int totalMasters) {
        return new ProcessInBackground() {

            @Override
            public void processResultString(String resultString) {
                // Opens its own instance rather than using the activity's field, and closes it on
                // both the success and the failure path.
                Realm backgroundRealm = Realm.getDefaultInstance();
                try {
                    JSONObject resultObject = new JSONObject(resultString);
                    if(resultObject.has("employees")) {
                        // Clearing and refilling employees share one transaction, so a parse error
                        // rolls back to the previous employee cache through the outer catch.
                        backgroundRealm.beginTransaction();
                            RealmResults<CachedEmployee> cachedEmployees = backgroundRealm.where(CachedEmployee.class).findAll();
                            if (cachedEmployees != null) {
                                cachedEmployees.clear();
                            }
                        JSONArray aContacts = resultObject.getJSONArray("employees");
                        for (int i = 0; i < aContacts.length(); i++) {
                            JSONObject contact = aContacts.getJSONObject(i);
                                CachedEmployee cachedEmployee = backgroundRealm.createObject(CachedEmployee.class);
                                cachedEmployee.setContactId(contact.getInt("contact_id"));
                                cachedEmployee.setScanCode(contact.getString("employee_number"));
                                // Display name is first, last and employee number, e.g. "A B
                                // (100)", while the number alone is the scan code.
                                cachedEmployee.setName(contact.getString("first_name") + " " + contact.getString("last_name") + " (" + contact.getString("employee_number") + ")");
                        }
                        backgroundRealm.commitTransaction();
                    }
                    if(resultObject.has("aPalletMasters")) {
                        JSONObject aPalletMasters = resultObject.getJSONObject("aPalletMasters");
                        Iterator<?> aPalletIds = aPalletMasters.keys();
                        // This local counter is separate from the totalMasters parameter used in
                        // progressListener. It counts every master in the response, across all
                        // pallets.
                        int totalMasters = 0;
                        while(aPalletIds.hasNext()) {
                            String palletId = (String) aPalletIds.next();
                            JSONArray masters = aPalletMasters.getJSONArray(palletId);
                            // Only pallets that returned masters lose their synced rows. Masters
                            // with another sync status, and pallets with an empty array, keep
                            // their cache.
                            if(masters.length() > 0) {
                                backgroundRealm.beginTransaction();
                                    RealmResults<CachedMaster> palletMasters = backgroundRealm.where(CachedMaster.class).equalTo("palletId", Long.parseLong(palletId)).equalTo("syncStatus", "SYNC_STATUS_SYNCED").findAll();
                                    if (palletMasters != null) {
                                        palletMasters.clear();
                                    }
                                backgroundRealm.commitTransaction();
                            }
                            for(int i = 0; i < masters.length(); i++) {
                                JSONObject master = masters.getJSONObject(i);
                                totalMasters++;
                                // Progress is published at every tenth master, e.g. 75 masters
                                // publish 10 through 70.
                                if(totalMasters % 10 == 0) {
                                    task.publish(totalMasters);
                                }
                                // Masters without a scan code are counted for progress but not
                                // stored.
                                if(master.has("scan_code") && !TextUtils.isEmpty(master.getString("scan_code"))) {
                                    // Each master is written in its own transaction, so one bad
                                    // record is skipped without losing the others.
                                    try {
                                        backgroundRealm.beginTransaction();
                                            CachedMaster cachedMaster = new CachedMaster();
                                            cachedMaster.setPalletId(Long.parseLong(palletId));
                                            cachedMaster.setSyncStatus("SYNC_STATUS_SYNCED");
                                            cachedMaster.setScanCode(master.getString("scan_code"));
                                            // Optional fields are set only when present and
                                            // non-empty, so blanks leave the model defaults in
                                            // place.
                                            if (master.has("contact_id") && !TextUtils.isEmpty(master.getString("contact_id"))) {
                                                cachedMaster.setContactId(master.getLong("contact_id"));
                                            }
                                            if (master.has("org_id") && !TextUtils.isEmpty(master.getString("org_id"))) {
                                                cachedMaster.setOrgId(master.getLong("org_id"));
                                            }
                                            if (master.has("farm_node_id") && !TextUtils.isEmpty(master.getString("farm_node_id"))) {
                                                cachedMaster.setFarmNodeId(master.getLong("farm_node_id"));
                                            }
                                            if (master.has("packed_timestamp") && !TextUtils.isEmpty(master.getString("packed_timestamp"))) {
                                                cachedMaster.setPackedTimestamp(master.getLong("packed_timestamp"));
                                            }
                                            if (master.has("event_id") && !TextUtils.isEmpty(master.getString("event_id"))) {
                                                cachedMaster.setEventId(master.getLong("event_id"));
                                            }
                                            // Inserts the master, or overwrites the stored row
                                            // with the same primary key.
                                            backgroundRealm.copyToRealmOrUpdate(cachedMaster);
                                        backgroundRealm.commitTransaction();
                                    } catch(Exception e) {
                                        if(backgroundRealm.isInTransaction()) {
                                            backgroundRealm.cancelTransaction();
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Closes the instance on success; the catch below closes it after cancelling
                    // any open write.
                    backgroundRealm.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    if(backgroundRealm.isInTransaction()) {
                        backgroundRealm.cancelTransaction();
                    }
                    backgroundRealm.close();
                }
            }

            @Override
            public void progressListener(Integer... values) {
                if(values != null && values.length > 0) {
                    // Shows text such as "Saved 20/75 masters"; null is passed as the second
                    // argument.
                    updateProgressDialog("Saved " + values[0] + "/" + totalMasters + " masters", null);
                }
            }
        };
    }

}
