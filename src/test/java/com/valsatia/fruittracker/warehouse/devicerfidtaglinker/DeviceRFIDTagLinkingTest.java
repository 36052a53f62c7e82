package com.valsatia.fruittracker.warehouse.devicerfidtaglinker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.uk.tsl.rfid.DeviceListActivity;
import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.TestSupport;
import com.valsatia.fruittracker.utils.FruitTrackerApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DeviceRFIDTagLinkingTest {
    private static final String SPARE_TAG = "E28011606000020000000003";
    private static final String NEW_TAG = "E2801160600002000000C003";

    private static String rows(ListView list) {
        return TestSupport.texts(list);
    }

    /** Long-presses a row and answers the dialog it opens with its positive button. */
    private static AlertDialog longPress(ListView list, int position) {
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, position);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void confirm(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void linksReadTagsNamesANewOneAndUnlinks() {
        StubServer server = TestSupport.setUp();
        DeviceRFIDTagLinking linker = Robolectric.setupActivity(DeviceRFIDTagLinking.class);
        ListView list = (ListView) linker.findViewById(R.id.tagList);
        TestSupport.waitFor("this device's tag", () -> rows(list).equals("Cart 1\nLinked to this device."));

        // The reader is connected from the menu, then its trigger reads the spare tag and a new one.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(linker).clickMenuItem(R.id.insecure_connect_reader_menu_item);
        shadowOf(linker).receiveResult(shadowOf(linker).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS, "00:11:22:AA:BB:CC"));
        ((FruitTrackerApp) linker.getApplication()).getCommander().readTags(SPARE_TAG, NEW_TAG);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        TestSupport.waitFor("the read tags", () -> rows(list).endsWith("Spare tag\nAvailable\n" + NEW_TAG + "\nUninitialized"));

        AlertDialog name = longPress(list, 2);
        assertEquals("Adding New RFID Tag", TestSupport.latestDialogText().split("\n")[0]);
        ((EditText) shadowOf(name).getView()).setText("Cart 3");
        confirm(name);
        TestSupport.waitFor("the new tag", () -> server.find("org_rfidtags", "epc", NEW_TAG) != null);
        assertEquals("Cart 3", StubServer.str(server.find("org_rfidtags", "epc", NEW_TAG), "org_rfidtag_label"));

        list.getChildAt(1).findViewById(R.id.checkbox).performClick();
        linker.findViewById(R.id.linkTagsButton).performClick();
        TestSupport.waitFor("the link", linker::isFinishing);
        assertEquals("Tags linked successfully", TestSupport.latestToast());
        assertEquals(TestSupport.DEVICE_ID, StubServer.str(server.find("org_rfidtags", "epc", SPARE_TAG), "device_id"));

        DeviceRFIDTagLinking again = Robolectric.setupActivity(DeviceRFIDTagLinking.class);
        ListView linked = (ListView) again.findViewById(R.id.tagList);
        TestSupport.waitFor("both linked tags", () -> rows(linked).equals("Cart 1\nLinked to this device.\nSpare tag\nLinked to this device."));
        confirm(longPress(linked, 0));
        TestSupport.waitFor("the unlink", () -> rows(linked).equals("Spare tag\nLinked to this device."));
        assertEquals("", StubServer.str(server.find("org_rfidtags", "org_rfidtag_id", "1"), "device_id"));
    }
}
