/*
 * Keeps locally cached master records in step with a server endpoint by uploading those still
 * marked unsynced and writing each per-scan-code outcome back into Realm. A self-rescheduling
 * Runnable on a Handler checks for unsynced rows and, if there are any, calls syncMasters.
 * syncMasters builds a JSON payload of up to fifty masters and hands it to a NetworkTask. The
 * task's parseResults callback updates syncStatus and syncMessage on the matching CachedMaster
 * rows, and loadIntoUI then broadcasts SYNC_FINISHED. All queries and writes share the single
 * Realm instance opened in the constructor.
 */
package com.valsatia.fruittracker.fieldpack;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.valsatia.fruittracker.models.CachedMaster;
import com.valsatia.fruittracker.net.AsyncInterface;
import com.valsatia.fruittracker.net.NetworkResultSuccess;
import com.valsatia.fruittracker.net.NetworkTask;
import com.valsatia.fruittracker.utils.FruitTrackerApp;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MasterSyncHandler {
    private static final String TAG = "MasterSyncHandler";
    private Context c;
    private FruitTrackerApp app;
    private Realm realm;
    /**
     * Delay in milliseconds between one timer tick and the next, so a tick runs roughly once a
     * minute.
     */
    private static final int INTERVAL = 60000; // Amount of time before attempting to sync again
    /**
     * Cap on how many unsynced masters go into one request; the rest wait for later ticks.
     */
    private static final int MAX_MASTERS_PER_SYNC = 50;
    private Handler mHandler;

    public MasterSyncHandler(Context c){
        this.c = c;
        this.app = (FruitTrackerApp)c.getApplicationContext();
        this.realm = Realm.getDefaultInstance();
        // A Handler built with no Looper argument binds to the Looper of the thread running the
        // constructor, so timer ticks are posted to that thread.
        this.mHandler = new Handler();
    }

    public void startSyncThread(){
        // Removing any pending tick first keeps repeated starts from stacking several
        // self-rescheduling chains.
        stopSyncThread();
        // The first tick runs at once on the caller's thread rather than after INTERVAL.
        mHandlerTask.run();
    }

    public void stopSyncThread(){
        mHandler.removeCallbacks(mHandlerTask);
    }

    public void syncMasters(final boolean showToastcomplete){
        final NetworkTask saveMaster = new NetworkTask(c, "/croptracker/fieldpack/action/syncMasters", new AsyncInterface() {
            @Override
            public NetworkResultSuccess parseResults(String resultString) {
                NetworkResultSuccess resultSuccess = new NetworkResultSuccess();

                try{
                    // Parse the results
                    if(!TextUtils.isEmpty(resultString) && !resultString.equals("null")){
                        JSONObject resultObj = new JSONObject(resultString);
                        Iterator<?> keys = resultObj.keys();

                        while(keys.hasNext()){
                            // Each top-level key is a master scan code, and its value is an object
                            // holding either result or error.
                            final String scanCodeKey = ((String) keys.next()).trim(); // Keys are the masterScanCode's
                            try{
                                JSONObject masterSyncResult = new JSONObject(resultObj.get(scanCodeKey).toString());
                                // Only the exact string success counts; any other result value
                                // without an error key leaves the row as it was.
                                if (masterSyncResult.has("result") && masterSyncResult.get("result").equals("success")){
                                    // Mark the cached master as synced
                                    CachedMaster master = realm.where(CachedMaster.class).equalTo("scanCode", scanCodeKey)
                                                                .findFirst();
                                    if (master != null){
                                        realm.beginTransaction();
                                        master.setSyncStatus("SYNC_STATUS_SYNCED");
                                        realm.commitTransaction();
                                    }
                                }
                                // Check for errors
                                else if (masterSyncResult.has("error")){
                                    // The extra unsynced filter means an error reply never
                                    // overwrites a master already marked synced or errored.
                                    CachedMaster master = realm.where(CachedMaster.class).equalTo("scanCode", scanCodeKey)
                                                                .equalTo("syncStatus", "SYNC_STATUS_UNSYNCED").findFirst();
                                    if (master != null){
                                        realm.beginTransaction();
                                        master.setSyncMessage(masterSyncResult.getString("error"));
                                        master.setSyncStatus("SYNC_STATUS_ERROR");
                                        realm.commitTransaction();
                                    }
                                }
                            }catch(Exception e){
                                // A failure while handling one key stays with that key: any open
                                // transaction is rolled back, the master is marked as errored with
                                // the exception text, and the loop moves to the next key.
                                if (realm.isInTransaction())
                                    realm.cancelTransaction();
                                CachedMaster master = realm.where(CachedMaster.class).equalTo("scanCode", scanCodeKey).findFirst();
                                if (master != null){
                                    realm.beginTransaction();
                                    master.setSyncMessage("Parsing error: " + e.getMessage());
                                    master.setSyncStatus("SYNC_STATUS_ERROR");
                                    realm.commitTransaction();
                                }
                            }
                        }
                    }
                }catch (Exception e){
                    // Reached when the whole body is not a JSON object or the per-key error
                    // handling itself throws; the open transaction is cancelled before reporting
                    // so later writes can begin.
                    if (realm.isInTransaction())
                        realm.cancelTransaction();

                    // Log the error
                    app.sendErrorMessage(c, e);
                    e.printStackTrace();
                    resultSuccess.setErrorMsg(e.getMessage());
                    resultSuccess.setSuccess(false);
                }

                return resultSuccess;
            }

            @Override
            public void loadIntoUI(NetworkResultSuccess resultSuccess) {
                if(showToastcomplete)
                    Toast.makeText(c.getApplicationContext(), "Sync complete", Toast.LENGTH_SHORT).show();
                // The broadcast is sent whether or not parsing succeeded, so listeners learn that
                // an attempt ended, not its outcome.
                c.sendBroadcast(new Intent().setAction("SYNC_FINISHED"));
            }
        });

        // Don't show errors
        saveMaster.setShowErrors(false);
        HashMap<String, String> nameValuePairs = new HashMap<>();

        // Params
        nameValuePairs.put("aMasters", getUnsyncedMastersJson());
        // The payload goes under the aMasters parameter as a JSON array string built from the
        // current unsynced rows.
        saveMaster.setNameValuePairs(nameValuePairs);

        saveMaster.execute((Void) null);
    }

    private boolean areUnsyncedMasters(){
        RealmResults<CachedMaster> syncStatus = realm.where(CachedMaster.class).equalTo("syncStatus", "SYNC_STATUS_UNSYNCED").findAll();
        return (syncStatus != null && !syncStatus.isEmpty());
    }

    public String getUnsyncedMastersJson(){
        RealmResults<CachedMaster> syncStatus = realm.where(CachedMaster.class).equalTo("syncStatus", "SYNC_STATUS_UNSYNCED").findAll();
        JSONArray jsonMasterArray = new JSONArray();

        // Check the number of items so as not to exceed the max per attempt to handle
        int index = Math.min(MAX_MASTERS_PER_SYNC, syncStatus.size());
        // For example, with 120 unsynced rows only the first 50 in result order are sent; the
        // other 70 stay unsynced and are picked up by later ticks.
        for (int i = 0; i < index; i++){
            CachedMaster master = syncStatus.get(i);

            JSONObject jsonMaster = new JSONObject();
            try {
                jsonMaster.put("scanCode", master.getScanCode());
                jsonMaster.put("orgId", master.getOrgId());
                jsonMaster.put("farmNodeId", master.getFarmNodeId());
                jsonMaster.put("packedTimestamp", master.getPackedTimestamp());
                jsonMaster.put("contactId", master.getContactId());
                jsonMaster.put("palletId", master.getPalletId());
                jsonMaster.put("eventId", master.getEventId());
                jsonMaster.put("syncStatus", master.getSyncStatus());
                jsonMaster.put("syncMessage", master.getSyncMessage());
            } catch (JSONException e) {
                // A field that fails to serialize is only logged; the partly filled object is
                // still appended below.
                e.printStackTrace();
            }

            jsonMasterArray.put(jsonMaster);
        }

        return jsonMasterArray.toString();
    }

    /**
     * Returns the first cached master with this scan code, or null when none is stored.
     */
    public CachedMaster doesMasterExist(String scanCode){
        return realm.where(CachedMaster.class).equalTo("scanCode", scanCode).findFirst();
    }

    Runnable mHandlerTask = new Runnable()
    {
        @Override
        public void run() {
            // Skipping the request when nothing is unsynced avoids an empty upload every minute.
            if (areUnsyncedMasters())
                syncMasters(false);

            // Rescheduling after every run, including runs that send nothing, keeps the loop alive
            // until stopSyncThread removes it.
            mHandler.postDelayed(mHandlerTask, INTERVAL);
        }
    };
}
