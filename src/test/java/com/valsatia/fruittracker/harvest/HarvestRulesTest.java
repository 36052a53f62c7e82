/*
 * Robolectric tests of the harvest screens' rules and error paths, each run against a fresh stub
 * server. Each test builds a screen from intent extras and uses waitFor to let its server calls
 * finish. It then clicks views, menus or dialogs and checks toasts, dialog text, field errors or
 * the stub server's tables. Most tests open the screen with harvest() and close dialogs with
 * confirm(). Some also reuse the tag-reading helpers of RFIDTagSelectorTest, so a change to those
 * helpers affects these tests too.
 */
package com.valsatia.fruittracker.harvest;

import static android.os.Looper.getMainLooper;
import static com.valsatia.fruittracker.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.TestSupport;
import com.valsatia.fruittracker.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import server.StubServer;

/** The rules and error paths the harvest jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class HarvestRulesTest {
    /**
     * Replaced before every test, so each test starts from the stub's seeded rows and may change
     * them without affecting the next test.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = TestSupport.setUp();
    }

    /**
     * Every harvest screen gets the event id and a fixed display label; callers chain any further
     * extras, such as the farm node or payload, onto the returned intent.
     */
    private static Intent harvest(Class<?> screen, int eventId) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("com.valsatia.fruittracker.HARVEST", eventId)
                .putExtra("com.valsatia.fruittracker.HARVEST_LABEL", "15-Sep-2016 08:00");
    }

    /**
     * Presses the positive button of whatever dialog was shown last, so it must be called only
     * while the intended dialog is on top.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The click's work is posted to the main looper; idling runs it now, so the next assertion
        // sees its effect rather than the state before the click.
        shadowOf(getMainLooper()).idle();
    }

    /** Delete chosen in Move Remaining Tags' destination-event dialog deletes the event and reloads the earmarks. */
    @Test
    public void deleteFromTheMoveDestinationDialogReloadsTheEarmarks() {
        HarvestRFIDInputList list = Robolectric.buildActivity(HarvestRFIDInputList.class, harvest(HarvestRFIDInputList.class, 401))
                .setup().get();
        // Event 401 starts with two earmarks; the long-press below needs the list loaded, or
        // position 0 would not exist.
        waitFor("the earmarks", () -> list.getItemList().size() == 2);
        ListView lv = list.getListView();
        // The listener is called directly with a null view, which is enough to open the row's
        // options dialog.
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
        TestSupport.chooseDialogItem("Move Remaining Tags");
        waitFor("the events", () -> TestSupport.latestDialogText().contains("Select a destination event"));
        ListView events = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Robolectric does not lay out list rows, so they are populated by hand before any row can
        // be searched for text.
        shadowOf(events).populateItems();
        shadowOf(events).findItemContainingText("12-Sep-2016 07:30").findViewById(R.id.options).performClick();
        TestSupport.clickPopupItem("Delete");
        // The row count stays at two after reloading, so the stub's payload 1 is given a new
        // tracking code; seeing that code in row 0 is the proof that the list was fetched again.
        server.find("harvest_payloads", "payload_id", "1").addProperty("tracking_code", "A160915-11R");
        confirm();
        waitFor("the delete", () -> "Event deleted".equals(TestSupport.latestToast()));
        // 402 is the event that was listed as "12-Sep-2016 07:30" and then deleted.
        assertNull(server.find("harvest_events", "event_id", "402"));
        waitFor("the reloaded earmarks", () -> list.getItemList().size() == 2
                && list.getItemList().get(0).getTrackingCode().equals("A160915-11R"));
    }

    /** The wizard's only guard on a missing value: Generate codes with no block ticked. */
    @Test
    public void generateCodesWithoutABlockAsksForOne() {
        HarvestEventWizard wizard = Robolectric.buildActivity(HarvestEventWizard.class).setup().get();
        // Page 3 existing means all pages are built; the two presses of the right button then move
        // forward before Generate codes is pressed.
        waitFor("the wizard's pages", () -> wizard.getPage(3) != null);
        wizard.findViewById(R.id.right).performClick();
        wizard.findViewById(R.id.right).performClick();
        wizard.findViewById(R.id.HRE_generate_codes).performClick();
        // The dialog title and message appear joined by a newline in the dialog text.
        assertTrue(TestSupport.latestDialogText().contains("No Blocks Selected\nPlease select at least one block."));
        // One child under the parent means no generated code rows were added.
        assertEquals(1, ((LinearLayout) wizard.findViewById(R.id.parent)).getChildCount());
    }

    /** An RFID earmark needs a volume, then at least one tag, before anything is sent. */
    @Test
    public void inputFormRequiresVolumeThenATag() {
        // CALLED_FROM "RFIDEarmarked" puts the form on the earmark path, where the tag check
        // applies.
        Intent intent = harvest(HarvestRecordInput.class, 401).putExtra("com.valsatia.fruittracker.FARM_NODE", 14)
                .putExtra("com.valsatia.fruittracker.CALLED_FROM", "RFIDEarmarked");
        HarvestRecordInput form = Robolectric.buildActivity(HarvestRecordInput.class, intent).setup().get();
        Spinner unit = (Spinner) form.findViewById(R.id.HRVolumeUnit);
        // More than one unit means the unit list has loaded from the server; setting the volume
        // before that could be overwritten by the load.
        waitFor("the form", () -> unit.getCount() > 1);
        EditText volume = (EditText) form.findViewById(R.id.HRVolumeAmount);
        // An empty volume is reported on the field itself, not in a toast, and the check stops at
        // that point.
        volume.setText("");
        form.findViewById(R.id.HRSaveButton).performClick();
        assertEquals("Please enter the volume harvested", volume.getError().toString());
        volume.setText("1");
        // With a volume and a unit set, the tag check is the only rule left to fail, so the toast
        // below can only come from it.
        Utils.setSpinnerSelection(unit, "30");
        form.findViewById(R.id.HRSaveButton).performClick();
        assertEquals("Please select at least one RFID tag", TestSupport.latestToast());
        // The form stays open and the payload table still has its three seeded rows, so nothing
        // was sent to the server.
        assertFalse(form.isFinishing());
        assertEquals(3, server.table("harvest_payloads").size());
    }

    /** A tag on another earmark cannot be chosen; a label is looked up once and only if known. */
    @Test
    public void selectorRefusesTagsItCannotUse() {
        Intent intent = harvest(RFIDTagSelector.class, 401).putExtra("com.valsatia.fruittracker.FARM_NODE", 11)
                .putExtra("com.valsatia.fruittracker.PAYLOAD", 1);
        RFIDTagSelector selector = Robolectric.buildActivity(RFIDTagSelector.class, intent).setup().get();
        // Bin 101 is already on this payload and Bin 103 is on another earmark; both taps are
        // made, but only the first may take effect.
        RFIDTagSelectorTest.readWithTslReader(selector, "E2801160600002000000A101", "E2801160600002000000A103");
        RFIDTagSelectorTest.tapTag(selector, "Bin 101");
        RFIDTagSelectorTest.tapTag(selector, "Bin 103");
        // Each pass types a label, confirms, waits for the Error dialog, checks its message and
        // dismisses it: "Bin 101" is already listed, and "Bin 999" has no tag.
        for (String label : new String[]{"Bin 101", "Bin 999"}) {
            shadowOf(selector).clickMenuItem(R.id.manual_input);
            ((EditText) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView()).setText(label);
            confirm();
            waitFor("the label's check", () -> TestSupport.latestDialogText().startsWith("Error"));
            assertTrue(TestSupport.latestDialogText(), TestSupport.latestDialogText().contains(label.equals("Bin 101")
                    ? "The tag you're trying to add is already on the list." : "Unable to locate RFID tag with the specified label"));
            // The second confirm closes the error dialog, so the next pass finds its own input
            // dialog as the latest one.
            confirm();
        }

        selector.findViewById(R.id.rfid_save_button).performClick();
        // Save puts the whole list, chosen or not, into the result under AVAILABLE_TAGS.
        ArrayList<RFIDScanTagObject> tags = shadowOf(selector).getResultIntent()
                .getParcelableArrayListExtra("com.valsatia.fruittracker.AVAILABLE_TAGS");
        assertEquals(2, tags.size());
        // Only the A101 tag may be selected; each tag's label is the assertion message, so a
        // failure names the tag.
        for (RFIDScanTagObject tag : tags) assertEquals(tag.getOrgRfidtagLabel(), tag.getEpc().endsWith("A101"), tag.getSelected());
    }

    /** A barcode no harvest input has: the form says so and closes, and the scanner stays open. */
    @Test
    public void unknownBarcodeReturnsToTheScanner() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RFIDTagSelector.class)
                .putExtra("com.valsatia.fruittracker.CHECKING_STATUS", true);
        RFIDTagSelector selector = Robolectric.buildActivity(RFIDTagSelector.class, intent).setup().get();
        // The camera feature and checkActivities must be set before the scan item is pressed; with
        // checkActivities on, a start that resolves to no activity throws.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(selector).clickMenuItem(R.id.rfid_scan_barcode);
        // The scanner's reply is fed in by hand as a RESULT_OK intent carrying the scanned
        // barcode.
        shadowOf(selector).receiveResult(shadowOf(selector).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "HV999999"));
        HarvestRecordInput form = TestSupport.startNext(selector, HarvestRecordInput.class);
        waitFor("the lookup", () -> TestSupport.latestDialogText().contains("Unable to load harvest inputs"));
        assertTrue(TestSupport.latestDialogText().contains("No harvest input has the barcode HV999999"));
        confirm();
        assertTrue(form.isFinishing());
        // Robolectric does not deliver results by itself, so the form's result is handed back to
        // the selector; it must stay open after the failed lookup.
        shadowOf(selector).receiveResult(form.getIntent(), shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        assertFalse(selector.isFinishing());
    }
}
