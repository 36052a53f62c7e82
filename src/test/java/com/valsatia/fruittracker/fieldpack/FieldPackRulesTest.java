/*
 * Checks the rules that refuse or limit field pack actions: scanning needs a pallet and selected
 * blocks, reused tags get distinct codes, bulk saves are capped, syncs are sent in batches, and
 * printing needs a paired printer. Each test gets a fresh stub server from setUp and reuses
 * FieldPackPalletListTest's helpers to open event 612 and store local masters.
 */
package com.valsatia.fruittracker.fieldpack;

import static com.valsatia.fruittracker.TestSupport.latestDialogText;
import static com.valsatia.fruittracker.TestSupport.waitFor;
import static com.valsatia.fruittracker.fieldpack.FieldPackPalletListTest.storeUnsyncedMaster;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.TestSupport;
import com.valsatia.fruittracker.models.CachedMaster;
import com.valsatia.fruittracker.utils.FruitTrackerApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.List;

import io.realm.Realm;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FieldPackRulesTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = TestSupport.setUp();
    }

    @Test
    public void masterScanningNeedsAPalletAndBlocks() {
        FieldPackPalletList empty = Robolectric.buildActivity(FieldPackPalletList.class,
                new Intent().putExtra("com.valsatia.fruittracker.FIELD_PACK", "611")).setup().get();
        // Event 611 has no pallets in the seed data. The test waits for the loading dialog to
        // close before using the menu.
        waitFor("the empty list", () -> !ShadowDialog.getLatestDialog().isShowing());
        shadowOf(empty).clickMenuItem(R.id.scan_barcode);
        // latestDialogText joins the dialog's title, message and button, one per line.
        assertEquals("No pallets\nPlease create a pallet before adding masters.\nOK", latestDialogText());

        // Replacing selected_nodes with an empty array before the list opens leaves 612 with no
        // blocks. The scan then stops while fetching caches, and no scan screen starts.
        server.find("field_pack_events", "event_id", "612").add("selected_nodes", new JsonArray());
        FieldPackPalletList list = FieldPackPalletListTest.openList();
        shadowOf(list).clickMenuItem(R.id.scan_barcode);
        waitFor("the refusal", () -> latestDialogText().startsWith("Error fetching cache"));
        assertTrue(latestDialogText().contains("There are no blocks selected for this event."));
        assertEquals(null, shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void aReusableTagGetsAUniqueCodeEachSaveAndBulkSavesAreCapped() {
        FieldPackPalletList list = FieldPackPalletListTest.openList();
        shadowOf(list).clickMenuItem(R.id.scan_barcode);
        // The scan menu loads its caches in the background before starting ScanMasters. Peeking
        // leaves the intent in place for the get on the next line.
        waitFor("the scanning caches", () -> shadowOf(list).peekNextStartedActivity() != null);
        ScanMasters screen = Robolectric.buildActivity(ScanMasters.class, shadowOf(list).getNextStartedActivity()).setup().get();
        // The private callback is read by reflection so the test can feed it a decoded barcode
        // without a camera. Only the text and the format are supplied.
        BarcodeCallback callback = ReflectionHelpers.getField(screen, "callback");
        callback.barcodeResult(new BarcodeResult(new Result("MT-B-REUSABLE", null, null, BarcodeFormat.QR_CODE), null));
        screen.findViewById(R.id.save_master).performClick();
        screen.findViewById(R.id.save_master).performClick();
        // The screen keeps showing the raw tag, while each of the two saves stored that tag plus a
        // suffix, and the two suffixes differ.
        assertEquals("MT-B-REUSABLE", ((TextView) screen.findViewById(R.id.masterTagTextView)).getText().toString());
        Realm realm = Realm.getDefaultInstance();
        List<CachedMaster> saved = realm.where(CachedMaster.class).equalTo("syncStatus", "SYNC_STATUS_UNSYNCED").findAll();
        assertEquals(2, saved.size());
        assertTrue(saved.get(0).getScanCode().startsWith("MT-B-REUSABLE-") && saved.get(1).getScanCode().startsWith("MT-B-REUSABLE-"));
        assertNotEquals(saved.get(0).getScanCode(), saved.get(1).getScanCode());
        realm.close();

        callback.barcodeResult(new BarcodeResult(new Result("9999", null, null, BarcodeFormat.QR_CODE), null));
        // A numeric code is treated as an employee number, and an unknown one raises this dialog.
        assertEquals("Unknown employee\nUnable to find an employee with employee number 9999\nOK", latestDialogText());

        // select_list switches to entering a count of masters. 501 is one over the cap of 500 and
        // is refused.
        shadowOf(screen).clickMenuItem(R.id.select_list);
        ((EditText) screen.findViewById(R.id.numberOfMasters)).setText("501");
        screen.findViewById(R.id.save_master).performClick();
        assertEquals("Invalid Number\nYou may only create 500 masters at a time.\nOK", latestDialogText());
        // The server still holds a single master for 612: the local saves stay in Realm because no
        // sync was started, and the refused bulk save sent nothing.
        assertEquals(1, server.filter("masters", "event_id", "612").size());
    }

    @Test
    public void aSyncSendsAtMostFiftyMastersAndTheNextTickTheRest() {
        // Stores 51 unsynced masters on pallet 153, coded MT-C-0001 through MT-C-0051 by the
        // zero-padded format.
        for (int i = 1; i <= 51; i++) storeUnsyncedMaster(String.format("MT-C-%04d", i), 153);
        ((FruitTrackerApp) RuntimeEnvironment.getApplication()).getMasterSyncHandler().startSyncThread();
        // One master is left after the first pass, so a pass sends at most 50.
        waitFor("the first sync", () -> unsyncedMasters() == 1);
        assertEquals(50, server.filter("masters", "pallet_id", "153").size());
        // Advancing the main looper's clock by 60 seconds lets the next scheduled pass run and
        // send the last master.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        waitFor("the next tick", () -> server.filter("masters", "pallet_id", "153").size() == 51);
    }

    private static int unsyncedMasters() {
        Realm realm = Realm.getDefaultInstance();
        // The size is read before close because the results can no longer be used once their Realm
        // instance is closed.
        int n = realm.where(CachedMaster.class).equalTo("syncStatus", "SYNC_STATUS_UNSYNCED").findAll().size();
        realm.close();
        return n;
    }

    @Test
    public void printingWithoutAPairedPrinterSendsToTheBluetoothSettings() {
        FieldPackPalletList list = FieldPackPalletListTest.openList();
        // Row 1 is pallet P-0152, and its options popup offers the print entries.
        list.getListView().getAdapter().getView(1, null, list.getListView()).findViewById(R.id.options).performClick();
        TestSupport.clickPopupItem("Print on Bluetooth printer");
        waitFor("the printer check", () -> latestDialogText().startsWith("No printers"));
        // No device is bonded in this test, so printing stops at the No printers dialog and no
        // zebra output folder is created.
        assertFalse(new File(list.getFilesDir(), "zebra").exists());
    }
}
