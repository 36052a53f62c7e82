/*
 * Tests the shipping event list under Robolectric. open builds the screen and waits until the list
 * holds more than the placeholder and no dialog shows. ids turns the item list into event ids,
 * with null for the placeholder row. Row actions go through each row's options popup and confirm
 * dialogs, and every outcome is checked both in the list and in the stub server's shipping_events
 * and pallets tables.
 */
package com.valsatia.fruittracker.shipping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.valsatia.fruittracker.R;
import com.valsatia.fruittracker.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ShipEventListTest {
    private StubServer server;
    private ShipEventList screen;
    private ListView list;

    @Before
    public void setUp() {
        server = TestSupport.setUp();
    }

    private void open() {
        screen = Robolectric.buildActivity(ShipEventList.class).setup().get();
        list = (ListView) screen.findViewById(android.R.id.list);
        waitForList();
    }

    private void waitForList() {
        // More than one item means at least one event besides the placeholder; the dialog check
        // waits out the loading.
        TestSupport.waitFor("the shipping events", () -> screen.getItemList().size() > 1 && !ShadowDialog.getLatestDialog().isShowing());
    }

    private List<String> ids() {
        List<String> ids = new ArrayList<>();
        // The placeholder's id is null, which is why the expected lists start with null.
        for (ShipEventObject e : screen.getItemList()) ids.add(e.getEventId());
        return ids;
    }

    /** Opens the options popup of the row at position and taps item. */
    private void rowOption(int position, String item) {
        // position indexes laid-out children, so only rows on screen can be used here.
        list.getChildAt(position).findViewById(R.id.options).performClick();
        TestSupport.clickPopupItem(item);
    }

    private void tapDialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
    }

    @Test
    public void listsLoadsMoreHidesShippedDeletesAndCreatesEvents() {
        // Adds eleven unshipped events, 9000 to 9010, with rising timestamps: more than the first
        // page shows.
        for (int i = 0; i < 11; i++) {
            server.table("shipping_events").add(StubServer.obj("event_id", String.valueOf(9000 + i), "org_id", "1",
                    "reference_number", String.valueOf(2000 + i), "event_timestamp", 1600000000 + i, "shipped_ts", "", "transaction_ids", new JsonArray()));
        }
        open();
        // The added events appear newest first, 9010 down to 9004, so 9003 to 9000 are left for
        // the next page.
        assertEquals("[null, 8002, 8001, 8003, 9010, 9009, 9008, 9007, 9006, 9005, 9004]", ids().toString());
        String rows = TestSupport.texts(list);
        assertTrue(rows, rows.startsWith("Tap to create a new shipping event...\n15-Nov-2023"));
        assertTrue(rows, rows.contains("1002\nStatus: Waiting to be shipped\n• 1 pallet loaded\n• Customer: Northside Market"));

        // "Load more" asks for the rows after the ones shown.
        list.getAdapter().getView(list.getCount() - 1, null, list).findViewById(R.id.loadMoreButton).performClick();
        // After load more, positions 11 to 14 hold the remaining four events.
        TestSupport.waitFor("the next page", () -> screen.getItemList().size() > 11);
        assertEquals("[9003, 9002, 9001, 9000]", ids().subList(11, 15).toString());

        // "Hide shipped" drops 8003, and is remembered.
        shadowOf(screen).clickMenuItem(R.id.toggle_filter_shipped);
        // Toggling the filter reloads the list, so the test waits for it again.
        waitForList();
        assertFalse(ids().contains("8003"));
        // 9010 moves up to position 3 because 8003 is no longer listed.
        assertEquals("[null, 8002, 8001, 9010]", ids().subList(0, 4).toString());

        // Delete 8002 from its row's options.
        rowOption(1, "Delete");
        // Confirms the delete dialog that the Delete option opened.
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Both conditions are awaited, so an interim list holding only the placeholder does not
        // pass.
        TestSupport.waitFor("the list without 8002", () -> !ids().contains("8002") && screen.getItemList().size() > 1);
        assertNull(server.find("shipping_events", "event_id", "8002"));
        assertEquals("Event deleted", TestSupport.latestToast());

        // The placeholder row creates an event and opens it.
        list.performItemClick(list.getChildAt(0), 0, 0);
        TestSupport.waitFor("the new event's screen", () -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(RecordShippingEvent.class.getName(), next.getComponent().getClassName());
        String newId = next.getStringExtra("com.valsatia.fruittracker.SHIPPING");
        // The new event is stored on the server under org 1.
        assertEquals("1", StubServer.str(server.find("shipping_events", "event_id", newId), "org_id"));
    }

    @Test
    public void shipsAnywayPastWarningsThenCancelsShipment() {
        open();
        // Row 2 is event 8001, whose SO-1001 line has 40 of 80 loaded, so shipping first shows
        // warnings.
        rowOption(2, "Ship Load");
        TestSupport.waitFor("the warnings", () -> TestSupport.latestDialogText().startsWith("Ship Warning(s)"));
        assertTrue(TestSupport.latestDialogText(), TestSupport.latestDialogText().contains("• Sales Order #SO-1001: Gala 40lb loaded 40 of 80."));
        assertEquals("", StubServer.str(server.find("shipping_events", "event_id", "8001"), "shipped_ts"));

        // Confirming the warning ships the event anyway: shipped_ts is stamped and its pallets are
        // marked Shipped.
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        TestSupport.waitFor("8001 shipped", () -> screen.getItemList().size() > 1 && screen.getItemList().get(2).isEventShipped());
        assertFalse(StubServer.str(server.find("shipping_events", "event_id", "8001"), "shipped_ts").isEmpty());
        assertEquals("Shipped", StubServer.str(server.find("pallets", "pallet_id", "854"), "status"));
        assertTrue(TestSupport.texts(list.getChildAt(2)).contains("Status: Shipped"));

        // Cancelling clears shipped_ts again and sets P-0854 back to Loaded.
        rowOption(2, "Cancel Shipment");
        TestSupport.waitFor("8001 back to loading", () -> screen.getItemList().size() > 1 && !screen.getItemList().get(2).isEventShipped());
        assertEquals("", StubServer.str(server.find("shipping_events", "event_id", "8001"), "shipped_ts"));
        assertEquals("Loaded", StubServer.str(server.find("pallets", "pallet_id", "854"), "status"));
    }
}
