/*
 * Tests the dashboard's Scan Harvest Tag card, which opens the tag selector in a lookup mode. A
 * tapped tag ends the selector at once, and the dashboard then lists that tag's events. Each event
 * row is checked to start the right screen: earmarks, a shipping event, or the harvest input for a
 * lot. A scanned harvest barcode opens its input for editing, and returning from it ends the
 * selector as cancelled. setUp does the navigation from the dashboard to the selector that both
 * tests share.
 */
package com.valsatia.fruittracker.harvest;

import static com.valsatia.fruittracker.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valsatia.fruittracker.Dashboard;
import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.TestSupport;
import com.valsatia.fruittracker.shipping.RecordShippingEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.StubServer;

/** The dashboard's Scan Harvest Tag: a read tag's events, each opening its screen; a harvest barcode. */
@RunWith(RobolectricTestRunner.class)
public class ScanHarvestTagTest {
    private StubServer server;
    private Dashboard dashboard;
    private RFIDTagSelector selector;

    /**
     * Opens the dashboard, waits for its cards, taps Scan Harvest Tag and builds the selector it
     * started; the title check confirms the selector is in lookup mode.
     */
    @Before
    public void setUp() {
        server = TestSupport.setUp();
        dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        ListView cards = (ListView) dashboard.findViewById(R.id.cardListView);
        // The cards arrive asynchronously, so the list is repopulated on every poll until the card
        // can be found.
        waitFor("the dashboard", () -> {
            shadowOf(cards).populateItems();
            return shadowOf(cards).findItemContainingText("Scan Harvest Tag") != null;
        });
        shadowOf(cards).findItemContainingText("Scan Harvest Tag").performClick();
        selector = TestSupport.startNext(dashboard, RFIDTagSelector.class);
        assertEquals("Select an RFID tag to bring up info", selector.getSupportActionBar().getTitle());
    }

    @Test
    public void readTagListsItsEventsAndEachRowOpensItsScreen() {
        // Bin 104 was harvested in lot 2 of event 401, is earmarked on event 402 and was shipped once.
        server.find("org_rfidtags", "org_rfidtag_id", "8").addProperty("payload_id", "3");
        server.table("rfidtag_history").add(StubServer.obj("org_rfidtag_id", "8", "event_type", "Ship", "rfid_state", "Shipped",
                "event_id", "8001", "inventory_id", "", "tracking_code", "", "date_added", "1700000000"));
        RFIDTagSelectorTest.readWithTslReader(selector, "E2801160600002000000A104");
        RFIDTagSelectorTest.tapTag(selector, "Bin 104");
        // In this mode a tap ends the selector at once; its result is handed to the dashboard by
        // hand.
        assertTrue(selector.isFinishing());
        shadowOf(dashboard).receiveResult(selector.getIntent(), shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());

        waitFor("the tag's events", () -> TestSupport.latestDialogText().contains("All past and present events"));
        ListView events = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        shadowOf(events).populateItems();
        String shown = TestSupport.texts(events);
        assertTrue(shown, shown.contains("Tag State: Ready (Earmarked)") && shown.contains("Tag State: Harvested")
                && shown.contains("Event Type: Ship"));

        shadowOf(events).clickFirstItemContainingText("Tag State: Ready");
        // The earmark row starts the earmark list for event 402, passed as an int extra.
        Intent earmarks = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(HarvestRFIDInputList.class.getName(), earmarks.getComponent().getClassName());
        assertEquals(402, earmarks.getIntExtra("com.valsatia.fruittracker.HARVEST", 0));
        shadowOf(events).clickFirstItemContainingText("Event Type: Ship");
        Intent shipping = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(RecordShippingEvent.class.getName(), shipping.getComponent().getClassName());
        // The shipping event id is passed as a string extra, unlike the harvest id above.
        assertEquals("8001", shipping.getStringExtra("com.valsatia.fruittracker.SHIPPING"));
        shadowOf(events).clickFirstItemContainingText("Tag State: Harvested");
        // The Harvested row opens the harvest input for the lot; its volume of 1 and tracking code
        // identify lot 2.
        HarvestRecordInput lot = TestSupport.startNext(dashboard, HarvestRecordInput.class);
        EditText volume = (EditText) lot.findViewById(R.id.HRVolumeAmount);
        waitFor("lot 2", () -> "1".equals(volume.getText().toString()));
        assertEquals("A160915-11", ((TextView) lot.findViewById(R.id.HRTrackingCode)).getText().toString());
    }

    @Test
    public void scannedHarvestBarcodeOpensItsInputAndReturns() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        // Needed before the scan item, as in HarvestRulesTest: with checkActivities on, an
        // unresolved start throws.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(selector).clickMenuItem(R.id.rfid_scan_barcode);
        shadowOf(selector).receiveResult(shadowOf(selector).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "HV000001"));
        HarvestRecordInput lot = TestSupport.startNext(selector, HarvestRecordInput.class);
        EditText volume = (EditText) lot.findViewById(R.id.HRVolumeAmount);
        // Barcode HV000001 loads lot 1, whose stored volume is 12; the button then reads Update,
        // not save.
        waitFor("lot 1", () -> "12".equals(volume.getText().toString()));
        TextView update = (TextView) lot.findViewById(R.id.HRSaveButton);
        assertEquals("Update", update.getText().toString());
        volume.setText("11");
        update.performClick();
        waitFor("the update", lot::isFinishing);
        // The update is written to harvest_inventory row 1 before the input finishes.
        assertEquals("11", StubServer.str(server.find("harvest_inventory", "event_farm_node_inventory_id", "1"), "volume_amount"));

        // Returning from the input ends the selector with RESULT_CANCELED, so the dashboard is not
        // sent a tag.
        shadowOf(selector).receiveResult(lot.getIntent(), shadowOf(lot).getResultCode(), shadowOf(lot).getResultIntent());
        assertTrue(selector.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(selector).getResultCode());
    }
}
