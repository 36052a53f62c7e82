/*
 * Runs the ScanMasters activity end to end. It opens the screen from the pallet list's scan menu,
 * feeds decoded codes straight into the screen's barcode callback, and checks what lands in Realm
 * and on the StubServer. The single test has three stages that must stay in order: a single scan
 * and save, the refusal of a duplicate, and a bulk save. The duplicate stage's row count depends
 * on the master saved in the first stage.
 */
package com.valsatia.fruittracker.fieldpack;

import static com.valsatia.fruittracker.TestSupport.latestDialogText;
import static com.valsatia.fruittracker.TestSupport.latestToast;
import static com.valsatia.fruittracker.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.TestSupport;
import com.valsatia.fruittracker.models.CachedEmployee;
import com.valsatia.fruittracker.models.CachedMaster;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import io.realm.Realm;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ScanMastersTest {

    /** The camera decodes code: the screen's own barcode callback gets it. */
    private static void scan(ScanMasters screen, String code) {
        // Reads the activity's private field named "callback" by reflection, so renaming that
        // field breaks every scan in this test.
        BarcodeCallback callback = ReflectionHelpers.getField(screen, "callback");
        // Only the decoded text is filled in: the raw bytes, result points and source image are
        // null, and the format is fixed at CODE_128.
        callback.barcodeResult(new BarcodeResult(new Result(code, null, null, BarcodeFormat.CODE_128), null));
    }

    @Test
    public void storesScannedMastersRefusesADuplicateAndBulkSavesMasters() {
        StubServer server = TestSupport.setUp();
        FieldPackPalletList list = FieldPackPalletListTest.openList();
        shadowOf(list).clickMenuItem(R.id.scan_barcode);
        // peekNextStartedActivity leaves the started intent queued, so getNextStartedActivity on
        // the next line can still take it.
        waitFor("the scanning caches", () -> shadowOf(list).peekNextStartedActivity() != null);
        ScanMasters screen = Robolectric.buildActivity(ScanMasters.class, shadowOf(list).getNextStartedActivity()).setup().get();

        // An employee badge picks the employee; a master tag is saved on the first pallet.
        scan(screen, "1002");
        // A badge code moves the crew spinner to the matching employee; the label ends with the
        // scanned code in brackets.
        assertEquals("John Smith (1002)", ((CachedEmployee) ((Spinner) screen.findViewById(R.id.crewSpinner)).getSelectedItem()).getName());
        scan(screen, "MT-A-0002");
        screen.findViewById(R.id.save_master).performClick();
        assertEquals("Master saved.", latestToast());
        Realm realm = Realm.getDefaultInstance();
        CachedMaster saved = realm.where(CachedMaster.class).equalTo("scanCode", "MT-A-0002").findFirst();
        assertEquals("SYNC_STATUS_UNSYNCED", saved.getSyncStatus());
        // A single save goes on the first pallet, 152, with contact 102 and event 612.
        assertEquals(152, saved.getPalletId());
        assertEquals(102, saved.getContactId());
        assertEquals(612, saved.getEventId());

        // MT-A-0001 is already on pallet 152 (from the caches).
        scan(screen, "MT-A-0001");
        screen.findViewById(R.id.save_master).performClick();
        assertTrue(latestDialogText().startsWith("Master Already Scanned"));
        // Two rows means the cached MT-A-0001 plus the new MT-A-0002; the duplicate scan added
        // nothing.
        assertEquals(2, realm.where(CachedMaster.class).findAll().size());
        // The Realm instance is closed here because the bulk stage below checks only the server.
        realm.close();

        // Bulk mode: 3 masters on pallet 153, saved on the server.
        shadowOf(screen).clickMenuItem(R.id.select_list);
        ((Spinner) screen.findViewById(R.id.palletSpinner)).setSelection(1);
        ((EditText) screen.findViewById(R.id.numberOfMasters)).setText("3");
        // With the pallet spinner at position 1, which is pallet 153, and a count of 3, the save
        // goes to the server rather than to Realm.
        screen.findViewById(R.id.save_master).performClick();
        waitFor("the bulk save", () -> "Masters saved.".equals(latestToast()));
        List<JsonObject> masters = server.filter("masters", "pallet_id", "153");
        assertEquals(3, masters.size());
        assertEquals("102", StubServer.str(masters.get(0), "contact_id"));
        // The pallet's units on the server become the bulk count, 3.
        assertEquals("3", StubServer.str(server.find("pallets", "pallet_id", "153"), "units"));
    }
}
