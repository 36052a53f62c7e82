/*
 * Tests the background location tracker end to end under Robolectric. setUp logs in through the
 * dashboard, grants fine location, drains the service starts the login made and ticks asset
 * tracking, so the next recorded start is the one the setting caused. startTracking builds the
 * service from that start. The tests then feed simulated GPS fixes and move the main looper's
 * clock so timed work runs. They check the sync status of the Realm-cached row and the stub
 * server's asset_locations table. The drain has to come before the settings click, or
 * startTracking would pick up a login's start.
 */
package com.valsatia.fruittracker.assettracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.valsatia.fruittracker.Dashboard;
import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.TestSupport;
import com.valsatia.fruittracker.models.CachedLocation;
import com.valsatia.fruittracker.preferences.PreferencesActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import io.realm.Realm;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AssetTrackingServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The platform location manager; its Robolectric shadow both injects fixes and reports which
     * GPS requests are active.
     */
    private final LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    private StubServer server;
    private Dashboard dashboard;
    private PreferencesActivity settings;
    private Realm realm;

    /** Logged in on the dashboard, location allowed, asset tracking ticked in the settings. */
    @Before
    public void setUp() {
        server = TestSupport.setUp();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        ListView cards = (ListView) dashboard.findViewById(R.id.cardListView);
        TestSupport.waitFor("the login", () -> cards.getCount() > 0);
        // getNextStartedService removes each start it returns, so after this loop the next one
        // comes from ticking the setting below.
        while (shadowOf(app).getNextStartedService() != null) {
            // The logins' own starts of the tracking service
        }
        settings = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        // Clicking toggles the setting on here; the third test clicks it again to turn it off.
        settings.findViewById(R.id.prefAssetTracking).performClick();
        realm = Realm.getDefaultInstance();
    }

    @Test
    public void fixesAreStoredThenPostedToTheServerAndLogoutStopsTracking() {
        startTracking();
        // A fix at latitude 49.5 and 1475485200 s; fix adds the fixed longitude -119.6 that the
        // server row must show.
        shadowOf(locations).simulateLocation(fix(49.5, 1475485200));
        // Runs the posted main-looper work so the fix is in Realm before the read below, while the
        // row is still expected to be unsynced.
        shadowOf(Looper.getMainLooper()).idle();

        CachedLocation stored = realm.where(CachedLocation.class).findFirst();
        assertEquals("SYNC_STATUS_UNSYNCED", stored.realmGet$syncStatus());
        assertEquals(1, stored.realmGet$orgId());
        assertEquals(1, stored.realmGet$usrId());
        // Sixty seconds on the clock lets the timed upload run; the wait then holds until the
        // cached row turns synced.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        TestSupport.waitFor("the upload", () -> "SYNC_STATUS_SYNCED".equals(stored.realmGet$syncStatus()));
        JsonObject row = server.find("asset_locations", "timestamp", "1475485200");
        // The uploaded row carries the same org and user id 1 as the cached one, plus device id
        // TEST-DEVICE.
        assertEquals("TEST-DEVICE 1 1 49.5 -119.6", String.join(" ", StubServer.str(row, "device_id"), StubServer.str(row, "org_id"),
                StubServer.str(row, "usr_id"), StubServer.str(row, "latitude"), StubServer.str(row, "longitude")));

        shadowOf(dashboard).clickMenuItem(R.id.logout);
        // Logging out must stop the tracking service, seen as the next recorded service stop.
        assertEquals(AssetTrackingService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void aFixTheServerRefusesIsMarkedInError() {
        startTracking();
        // Latitude 95 is beyond the valid range of -90 to 90; the server refuses it, so the row
        // ends in error and asset_locations stays empty.
        shadowOf(locations).simulateLocation(fix(95.0, 1475485200));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));

        CachedLocation stored = realm.where(CachedLocation.class).findFirst();
        TestSupport.waitFor("the upload", () -> "SYNC_STATUS_ERROR".equals(stored.realmGet$syncStatus()));
        assertTrue(server.table("asset_locations").isEmpty());
    }

    @Test
    public void untickingTheSettingStopsAskingForFixes() {
        startTracking();
        // Once tracking has started, exactly one GPS request is registered.
        assertEquals(1, shadowOf(locations).getLocationRequests(LocationManager.GPS_PROVIDER).size());

        settings.findViewById(R.id.prefAssetTracking).performClick();
        // After one second on the clock the service must have dropped its GPS request, since the
        // setting is now off.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(shadowOf(locations).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
    }

    /** The service as the settings screen started it, connected and past its first 1 s check. */
    private void startTracking() {
        // Built from the intent the settings screen sent, so the service sees exactly that start;
        // startCommand passes flags 0 and start id 1.
        Robolectric.buildService(AssetTrackingService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** A GPS fix at timestamp (epoch seconds). */
    private static Location fix(double latitude, long timestamp) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(-119.6);
        // Location time is in milliseconds, so the seconds are scaled by 1000: 1475485200 becomes
        // 1475485200000, while the server row is looked up by the seconds value.
        fix.setTime(timestamp * 1000);
        return fix;
    }
}
