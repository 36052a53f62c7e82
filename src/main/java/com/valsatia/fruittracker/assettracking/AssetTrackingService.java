/*
 * A background service that records the device's location and uploads it. Once the Google Play
 * services client connects, onConnected starts two repeating loops. A one-second loop requests
 * fused location updates whenever tracking is enabled and the configured interval has passed. A
 * one-minute loop uploads stored fixes that are not yet synced. onLocationChanged stores each
 * accepted fix in Realm as an unsynced CachedLocation, tagged with the org and user ids that
 * onStartCommand read, and then removes the listener. The upload marks each stored record synced
 * or error from the server's per-timestamp results.
 */
package com.valsatia.fruittracker.assettracking;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;

import com.valsatia.fruittracker.models.CachedLocation;
import com.valsatia.fruittracker.net.AsyncInterface;
import com.valsatia.fruittracker.net.NetworkResultSuccess;
import com.valsatia.fruittracker.net.NetworkTask;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssetTrackingService extends Service implements LocationListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    LocationManager mLocationManager;
    /**
     * Set only when requestLocationUpdates succeeds; null until then, which makes needNewLocation
     * return true.
     */
    Date mLastLocationRequest;
    GoogleApiClient mGoogleApiClient;
    LocationRequest mLocationRequest;
    private Location mLastLocation;
    AsyncInterface mPostLocationInterface;
    Handler mHandler = new Handler();
    /**
     * Opened when the service object is built and closed in onDestroy; the listener, the sync loop
     * and the response parser all share this one instance.
     */
    Realm realm = Realm.getDefaultInstance();

    /**
     * Both ids stay null until an intent with extras arrives, and while either is null, tracking
     * and syncing are both off.
     */
    private Integer mOrgId;
    private Integer mUsrId;

    /**
     * Pending callbacks are cleared first so that a second onConnected restarts both loops instead
     * of running two copies of each. Each runnable runs at once (delay 0) and then reposts itself.
     */
    private void start() {
        mHandler.removeCallbacksAndMessages(null);
        mSyncHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateLocationTracking();
                mHandler.postDelayed(this,1000);
            }
        },0);
        mSyncHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                syncLocations();
                mSyncHandler.postDelayed(this,60000);
            }
        },0);

    }
    /**
     * Tracking needs both ids, the PREFS_ASSET_TRACKING flag (false when unset), and either fine
     * or coarse location permission.
     */
    private boolean isLocationTrackingEnabled(){
        return (mOrgId!=null && mUsrId!=null) &&
                getSharedPreferences("com.valsatia.fruittracker",Context.MODE_PRIVATE).getBoolean("PREFS_ASSET_TRACKING",false) &&
                ((ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)||
                (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED));
    }
    /**
     * The preference holds minutes as a string, for example "15" becomes 15*60*1000 = 900000 ms;
     * text that does not parse falls back to the same 15 minutes.
     */
    private long getLocationInterval(){
        long mLocationInterval;
        try{
            mLocationInterval = Long.valueOf(getSharedPreferences("com.valsatia.fruittracker",Context.MODE_PRIVATE).getString("PREFS_ASSET_TRACKING_INTERVAL","15"));
            mLocationInterval = mLocationInterval*60*1000; //minutes into milliseconds
        }catch (Exception e){e.printStackTrace();mLocationInterval = 15*60*1000;}
        return mLocationInterval;
    }
    /**
     * The preference holds metres as a string; the default "0.0f" parses to 0 because
     * Float.valueOf accepts a trailing f, and text that does not parse also gives 0.
     */
    private float getSmallestDisplacement(){
        float mSmallestDisplacement;
        try{
            mSmallestDisplacement = Float.valueOf(getSharedPreferences("com.valsatia.fruittracker",Context.MODE_PRIVATE).getString("PREFS_ASSET_TRACKING_MIN_DISTANCE","0.0f"));
        }catch (Exception e){e.printStackTrace();mSmallestDisplacement = 0f;}
        return mSmallestDisplacement;
    }

    /**
     * True from a successful request until stopLocationUpdates, so the one-second loop does not
     * register the listener again while a request is pending.
     */
    private boolean mUpdatingLocation = false;

    private void updateLocationTracking(){
        if(isLocationTrackingEnabled()){
            if(needNewLocation()){
                startLocationUpdates();
            }
        }else{
            //tracking disabled or no permissions
            stopLocationUpdates();
        }
    }

    /**
     * Timed from the last request, not the last fix: a request made at time t with a 900000 ms
     * interval makes this true again at t+900000.
     */
    public boolean needNewLocation() {
        return  //if we haven't made a location request yet then yes we need a new location
                mLastLocationRequest==null ||
                        //if we have made a location request then return true if enough time has elapsed since the last request.
                        new Date().getTime() >= mLastLocationRequest.getTime() + getLocationInterval();

    }

    /**
     * The request settings are read again on each call, so preference changes apply to the next
     * request. If the client is not connected, neither the flag nor the timestamp changes, so the
     * next tick tries again.
     */
    public void startLocationUpdates() {
        mLocationRequest.setInterval(getLocationInterval());
        mLocationRequest.setFastestInterval(getLocationInterval()/2);
        mLocationRequest.setSmallestDisplacement(getSmallestDisplacement());
        if (!mUpdatingLocation) {
            try {
                if(mGoogleApiClient.isConnected()){
                    LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
                    mUpdatingLocation = true;
                    mLastLocationRequest = new Date();
                }
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The listener is removed only when connected, but the flag is cleared either way.
     */
    public void stopLocationUpdates() {
        if(mGoogleApiClient.isConnected()){
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        }
        mUpdatingLocation = false;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Bundle.getInt gives 0 for a missing key, so extras without these keys set the ids to 0,
        // not null. An intent that is null or has no extras keeps the current values.
        if(intent!=null && intent.getExtras()!=null){
            mOrgId = intent.getExtras().getInt("EXTRA_ORG_ID");
            mUsrId = intent.getExtras().getInt("EXTRA_USER_ID");
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        // Connects only when Play services is available; otherwise onConnected never fires and
        // neither loop starts.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
            mGoogleApiClient.connect();
        }
    }

    @Override
    public void onDestroy() {
        // Callbacks are cleared before the handlers are dropped, and updates are stopped before
        // disconnecting because stopLocationUpdates removes the listener only while connected.
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
        mSyncHandler.removeCallbacksAndMessages(null);
        mSyncHandler = null;
        stopLocationUpdates();
        mGoogleApiClient.disconnect();
        realm.close();
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Runs on every connection, including reconnects; start clears the old loops before
        // posting new ones.
        start();
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onLocationChanged(Location location) {
        // A fix is stored only if it passes the distance filter, and updates stop either way, so
        // the next fix comes only after needNewLocation is true again.
        if(filterLocationDistance(location)){
            saveLocation(location);
            mLastLocation = location;
        }
        stopLocationUpdates();
    }
    /**
     * Compares against the last stored fix. With a 50 m minimum, a fix 30 m away is rejected and
     * one exactly 50 m away is accepted.
     */
    private boolean filterLocationDistance(Location location){
        return mLastLocation==null || !(mLastLocation.distanceTo(location) < getSmallestDisplacement());
    }
    private void saveLocation(Location location){
        // The new record and all its fields are committed in one transaction, so each record
        // starts as SYNC_STATUS_UNSYNCED.
        realm.beginTransaction();
        CachedLocation cached = realm.createObject(CachedLocation.class);
        cached.setFrom(location);
        cached.realmSet$orgId(mOrgId);
        cached.realmSet$usrId(mUsrId);
        cached.realmSet$syncStatus("SYNC_STATUS_UNSYNCED");
        realm.commitTransaction();
        System.out.println("location: "+cached.toJson());
    }
    private String getDeviceId_2(){
        return getSharedPreferences("com.valsatia.fruittracker",MODE_PRIVATE).getString("GCM_TOKEN",null);
    }


    Handler mSyncHandler = new Handler();
    /**
     * Skipped until both ids and a stored GCM_TOKEN exist.
     */
    private void syncLocations(){
        if(mOrgId==null || mUsrId==null)
            return;
        String mDeviceId = getDeviceId_2();
        if(mDeviceId==null)
            return;

        RealmResults<CachedLocation> unsynced = realm.where(CachedLocation.class)
                .equalTo("syncStatus","SYNC_STATUS_UNSYNCED")
                .equalTo("orgId",mOrgId)
                .equalTo("usrId",mUsrId)
                .findAll();

        if(!unsynced.isEmpty()){
            JSONArray aLocations = new JSONArray();
            int limit = 100;
            // Takes the last 100 in result order: with 250 unsynced records it sends indices 150
            // to 249, with 40 it sends all 40. Older records wait until these leave the unsynced
            // state.
            for(CachedLocation cloc: unsynced.subList(Math.max(unsynced.size()-limit,0),unsynced.size())){
                aLocations.put(cloc.toJson());
            }
            // Built on the first upload and reused for every later one.
            if(mPostLocationInterface==null)
            mPostLocationInterface = new AsyncInterface() {
                @Override
                public void loadIntoUI(NetworkResultSuccess resultSuccess) {}

                @Override
                public NetworkResultSuccess parseResults(String results) {
                    NetworkResultSuccess result = new NetworkResultSuccess();
                    try {
                        // Expects a body such as
                        // {"results":[{"timestamp":...,"result":"success"}]}.
                        JSONArray aResults = new JSONObject(results).getJSONArray("results");
                        for(int i =0;i<aResults.length();i++){
                            JSONObject aResult = aResults.getJSONObject(i);
                            final long resultTimestamp = aResult.getLong("timestamp");

                            // Each result is matched by timestamp among this user's unsynced
                            // records, and only the first match is updated.
                            final CachedLocation cachedLocation = realm.where(CachedLocation.class)
                                    .equalTo("syncStatus","SYNC_STATUS_UNSYNCED")
                                    .equalTo("orgId",mOrgId)
                                    .equalTo("usrId",mUsrId)
                                    .equalTo("timestamp",resultTimestamp)
                                    .findFirst();

                            if(cachedLocation!=null){
                                final String aReturnString = aResult.getString("result");
                                // Any value other than "success" marks the record as an error. The
                                // sync query selects only unsynced records, so error records are
                                // not sent again.
                                if(aReturnString.equals("success")){

                                    realm.beginTransaction();
                                    cachedLocation.realmSet$syncStatus("SYNC_STATUS_SYNCED");
                                    realm.commitTransaction();

                                }else{

                                    realm.beginTransaction();
                                    cachedLocation.realmSet$syncStatus("SYNC_STATUS_ERROR");
                                    realm.commitTransaction();

                                }
                            }
                        }

                        // Marks already committed before a JSONException stay in place even though
                        // the result reports failure.
                        result.setSuccess(true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        result.setSuccess(false);
                    }
                    return result;
                }
            };
            // Sends the device token and the JSON array of locations as a string under
            // "locations".
            NetworkTask postLocation = new NetworkTask(this,"/croptracker/assettracking/action/trackAsset",mPostLocationInterface);
            HashMap<String, String> values = new HashMap<>();
            values.put("device_id", mDeviceId);
            values.put("locations",aLocations.toString());
            postLocation.setNameValuePairs(values);
            postLocation.execute();
        }
    }
}
