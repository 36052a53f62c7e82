/*
 * Exercises the screen that links RFID tags to this device. Tags are fed in as reader reads, the
 * list is checked against the stub server, and long presses open the naming and unlink dialogs.
 * setUp waits until only this device's linked tag, Cart 1, is shown. The read and confirm helpers
 * advance the main looper so the screen's follow-up work runs before the next assertion. Results
 * are checked both on screen and in the server's org_rfidtags table.
 */
package com.valsatia.fruittracker.warehouse.devicerfidtaglinker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DeviceRFIDTagLinkingTest {
    /**
     * Known to the server under the label "Spare tag", and listed as Available until it is linked.
     */
    private static final String SPARE_TAG = "E28011606000020000000003";
    /**
     * Absent from the server's table until it is named, so it lists under its raw EPC as
     * Uninitialized.
     */
    private static final String NEW_TAG = "E2801160600002000000C003";

    private StubServer server;
    private DeviceRFIDTagLinking linker;
    private ListView list;

    @Before
    public void setUp() {
        server = TestSupport.setUp();
        linker = Robolectric.setupActivity(DeviceRFIDTagLinking.class);
        list = (ListView) linker.findViewById(R.id.tagList);
        TestSupport.waitFor("this device's tag", () -> TestSupport.texts(list).equals("Cart 1\nLinked to this device."));
    }

    /** The reader reads these tags; the list checks them with the server at its next refresh, 2 s on. */
    private void read(String... epcs) {
        TestSupport.readerReads(linker, epcs);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Long-presses a row; returns the dialog it opens. */
    private static AlertDialog longPress(ListView list, int position) {
        // Calls the long-click listener directly, passing the position as the row id as well.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, position);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void confirm(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the dialog's positive action, and anything it posts, run before the caller
        // checks results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void linksReadTagsNamesANewOneAndUnlinks() {
        read(SPARE_TAG, NEW_TAG);
        TestSupport.waitFor("the read tags", () -> TestSupport.texts(list).endsWith("Spare tag\nAvailable\n" + NEW_TAG + "\nUninitialized"));

        // Row 2 is the new tag, after Cart 1 and the spare tag; naming it creates a server row
        // with that label.
        AlertDialog name = longPress(list, 2);
        assertEquals("Adding New RFID Tag", TestSupport.latestDialogText().split("\n")[0]);
        ((EditText) shadowOf(name).getView()).setText("Cart 3");
        confirm(name);
        TestSupport.waitFor("the new tag", () -> server.find("org_rfidtags", "epc", NEW_TAG) != null);
        assertEquals("Cart 3", StubServer.str(server.find("org_rfidtags", "epc", NEW_TAG), "org_rfidtag_label"));

        // Ticks the spare tag's row. A successful link closes the screen, which the wait detects
        // through isFinishing.
        list.getChildAt(1).findViewById(R.id.checkbox).performClick();
        linker.findViewById(R.id.linkTagsButton).performClick();
        TestSupport.waitFor("the link", linker::isFinishing);
        assertEquals("Tags linked successfully", TestSupport.latestToast());
        assertEquals(TestSupport.DEVICE_ID, StubServer.str(server.find("org_rfidtags", "epc", SPARE_TAG), "device_id"));

        // A fresh screen lists only tags linked to this device, so Cart 3, which was named but
        // never linked, is absent.
        DeviceRFIDTagLinking again = Robolectric.setupActivity(DeviceRFIDTagLinking.class);
        ListView linked = (ListView) again.findViewById(R.id.tagList);
        TestSupport.waitFor("both linked tags", () -> TestSupport.texts(linked).equals("Cart 1\nLinked to this device.\nSpare tag\nLinked to this device."));
        // Unlinking Cart 1, tag id 1, must drop it from the list and clear its device_id to an
        // empty string.
        confirm(longPress(linked, 0));
        TestSupport.waitFor("the unlink", () -> TestSupport.texts(linked).equals("Spare tag\nLinked to this device."));
        assertEquals("", StubServer.str(server.find("org_rfidtags", "org_rfidtag_id", "1"), "device_id"));
    }

    @Test
    public void refusesALinkOfNothingNewAndATakenName() {
        // With no tag ticked, the link button only shows an alert.
        linker.findViewById(R.id.linkTagsButton).performClick();
        assertEquals("No Tags Selected\nPlease select at least one tag to pair\nOK", TestSupport.latestDialogText());

        read(NEW_TAG);
        TestSupport.waitFor("the read tag", () -> TestSupport.texts(list).endsWith(NEW_TAG + "\nUninitialized"));
        // The server rejects "Cart 2" with a label-already-exists error, so no org_rfidtags row is
        // created for the new tag.
        AlertDialog name = longPress(list, 1);
        ((EditText) shadowOf(name).getView()).setText("Cart 2");
        confirm(name);
        TestSupport.waitFor("the refusal", () -> TestSupport.latestDialogText().startsWith("Error"));
        assertEquals("Error\n Unable to add tag. Please ensure no tag with that label already exists.\nOK", TestSupport.latestDialogText());
        assertNull(server.find("org_rfidtags", "epc", NEW_TAG));
    }
}
