/*
 * Tests the RFID receiving screen for event 8101. The open helper starts it with the event id and
 * waits until the first transaction card shows its counts and the loading dialog has closed. The
 * first test reads the header, the card and the totals table, then starts the tag listener service
 * and sends a packet so the beeped tag's card appears. The second gives a pallet a new EPC on the
 * server after loading, and expects a beep of that EPC to reload the event's pallets and show that
 * pallet. The third starts the screen with no event id and checks its error and a full lifecycle
 * shutdown.
 */
package com.valsatia.fruittracker.receiving.rfid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.TestSupport;
import com.valsatia.fruittracker.warehouse.tagbotlistener.UDPListenerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import server.StubServer;

/** Receiving event 8101: P-0861 and P-0862 on the truck, P-0863 unloaded. */
@RunWith(RobolectricTestRunner.class)
public class RFIDReceivingScreenTest {
    private StubServer server;
    private RFIDReceivingScreen screen;
    private View tags;

    @Before
    public void setUp() {
        server = TestSupport.setUp();
    }

    private void open() {
        screen = Robolectric.buildActivity(RFIDReceivingScreen.class,
                new Intent().putExtra("com.valsatia.fruittracker.RECEIVING", "8101")).setup().get();
        tags = screen.findViewById(R.id.tagsPager);
        // "40/80" appears only once the first card's details have loaded, and the dialog check
        // keeps later reads from racing the load.
        TestSupport.waitFor("the first card's details", () -> TestSupport.texts(screen.findViewById(R.id.transactionViewPager)).contains("40/80")
                && !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void showsCardsTotalsAndTheTagsABotBeeps() {
        open();
        // Reads the text of the whole content view, top to bottom, to check the header lines and
        // the first card together.
        String shown = TestSupport.texts(screen.findViewById(android.R.id.content));
        assertTrue(shown, shown.startsWith("Receiving # R-2001\nSupplier: Acme Growers\nReceiving Location: Receiving Dock\n"));
        assertTrue(shown, shown.contains("Drop 1: Purchase Order #PO-3001"));
        assertTrue(shown, shown.contains("Bartlett 44lb\n40/80\n40 remaining"));

        screen.findViewById(R.id.viewTotals).performClick();
        View totals = screen.findViewById(R.id.totalsTable);
        TestSupport.waitFor("the totals", () -> totals.isShown() && TestSupport.texts(totals).contains("Gala 40lb"));
        // The totals list each product's received and expected counts and what remains, one
        // product after the other.
        assertEquals("Bartlett 44lb\n40/80\n40 remaining\nGala 40lb\n0/40\n40 remaining", TestSupport.texts(totals));

        // Starting the listener service lets packets sent by sendTagbotPacket reach the screen as
        // tag reads; destroying it at the end stops it before the next test.
        ServiceController<UDPListenerService> udp = TestSupport.startTagbotListener();
        TestSupport.sendTagbotPacket("E28011606000020000000861", "");
        TestSupport.waitFor("the beeped tag's card", () -> TestSupport.texts(tags).contains("EPC: E28011606000020000000861"));
        assertTrue(TestSupport.texts(tags), TestSupport.texts(tags).contains("P-0861\nBartlett 44lb\nUnits:\n40\nAcme Growers"));
        udp.destroy();
    }

    @Test
    public void aBeepOfATagNotYetKnownReloadsTheEventsPallets() {
        open();
        // Tagged after the screen loaded its pallets.
        server.find("pallets", "pallet_id", "862").addProperty("epc", "E280116060000200000008AA");
        ServiceController<UDPListenerService> udp = TestSupport.startTagbotListener();
        TestSupport.sendTagbotPacket("E280116060000200000008AA", "");
        TestSupport.waitFor("the reloaded pallet", () -> TestSupport.texts(tags).contains("P-0862\nGala 40lb\nUnits:\n40\nAcme Growers"));
        udp.destroy();
    }

    @Test
    public void withoutAnEventItOnlyShowsTheErrorAndStopsCleanly() {
        ActivityController<RFIDReceivingScreen> controller = Robolectric.buildActivity(RFIDReceivingScreen.class).setup();
        assertTrue(TestSupport.latestDialogText(), TestSupport.latestDialogText().contains("Invalid event_id passed in"));
        // Pausing, stopping and destroying a screen that failed to load its event must not throw.
        controller.pause().stop().destroy();
    }
}
