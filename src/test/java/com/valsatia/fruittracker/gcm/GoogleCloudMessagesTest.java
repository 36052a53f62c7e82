/*
 * Tests the Tagbot Notifications screen. It pushes messages through its debug menu items
 * receive996 to receive999 and colours each card by its tag's place in the packing input queue.
 * The top card counts down ten seconds and then refetches, and a settings dialog filters message
 * types and the beep. openScreen, waitForQueue and queueLot are also used by GCMListenerTest and
 * RegistrationIntentServiceTest. queueLot changes the StubServer's tables directly, so whatever
 * the screen fetches next reflects the change.
 */
package com.valsatia.fruittracker.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

import server.StubServer;

/** The Tagbot Notifications screen: received messages above, the packing input queue below. */
@RunWith(RobolectricTestRunner.class)
public class GoogleCloudMessagesTest {

    @Test
    public void packingMessagesTakeTheColourOfTheirTagsPlaceInTheQueue() {
        StubServer server = TestSupport.setUp();
        // Appending 997 behind the existing lot gives a queue of two with Bin 104 still first.
        queueLot(server, "997", false);
        GoogleCloudMessages screen = openScreen("1 of 2");
        assertTrue(TestSupport.texts(screen.findViewById(R.id.inputQueue)).startsWith("Tag # Bin 104\nA160915-11"));

        // Not queued and not packed: yellow while the queue is fetched again (the stand-in answers
        // once this block ends), then red.
        synchronized (server) {
            shadowOf(screen).clickMenuItem(R.id.receive999);
            shadowOf(Looper.getMainLooper()).idle();
            // Before the blocked fetch answers, the unknown tag shows the waiting colour.
            assertEquals(R.color.gcm_queue_waiting, cardColour(screen, "999"));
        }
        waitForQueue(screen, "1 of 2");
        // Once the fetch returns without 999 in the queue, the card turns to the unknown colour.
        assertEquals(R.color.gcm_queue_unknown, cardColour(screen, "999"));
        // Queued behind another lot: stays yellow.
        shadowOf(screen).clickMenuItem(R.id.receive997);
        waitForQueue(screen, "1 of 2");
        // 997 is second in the queue, so its card keeps the waiting colour.
        assertEquals(R.color.gcm_queue_waiting, cardColour(screen, "997"));
        // Next in the queue once it is fetched again: green.
        queueLot(server, "998", true);
        shadowOf(screen).clickMenuItem(R.id.receive998);
        waitForQueue(screen, "1 of 3");
        assertEquals(R.color.gcm_queue_next, cardColour(screen, "998"));
        assertTrue(TestSupport.texts(screen.findViewById(R.id.inputQueue)).startsWith("Tag # 998"));
    }

    @Test
    public void theTagAtTheTopOfTheQueueRefetchesItAfterTenSeconds() {
        StubServer server = TestSupport.setUp();
        // The returned lot id is needed later to mark this lot as packed.
        String lot = queueLot(server, "996", true);
        GoogleCloudMessages screen = openScreen("1 of 2");
        TextView countdown = (TextView) screen.findViewById(R.id.refreshMsg);

        shadowOf(screen).clickMenuItem(R.id.receive996);
        shadowOf(Looper.getMainLooper()).idle();
        // The tag at the top of the queue keeps the default card colour and starts the countdown
        // at 10.
        assertEquals(R.color.gcm_card_default, cardColour(screen, "996"));
        assertEquals("10", countdown.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // After 4 simulated seconds the countdown reads 10 − 4 = 6.
        assertEquals("6", countdown.getText().toString());
        // Meanwhile the lot goes into the packing line.
        server.table("pack_inputs").add(StubServer.obj("inventory_id", "802", "org_id", "1", "event_id", "512",
                "source_inventory_id", lot, "volume_amount", "1", "input_timestamp", "1475488800"));
        // The remaining 6 seconds bring the countdown to 0, which triggers the refetch that drops
        // the lot and shows 1 of 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        waitForQueue(screen, "1 of 1");
        assertEquals(View.GONE, countdown.getVisibility());
        assertTrue(TestSupport.texts(screen.findViewById(R.id.inputQueue)).startsWith("Tag # Bin 104"));
    }

    @Test
    public void theSettingsDialogFiltersAndTheSimulatedPushesFillThePages() {
        TestSupport.setUp();
        // A one-element array lets the lambda below count beeps.
        int[] beeps = {0};
        // Each MediaPlayer created counts as one beep.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> beeps[0]++);
        GoogleCloudMessages screen = openScreen("1 of 1");
        ViewPager pages = (ViewPager) screen.findViewById(R.id.viewPager);
        shadowOf(screen).clickMenuItem(R.id.receive999);
        waitForQueue(screen, "1 of 1");
        assertEquals(1, beeps[0]);

        shadowOf(screen).clickMenuItem(R.id.gcm_settings);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Notification Preferences\nView Packing Notifications\nView Harvest Notifications\nEnable Beep On Receive\nOK",
                TestSupport.latestDialogText());
        // Item 0 turns packing messages off and item 2 turns the beep off.
        shadowOf(settings).clickOnItem(0);
        shadowOf(settings).clickOnItem(2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shadowOf(screen).clickMenuItem(R.id.receive998);
        // With packing off, the 998 push adds no page, so the count stays at one.
        assertEquals(1, pages.getAdapter().getCount());

        // Clicking item 0 again turns packing messages back on.
        shadowOf(settings).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (int push : new int[]{R.id.receive998, R.id.receive997, R.id.receive996}) {
            shadowOf(screen).clickMenuItem(push);
            waitForQueue(screen, "1 of 1");
        }
        assertEquals("4 of 4", ((TextView) screen.findViewById(R.id.pageCount)).getText().toString());
        // Four pages hold the 999 message and the three new ones, and the pager moves to the
        // newest page, index 3.
        assertEquals(3, pages.getCurrentItem());
        assertEquals("996\nPacking Input\n25.00 Bin(s)\n19AUG2016-NORTHAPPLEBLOCK-0004\n0.00 (s)\nCold Storage #2\n1, b, middle",
                TestSupport.texts(card(screen, "996")));
        // Beeping is off, so the three later pushes leave the count at the one beep from 999.
        assertEquals(1, beeps[0]);
    }

    /** The screen once its first fetch of the packing input queue shows count. */
    static GoogleCloudMessages openScreen(String count) {
        // setup runs the full activity lifecycle, which starts the first queue fetch.
        GoogleCloudMessages screen = Robolectric.buildActivity(GoogleCloudMessages.class).setup().get();
        waitForQueue(screen, count);
        return screen;
    }

    /** Waits until the queue is shown again (not refreshing) with its count. */
    static void waitForQueue(GoogleCloudMessages screen, String count) {
        TextView queueCount = (TextView) screen.findViewById(R.id.queueCount);
        View refreshing = screen.findViewById(R.id.refreshing);
        // All three conditions must hold at once: the refreshing view gone, and the count visible
        // with the expected text, so a stale count shown during a refetch does not match.
        TestSupport.waitFor("the queue " + count, () -> refreshing.getVisibility() == View.GONE
                && queueCount.getVisibility() == View.VISIBLE && queueCount.getText().toString().equals(count));
    }

    /**
     * Through the stand-in's state: a lot on a new tag labelled label, earmarked for pack event
     * 512, first or last in the queue. Returns the lot's id.
     */
    static String queueLot(StubServer server, String label, boolean first) {
        // nextId gives unused ids for the new lot and tag, so repeated calls never collide.
        String lotId = String.valueOf(server.nextId("harvest_inventory", "event_farm_node_inventory_id"));
        String tagId = String.valueOf(server.nextId("org_rfidtags", "org_rfidtag_id"));
        server.table("org_rfidtags").add(StubServer.obj("org_rfidtag_id", tagId, "org_id", "1", "org_rfidtag_label", label));
        // Lot 2 serves as the template; deepCopy keeps the original row unchanged when the two ids
        // are overwritten.
        JsonObject lot = server.find("harvest_inventory", "event_farm_node_inventory_id", "2").deepCopy();
        lot.addProperty("event_farm_node_inventory_id", lotId);
        lot.addProperty("org_rfidtag_id", tagId);
        server.table("harvest_inventory").add(lot);
        JsonArray marks = new JsonArray();
        marks.add(StubServer.obj("pack_event_id", "512", "inventory_id", lotId, "org_id", "1"));
        // To put the lot first, a new array is built with its earmark ahead of the existing ones
        // and replaces the table; otherwise the earmark is appended.
        if (first) {
            marks.addAll(server.table("pack_earmarks"));
            server.db.add("pack_earmarks", marks);
        } else {
            server.table("pack_earmarks").addAll(marks);
        }
        return lotId;
    }

    /** The message card whose first line is tag. */
    private static ViewGroup card(GoogleCloudMessages screen, String tag) {
        ViewGroup pager = (ViewGroup) screen.findViewById(R.id.viewPager);
        // Only pages the pager currently holds as child views are searched; a card whose first
        // line is the tag matches.
        for (int i = 0; i < pager.getChildCount(); i++) {
            ViewGroup card = (ViewGroup) pager.getChildAt(i).findViewById(R.id.msgLayout);
            if (((TextView) card.getChildAt(0)).getText().toString().equals(tag)) return card;
        }
        throw new AssertionError("No card for tag " + tag);
    }

    /** The colour resource whose colour fills the card of tag. */
    private static int cardColour(GoogleCloudMessages screen, String tag) {
        // The card's fill is read from its GradientDrawable background.
        int fill = ((GradientDrawable) card(screen, tag).getBackground()).getColor().getDefaultColor();
        // Maps the fill back to one of the four colour resources; if none matches, the raw colour
        // int is returned, so the assertion fails and shows the actual value.
        for (int colour : new int[]{R.color.gcm_card_default, R.color.gcm_queue_next, R.color.gcm_queue_unknown, R.color.gcm_queue_waiting}) {
            if (ContextCompat.getColor(screen, colour) == fill) return colour;
        }
        return fill;
    }
}
