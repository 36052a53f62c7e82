/*
 * Starts Dashboard under Robolectric with an account remembered and waits for its loading dialog
 * to close. It then checks the cards built from the account's permissions, the screen each card
 * starts, the rebuild after a refresh or an account switch, logout, and the permission request.
 * open stores the credentials through TestSupport.setUp, and start builds the activity and keeps
 * its card list in the fields. awaitCards must run after each action that reloads the cards and
 * before any titles or card views are read.
 */
package com.valsatia.fruittracker;

import static com.valsatia.fruittracker.TestSupport.latestDialogText;
import static com.valsatia.fruittracker.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valsatia.fruittracker.assettracking.AssetTrackingService;
import com.valsatia.fruittracker.employeemanager.EmployeeList;
import com.valsatia.fruittracker.farmnodes.FarmNodeList;
import com.valsatia.fruittracker.fieldpack.FieldPackEventList;
import com.valsatia.fruittracker.gcm.GoogleCloudMessages;
import com.valsatia.fruittracker.growercommunication.GrowerCommunicationDashboard;
import com.valsatia.fruittracker.harvest.HarvestEventList;
import com.valsatia.fruittracker.harvest.RFIDTagSelector;
import com.valsatia.fruittracker.pack.PackEventList;
import com.valsatia.fruittracker.preferences.PreferencesActivity;
import com.valsatia.fruittracker.productionpractice.ProdPracEventList;
import com.valsatia.fruittracker.punchclock.ScanBadge;
import com.valsatia.fruittracker.receiving.ReceivingEventList;
import com.valsatia.fruittracker.repacking.RepackingEventList;
import com.valsatia.fruittracker.shipping.ShipEventList;
import com.valsatia.fruittracker.spray.SprayEventList;
import com.valsatia.fruittracker.utils.Utils;
import com.valsatia.fruittracker.warehouse.WarehouseDashboard;
import com.valsatia.fruittracker.workcrewtimetracker.WorkcrewTrackerList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The Dashboard's cards for the account's permissions, and its menu. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    /**
     * Both are set by start for each test and read only after awaitCards.
     */
    private Dashboard dashboard;
    private ListView cards;

    @Test
    public void everyGrantedCardShowsInOrderAndOpensItsScreen() {
        open(TestSupport.EMAIL);
        // Org 1 grants all 21 permissions: a card each, the grower-communication ones sharing one.
        Object[][] expected = {{"Farm Manager", FarmNodeList.class, -1}, {"Spray", SprayEventList.class, -1},
                {"Harvest", HarvestEventList.class, -1}, {"Scan Harvest Tag", RFIDTagSelector.class, 107},
                {"Packing", PackEventList.class, -1}, {"Repacking", RepackingEventList.class, -1},
                {"Field Pack", FieldPackEventList.class, -1}, {"Shipping", ShipEventList.class, -1},
                {"Receiving", ReceivingEventList.class, -1}, {"Communication Dashboard", GrowerCommunicationDashboard.class, -1},
                {"Production Practice", ProdPracEventList.class, -1}, {"Employee Manager", EmployeeList.class, -1},
                {"Workcrew Time Tracker", WorkcrewTrackerList.class, -1}, {"Punch Clock", ScanBadge.class, -1},
                {"Warehouse Management", WarehouseDashboard.class, -1}, {"Tagbot Notifications", GoogleCloudMessages.class, -1},
                {"Switch accounts", SwitchOrgs.class, 119}, {"Preferences", PreferencesActivity.class, -1}};
        // Cards exist as child views only after populateItems in awaitCards; the count must equal
        // all 18 rows.
        assertEquals(expected.length, cards.getChildCount());
        for (int i = 0; i < expected.length; i++) {
            View card = cards.getChildAt(i);
            assertEquals(expected[i][0], ((TextView) card.findViewById(R.id.actionTitle)).getText().toString());
            // Card i takes color i of Utils.materialColors, so a card's position, not its title,
            // picks its color.
            assertEquals(Color.parseColor(Utils.materialColors[i]), ((ColorDrawable) card.findViewById(R.id.selector).getBackground()).getColor());
            card.performClick();
            // Reading the started activity consumes it, so each loop pass sees only its own card's
            // intent.
            ShadowActivity.IntentForResult started = shadowOf(dashboard).getNextStartedActivityForResult();
            assertEquals(((Class<?>) expected[i][1]).getName(), started.intent.getComponent().getClassName());
            // -1 is the request code Activity.startActivity passes, so those cards expect no
            // result. Only Scan Harvest Tag (107) and Switch accounts (119) start for a result.
            assertEquals(expected[i][2], started.requestCode);
            // Only card 3, Scan Harvest Tag, has the CHECKING_STATUS extra set to true.
            assertEquals(i == 3, started.intent.getBooleanExtra("com.valsatia.fruittracker.CHECKING_STATUS", false));
        }
        // The permissions were granted, so the dashboard asked for none.
        assertNull(shadowOf(dashboard).getLastRequestedPermission());
    }

    @Test
    public void refreshRebuildsTheCardsFromTheCurrentPermissions() {
        open(TestSupport.EMAIL);
        // The change to org 1's package_key on the server shows only after the dashboard reloads;
        // after the refresh, four cards remain.
        TestSupport.server().find("orgs", "org_id", "1").addProperty("package_key", "FIELDPACK");
        shadowOf(dashboard).clickMenuItem(R.id.refresh_dashboard);
        // Runs right after the click, so the dialog it waits on is the one the refresh showed.
        awaitCards();
        assertEquals("[Farm Manager, Field Pack, Employee Manager, Switch accounts]", titles().toString());
    }

    @Test
    public void switchAccountsRebuildsTheCardsOnReturn() {
        open(TestSupport.EMAIL);
        // The index is found by title, so the test does not depend on where Switch accounts sits
        // in the list.
        cards.getChildAt(titles().indexOf("Switch accounts")).performClick();
        // Robolectric records a startActivityForResult here too. The same intent starts SwitchOrgs
        // and is later given back as the request.
        Intent request = shadowOf(dashboard).getNextStartedActivity();
        SwitchOrgs orgs = Robolectric.buildActivity(SwitchOrgs.class, request).setup().get();
        waitFor("the organisations", () -> orgs.getListView().getCount() == 2);
        // Position 1 is the second organisation in the list.
        shadowOf(orgs.getListView()).performItemClick(1);
        waitFor("the switch", orgs::isFinishing);
        // Robolectric does not deliver the result on its own; receiveResult hands SwitchOrgs'
        // result code and intent to the dashboard for the matching request.
        shadowOf(dashboard).receiveResult(request, shadowOf(orgs).getResultCode(), shadowOf(orgs).getResultIntent());
        awaitCards();
        // These eleven titles come from the second organisation's permissions.
        assertEquals("[Farm Manager, Harvest, Scan Harvest Tag, Packing, Repacking, Shipping, Receiving, Employee Manager,"
                + " Punch Clock, Switch accounts, Preferences]", titles().toString());
    }

    @Test
    public void logoutStopsAssetTrackingAndReturnsToLogin() {
        open(TestSupport.EMAIL);
        shadowOf(dashboard).clickMenuItem(R.id.logout);
        // getNextStoppedService reads the application's record of services stopped by the logout.
        assertEquals(AssetTrackingService.class.getName(),
                shadowOf(dashboard.getApplication()).getNextStoppedService().getComponent().getClassName());
        Intent login = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The flags are compared with equals, so no other flag may be set on the login intent.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, login.getFlags());
        assertTrue(dashboard.isFinishing());
    }

    @Test
    public void anAccountGrantedNothingSeesTheNoPermissionsView() {
        open("noperms@orchard.test");
        // The seed grants this account nothing, so the card list is hidden and noPermsView shows
        // the no_permissions text.
        assertEquals(View.GONE, cards.getVisibility());
        assertEquals(dashboard.getString(R.string.no_permissions), TestSupport.texts(dashboard.findViewById(R.id.noPermsView)));
    }

    @Test
    public void anAccountGrantedOnlySwitchingIsToldOfLimitedFunctionality() {
        open("switcher@orchard.test");
        assertEquals("[Switch accounts]", titles().toString());
        // The one card left is the switch card, and a dialog explains why.
        assertTrue(latestDialogText().startsWith("Limited Functionality\nYour account's subscription package does not support any app functionality."));
    }

    @Test
    public void withoutThePermissionsTheDashboardAsksAndADenialIsReported() {
        TestSupport.setUp();
        // setUp grants seven permissions, and denyPermissions then takes CAMERA back, so the
        // dashboard has to ask for them.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        start();
        ShadowActivity.PermissionsRequest asked = shadowOf(dashboard).getLastRequestedPermission();
        assertEquals(123, asked.requestCode);
        // All seven permissions are asked for in one request under code 123.
        assertEquals(7, asked.requestedPermissions.length);
        int[] answers = new int[7];
        // PERMISSION_GRANTED is 0, so the zero-filled array grants six permissions and denies only
        // index 4. That single denial brings up the error dialog.
        answers[4] = PackageManager.PERMISSION_DENIED;
        dashboard.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, answers);
        // Its OK button ends the process, so it is not pressed here.
        assertTrue(latestDialogText().startsWith("Permission error\nPlease grant the app the permissions it requires."));
    }

    /** Starts the Dashboard behind the login check with this account remembered, and waits for its cards. */
    private void open(String email) {
        // Resets the server and stores this email with the shared PASSWORD before start, so the
        // account is remembered when Dashboard is built.
        TestSupport.setUp(email, TestSupport.PASSWORD);
        start();
    }

    private void start() {
        // setup runs the activity through create, start and resume before the card list is looked
        // up.
        dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        cards = (ListView) dashboard.findViewById(R.id.cardListView);
        awaitCards();
    }

    /** Waits until the "Preparing dashboard..." dialog just shown is gone, then lays out every card. */
    private void awaitCards() {
        // The latest dialog is read before waiting and must be the one the last action showed.
        // Read after some later dialog, it would wait on the wrong one.
        Dialog preparing = ShadowDialog.getLatestDialog();
        waitFor("the dashboard", () -> !preparing.isShowing());
        // Robolectric does no real layout, so the ListView has no child views until populateItems
        // runs; getChildAt and getChildCount depend on it.
        shadowOf(cards).populateItems();
    }

    /**
     * Collects card titles in list order; valid only after awaitCards.
     */
    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < cards.getChildCount(); i++) {
            titles.add(((TextView) cards.getChildAt(i).findViewById(R.id.actionTitle)).getText().toString());
        }
        return titles;
    }
}
