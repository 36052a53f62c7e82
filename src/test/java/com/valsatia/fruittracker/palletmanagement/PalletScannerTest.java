/*
 * Tests `PalletScanner`, which finds a pallet from a typed tag, a camera barcode or a reader read.
 * It opens `PalletActionScreen` on the pallet it finds. `openedPallet` waits for that screen to
 * start, checks its class, and returns the pallet id. Each scan is kept, so a second scanner lists
 * earlier scans. Empty and unknown tags start no screen.
 */
package com.valsatia.fruittracker.palletmanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.TestSupport;
import com.valsatia.fruittracker.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PalletScannerTest {
    private PalletScanner scanner;

    @Before
    public void setUp() {
        TestSupport.setUp();
        // A fresh server and scanner for each test.
        scanner = Robolectric.setupActivity(PalletScanner.class);
    }

    /** The pallet id the scanner opened PalletActionScreen with. */
    private String openedPallet() {
        // The look-up is asynchronous, so `peek` waits without consuming the intent, and `getNext`
        // then takes it.
        TestSupport.waitFor("the pallet screen", () -> shadowOf(scanner).peekNextStartedActivity() != null);
        Intent intent = shadowOf(scanner).getNextStartedActivity();
        assertEquals(PalletActionScreen.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra(Utils.EXTRA_PALLET);
    }

    @Test
    public void findsAPalletByTypedTagCameraAndReader() {
        ((EditText) scanner.findViewById(R.id.manualTagInput)).setText("P-0301");
        scanner.findViewById(R.id.searchButton).performClick();
        // The typed tag P-0301 opens pallet 301.
        assertEquals("301", openedPallet());

        // Reads the camera view's private `onBarcodeScanned` callback by reflection and calls it
        // with a QR result, as if the camera had decoded PL-0302.
        BarcodeCallback camera = ReflectionHelpers.getField(scanner.findViewById(R.id.pallet_finder), "onBarcodeScanned");
        camera.barcodeResult(new BarcodeResult(new Result("PL-0302", null, null, BarcodeFormat.QR_CODE), null));
        assertEquals("302", openedPallet());

        // A tag reader read, passed in through `TestSupport`, also resolves to pallet 301.
        TestSupport.readerReads(scanner, "E28011606000020000000301");
        assertEquals("301", openedPallet());

        // The scans are kept: a new scanner lists them from Realm, newest first.
        ListView recent = (ListView) Robolectric.setupActivity(PalletScanner.class).findViewById(R.id.recentScans);
        assertEquals(3, recent.getCount());
        // The three scans above in reverse order: reader, camera, typed.
        String[] codes = {"E28011606000020000000301", "PL-0302", "P-0301"};
        for (int i = 0; i < codes.length; i++) {
            assertEquals(codes[i], ((RecentScan) recent.getItemAtPosition(i)).getScanCode());
        }
        // The text before the first bullet line is the tag line followed by product and grower.
        assertEquals("Pallet tag: P-0301\nGala 40lb  |  Acme Growers", TestSupport.texts(recent.getChildAt(0)).split("\n•")[0]);
    }

    @Test
    public void anEmptyOrUnknownTagOpensNothing() {
        EditText tag = (EditText) scanner.findViewById(R.id.manualTagInput);
        scanner.findViewById(R.id.searchButton).performClick();
        // An empty tag is refused at once with a dialog.
        assertEquals("Invalid Pallet Tag\nPlease enter a valid pallet tag\nOK", TestSupport.latestDialogText());

        tag.setText("P-9999");
        scanner.findViewById(R.id.searchButton).performClick();
        ListView recent = (ListView) scanner.findViewById(R.id.recentScans);
        // An unknown tag is still listed as a recent scan, marked "Unknown item".
        TestSupport.waitFor("the look-up", () -> TestSupport.texts(recent).startsWith("P-9999\nUnknown item"));
        recent.performItemClick(recent.getChildAt(0), 0, 0);
        // Tapping the unknown row starts no screen.
        assertNull(shadowOf(scanner).getNextStartedActivity());
    }
}
