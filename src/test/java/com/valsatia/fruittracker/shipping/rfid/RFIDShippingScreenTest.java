/*
 * Opens the RFID shipping screen for event 8001 and checks its header and transaction cards. It
 * then starts the tagbot UDP listener and sends two packets for one tag. The first packet, with an
 * empty payload, adds a card that waits for a response, and the second fills that card with the
 * message and pallet.
 */
package com.valsatia.fruittracker.shipping.rfid;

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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RFIDShippingScreenTest {
    @Before
    public void setUp() {
        TestSupport.setUp();
    }

    @Test
    public void showsTransactionCardsAndTheTagsABotBeeps() {
        RFIDShippingScreen screen = Robolectric.buildActivity(RFIDShippingScreen.class,
                new Intent().putExtra("com.valsatia.fruittracker.SHIPPING", "8001")).setup().get();
        View cards = screen.findViewById(R.id.transactionViewPager);
        View tags = screen.findViewById(R.id.tagsPager);
        // The cards load asynchronously; waiting for a product name and a closed dialog ensures
        // the details are in.
        TestSupport.waitFor("the first card's details", () -> TestSupport.texts(cards).contains("Gala 40lb") && !ShadowDialog.getLatestDialog().isShowing());
        String header = TestSupport.texts(screen.findViewById(android.R.id.content));
        assertTrue(header, header.contains("Shipping # 1001\nCustomer: Fresh Foods Co\nDestination: Fresh Foods DC, Seattle"));
        assertTrue(TestSupport.texts(cards), TestSupport.texts(cards).startsWith("Drop 1: Sales Order #SO-1001"));
        // Each product shows loaded/ordered, then what remains: 80 minus 40 leaves 40, and 60
        // minus 0 leaves 60.
        assertTrue(TestSupport.texts(cards), TestSupport.texts(cards).contains("Gala 40lb\n40/80\n40 remaining\nHoneycrisp 20lb\n0/60\n60 remaining"));

        // The tagbot listener the screen starts, on its port.
        ServiceController<UDPListenerService> udp = TestSupport.startTagbotListener();
        // The empty second argument sends the tag read alone, so the card waits for a response.
        TestSupport.sendTagbotPacket("E28011606000020000000851", "");
        TestSupport.waitFor("the beeped tag's card", () -> TestSupport.texts(tags).contains("EPC: E28011606000020000000851"));
        assertTrue(TestSupport.texts(tags), TestSupport.texts(tags).contains("Waiting for response..."));
        assertTrue(TestSupport.texts(tags).contains("Read by: Gate Bot"));

        // The same EPC with a JSON response updates the existing card instead of adding one, as
        // the 1 of 1 page count confirms.
        TestSupport.sendTagbotPacket("E28011606000020000000851", "{\"message\":\"Load on truck 1001\",\"message_colour\":\"green\","
                + "\"pallet\":{\"pallet_tag\":\"P-0851\",\"product_name\":\"Gala 40lb\",\"units\":\"40\"}}");
        TestSupport.waitFor("the driver's response", () -> TestSupport.texts(tags).contains("Load on truck 1001"));
        assertTrue(TestSupport.texts(tags), TestSupport.texts(tags).contains("P-0851"));
        assertEquals("1 of 1", TestSupport.texts(screen.findViewById(R.id.pageCount)));
        // Destroys the service so its listener does not outlive the test.
        udp.destroy();
    }
}
