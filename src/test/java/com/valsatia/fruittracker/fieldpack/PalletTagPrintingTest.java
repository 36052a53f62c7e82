/*
 * Tests the two ways to print pallet P-0152's tag from its options popup: a paired Bluetooth
 * printer, and a cloud printer chosen from the server's list. setUp opens the pallet list and
 * leaves row 1's popup open, so each test only has to pick an entry. Both tests check their result
 * against what was written: a label file on disk, or a print job on the stub server.
 */
package com.valsatia.fruittracker.fieldpack;

import static com.valsatia.fruittracker.TestSupport.latestDialogText;
import static com.valsatia.fruittracker.TestSupport.latestToast;
import static com.valsatia.fruittracker.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PalletTagPrintingTest {
    private StubServer server;
    private FieldPackPalletList list;

    @Before
    public void setUp() {
        server = TestSupport.setUp();
        list = FieldPackPalletListTest.openList();
        ListView lv = list.getListView();
        // Row 1 is pallet P-0152. The popup is left open for the tests to click.
        lv.getAdapter().getView(1, null, lv).findViewById(R.id.options).performClick();
    }

    @Test
    public void printsTheTagOnAPairedZebraPrinter() throws Exception {
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("AC:3F:A4:00:00:01");
        // The shadow device is given the imaging major device class and then made the only bonded
        // device on the default adapter.
        shadowOf(printer).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class,
                ClassParameter.from(int.class, BluetoothClass.Device.Major.IMAGING)));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(printer));

        TestSupport.clickPopupItem("Print on Bluetooth printer");
        waitFor("the printout", () -> "Print successful".equals(latestToast()));
        // Output goes under the app's files directory, in a folder named after the device address
        // with its colons replaced by dashes, and the first label is numbered 1.
        File label = new File(list.getFilesDir(), "zebra/AC-3F-A4-00-00-01/label-1.png");
        byte[] png = Files.readAllBytes(label.toPath());
        // Only the first four bytes of the PNG file signature are checked, not the image itself.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(png, 4));
    }

    @Test
    public void sendsTheTagToAChosenCloudPrinter() {
        TestSupport.clickPopupItem("Print on cloud printer");
        waitFor("the printers", () -> latestDialogText().startsWith("Select a printer"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        waitFor("the print job", () -> latestDialogText().contains("Pallet tag has been sent to printer"));
        // The job is looked up by pallet 152 and must name the pallet_tag document.
        JsonObject job = server.find("print_jobs", "pallet_id", "152");
        assertEquals("2", StubServer.str(job, "printer_id"));
        assertEquals("pallet_tag", StubServer.str(job, "document"));
    }
}
