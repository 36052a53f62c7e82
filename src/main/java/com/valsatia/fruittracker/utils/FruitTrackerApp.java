/*
 * Sets up process-wide services when the app starts: the Realm database at schema version 8,
 * upgraded by Migration, an OkHttp client whose cookies persist in shared preferences, first-run
 * defaults for preferences, and the sync handler. It also holds session state that other code
 * reads through getters: the email, org ids, user id and permissions. Analytics hits go through a
 * Tracker that is created on first use. Setting either the current org id or the user id starts
 * the asset tracking service with both ids, so the first of the two to be set sends 0 for the
 * other.
 */
package com.valsatia.fruittracker.utils;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import com.valsatia.fruittracker.PermissionSet;
import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.assettracking.AssetTrackingService;
import com.valsatia.fruittracker.fieldpack.MasterSyncHandler;
import com.franmontiel.persistentcookiejar.ClearableCookieJar;
import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;
import com.uk.tsl.rfid.asciiprotocol.AsciiCommander;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import okhttp3.OkHttpClient;

/**
 * Primary application class
 */

public class FruitTrackerApp extends Application {


    private static final String TAG = "FruitTrackerApp";
    public MasterSyncHandler masterSyncHandler;
    private Tracker mTracker;
    /**
     * Static handle to the application, assigned in onCreate; it stays null until onCreate has
     * run.
     */
    public static Context c = null;
    private OkHttpClient client;
    private String email, password;
    /**
     * These ids are 0 until their setters are called.
     */
    private int currentOrgId, masterOrgId, userId;
    private PermissionSet perms;

    private AsciiCommander commander;


    @Override
    public void onCreate() {
        super.onCreate();
        c = this;
        // Raising this schema version needs a matching step in Migration, because Realm hands
        // older database files to Migration.migrate with their stored version.
        RealmConfiguration config = new RealmConfiguration.Builder(this)
                .schemaVersion(8)
                .migration(new Migration())
                .build();

        // Code that opens the default Realm gets this configuration, so this has to happen before
        // any such call.
        Realm.setDefaultConfiguration(config);

        // Cookies are kept in memory and also written to shared preferences, so a server session
        // cookie outlives a process restart.
        ClearableCookieJar cookieJar =
                new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(this));

        // Every caller of getClient shares this one client and so shares the same cookie jar.
        client = new OkHttpClient.Builder()
                .cookieJar(cookieJar)
                .build();
        perms = new PermissionSet();

        // Each contains check writes a default only when the key is absent, as on first launch, so
        // a value the user changed is never overwritten.
        SharedPreferences prefs = getSharedPreferences(
                "com.valsatia.fruittracker", Context.MODE_PRIVATE);
        if(!prefs.contains("PREFS_PACK_NOTIFICATIONS"))
            prefs.edit().putBoolean("PREFS_PACK_NOTIFICATIONS", true).apply();
        if(!prefs.contains("PREFS_HARVEST_NOTIFICATIONS"))
            prefs.edit().putBoolean("PREFS_HARVEST_NOTIFICATIONS", true).apply();
        if(!prefs.contains("PREFS_PLAY_BEEP"))
            prefs.edit().putBoolean("PREFS_PLAY_BEEP", true).apply();
        if(!prefs.contains("PREFS_AUTOCOMPLETE_HARVEST"))
            prefs.edit().putBoolean("PREFS_AUTOCOMPLETE_HARVEST", true).apply();
        if(!prefs.contains("PREFS_AUTOCOMPLETE_PALLET"))
            prefs.edit().putBoolean("PREFS_AUTOCOMPLETE_PALLET", true).apply();
        if(!prefs.contains("PREFS_AUTOCOMPLETE_SHIPPING"))
            prefs.edit().putBoolean("PREFS_AUTOCOMPLETE_SHIPPING", true).apply();
        if(!prefs.contains("PREFS_FAMOUS_PALLET_CHANGE_NOTIFICATIONS"))
            prefs.edit().putBoolean("PREFS_FAMOUS_PALLET_CHANGE_NOTIFICATIONS", true).apply();
        // The default URL is written once, then copied into the static Utils.CURRENT_URL at every
        // start-up so other code can read it without touching preferences.
        if(!prefs.contains("PREFS_CURRENT_URL"))
            prefs.edit().putString("PREFS_CURRENT_URL", "https://app.orchard-sync.example").apply();
        Utils.CURRENT_URL = prefs.getString("PREFS_CURRENT_URL", "https://app.orchard-sync.example");

        //just have this be local to the class instead of a callback..

        masterSyncHandler = new MasterSyncHandler(this);
    }



    /**
     * Synchronized so two threads asking at once cannot each build a tracker; the first call
     * creates and configures it and later calls reuse it.
     */
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            //queue hits for 2 minutes before dispatching them.
            analytics.setLocalDispatchPeriod(120);
//             To enable debug logging use: adb shell setprop log.tag.GAv4 DEBUG
            mTracker = analytics.newTracker(R.xml.global_tracker); //get the tracker configuration
            // These settings apply only once, when the tracker is first built.
            mTracker.enableAutoActivityTracking(true); //will send "screen" messages for each view that opens...
            mTracker.enableExceptionReporting(true); //reports uncaught exceptions...
        }
        return mTracker;
    }

    /**
     * MultiDex.install runs here because attachBaseContext comes before onCreate, so classes in
     * secondary dex files can load before any start-up code needs them.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }


    public OkHttpClient getClient() {
        return client;
    }

    public void setClient(OkHttpClient client) {
        this.client = client;
    }

    /**
     * getDefaultTracker is synchronized on this same object; a thread may re-enter a lock it
     * already holds, so the nested call does not block.
     */
    public synchronized void setTrackerUserId(String userId) {
        mTracker = getDefaultTracker(); //ensure that this is not null...
        mTracker.set("&uid", userId); //set the user id as the value to uniquely identify the tracking...
    }

    /**
     * Used when any exceptions or other errors occur.
     */
    public void sendErrorMessage(Context c, Exception e) {
            //explicitly message with a string..
            getDefaultTracker()
                    .send(new HitBuilders.ExceptionBuilder()
                            .setDescription(
                                    new StringBuilder()
                                            .append(
                                                    new StandardExceptionParser(c, null)
                                                            .getDescription(Thread.currentThread().getName(), e)
                                            )
                                            .append(" | ")
                                            .append(TextUtils.isEmpty(e.getMessage()) ? "" : e.getMessage())
                                            .append("(")
                                            .append(System.currentTimeMillis() / 1000L)
                                            .append(") - ")
                                            .append(getUserId())
                                            .toString()
                            ).build());

    }
    
    /**
     * Unlike the Exception overload, this sends the text exactly as given, without the Unix time
     * in seconds or the user id.
     */
    public void sendErrorMessage(Context c, String e) {
        getDefaultTracker()
              .send(new HitBuilders.ExceptionBuilder()
                      .setDescription(e)
                      .build());
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getCurrentOrgId() {
        return currentOrgId;
    }

    /**
     * Besides storing the id, this starts the tracking service with the new org id and the user id
     * held at that moment.
     */
    public void setCurrentOrgId(int currentOrgId) {
        this.currentOrgId = currentOrgId;

        startAssetTracking(currentOrgId, getUserId());
    }

    public int getMasterOrgId() {
        return masterOrgId;
    }

    public void setMasterOrgId(int masterOrgId) {
        this.masterOrgId = masterOrgId;
    }

    public int getUserId() {
        return userId;
    }

    /**
     * Starts tracking with the stored org id, which is 0 if setCurrentOrgId has not yet been
     * called.
     */
    public void setUserId(int usrId) {
        this.userId = usrId;
        startAssetTracking(getCurrentOrgId(), usrId);
    }

    public PermissionSet getPerms() {
        return perms;
    }

    /**
     * A new handler is built if the field was cleared, for example through
     * setMasterSyncHandler(null).
     */
    public MasterSyncHandler getMasterSyncHandler() {
        if (masterSyncHandler == null) {
            masterSyncHandler = new MasterSyncHandler(this);
        }
        return masterSyncHandler;
    }

    public void setMasterSyncHandler(MasterSyncHandler masterSyncHandler) {
        this.masterSyncHandler = masterSyncHandler;
    }

    /**
     * Created on first request and then reused, so every caller shares one commander.
     */
    public AsciiCommander getCommander() {
        if (commander == null) {
            commander = new AsciiCommander(this);
        }
        return commander;
    }

    /**
     * Calling startService while the service is already running sends the new intent to that same
     * instance instead of creating a second one, so changing ids simply passes the newer values.
     */
    public void startAssetTracking(int orgId, int userId) {
        startService(new Intent(this, AssetTrackingService.class)
                .putExtra("EXTRA_ORG_ID", orgId)
                .putExtra("EXTRA_USER_ID", userId));
    }

    public void stopAssetTracking() {
        stopService(new Intent(this, AssetTrackingService.class));
    }

    /**
     * Logging out only stops the tracking service; the stored ids and credentials are left as they
     * are.
     */
    public void onLoggedOut() {
        stopAssetTracking();
    }
}
