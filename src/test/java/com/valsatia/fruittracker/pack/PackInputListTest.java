/*
 * Drives the pack input list for pack event 512 against a fresh stub server and checks what it
 * stores. The list is opened once in setUp. A single test then adds one input from an earmark and
 * one from a scanned harvest code, and edits the existing input. Each addition or edit goes
 * through the same pack input dialog, and `saveForm` handles that dialog. After each save the test
 * waits on the list's item count. At the end it reads the `pack_inputs` rows back from the server.
 */
package com.valsatia.fruittracker.pack;

import static com.valsatia.fruittracker.TestSupport.latestToast;
import static com.valsatia.fruittracker.TestSupport.texts;
import static com.valsatia.fruittracker.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PackInputListTest {
    private StubServer server;
    private PackInputList list;

    /**
     * Each test gets a new stub server from `TestSupport.setUp`. The list is opened for event 512,
     * passed as an int extra. Loading is asynchronous, so setUp waits for the one input this event
     * starts with; the counts 2 and 3 in the test build on that.
     */
    @Before
    public void setUp() {
        server = TestSupport.setUp();
        Intent intent = new Intent().putExtra("com.valsatia.fruittracker.PACK", 512);
        list = Robolectric.buildActivity(PackInputList.class, intent).setup().get();
        waitFor("the inputs", () -> list.getItemList().size() == 1);
    }

    @Test
    public void addsInputsFromAnEarmarkAndAScanAndEditsOne() {
        // The row texts of the single existing input, joined with newlines.
        assertEquals("A160915-11\n4 Bins packed\nBlock A\nVariety: Gala", texts(list.getListView()));

        // Earmarked: only lot 2 is left to pick.
        shadowOf(list).clickMenuItem(R.id.add_earmarked_input);
        waitFor("the earmarks", () -> latestDialogTitleIs("Select an earmarked input"));
        ListView earmarks = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Exactly one earmark is offered, so position 0 below is that lot.
        assertEquals(1, earmarks.getAdapter().getCount());
        earmarks.performItemClick(null, 0, 0);
        // The form opens showing an amount of 1, and the same amount is saved.
        saveForm("Add New Pack Input", "1", "1");
        waitFor("the earmarked input", () -> list.getItemList().size() == 2);

        // Scanned: the camera's decoded harvest code comes back to the list.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(list).clickMenuItem(R.id.scan_harvest_code);
        // Hands the started scanner's intent back as a successful result, carrying the harvest
        // code in `SCAN_RESULT`, as the camera screen would.
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "HV000001"));
        waitFor("the scanned code's records", () -> latestDialogTitleIs("The barcode HV000001 represents the following inventory items."));
        ListView records = TestSupport.listIn(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // Row 1 is not a harvest, storage or receiving event, so it is refused with a toast and
        // the dialog stays open. Row 0 is then accepted.
        records.performItemClick(null, 1, 1);
        assertEquals("Please select a harvest, storage, or receiving event to pack", latestToast());
        records.performItemClick(null, 0, 0);
        // The scanned record's form shows 8, and 3 is packed from it.
        saveForm("Add New Pack Input", "8", "3");
        waitFor("the scanned input", () -> list.getItemList().size() == 3);

        // Edit: tap the first input.
        list.getListView().performItemClick(null, 0, 0);
        // Editing the first input changes its amount from 4 to 6. The count stays at 3, so the
        // wait also checks the new amount to know the reload has happened.
        saveForm("Edit Pack Input", "4", "6");
        waitFor("the edited input", () -> list.getItemList().size() == 3
                && list.getItemList().get(0).getPackedAmount().equals("6"));

        // Indexes 1 and 2 are taken to be the earmarked and scanned inputs, in the order they were
        // added. Inventory 801 is the input that was there at the start.
        List<JsonObject> inputs = server.filter("pack_inputs", "event_id", "512");
        assertEquals(3, inputs.size());
        assertEquals("6", StubServer.str(server.find("pack_inputs", "inventory_id", "801"), "volume_amount"));
        assertEquals("2", StubServer.str(inputs.get(1), "source_inventory_id"));
        assertEquals("1", StubServer.str(inputs.get(1), "volume_amount"));
        assertEquals("1", StubServer.str(inputs.get(2), "source_inventory_id"));
        assertEquals("3", StubServer.str(inputs.get(2), "volume_amount"));
    }

    /**
     * A prefix match, because `latestDialogText` holds the title followed by the message and
     * button texts.
     */
    private static boolean latestDialogTitleIs(String title) {
        return TestSupport.latestDialogText().startsWith(title);
    }

    /** Waits for the pack input form to show amount, enters the new one and saves. */
    private static void saveForm(String title, String amount, String newAmount) {
        // The dialog can show before its amount is filled in, so the wait needs both the title and
        // the exact starting amount.
        waitFor("the pack input form", () -> latestDialogTitleIs(title)
                && ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.PRvolumeToPackAmount)).getText().toString().equals(amount));
        AlertDialog form = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.PRvolumeToPackAmount)).setText(newAmount);
        // The positive button saves. Callers then wait on the list for the result.
        form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }
}
