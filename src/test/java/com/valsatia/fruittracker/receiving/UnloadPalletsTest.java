/*
 * Tests the unload-pallets screen for receiving event 8101, passed as a string extra. Setup opens
 * the screen and waits until the header reports one unloaded pallet and the loading dialog has
 * closed. Pallets are unloaded by scanning their tags or by choosing them in PalletSelector, whose
 * result the test feeds back by hand. The server's received flag and location, and the list's
 * header and product totals, are checked after each step. The second test filters the list by one
 * of the event's transactions and re-loads a pallet with a swipe action.
 */
package com.valsatia.fruittracker.receiving;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.TestSupport;
import com.valsatia.fruittracker.shipping.PalletSelector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import server.StubServer;

/** Receiving event 8101: P-0861 (PO-3001) and P-0862 (CO-4001) on the truck, P-0863 (PO-3001) unloaded. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class UnloadPalletsTest {
    private StubServer server;
    private UnloadPallets screen;
    private ListView pallets;

    @Before
    public void setUp() {
        server = TestSupport.setUp();
        screen = Robolectric.buildActivity(UnloadPallets.class,
                new Intent().putExtra("com.valsatia.fruittracker.RECEIVING", "8101")).setup().get();
        pallets = (ListView) screen.findViewById(R.id.palletList);
        // The header count (1/1) comes from the one pallet already unloaded, and it shows that the
        // event has loaded.
        TestSupport.waitFor("the event", () -> shown().contains("Unloaded Pallets (1/1)") && !ShadowDialog.getLatestDialog().isShowing());
    }

    private String shown() {
        return TestSupport.texts(pallets);
    }

    /**
     * Reads the server's received flag as text, "1" once unloaded and "0" while on the truck.
     */
    private String received(String palletId) {
        return StubServer.str(server.find("pallets", "pallet_id", palletId), "received");
    }

    @Test
    public void unloadsByScanAndFromTheList() {
        assertEquals("Unload Pallets  |  Receiving Dock", screen.getTitle().toString());
        TestSupport.scan(screen, "PL-0861");
        // Scanning tag PL-0861 marks pallet 861 received, and the list row then shows its product,
        // order, units and status.
        TestSupport.waitFor("P-0861 unloaded", () -> received("861").equals("1") && shown().contains("P-0861\nBartlett 44lb\nPurchase Order #PO-3001 - Acme Growers\n40 Units\nReceived"));
        assertEquals("4", StubServer.str(server.find("pallets", "pallet_id", "861"), "location_id"));

        pallets.findViewById(R.id.selectFromList).performClick();
        // The test builds PalletSelector itself from the captured intent, selects every pallet,
        // saves, and passes the result back to the unload screen through receiveResult.
        Intent started = shadowOf(screen).getNextStartedActivityForResult().intent;
        PalletSelector selector = Robolectric.buildActivity(PalletSelector.class, started).setup().get();
        ListView choices = (ListView) selector.findViewById(R.id.palletListView);
        // P-0862 is the first choice, since only pallets still on the truck are offered.
        assertEquals("P-0862", TestSupport.texts(choices).split("\n")[0]);
        selector.findViewById(R.id.selectAll).performClick();
        shadowOf(selector).clickMenuItem(R.id.save);
        shadowOf(screen).receiveResult(started, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
        // With 862 unloaded as well, all three of the event's pallets count as unloaded.
        TestSupport.waitFor("P-0862 unloaded", () -> received("862").equals("1") && shown().contains("Unloaded Pallets (3/3)"));

        TestSupport.scan(screen, "PL-0851");
        // A tag that is not on this truck only raises a toast.
        assertEquals("Tag PL-0851 is not loaded on this truck.", TestSupport.latestToast());
    }

    @Test
    public void filtersByTheEventTransactionsAndReLoadsBySwipe() {
        TestSupport.scan(screen, "PL-0861");
        TestSupport.scan(screen, "PL-0862");
        TestSupport.waitFor("both unloaded", () -> received("862").equals("1") && shown().contains("Unloaded Pallets (3/3)"));

        // The spinner lists the event's transactions (event_transactions_detailed).
        Spinner transactions = (Spinner) pallets.findViewById(R.id.eventTransactionsSpinner);
        // The spinner holds three entries; entry 1 limits the list to order PO-3001's pallets.
        assertEquals(3, transactions.getCount());
        transactions.setSelection(1);
        // Only PO-3001's pallets remain, so the header reads 2/3 and the product line reads 80/80.
        TestSupport.waitFor("PO-3001's pallets", () -> shown().contains("Unloaded Pallets (2/3)") && shown().contains("Bartlett 44lb\n80/80"));
        assertTrue(shown(), !shown().contains("P-0862"));

        // The header is child 0, P-0861's row child 1.
        TestSupport.swipeAndTap(pallets, pallets.getChildAt(1), "Re-Load");
        TestSupport.waitFor("P-0861 back on the truck", () -> received("861").equals("0") && shown().contains("Unloaded Pallets (1/2)"));
        assertTrue(shown(), !shown().contains("P-0861") && shown().contains("Bartlett 44lb\n40/80"));
    }
}
