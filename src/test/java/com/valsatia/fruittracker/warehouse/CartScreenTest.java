/*
 * Drives the cart screen end to end over real UDP. A free local port is typed into the preferences
 * screen, the cart screen starts UDPListenerService, and tagbotReads sends JSON packets to that
 * port as a tagbot would. Each packet names the bot and the EPCs it has read, one of them a cart
 * tag. The tests then read the cards in the tag list to see which pallets the screen shows for
 * this device's cart, CART_1, and check the settings dialog that stores the pair and beep timings.
 * tearDown destroys the service after every test.
 */
package com.valsatia.fruittracker.warehouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.TestSupport;
import com.valsatia.fruittracker.preferences.PreferencesActivity;
import com.valsatia.fruittracker.warehouse.tagbotlistener.UDPListenerService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class CartScreenTest {
    /**
     * 24-character EPCs. tagbotReads takes their last three characters for the pallet tag, so
     * PALLET_301 yields P-0301.
     */
    private static final String CART_1 = "E28011606000020000000001";
    private static final String CART_2 = "E28011606000020000000002";
    private static final String PALLET_301 = "E28011606000020000000301";
    private static final String PALLET_302 = "E28011606000020000000302";

    private int port;
    /**
     * The antenna reported for every tag in the next packet; a test may change it between sends.
     */
    private String antenna = "1";
    private CartScreen cart;
    private ServiceController<UDPListenerService> service;

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
        // Binding port 0 makes the OS pick a free port; the socket is closed again so the listener
        // service can bind that number.
        try (DatagramSocket free = new DatagramSocket(0)) {
            port = free.getLocalPort();
        }
        PreferencesActivity prefs = Robolectric.setupActivity(PreferencesActivity.class);
        ((EditText) prefs.findViewById(R.id.prefTagbotUdpPort)).setText(String.valueOf(port));

        cart = Robolectric.setupActivity(CartScreen.class);
        // The host records the service start; it is run here as the system would run it.
        Intent started = shadowOf(cart).getNextStartedService();
        assertEquals(UDPListenerService.class.getName(), started.getComponent().getClassName());
        service = Robolectric.buildService(UDPListenerService.class, started).create().startCommand(0, 1);
        // Packets are only sent once the dialog shown at start has closed.
        TestSupport.waitFor("this device's tags", () -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @After
    public void tearDown() {
        // Destroys the listener service started in setUp so it does not outlive the test.
        service.destroy();
    }

    /** A tagbot's packet: it has just read these EPCs; a pallet EPC's response names its pallet. */
    private void tagbotReads(String bot, String... epcs) throws Exception {
        // Timestamps are in whole seconds, and firstRead is five seconds before lastRead and
        // lastSent.
        long now = System.currentTimeMillis() / 1000;
        JSONArray tags = new JSONArray();
        for (String epc : epcs) {
            // The pallet details are serialised to a JSON string. That string becomes the message
            // field of another JSON object, which is itself serialised into the tag's response
            // string.
            String pallet = new JSONObject().put("pallet_tag", "P-0" + epc.substring(21))
                    .put("product_name", "Gala 40lb").put("supplier_contact_name", "Acme Growers").toString();
            tags.put(new JSONObject().put("epc", epc).put("response", new JSONObject().put("message", pallet).toString())
                    .put("responseTime", 1).put("lastRead", now).put("firstRead", now - 5).put("ant", antenna).put("lastSent", now));
        }
        // One bot per packet, with mac_addr and bot_name both set to the given name. It is sent as
        // UTF-8 to the loopback address on the port chosen in setUp.
        byte[] data = new JSONArray().put(new JSONObject().put("mac_addr", bot).put("bot_name", bot)
                .put("lastPing", now).put("tags", tags)).toString().getBytes(StandardCharsets.UTF_8);
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.send(new DatagramPacket(data, data.length, InetAddress.getByName("127.0.0.1"), port));
        }
    }

    /**
     * All text of the tag list's cards, newest card first, which the later assertions on the first
     * line rely on.
     */
    private String cards() {
        return TestSupport.texts(cart.findViewById(R.id.tagList));
    }

    @Test
    public void showsThePalletsReadWithThisCartAndSavesTheTimings() throws Exception {
        tagbotReads("Dock bot", CART_1, PALLET_301);
        TestSupport.waitFor("a card", () -> cards().contains("Pallet tag: P-0301"));
        // Only the part before "Read by" is compared; the rest of the card is not checked.
        assertEquals("Pallet tag: P-0301\nGala 40lb\nSupplier: Acme Growers\nEPC: " + PALLET_301, cards().split("\nRead by")[0]);

        shadowOf(cart).clickMenuItem(R.id.settings);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.pair_threshold)).setText("3");
        ((EditText) dialog.findViewById(R.id.beep_drain)).setText("20");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The main looper is idled after the click so any work it posted has run before the stored
        // preferences are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, TestSupport.prefs().getInt("PREFS_TABLET_PALLET_PAIR_THRESHOLD_SECONDS", 0));
        assertEquals(20, TestSupport.prefs().getInt("PREFS_BEEP_LIST_DRAIN_SECONDS", 0));
    }

    @Test
    public void anotherCartsReadsBeepNothingHere() throws Exception {
        // Bot A reads pallet 301 alongside another cart's tag, while Bot B reads 302 alongside
        // this cart's tag. Only 302 may get a card.
        tagbotReads("Bot A", CART_2, PALLET_301);
        tagbotReads("Bot B", CART_1, PALLET_302);
        TestSupport.waitFor("a card", () -> cards().contains("EPC:"));
        assertEquals(1, ((ListView) cart.findViewById(R.id.tagList)).getCount());
        assertEquals("Pallet tag: P-0302", cards().split("\n")[0]);
    }

    @Test
    public void aPalletBeepsOncePerBotUntilTheBotLosesIt() throws Exception {
        ListView list = (ListView) cart.findViewById(R.id.tagList);
        tagbotReads("Dock bot", CART_1, PALLET_301);
        // A second read of the same pallet by the same bot must add no card.
        tagbotReads("Dock bot", CART_1, PALLET_301);
        tagbotReads("Dock bot", CART_1, PALLET_302);
        TestSupport.waitFor("P-0302's card", () -> cards().startsWith("Pallet tag: P-0302"));
        assertEquals(2, list.getCount());
        // The previous packet from this bot did not contain 301. Reading it again therefore adds a
        // third card, which lands on top.
        tagbotReads("Dock bot", CART_1, PALLET_301);
        TestSupport.waitFor("P-0301's card again", () -> list.getCount() == 3);
        assertEquals("Pallet tag: P-0301", cards().split("\n")[0]);
    }

    @Test
    public void aPalletReadOnAnotherAntennaDoesNotBeepAgain() throws Exception {
        ListView list = (ListView) cart.findViewById(R.id.tagList);
        tagbotReads("Dock bot", CART_1, PALLET_301);
        TestSupport.waitFor("P-0301's card", () -> list.getCount() == 1);
        // Same bot and pallet on another antenna: the count must stay at two cards, one for 301
        // and one for 302.
        antenna = "2";
        tagbotReads("Dock bot", CART_1, PALLET_301);
        tagbotReads("Dock bot", CART_1, PALLET_302);
        TestSupport.waitFor("P-0302's card", () -> cards().startsWith("Pallet tag: P-0302"));
        assertEquals(2, list.getCount());
    }

    @Test
    public void anEmptyTimingKeepsTheDialogOpenWithItsError() {
        shadowOf(cart).clickMenuItem(R.id.settings);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText pairThreshold = (EditText) dialog.findViewById(R.id.pair_threshold);
        pairThreshold.setText("");
        // Pressing save with the pair threshold empty must leave the dialog open, with an "Invalid
        // number" error set on that field.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
        assertEquals("Invalid number", pairThreshold.getError().toString());
    }
}
